package com.cyvolio.xlgameass.core.controller;

import com.cyvolio.xlgameass.model.GoldExcHistoryhangeResult;
import com.cyvolio.xlgameass.request.ReqGoldExchangeHistory;
import com.cyvolio.xlgameass.request.RequestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the user's gold shop exchanges (URL_COIN_EXCHANGE_RECORD) and hands them to the listeners
 * as rows grouped by day (RequestBase answers on the main looper).
 */
public class GoldExchangeHistoryController {
	private static GoldExchangeHistoryController INSTANCE;
	private final List<GoldHistoryCallbackListener> mListenerList = new ArrayList<GoldHistoryCallbackListener>();

	public interface GoldHistoryCallbackListener {
		/** null when the request failed; an empty list when there are no exchanges. */
		void onGoldHistoryCallback(List<HistoryData> historyDataList);
	}

	/** One exchange; dateDay is set on the first row of each day only. */
	public static class HistoryData {
		public String dateDay;
		public int dayIndex;
		public String cdkey;
		public String account;
		public String nameInfo;
		public String deadTime;
		public boolean valid;
	}

	public static GoldExchangeHistoryController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GoldExchangeHistoryController();
		}
		return INSTANCE;
	}

	public void registerCallBackListener(GoldHistoryCallbackListener listener) {
		if (listener != null && !mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void unRegisterCallBackListener(GoldHistoryCallbackListener listener) {
		mListenerList.remove(listener);
	}

	public void requestHistoryList() {
		new ReqGoldExchangeHistory(new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object opt, int code, String msg) {
				List<HistoryData> list = null;
				if (opt instanceof GoldExcHistoryhangeResult && "0".equals(((GoldExcHistoryhangeResult) opt).errcode)) {
					list = toHistoryData((GoldExcHistoryhangeResult) opt);
				}
				for (GoldHistoryCallbackListener l : new ArrayList<GoldHistoryCallbackListener>(mListenerList)) {
					l.onGoldHistoryCallback(list);
				}
			}
		}).request();
	}

	/** Names each exchange by its type's detail; isend "1" marks an expired code. */
	private static List<HistoryData> toHistoryData(GoldExcHistoryhangeResult result) {
		Map<Integer, String> names = new HashMap<Integer, String>();
		if (result.type_detail != null) {
			for (GoldExcHistoryhangeResult.TypeDetail td : result.type_detail) {
				names.put(td.type, td.detail);
			}
		}
		List<HistoryData> list = new ArrayList<HistoryData>();
		if (result.income_list == null) {
			return list;
		}
		for (int d = 0; d < result.income_list.size(); d++) {
			GoldExcHistoryhangeResult.IncomeOneDay day = result.income_list.get(d);
			if (day.income_info == null) {
				continue;
			}
			for (int i = 0; i < day.income_info.size(); i++) {
				GoldExcHistoryhangeResult.IncomeInfo info = day.income_info.get(i);
				HistoryData data = new HistoryData();
				data.dateDay = i == 0 ? day.date : "";
				data.dayIndex = d;
				data.cdkey = info.cdkey;
				data.account = info.account;
				data.nameInfo = names.get(info.type);
				data.deadTime = info.endtime;
				data.valid = !"1".equals(info.isend);
				list.add(data);
			}
		}
		return list;
	}
}
