/*
 * Lists the gold-shop items and the user's coin balance, and sends a chosen item to
 * GoldExchangeActivity. GoldShopController.requestShopList fills onGoldShopCallback, which sets
 * the adapter, the balance and the verify-image flag. An item tap checks login, balance, stock and
 * cooldown before launching the exchange screen. The activity also hears exchange results, which
 * refresh the balance and reload the list. AssLogInManager events reload the list on login and
 * reset the balance on logout. Both listeners are attached in onCreate and detached in onDestroy.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.core.adapter.GoldShopAdapter;
import com.cyvolio.xlgameass.core.controller.GoldShopController;
import com.cyvolio.xlgameass.customview.LoadingView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.model.GoldExchangeResult;
import com.cyvolio.xlgameass.model.GoldShopResult;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.List;

public class GoldShopActivity extends BaseActivity implements GoldShopAdapter.OnGoldShopItemClick, GoldShopController.GoldShopCallbackListener, View.OnClickListener,
		AssLogInManager.LogInStateListener {
	private static final String TAG = GoldShopActivity.class.getSimpleName();
	private ListView mListView;
	private GoldShopAdapter mGoldShopAdapter;
	private TextView mCoinView;
	private TextView mCoinViewPre;
	private TextView mCoinViewSub;
	/**
	 * Balance used for the affordability check; forced to 0 while logged out.
	 */
	private double mCoinCount;
	private LoadingView mLoadingView;
	private View mHistoryView;
	/**
	 * Taken from the last non-empty list response and copied onto the item before launching the
	 * exchange screen.
	 */
	private boolean mNeedVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_shop_activity);
		initView();
		GoldShopController.getInstance().registerCallBackListener(this);
		AssLogInManager.getInstance().attachListener(this);
	}

	private void initView() {
		setHeader("返回");
		setTitle("兑换商城");
		mListView = (ListView) findViewById(R.id.gold_shop_list);
		mGoldShopAdapter = new GoldShopAdapter(this);
		mGoldShopAdapter.setOnGoldShopItemClick(this);
		mListView.setAdapter(mGoldShopAdapter);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mCoinViewPre = (TextView) findViewById(R.id.gold_shop_coin_pre);
		mCoinView = (TextView) findViewById(R.id.gold_shop_coin);
		mCoinViewSub = (TextView) findViewById(R.id.gold_shop_coin_sub);
		mCoinView.setOnClickListener(this);
		mHistoryView = findViewById(R.id.gold_shop_history);
		mHistoryView.setOnClickListener(this);
		// Shows "0" when logged in, or the login prompt otherwise, until the list response
		// supplies the real balance.
		setGoldCount(0);
		// The no-network view takes this activity as its click target; a retry arrives in onClick
		// as loading_text_view.
		if (!NetworkUtil.isNetworkConnected(this)) {
			mLoadingView.showNoNetInfo(this);
		} else {
			GoldShopController.getInstance().requestShopList();
			mLoadingView.show(true);
		}
	}

	@Override
	protected void onDestroy() {
		GoldShopController.getInstance().unRegisterCallBackListener(this);
		AssLogInManager.getInstance().detachListener(this);
		super.onDestroy();
	}

	@Override
	public void onGoldShopItemClick(GoldShopResult.GoldInfo info) {
		// check2Login opens RegisterActivity and returns true when the user is logged out.
		if (check2Login()) {
			return;
		}
		if (info != null && !TextUtils.isEmpty(info.id)) {
			// Checks run in order: balance, stock, cooldown. Example: coin 100 with balance 60.0
			// gives a toast asking for 40.0 more coins.
			if (mCoinCount < info.coin) {
				SmartToast.cancelLastToast();
				ToastFactory.makeText(AssApplication.getInstance(), "亲，再有" + (info.coin - mCoinCount) + "个金币就可以兑换了，继续加油哦", 0, 1).show();
			} else if (info.type != 0 && info.amount == 0) {
				SmartToast.cancelLastToast();
				ToastFactory.makeText(AssApplication.getInstance(), "亲，剩余数量不足哦", 0, 1).show();
			} else if (info.type == 2 && System.currentTimeMillis() - info.localTime < info.time * 1000) {
				SmartToast.cancelLastToast();
				ToastFactory.makeText(AssApplication.getInstance(), "请于" + info.desc + "后进行兑换", 0, 1).show();
			} else {
				// GoldExchangeActivity reads needVerify from the extra, so the flag must be set
				// before the item is put in the intent.
				info.needVerify = mNeedVerify;
				Intent ext = new Intent(this, GoldExchangeActivity.class);
				ext.putExtra(GoldExchangeActivity.INTENT_GOOD_INFO, info);
				startActivity(ext);
				overridePendingTransition(0, 0);
			}
		}
	}

	private void setGoldCount(double size) {
		// Logged in shows the underlined balance; logged out zeroes it and turns the prefix into a
		// login link.
		if (AssLogInManager.getInstance().isLogIn()) {
			mCoinCount = size;
			mCoinViewPre.setEnabled(false);
			mCoinViewPre.setOnClickListener(null);
			mCoinViewPre.setText("");

			mCoinView.setVisibility(View.VISIBLE);
			mCoinViewSub.setVisibility(View.VISIBLE);
			mCoinView.setText(Html.fromHtml("<u>" + size + "</u>"));
		} else {
			mCoinCount = 0;
			mCoinViewPre.setEnabled(true);
			mCoinViewPre.setOnClickListener(this);
			mCoinViewPre.setText("登录查看金币");

			mCoinView.setVisibility(View.GONE);
			mCoinViewSub.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGoldShopCallback(GoldShopResult goldShopResult) {
		// Reset first so a failed or empty response leaves verification off.
		mNeedVerify = false;
		List<GoldShopResult.GoldInfo> list = null;
		if (goldShopResult != null) {
			if (!TextUtils.isEmpty(goldShopResult.errmsg)) {
				String errmsg = goldShopResult.errmsg;
			}
			list = goldShopResult.goods;
		}
		mLoadingView.show(false);
		// Only a non-empty list replaces the shown one; otherwise the old list stays and the
		// no-network view appears only if nothing is shown.
		if (list != null && list.size() > 0) {
			mNeedVerify = "1".equals(goldShopResult.exchange_verifyImg_turnOn);
			mGoldShopAdapter.setList(list);
			setGoldCount(goldShopResult.goldcoin);
		} else {
			if (mGoldShopAdapter.getCount() == 0) {
				mLoadingView.showNoNetInfo(this);
			}
		}
	}

	@Override
	public void onGoldExchangeCallback(GoldExchangeResult goldExchangeResult) {
		if (goldExchangeResult != null) {
			// A successful exchange updates the balance at once; the list is reloaded in every
			// case.
			if ("0".equals(goldExchangeResult.errcode)) {
				setGoldCount(goldExchangeResult.coin);
			}
		}
		GoldShopController.getInstance().requestShopList();
	}

	@Override
	public void onClick(View v) {
		// Retry from the no-network view.
		if (v.getId() == R.id.loading_text_view) {
			GoldShopController.getInstance().requestShopList();
			mLoadingView.show(true);
		} else if (v == mCoinViewPre) {
			check2Login();
		} else if (v == mCoinView) {
			if (!check2Login()) {
				Intent intent = new Intent(this, GoldCoinIncomeActivity.class);
				startActivity(intent);
			}
		} else if (v == mHistoryView) {
			if (!check2Login()) {
				Intent intent = new Intent(this, GoldExchangeHistoryActivity.class);
				startActivity(intent);
			}
		}
	}

	private boolean check2Login() {
		boolean needLogin = false;
		if (!AssLogInManager.getInstance().isLogIn()) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			needLogin = true;
		}
		return needLogin;
	}

	@Override
	public void onLogIn() {
		// Reloading the list also refreshes the balance through onGoldShopCallback.
		GoldShopController.getInstance().requestShopList();
	}

	@Override
	public void onLogOut() {
		setGoldCount(0);
	}

}
