package com.cyvolio.xlgameass.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;

/**
 * 
 * <p>
 * Desp: 意见反馈页
 * </p>
 * 
 * 
 */
public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_umeng_activity);
        setTitle("意见反馈");

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            FeedBackPageFragment fbPageFragment = new FeedBackPageFragment();
            fragmentTransaction.replace(R.id.feeaback_contain, fbPageFragment);
            // commitAllowingStateLoss does not throw if state was already saved. Only the first
            // onCreate puts a new fragment into the container; on recreation the restored one is
            // kept.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
