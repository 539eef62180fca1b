package com.cyvolio.xlgameass.logic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

import java.util.ArrayList;

/**
 * One day's Q-coin exchanges as plain child rows (how many Q coins, to which QQ), not through an
 * AdapterView.
 */
public class LinearLayoutForExchange extends LinearLayout {

	public LinearLayoutForExchange(Context context) {
		super(context);
	}

	public LinearLayoutForExchange(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds all rows.
	 */
	public void bindLinearLayout(ArrayList<ExchangeInfo> infoArray) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < infoArray.size(); i++) {
			ExchangeInfo info = infoArray.get(i);
			View row = inflater.inflate(R.layout.list_exchange_perday_item, this, false);
			((TextView) row.findViewById(R.id.exchange_num)).setText("兑换" + info.getNum() + "个Q币");
			((TextView) row.findViewById(R.id.exchange_qq)).setText("QQ：" + info.getQQ());
			addView(row);
		}
	}
}
