/*
 * Shows the details of one recommended game that arrives as a serialized intent extra, and closes
 * at once if that extra is missing. It fills in the icon, the name, a time and version line, and
 * the introduction, then adds one screenshot view per image URL to a linear container. Images load
 * through Universal Image Loader.
 */
package com.cyvolio.xlgameass.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.model.RecmdGInfo;

import java.util.List;

public class GameInfoActivity extends BaseActivityWithDl {
	private static String TAG = GameInfoActivity.class.getSimpleName();

	private ImageView mGameIcon;

	private TextView mGmaeName;
	private TextView mPublishInfo;

	/**
	 * Screen density, used to turn the dp sizes of the screenshots into pixels.
	 */
	private float mDensity;

	private LinearLayout mImageListView;

	private TextView mIntroduce;

	private RecmdGInfo mRecmdGInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_info);
		mDensity = getResources().getDisplayMetrics().density;

		initView();

		// The extra key is the model's fully qualified class name. A missing extra finishes the
		// activity without filling any views.
		mRecmdGInfo = (RecmdGInfo) this.getIntent().getSerializableExtra("com.cyvolio.xlgameass.model.RecmdGInfo");
		if (mRecmdGInfo == null) {
			finish();
		} else {
			refreshView();
		}
	}

	private void initView() {
		mGameIcon = (ImageView) findViewById(R.id.gameIcon);
		mGmaeName = (TextView) findViewById(R.id.gameName);
		mPublishInfo = (TextView) findViewById(R.id.gameTimeAndVersion);
		mImageListView = (LinearLayout) findViewById(R.id.gameImageList);
		mIntroduce = (TextView) findViewById(R.id.gameIntroduce);
	}

	private void refreshView() {
		setHeader("返回");
		setTitle("游戏详情");
		// The icon is cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		ImageLoader.getInstance().displayImage(mRecmdGInfo.iurl, mGameIcon, options);
		mGmaeName.setText(mRecmdGInfo.name);
		StringBuffer stringBuffer = new StringBuffer();
		// The time part appears only when it is non-empty; the version is always shown.
		if (!TextUtils.isEmpty(mRecmdGInfo.time)) {
			stringBuffer.append("时间:" + mRecmdGInfo.time + "\t\t");
		}
		stringBuffer.append("版本:" + mRecmdGInfo.vname);
		mPublishInfo.setText(stringBuffer.toString());
		mIntroduce.setText(mRecmdGInfo.content);
		setContentImageList(mRecmdGInfo.images);
	}

	/**
	 * Parses a byte count and formats it in the largest unit whose value is at least 1. For
	 * example, "1572864" gives "1.5M" and "2048" gives "2.0K". Non-numeric input, or input beyond
	 * int range, returns "".
	 */
	private String ChangeSize(String size) {
		int nSize = 0;
		double dwSize = 0;
		String other = "";
		try {
			nSize = Integer.parseInt(size);
			dwSize = nSize;
			if (dwSize / (1024 * 1024 * 1024) >= 1.0) { // 如说1G
				other = String.format("%5.1f", dwSize / (1024 * 1024 * 1024));
				other += "G";
			} else if (dwSize / (1024 * 1024) >= 1.0) { // 如说1M
				other = String.format("%3.1f", dwSize / (1024 * 1024));
				other += "M";
			} else {
				other = String.format("%3.1f", dwSize / 1024);
				other += "K"; // 如说1.1K
			}
		} catch (Exception e) {
			e.printStackTrace();
			other = "";
		}
		return other;
	}

	private void setContentImageList(List<String> images) {
		// A null or empty list leaves the container unchanged.
		if (images == null || images.size() == 0) {
			return;
		}

		for (String imageUrl : images) {
			// Each image is 130×168 dp with 4 dp side margins; at density 2 that is 260×336 px
			// with 8 px margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (130 * mDensity),
					(int) (168 * mDensity));
			int padding = (int) (4 * mDensity);
			layoutParams.setMargins(padding, 0, padding, 0);

			ImageView imageView = new ImageView(this);
			imageView.setBackgroundColor(0xffebebeb);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageListView.addView(imageView, layoutParams);
			// Screenshots load with the loader's default options, not the caching options used for
			// the icon.
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
		}
	}

}
