package com.cyvolio.xlgameass.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.widget.CommonHeaderView;

/**
 * Base of the app's screens. onCreate sets no content, because subclasses request window features
 * after super.onCreate. The header (back text, title, right buttons) is the layout's own
 * activity_header if it has one; otherwise the first setHeader, setTitle or addRightButton puts a
 * CommonHeaderView above the content.
 */
public class BaseActivity extends FragmentActivity {

	private boolean mAlive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlive = true;
	}

	@Override
	protected void onDestroy() {
		mAlive = false;
		super.onDestroy();
	}

	/**
	 * True from onCreate until onDestroy.
	 */
	public boolean isAlive() {
		return mAlive;
	}

	public void setHeader(String backText) {
		getHeader().setTextViewText(backText);
	}

	public void setTitle(String title) {
		super.setTitle(title);
		getHeader().setTitleText(title);
	}

	/**
	 * Puts the view at the right end of the header.
	 */
	public void addRightButton(View view) {
		getHeader().addView(view);
	}

	/**
	 * Call after setContentView.
	 */
	private CommonHeaderView getHeader() {
		CommonHeaderView header = (CommonHeaderView) findViewById(R.id.activity_header);
		if (header == null) {
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			View root = content.getChildAt(0);
			LinearLayout frame = new LinearLayout(this);
			frame.setOrientation(LinearLayout.VERTICAL);
			header = (CommonHeaderView) getLayoutInflater().inflate(R.layout.activity_header, frame, false);
			frame.addView(header);
			if (root != null) {
				content.removeView(root);
				frame.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}
			content.addView(frame);
		}
		return header;
	}
}
