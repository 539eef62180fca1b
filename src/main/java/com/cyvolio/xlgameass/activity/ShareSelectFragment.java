/*
 * Shows a share panel as a fragment over the host activity. showShareView adds it in a back-stack
 * transaction guarded by the static ISLIVE flag, so repeated calls open only one panel until
 * onDetach clears the flag. Tapping a platform closes the panel and asks ShareSelectController to
 * share to that platform. Tapping the cover only closes the panel. A back-stack listener hides the
 * cover once the stack is empty.
 */
package com.cyvolio.xlgameass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseFragment;
import com.cyvolio.xlgameass.core.controller.ShareSelectController;

public class ShareSelectFragment extends BaseFragment implements ShareSelectController.ShareCallbackListener, View.OnClickListener
        , FragmentManager.OnBackStackChangedListener {
    private View mCoverView;
    private View mParentView;
    private View mWeixinCircleView;
    private View mWeixinFriendView;
    private View mQQFriendView;
    private View mQzoneView;
    private View mSinaView;
    // 是否显示
    private static boolean ISLIVE;

    /**
     * ISLIVE is set before the commit, so a second call made before the fragment attaches is also
     * ignored.
     */
    public static void showShareView(FragmentActivity activity, int layoutId) {
        if (!ISLIVE) {
            ISLIVE = true;
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // Only the pop-exit animation is set. The enter animation is started by hand in
            // onViewCreated.
            fragmentTransaction.setCustomAnimations(0, 0, 0, R.anim.share_fragment_exit);
            fragmentTransaction.replace(layoutId == 0 ? android.R.id.content : layoutId,
                    new ShareSelectFragment());
            // Putting the panel on the back stack lets the back key or popBackStack remove it.
            fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss lets the panel open even after the activity's state has been
            // saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the listener added in onCreateView. Clearing ISLIVE lets showShareView open the
        // panel again.
        getFragmentManager().removeOnBackStackChangedListener(this);
        ISLIVE = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so it gets no layout params from the
        // container.
        View view = inflater.inflate(R.layout.share_select_fragment, null);
        init(view);
        getFragmentManager().addOnBackStackChangedListener(this);
        // The registration is undone in onDestroy. The onShareCallback method it receives does
        // nothing.
        ShareSelectController.getInstance().registerCallBackListener(ShareSelectFragment.this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mParentView is made visible only when the enter animation starts.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.share_fragment_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mParentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mParentView.startAnimation(animation);
    }

    private void init(View view) {
        //取消布局
        mCoverView = view.findViewById(R.id.share_top_cover_layout);
        //弹出窗口布局
        mParentView = view.findViewById(R.id.share_parent_layout);
        //微信朋友圈
        mWeixinCircleView = view.findViewById(R.id.share_weixin_circle);
        //微信好友
        mWeixinFriendView = view.findViewById(R.id.share_weixin_friend);
        //qq好友
        mQQFriendView = view.findViewById(R.id.share_qq);
        //qq空间
        mQzoneView = view.findViewById(R.id.share_qzone);
        //微博
        mSinaView = view.findViewById(R.id.share_sina);

        mCoverView.setOnClickListener(this);
        mWeixinCircleView.setOnClickListener(this);
        mWeixinFriendView.setOnClickListener(this);
        mQQFriendView.setOnClickListener(this);
        mQzoneView.setOnClickListener(this);
        mSinaView.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        ShareSelectController.getInstance().unRegisterCallBackListener(ShareSelectFragment.this);
        super.onDestroy();
    }

    @Override
    public void onShareCallback(int actionType, String msg) {
    }


    @Override
    public void onClick(View v) {
        // A platform view maps to a SHARE_MEDIA value. The cover or any other view leaves it null,
        // so no share starts.
        SHARE_MEDIA enumType = null;
        if (v == mWeixinCircleView) {
            enumType = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (v == mWeixinFriendView) {
            enumType = SHARE_MEDIA.WEIXIN;
        } else if (v == mQQFriendView) {
            enumType = SHARE_MEDIA.QQ;
        } else if (v == mQzoneView) {
            enumType = SHARE_MEDIA.QZONE;
        } else if (v == mSinaView) {
            enumType = SHARE_MEDIA.SINA;
        } else if (v == mCoverView) {
            getFragmentManager().popBackStack();
        }
        // The panel is popped first, then sharing starts with the host activity.
        if (enumType != null) {
            //收回窗口
            getFragmentManager().popBackStack();
            //开始分享
            ShareSelectController.getInstance().share(getActivity(), enumType);
        }
    }

    @Override
    public void onBackStackChanged() {
        // An empty back stack, for example after a pop in onClick, hides the cover. The null check
        // covers calls that arrive before init has run.
        int size = getFragmentManager().getBackStackEntryCount();
        if (size == 0 && mCoverView != null) {
            mCoverView.setVisibility(View.INVISIBLE);
        }
    }
}
