/*
 * Adapts the shared StrategyPagesContainer list to a ListView, one StrategyListItem row per entry
 * showing its title and date. It holds no copy of the data: the count and each row are read from
 * the container on every call, so callers need only notifyDataSetChanged after the container
 * changes. Row clicks are forwarded by position to the registered OnListItemListener.
 */
package com.cyvolio.xlgameass.floating;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvolio.xlgameass.model.StryMoreDetail;

import java.util.ArrayList;
import java.util.List;

public class StrategyListAdpater extends BaseAdapter {
    private Context mCtx;
    private String mGameName;
    private OnListItemListener mListener;
    
    public StrategyListAdpater(Context ctx) {
        mCtx = ctx;
    }

    @Override
    public int getCount() {
        return lst().size();
    }

    /**
     * Rows carry no item object or id; entries are reached by position through the container.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses a recycled row when given one and rebinds its text and a new click listener, so a
     * recycled row reports the position it now shows, not the one it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StrategyListItem item;
        if (null == convertView) {
            item = new StrategyListItem(mCtx);
        } else {
            item = (StrategyListItem) convertView;
        }
        StryMoreDetail sm = lst().get(position);
        item.setTitle(sm.getTitle());
        item.setUpdate(sm.getDate());
        item.setOnClickListener(new 
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onClickItem(position);
                        }
                    }
                });
        return item;
    }
    
    public interface OnListItemListener {
        public void onClickItem(int position);
    }
    
    private List<StryMoreDetail> lst() {
        StrategyPagesContainer container = StrategyPagesContainer.getInstance();
        List<StryMoreDetail> details = container.getStrategyList();
        if (null == details) {
            details = new ArrayList<StryMoreDetail>();
        }
        return details;
    }
    
    /**
     * Setting the name also redraws the rows.
     */
    public void setGameName(String gameName) {
        mGameName = gameName;
        notifyDataSetChanged();
    }
    
    public void setListener(OnListItemListener l) {
        mListener = l;
    }
}
