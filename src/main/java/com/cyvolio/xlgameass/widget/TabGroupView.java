/*
 * Builds a horizontal row of equal-weight tabs inflated from tab_item_layout, with 2-pixel divider
 * images between neighbours. Each tab is tagged with its index and each divider with -1, so
 * getTabItem, setSelected and onClick identify tabs only by tag, and every child must carry an
 * Integer tag. For example, initTab(3) yields five children: tab 0, divider, tab 1, divider, tab
 * 2. A click only reports the view and index to the listener; the highlighted tab changes only
 * when setSelected is called.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

public class TabGroupView extends LinearLayout implements View.OnClickListener {

    public interface OnTabItemSelectListener {
        public void onTabItemSelectListener(View view, int index);
    }

    private Context context;
    private OnTabItemSelectListener mOnTabItemSelectListener;
    private LayoutInflater layoutInflater;

    public TabGroupView(Context context) {
        super(context);
        init(context);
    }

    public TabGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A new params object is built for each tab; WRAP_CONTENT width with weight 1 shares the
     * leftover width equally among tabs.
     */
    private LinearLayout.LayoutParams getItemParam() {
        LinearLayout.LayoutParams layoutParamsItem = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParamsItem.weight = 1;
        return layoutParamsItem;
    }

    public void initTab(int mTabNum) {

        // A count below one leaves any existing tabs in place.
        if (mTabNum < 1) {
            return;
        }

        removeAllViews();
        for (int n = 0; n < mTabNum; n++) {
            // Inflating with no parent drops the layout's own root params, which are replaced by
            // getItemParam when added.
            View view = layoutInflater.inflate(R.layout.tab_item_layout, null);
            view.setOnClickListener(this);
            view.setTag(n);
            addView(view, getItemParam());

            if(mTabNum > 1 && n < mTabNum - 1){
                ImageView divide = new ImageView(context);
                divide.setTag(-1);
                divide.setImageResource(R.drawable.tab_item_divide);
                addView(divide,new LayoutParams(2, LayoutParams.WRAP_CONTENT));
            }
        }
        // The first tab starts selected after every rebuild.
        setSelected(0);
    }

    public View getTabItem(int index) {

        for (int n = 0; n < getChildCount(); n++) {
            View item = getChildAt(n);
            int tag = (Integer) item.getTag();
            if (index == tag) {
                return item;
            }
        }
        return null;
    }

    /**
     * Every child is visited so the old selection is cleared; passing -1 matches the dividers
     * instead of any tab.
     */
    public void setSelected(int index) {

        for (int n = 0; n < getChildCount(); n++) {
            final View item = getChildAt(n);
            int tag = (Integer) item.getTag();
            if (index == tag) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }

    public void setTabName(String title, int index)
    {
        View item = getTabItem(index);
        if (item != null) {
            TextView txtTitle = (TextView) item.findViewById(R.id.tab_item_textview);
            if (txtTitle != null) {
                txtTitle.setText(title);
            }
        }
    }

    public void setOnTabItemSelectListener(
            OnTabItemSelectListener mOnTabItemSelectListener) {
        this.mOnTabItemSelectListener = mOnTabItemSelectListener;
    }

    @Override
    public void onClick(View v) {

        // Only tabs have this view as click listener, so the tag here is always a tab index, never
        // -1.
        int tabIndex = (Integer) v.getTag();
        if (mOnTabItemSelectListener != null) {
            mOnTabItemSelectListener.onTabItemSelectListener(v, tabIndex);
        }
    }


}
