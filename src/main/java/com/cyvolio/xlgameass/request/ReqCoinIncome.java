/*
 * Fetches the coin income history and returns an ArrayList of GoldCoinIncome, one per date. The
 * reply is read in two passes. First, type_detail builds a map from each numeric type, as a
 * string, to its description text. Then income_list is walked, and each income_info entry's type
 * is looked up in that map to label its amount. The result is never null: a null reply or a
 * failure in the second pass gives an empty list.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.GoldCoinIncome;
import com.cyvolio.xlgameass.logic.IncomeInfo;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币收益记录
 */
public class ReqCoinIncome extends RequestBase {
    private static final String TAG = "ReqCoinIncome";

    public ReqCoinIncome(boolean isPost, Bundle bundle, OnRequestResponse onRsp) {
        super(isPost, bundle, onRsp);
    }

    @Override
    protected String getUrl(Bundle bundle) {
        String url = "";
        url = HttpSetting.URL_COIN_INCOME_RECORD();

        return url;
    }

    @Override
    protected Object parasePacket(JSONObject jsonContent, String rsp) {
        super.parasePacket(jsonContent, rsp);
        Log.i(TAG, "ReqCoinIncomeparasePacket entering...");
        ArrayList<GoldCoinIncome> incomeList = new ArrayList<GoldCoinIncome>();
        // Keys are type numbers turned into strings, so type 3 is stored under "3" to match the
        // lookup in the second pass.
        Map<String, String> typeDetaiMap = new HashMap<String, String>();
        if (jsonContent != null) {
            try {
                JSONArray jaDatas = jsonContent.getJSONArray("type_detail");
                Log.i(TAG, "ReqCoinIncometype_detail size=" + jaDatas.length());
                for (int i = 0; i < jaDatas.length(); i++) {
                    JSONObject jo = jaDatas.getJSONObject(i);
                    typeDetaiMap.put(jo.getInt("type") + "", jo.getString("detail"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The list is still empty here. A missing or bad type_detail leaves the map partly
                // filled, and the second pass still runs.
                incomeList.clear();
            }
            try {
                JSONArray jaDatas = jsonContent.getJSONArray("income_list");
                Log.i(TAG, "ReqCoinIncomeincome_list size=" + jaDatas.length());
                for (int i = 0; i < jaDatas.length(); i++) {
                    JSONObject jo = jaDatas.getJSONObject(i);
                    GoldCoinIncome income = new GoldCoinIncome();
                    income.setDate(jo.getString("date"));
                    JSONArray incomeArray = jo.getJSONArray("income_info");
                    ArrayList<IncomeInfo> list = new ArrayList<IncomeInfo>();
                    for (int j = 0; j < incomeArray.length(); j++) {
                        JSONObject jobj = incomeArray.getJSONObject(j);
                        IncomeInfo incomeInfo = new IncomeInfo();
                        // A type that is not listed in type_detail gets a null label instead of
                        // causing a failure.
                        String detail = typeDetaiMap.get(jobj.getInt("type") + "");
                        incomeInfo.setType(detail);
                        incomeInfo.setNum(jobj.getDouble("num"));
                        list.add(incomeInfo);
                    }
                    income.setIncomeInfoList(list);
                    incomeList.add(income);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // One malformed date entry discards every entry parsed so far, so callers get all
                // of income_list or nothing.
                incomeList.clear();
            }
        }
        return incomeList;
    }

}
