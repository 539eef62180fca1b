/*
 * Expanded acceleration panel that inflates its layout into itself. Its setters write evaluation,
 * score, signal, latency and memory text, some with units appended. It also runs an animation in
 * which a spot slides to the right screen edge while its tail stretches behind it. startAccAnim
 * starts both animations only when isAccAnimEnd is true and then clears the flag. Either
 * animation's end hides the spot container and sets the flag back, so a new run can start.
 */
package com.cyvolio.xlgameass.ctrl;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.DimensionUtil;

public class MainPageExpandedAccPanel extends LinearLayout {

    private ImageView ivAccRound;
    private ImageView ivAccButton;
    private TextView tvAccEvaluation;
    private TextView tvAccScore;
    private TextView tvSignal;
    private TextView tvLatency;
    private TextView tvMem;
    private FrameLayout llAccSpot;
    private ImageView ivSpotTail;
    private ImageView ivSpot;

    /**
     * True while no acceleration animation is running; it keeps startAccAnim from starting
     * overlapping runs.
     */
    private boolean isAccAnimEnd = true;

    /**
     * All three constructors call init, so the child views exist whether the panel is built in
     * code or from XML.
     */
    public MainPageExpandedAccPanel(Context context) {
        super(context);
        init();
    }

    public MainPageExpandedAccPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainPageExpandedAccPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Set up the layout XML of the panel.
        // First it is inflated into a view, then it is added to this container.
        LayoutInflater inflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to the panel, which is
        // why the findViewById calls below find them.
        inflater.inflate(R.layout.fragment_mainpage_acc_expaneded_panel, this);
        ivAccRound = (ImageView) findViewById(R.id.ivAccRound);
        ivAccButton = (ImageView) findViewById(R.id.ivAccButton);
        tvAccEvaluation = (TextView) findViewById(R.id.tvAccEvaluation);
        tvAccScore = (TextView) findViewById(R.id.tvAccScore);
        tvSignal = (TextView) findViewById(R.id.tvSignal);
        tvLatency = (TextView) findViewById(R.id.tvLatency);
        tvMem = (TextView) findViewById(R.id.tvMem);
        llAccSpot = (FrameLayout) findViewById(R.id.llAccSpot);
        ivSpot = (ImageView) findViewById(R.id.ivSpot);
        ivSpotTail = (ImageView) findViewById(R.id.ivSpotTail);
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

    /**
     * 设置 信号强度
     * @param content 内容
     */
    public void setSignal(String content)
    {
        // Appends a full-width percent sign, so callers pass the bare number.
        tvSignal.setText(content+"％");
    }

    /**
     * 设置 延迟
     * @param content 内容
     */
    public void setLatency(String content)
    {
        // Appends the "ms" unit to the bare latency value.
        tvLatency.setText(content+"ms");
    }

    /**
     * 设置 内存占用
     * @param content 内容
     */
    public void setMem(String content)
    {
        // Same full-width percent suffix as setSignal.
        tvMem.setText(content+"％");
    }

    /**
     * 加速动画
     */
    public void startAccAnim()
    {
        // The second animation.
        Point pt = DimensionUtil.getScreenSize(getContext());
        // Distance from the spot's left edge to the screen's right edge. For example, a
        // 1080-pixel-wide screen and a spot at left 100 give deltaX 980. It reads layout
        // positions, so the panel must already be laid out.
        float deltaX = pt.x - ivSpot.getLeft();
        Animation animTranslate
                = new TranslateAnimation(0, deltaX, 0, 0);
        animTranslate.setDuration(3000);

        // The first animation.
        float width = ivSpotTail.getMeasuredWidth();
        // Scale that stretches the tail so its right end keeps up with the spot. With tail right
        // 120, measured width 60 and deltaX 980, scale = (120 + 980) / 60 ≈ 18.3. Pivot x 0 keeps
        // the left edge fixed, and y scale 1 leaves the height unchanged.
        float scale = (ivSpotTail.getRight() + deltaX) / width;
        Animation animScale
                = new ScaleAnimation(1.0f, scale, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setDuration(3000);

        // Both animations are built on every call, but they start only when no run is in progress;
        // the spot container is made visible first so the moving views show.
        if (isAccAnimEnd) {
            llAccSpot.setVisibility(VISIBLE);

            animScale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAccAnimationEnd();
                }
            });
            ivSpotTail.startAnimation(animScale);

            animTranslate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAccAnimationEnd();
                }
            });
            ivSpot.startAnimation(animTranslate);

            // The flag is cleared after both 3000 ms animations start. Each of the two end
            // callbacks calls onAccAnimationEnd, which sets it back.
            isAccAnimEnd = false;
        }
    }

    /**
     * 加速动画结束回调
     */
    private void onAccAnimationEnd()
    {
        // Hides the spot container after an animation ends and lets the next startAccAnim call
        // run.
        llAccSpot.setVisibility(INVISIBLE);
        isAccAnimEnd = true;
    }
}
