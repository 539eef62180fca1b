/*
 * Shows the gold coin exchange history in a list backed by GoldExchangeHistoryAdapter, with a
 * LoadingView covering it while data loads. The activity registers with the
 * GoldExchangeHistoryController singleton in onCreate, unregisters in onDestroy, and receives
 * results through onGoldHistoryCallback. A null result shows the no-network message, an empty one
 * shows the empty message, and a non-empty one hides the loading view and fills the adapter.
 */
package com.cyvolio.xlgameass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.core.adapter.GoldExchangeHistoryAdapter;
import com.cyvolio.xlgameass.core.controller.GoldExchangeHistoryController;
import com.cyvolio.xlgameass.customview.LoadingView;

import java.util.List;

/**
 * 金币兑换历史记录
 */
public class GoldExchangeHistoryActivity extends BaseActivity implements GoldExchangeHistoryController.GoldHistoryCallbackListener, View.OnClickListener{
	
	private final static String TAG = "GoldShopActivity";
	
	private LoadingView mLoadingView;
	private ListView mListView;
	private GoldExchangeHistoryAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_exchange_history_activity);
		initView();
		GoldExchangeHistoryController.getInstance().registerCallBackListener(this);
	}
	
	private void initView() {
		setHeader("返回");
		setTitle("金币兑换记录");
		mAdapter = new GoldExchangeHistoryAdapter(this);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mAdapter);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLoadingView.show(true);
		GoldExchangeHistoryController.getInstance().requestHistoryList();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the singleton controller from calling back
		// into a destroyed activity.
		GoldExchangeHistoryController.getInstance().unRegisterCallBackListener(this);
		super.onDestroy();
	}

	@Override
	public void onGoldHistoryCallback(List<GoldExchangeHistoryController.HistoryData> historyDataList) {
		if (historyDataList == null) {
			mLoadingView.showNoNetInfo(this);
		} else if (historyDataList.size() == 0) {
			mLoadingView.showEmptyInfo("亲，最近没有兑换记录哦", null);
		} else {
			mLoadingView.show(false);
			mAdapter.setList(historyDataList);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the loading text view restarts the load: the loading view reappears and the
		// controller is asked again, with the result arriving in onGoldHistoryCallback.
		if (v.getId() == R.id.loading_text_view) {
			mLoadingView.show(true);
			GoldExchangeHistoryController.getInstance().requestHistoryList();
		}
	}
}
