/*
 * Fetches the gold shop's goods list and submits exchange requests, then passes each result to
 * every registered listener on the main thread. One lazily created instance holds the listener
 * list and the last known coin count. requestShopList resets the count to -1 before each fetch,
 * and only a shop result with a positive goldcoin replaces it. Failed or unexpected responses
 * reach listeners as null.
 */
package com.cyvolio.xlgameass.core.controller;

import android.os.Handler;
import android.os.Looper;

import com.cyvolio.xlgameass.model.GoldExchangeResult;
import com.cyvolio.xlgameass.model.GoldShopResult;
import com.cyvolio.xlgameass.request.ReqGoldExchange;
import com.cyvolio.xlgameass.request.ReqGoldShopList;
import com.cyvolio.xlgameass.request.RequestBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoldShopController {
	private static final String TAG = "GoldShopController";
			
	private Handler mHandler;
	private static GoldShopController INSTANCE;
	private List<GoldShopCallbackListener> mListenerList;
	/**
	 * -1 means the count is unknown; it stays -1 until a qualifying shop result arrives or
	 * setCoinCount is called.
	 */
	private double mCoinCount = -1d;
	
	private GoldShopController() {
		mListenerList = new ArrayList<GoldShopCallbackListener>();
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public static GoldShopController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GoldShopController();
		}
		return INSTANCE;
	}
	
	public void requestShopList() {
		this.mCoinCount = -1d;

		ReqGoldShopList reqGoldShopList = new ReqGoldShopList(new RequestBase.OnRequestResponse(){
			@Override
			public void onResponse(Object obj, int status, String msg) {
				// Any other response object, including null, is passed on as null, so listeners
				// must handle a null result.
				if (obj instanceof GoldShopResult) {
					onGoldShopCallback((GoldShopResult)obj);
				} else {
					onGoldShopCallback(null);
				}
				
			}});
		
		reqGoldShopList.request();
	}
	
	public void requestExchange(String goodid, String address){
		ReqGoldExchange reqGoldExchange = new ReqGoldExchange(goodid, address, new RequestBase.OnRequestResponse(){
			@Override
			public void onResponse(Object obj, int status, String msg) {
				if (obj instanceof GoldExchangeResult) {
					onGoldExchangeCallback((GoldExchangeResult)obj);
				} else {
					onGoldExchangeCallback(null);
				}
			}
			
		});
		
		reqGoldExchange.request();
	}
	
	public double getCoinCount() {
		return mCoinCount;
	}
	
	public void setCoinCount(double coinCount) {
		mCoinCount = coinCount;
	}
	
	public void registerCallBackListener(GoldShopCallbackListener listener) {
		if (listener != null) {
			for (GoldShopCallbackListener tempListener : mListenerList) {
				// Listeners are compared by identity, so registering the same object twice still
				// gives it one callback per result.
				if (tempListener == listener) {
					return;
				}
			}

			mListenerList.add(listener);	
		}
	}
	
	public void unRegisterCallBackListener(GoldShopCallbackListener listener) {
		if (listener != null) {
			for (Iterator<GoldShopCallbackListener> iter = mListenerList.iterator();
					iter.hasNext();) {
				GoldShopCallbackListener tempListener = iter.next();
				if (tempListener == listener) {
					// Removing through the iterator lets the loop keep going without a
					// ConcurrentModificationException.
					iter.remove();
				}
			}	
		}
	}
	
	private void onGoldShopCallback(final GoldShopResult goldShopResult) {
		// A goldcoin of 0 or less leaves the count at -1 from requestShopList. For example,
		// goldcoin 0 makes getCoinCount return -1.
		if (goldShopResult != null && goldShopResult.goldcoin > 0) {
			mCoinCount = goldShopResult.goldcoin;
		}

		// The count is set before posting, so listeners that call getCoinCount see the new value.
		// Whatever thread the response came on, listeners run on the main looper.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				// The list is read when the runnable runs, so a listener registered after posting
				// but before running also receives this result.
				for (int i = 0; i < mListenerList.size(); i++) {
					mListenerList.get(i).onGoldShopCallback(goldShopResult);
				}
			}
			
		});
	}
	
	private void onGoldExchangeCallback(final GoldExchangeResult goldExchangeResult) {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				for (int i = 0; i < mListenerList.size(); i++) {
					mListenerList.get(i).onGoldExchangeCallback(goldExchangeResult);
				}
			}
			
		});
	}
	
	public interface GoldShopCallbackListener {
		/**
		 * 获取商品列表返回
		 * @param result
		 */
		public void onGoldShopCallback(GoldShopResult result);
		
		/**
		 * 兑换返回
		 * @param result
		 */
		public void onGoldExchangeCallback(GoldExchangeResult result);
	}

}
