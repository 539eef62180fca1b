/*
 * Shows gold shop items as rows with an icon, name, coin cost, remaining count and an optional
 * flag label, and hands a tapped item to the registered OnGoldShopItemClick. setList fills the
 * adapter's own list. getView binds each GoldInfo and stores the row position in the exchange
 * view's tag, which onClick reads to fetch the item again. The flag label depends on type and
 * amount: type 2 items show their desc, and items other than type 0 with nothing left show a
 * sold-out text instead.
 */
package com.cyvolio.xlgameass.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.model.GoldShopResult;

import java.util.ArrayList;
import java.util.List;

public class GoldShopAdapter extends BaseAdapter implements View.OnClickListener {

    private List<GoldShopResult.GoldInfo> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private OnGoldShopItemClick mOnGoldShopItemClick;

    public GoldShopAdapter(Context c) {
        mContext = c;
        mLayoutInflater = LayoutInflater.from(c);
    }

    /**
     * The given items are copied so the adapter owns its list; null or empty input clears the
     * rows.
     */
    public void setList(List<GoldShopResult.GoldInfo> list) {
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
    public GoldShopResult.GoldInfo getItem(int position) {
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.gold_shop_list_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.spend = (TextView) convertView.findViewById(R.id.list_item_spend);
            holder.desc = (TextView) convertView.findViewById(R.id.list_item_desc);
            holder.flagInfo = (TextView) convertView.findViewById(R.id.list_item_flag);
            holder.flagInfoLayout = convertView.findViewById(R.id.list_flag_layout);
            holder.exchange = convertView.findViewById(R.id.list_item_exchange);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoldShopResult.GoldInfo goldInfo = getItem(position);
        if (null != goldInfo) {
            // Tag and listener are reset on each bind so a recycled exchange view reports the
            // position it now shows.
            holder.exchange.setTag(position);
            holder.exchange.setOnClickListener(this);
            // The icon URL is loaded into the row's ImageView through the shared ImageLoader
            // instance.
            ImageLoader.getInstance().displayImage(goldInfo.icon, holder.imageView);
            holder.title.setText(goldInfo.name);
            holder.spend.setText("所需金币" + goldInfo.coin + "个");
            // Only type 2 with a non-empty desc shows the label, as desc followed by "发放"; every
            // other case hides it here, so a recycled row drops any earlier label.
            if (goldInfo.type == 2) {
                if (TextUtils.isEmpty(goldInfo.desc)) {
                    holder.flagInfoLayout.setVisibility(View.GONE);
                } else {
                    holder.flagInfoLayout.setVisibility(View.VISIBLE);
                    holder.flagInfo.setText(goldInfo.desc + "发放");
                }
            } else {
                holder.flagInfoLayout.setVisibility(View.GONE);
            }

            // Type 0 shows unlimited stock and no count. For other types the amount is shown, and
            // amount 0 overrides the label set above: a type 2 item with a desc and amount 0 ends
            // up showing the sold-out text.
            if (goldInfo.type == 0) {
                holder.desc.setText("剩余：不限");
            } else {
                holder.desc.setText("剩余：" + goldInfo.amount + "个");
                if (goldInfo.amount == 0) {
                    //已抢完
                    holder.flagInfoLayout.setVisibility(View.VISIBLE);
                    holder.flagInfo.setText("已抢完");
                }
            }
        }

        return convertView;
    }

    public void setOnGoldShopItemClick(OnGoldShopItemClick onGoldShopItemClick) {
        mOnGoldShopItemClick = onGoldShopItemClick;
    }

    @Override
    public void onClick(View v) {
        // There is no id check because only exchange views get this listener; with no listener
        // registered, a tap does nothing.
        int position = (int) v.getTag();
        GoldShopResult.GoldInfo goldInfo = getItem(position);
        if (null != mOnGoldShopItemClick && goldInfo != null) {
            mOnGoldShopItemClick.onGoldShopItemClick(goldInfo);
        }
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView spend;
        TextView desc;
        TextView flagInfo;
        View flagInfoLayout;
        View exchange;
    }

    public static interface OnGoldShopItemClick {
        public void onGoldShopItemClick(GoldShopResult.GoldInfo goldInfo);
    }

}
