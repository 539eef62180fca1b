/*
 * Shows gift entries as child views stacked inside this LinearLayout, not in a scrolling list.
 * bindLinearLayout removes the existing children and builds one row per entry through a private
 * adapter. Each row has the name, expiry and key text, a button that copies the key to the
 * clipboard (disabled for expired gifts), and a divider that is hidden on the last row.
 */
package com.cyvolio.xlgameass.logic;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;

public class LinearLayoutForGiftPerDay extends LinearLayout {

	public LinearLayoutForGiftPerDay(Context context) {
		super(context);
	}

	public LinearLayoutForGiftPerDay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutForGiftPerDay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	/**
	 * A new adapter is made on each call, and getView gets no convertView, so every row is
	 * inflated fresh. An empty list leaves the layout with no children.
	 */
	public void bindLinearLayout(ArrayList<GiftInfo> infoArray) {
		MyAdapter mAdapter = new MyAdapter(this.getContext(), infoArray);
		int count = mAdapter.getCount();
		
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getView(i, null, null);
			this.addView(view, i);
		}
		
	}
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<GiftInfo> mInfoArray;
		private Context mContext;
		public MyAdapter(Context context, ArrayList<GiftInfo> infoArray) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mInfoArray = infoArray;
		}

		public int getCount() {
			return mInfoArray.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// With a null parent, the row's root layout attributes are not applied; addView
				// then gives it this LinearLayout's default layout params.
				convertView = mInflater.inflate(R.layout.list_gotten_gift_perday_item, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.gift_name);
				holder.text2 = (TextView) convertView.findViewById(R.id.gift_expire);
				holder.text3 = (TextView) convertView.findViewById(R.id.gift_key);
				holder.copyBtn = (Button) convertView.findViewById(R.id.copy_btn);
				holder.split = (ImageView) convertView.findViewById(R.id.between_split);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text1.setText(mInfoArray.get(position).getName());
			holder.text2.setText(mInfoArray.get(position).getExpire());
			holder.text3.setText(mInfoArray.get(position).getKey());

			// The listener captures the position and reads the key from mInfoArray at click time;
			// the text ClipboardManager stores it as plain text.
			holder.copyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cbm.setText(mInfoArray.get(position).getKey());
					SmartToast.cancelLastToast();
					ToastFactory.makeText(AssApplication.getInstance(), "已复制到剪切板", 0, 1).show();
				}
			});
			if (mInfoArray.get(position).getIsExpired()) {
				holder.copyBtn.setEnabled(false);
			} else {
				holder.copyBtn.setEnabled(true); 
			}
			// INVISIBLE hides the last row's divider but keeps its space, unlike GONE.
			if (position == mInfoArray.size() - 1) {
				holder.split.setVisibility(View.INVISIBLE);
				
			} else {
				holder.split.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView text1;
			public TextView text2;
			public TextView text3;
			public Button copyBtn;
			public ImageView split;
		}

	}

	

}
