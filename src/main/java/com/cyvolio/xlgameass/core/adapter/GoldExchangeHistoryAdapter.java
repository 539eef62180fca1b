/*
 * Binds gold exchange history records to timeline-style rows, and copies an activation key to the
 * clipboard when a row's copy button is tapped. Records arrive through setList and are read back
 * with getItem both while binding and in onClick. A record with a non-empty dateDay opens a day
 * group, showing its date and a dot picked from dayIndex, while others show only the small line.
 * Rows with a cdkey show the key, its expiry and a copy button; rows without one show an account.
 * The copy button's tag carries the row position from getView to onClick.
 */
package com.cyvolio.xlgameass.core.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.controller.GoldExchangeHistoryController;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史兑换记录list adapter
 *
 */
public class GoldExchangeHistoryAdapter extends BaseAdapter implements View.OnClickListener {

    private List<GoldExchangeHistoryController.HistoryData> mList = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public GoldExchangeHistoryAdapter(Context c) {
        mContext = c;
        mLayoutInflater = LayoutInflater.from(c);
    }

    /**
     * The records are copied into mList, so later changes to the caller's list show only after
     * setList is called again; null or empty input clears the rows.
     */
    public void setList(List<GoldExchangeHistoryController.HistoryData> list) {
        if (null == list || list.size() == 0) {
            mList.clear();
            notifyDataSetChanged();
        } else {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GoldExchangeHistoryController.HistoryData getItem(int position) {
        // Positions at or past the end yield null, which getView, getFlagImgId and onClick all
        // check for.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.gold_history_list_item, null);
            holder = new ViewHolder();
            holder.dayBeginLayout = convertView.findViewById(R.id.item_history_head_day_layout);
            holder.dayBeginLineV = convertView.findViewById(R.id.item_history_head_day_lineV);

            holder.thinkLineLayout = convertView.findViewById(R.id.item_history_head_line_layout);
            holder.smallLineLayout = convertView.findViewById(R.id.item_history_head_day_layout_02);


            holder.accountLayout = convertView.findViewById(R.id.item_exchange_account_layout);
            holder.flagImg = (ImageView) convertView.findViewById(R.id.item_img_flag);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_exchange_time);
            holder.exchangeInfo = (TextView) convertView.findViewById(R.id.item_exchange_info);
            holder.deadTimeSplit = convertView.findViewById(R.id.item_exchange_info_line);
            holder.deadTime = (TextView) convertView.findViewById(R.id.item_exchange_deadtime);
            holder.account = (TextView) convertView.findViewById(R.id.item_exchange_account);
            holder.copy = (TextView) convertView.findViewById(R.id.item_exchange_copy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listener and tag are set on every bind, not only on inflation, because a recycled row
        // must report its new position to onClick.
        holder.copy.setOnClickListener(this);
        holder.copy.setTag(position);
        final GoldExchangeHistoryController.HistoryData data = getItem(position);
        if (null != data) {
            // Each visibility is set in both branches because convertView may come from a row of
            // the other kind.
            if (!TextUtils.isEmpty(data.dateDay)) {
                holder.thinkLineLayout.setVisibility(View.VISIBLE);
                holder.dayBeginLayout.setVisibility(View.VISIBLE);
                holder.smallLineLayout.setVisibility(View.GONE);
                holder.timeView.setText(data.dateDay);
                holder.flagImg.setImageResource(getFlagImgId(position));
            } else {
                holder.dayBeginLayout.setVisibility(View.GONE);
                holder.thinkLineLayout.setVisibility(View.GONE);
                holder.smallLineLayout.setVisibility(View.VISIBLE);
            }
            // Runs after the day-group branch, so the first row always hides the thick line even
            // when it starts a day. Its upper connector turns invisible but keeps its space.
            if (position == 0) {
                holder.dayBeginLineV.setVisibility(View.INVISIBLE);
                holder.thinkLineLayout.setVisibility(View.GONE);
            } else {
                holder.dayBeginLineV.setVisibility(View.VISIBLE);
            }
            // Without a key the copy button is INVISIBLE rather than GONE, so it keeps its space,
            // and both expiry views are removed.
            if (TextUtils.isEmpty(data.cdkey)) {
                holder.copy.setVisibility(View.INVISIBLE);
                holder.deadTimeSplit.setVisibility(View.GONE);
                holder.deadTime.setVisibility(View.GONE);
                if (TextUtils.isEmpty(data.account)) {
                    //从用户信息取得
                    if (ConfigUtil.getType() == 2) {
                        holder.account.setText("昵称：" + ConfigUtil.getNickName());
                    } else if (ConfigUtil.getType() == 1) {
                        String phoneNo = ConfigUtil.getPhoneNo();
                        // Only an 11-character phone number is masked: "12345678901" becomes "123"
                        // + "****" + "8901", keeping the first three and last four characters.
                        if (phoneNo.length() == 11) {
                            String finalPhoneNo = phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
                            holder.account.setText("账号：" + finalPhoneNo);
                        }
                    }
                } else {
                    // A record whose nameInfo contains "Q币" gets the QQ account label; any other
                    // non-empty account gets the plain label.
                    if (!TextUtils.isEmpty(data.nameInfo) && data.nameInfo.contains("Q币")) {
                        holder.account.setText("QQ账号：" + data.account);
                    } else {
                        holder.account.setText("账号：" + data.account);
                    }
                }
            } else {
                holder.deadTimeSplit.setVisibility(View.VISIBLE);
                holder.deadTime.setVisibility(View.VISIBLE);
                holder.deadTime.setText("有效期：" + data.deadTime);
                String cdkeyStr = "激活码：<font color=\"#fc6313\">" + data.cdkey + "</font>";
                holder.account.setText(Html.fromHtml(cdkeyStr));
                holder.copy.setVisibility(View.VISIBLE);
                // An expired key is still shown, but its copy button is disabled and greyed, so
                // taps on it do not reach onClick.
                if (data.valid) {
                    holder.copy.setEnabled(true);
                    holder.copy.setBackgroundColor(mContext.getResources().getColor(R.color.gold_copy_bg));
                    holder.copy.setText("复制");
                } else {
                    holder.copy.setEnabled(false);
                    holder.copy.setBackgroundColor(0xffc9c9c9);
                    holder.copy.setText("已过期");
                }

            }
            holder.exchangeInfo.setText("兑换" + data.nameInfo);
        }
        return convertView;
    }

    private int getFlagImgId(int position) {
        int imgId = R.drawable.dot0;
        final GoldExchangeHistoryController.HistoryData data = getItem(position);
        if (null != data) {
            // The dot cycles through five drawables: dayIndex 7 gives 7 % 5 = 2 and dot2. A
            // negative dayIndex gives a negative remainder, falls to default and keeps dot0.
            int index = data.dayIndex % 5;
            switch (index) {
                case 0: {
                    imgId = R.drawable.dot0;
                }
                break;
                case 1: {
                    imgId = R.drawable.dot1;
                }
                break;
                case 2: {
                    imgId = R.drawable.dot2;
                }
                break;
                case 3: {
                    imgId = R.drawable.dot3;
                }
                break;
                case 4: {
                    imgId = R.drawable.dot4;
                }
                break;
                default: {
                    //不做处理
                }
                break;
            }
        }
        return imgId;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_exchange_copy) {
            // The tag is the Integer position stored in getView, unboxed here.
            int position = (int) v.getTag();
            GoldExchangeHistoryController.HistoryData data = getItem(position);
            if (null != data) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the record's cdkey, placed under the clip label "sdkey".
                ClipData clipData = ClipData.newPlainText("sdkey", data.cdkey);
                cmb.setPrimaryClip(clipData);
                SmartToast.cancelLastToast();
                ToastFactory.makeText(AssApplication.getInstance(), "已复制到剪切板", 0, 1).show();
            }
        }
    }

    /**
     * Views are looked up once per inflated row and kept in the row's tag, so binding a recycled
     * row needs no findViewById calls.
     */
    private static class ViewHolder {
        View dayBeginLayout;
        View dayBeginLineV;
        ImageView flagImg;
        View thinkLineLayout;
        View smallLineLayout;
        View accountLayout;
        TextView timeView;
        TextView exchangeInfo;
        TextView account;
        View deadTimeSplit;
        TextView deadTime;
        TextView copy;
    }
}
