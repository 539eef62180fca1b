/*
 * A list row that inflates its own layout and offers setters for a title, a publish-date line and
 * an arrow area. The text setters show null as empty text.
 */
package com.cyvolio.xlgameass.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

public class StrategyListItem extends FrameLayout {
    private View mArrowArea;
    private TextView mStrategyTitle;
    private TextView mStrategyUpdate;

    public StrategyListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StrategyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrategyListItem(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_strategy_list_item, this);
        mStrategyTitle = (TextView) findViewById(R.id.tvStrategyTitle);
        mStrategyUpdate = (TextView) findViewById(R.id.tvStrategyUpdate);
        mArrowArea = findViewById(R.id.rlArrowArea);
    }
    
    public void setTitle(String title) {
        if (null == title) {
            title = "";
        }
        mStrategyTitle.setText(title);
    }
    
    /**
     * A non-null date gets a Chinese 'published at' prefix, so a date string D is shown as 发表于D;
     * null shows an empty line without the prefix.
     */
    public void setUpdate(String update) {
        if (null == update) {
            update = "";
        } else {
            update = "发表于" + update;
        }
        mStrategyUpdate.setText(update);
    }
    
    /**
     * False uses INVISIBLE rather than GONE, so the arrow area keeps its space and the row's
     * layout does not shift.
     */
    public void setArrowVisibility(boolean visibility)
    {
        mArrowArea.setVisibility(visibility?View.VISIBLE:View.INVISIBLE); 
    }
}
