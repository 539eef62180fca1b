package com.cyvolio.xlgameass.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;

/**
 * Compact form of the acceleration panel with only the button, evaluation and score. Its view ids
 * and setters match those of the expanded panel.
 */
public class MainPageFoldedAccPanel extends LinearLayout {

    private ImageView ivAccButton;
    private TextView tvAccEvaluation;
    private TextView tvAccScore;

    /**
     * Every constructor calls init, so the panel works whether it is built in code or inflated
     * from XML.
     */
    public MainPageFoldedAccPanel(Context context) {
        super(context);
        init();
    }

    public MainPageFoldedAccPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainPageFoldedAccPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Set up the layout XML of the panel.
        // First it is inflated into a view, then it is added to this container.
        LayoutInflater inflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this attaches the children, so the lookups below find them.
        inflater.inflate(R.layout.fragment_mainpage_acc_folded_panel, this);
        ivAccButton = (ImageView) findViewById(R.id.ivAccButton);
        tvAccEvaluation = (TextView) findViewById(R.id.tvAccEvaluation);
        tvAccScore = (TextView) findViewById(R.id.tvAccScore);
    }

    /**
     * 配置加速按钮 点击事件监听
     * @param l 监听器
     */
    public void setAccOnClickListener(View.OnClickListener l)
    {
        ivAccButton.setOnClickListener(l);
    }


    /**
     * 设置 加速评估
     * @param content 内容
     */
    public void setEvaluation(String content)
    {
        tvAccEvaluation.setText(content);
    }


    /**
     * 设置 加速增益评分
     * @param content 内容
     */
    public void setScore(String content)
    {
        tvAccScore.setText(content);
    }
}
