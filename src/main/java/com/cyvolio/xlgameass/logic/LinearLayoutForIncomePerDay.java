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
 * One day's coin incomes as plain child rows (what for, and "+N"), not through an AdapterView.
 */
public class LinearLayoutForIncomePerDay extends LinearLayout {

	public LinearLayoutForIncomePerDay(Context context) {
		super(context);
	}

	public LinearLayoutForIncomePerDay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds all rows; whole amounts show without decimals (5.0 as "+5", 0.5 as "+0.5").
	 */
	public void bindLinearLayout(ArrayList<IncomeInfo> infoArray) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < infoArray.size(); i++) {
			IncomeInfo info = infoArray.get(i);
			View row = inflater.inflate(R.layout.list_income_perday_item, this, false);
			((TextView) row.findViewById(R.id.income_type)).setText(info.getType());
			double num = info.getNum();
			String text = num % 1 == 0 ? "" + (long) num : "" + num;
			((TextView) row.findViewById(R.id.income_num)).setText("+" + text);
			addView(row);
		}
	}
}
