/*
 * Shows a detail page in a WebView loaded from the launching intent's "url" extra, with a loading
 * animation, a retry panel on failure, and an optional "js" string loaded once after the first
 * page finish. A like button toggles the praise state through an HTTP request; the callback stores
 * the server count, or a local plus or minus one, and posts message 100 to the handler. The
 * handler then flips m_bZan, repaints the button and sets the activity result. After each page
 * finish a background thread waits 1.5 s and posts message 102 so CheckWebHeight can reveal the
 * like bar on short pages, while onSChanged hides or shows it as the user scrolls.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.customview.MyWebView;
import com.cyvolio.xlgameass.model.PraiseSubmitResult;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.utils.Utils;

public class StrayMoreActivity extends BaseActivityWithDl implements MyWebView.ScrollInterface
{
	private static String TAG = "StrayMoreActivity";
	public Context context;
	private MyWebView m_WebView;
	private boolean bFirstFinish = false;
	private View mDownloadButton;
	private boolean m_bShouldDl = true;
	private boolean m_bLoadFail = false;
	private boolean m_bNotLoadjava = false;
	private boolean m_bHideBtn = true;
	private PraiseSubmitResult m_praiseResult = new PraiseSubmitResult();
	/**
	 * Written by the praise callback: -1 when the locally adjusted count is used. It is also
	 * copied into arg1 of message 102.
	 */
	private int nState = 0; // 0 ok, -1 fail
	private String m_stryid = "";
	private String m_praise = "0";
	private String m_ispraise = "0";
	/**
	 * Bottom edge of the visible area at the last scroll change that moved more than 250 px from
	 * the previous mark, so small scrolls do not toggle the like bar.
	 */
	private float m_lastWeight = 0;

	private boolean m_bZan = true; // true次点赞，false次取消点赞

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_strymore);
		mDownloadButton = findViewById(R.id.btndl);
		setHeader("返回");
		setTitle("详情");
		// Must be assigned before ShowMainView and initView, because both find their child views
		// through it; the first child of android.R.id.content is the root of the inflated layout.
		mainView = getRootView(this);
		ShowMainView();
		initView();
		String id = getIntent().getStringExtra("id");
		m_stryid = id;
		m_ispraise = getIntent().getStringExtra("ispraise");
		if (m_ispraise == null)
		{
			m_ispraise = "0";
		}
		m_praise = getIntent().getStringExtra("praise");
		Log.i(TAG, "ispraise is " + m_ispraise + ", praise is " + m_praise);
		// Only "1" means already liked, so the next click unlikes; any other value keeps m_bZan
		// true.
		m_bZan = m_ispraise.equals("1") ? false : true;
		SetBtnZan();
		// A null savedInstanceState means a fresh launch rather than a recreation, so the view
		// event is reported once per opening.
		if (savedInstanceState == null && !TextUtils.isEmpty(id))
		{
			UmengHelpUtils.onEvent("gong_lue_xiang_qing", id, null);
			StateController.getInstance().strategyItem(id, 0);
		}
	}

	/**
	 * Keeps m_ispraise in step with m_bZan ("1" once liked) and repaints from m_praise: orange
	 * text on zan1 when liked, grey on zan2 otherwise. It also re-enables the button that the
	 * click handler disabled.
	 */
	private void SetBtnZan()
	{
		if (m_bZan)
		{
			m_ispraise = "0";
		} else
		{
			m_ispraise = "1";
		}
		final Button btnZan = (Button) mainView.findViewById(R.id.btnzan);
		btnZan.setEnabled(true);
		btnZan.setText(m_praise);
		if (!m_bZan)
		{
			btnZan.setBackgroundResource(R.drawable.btn_stry_zan1);
			btnZan.setTextColor(0xFFFC6313);
		} else
		{
			btnZan.setBackgroundResource(R.drawable.btn_stry_zan2);
			btnZan.setTextColor(0xFF999999);
		}
	}

	/**
	 * Sends T=1 to like when m_bZan is true and T=0 to unlike. m_bZan is flipped only later in the
	 * handler, so the fallback below adjusts the count in the same direction as the request.
	 */
	private void SubmitZan()
	{
		Log.i(TAG, "SubmitZan bZan is " + m_bZan);
		ReqCommon req = new ReqCommon(false, new Bundle(),
				new RequestBase.OnRequestResponse()
				{
					@Override
					public void onResponse(Object result, int errorCode,
							String description)
					{
						nState = 0;
						if (result == null)
						{
							nState = -1;
						} else
						{
							if (errorCode == 0)
							{
								String jsonString = ((Bundle) result)
										.getString("json");
								Gson gson = new Gson();
								if (jsonString != null)
								{
									m_praiseResult = gson.fromJson(jsonString,
											PraiseSubmitResult.class);
									Log.i(TAG,
											"m_praiseResultis "
													+ m_praiseResult
															.toString());
									m_praise = m_praiseResult.getPraise();
								} else
								{
									nState = -1;
								}
							} else
							{
								nState = -1;
							}
						}
						// On a null result, a nonzero error code or a missing json string the
						// count is adjusted locally, e.g. "12" becomes "13" for a like or "11" for
						// an unlike.
						if (nState == -1)
						{
							Log.i(TAG, "fail, use default");
							if (m_bZan)
							{
								m_praise = ""
										+ (Integer.parseInt(m_praise) + 1);
							} else
							{
								m_praise = ""
										+ (Integer.parseInt(m_praise) - 1);
							}
						}
						// The handler was created with the activity on the main thread, so message
						// 100 moves the state flip and the button repaint onto that thread.
						handler.sendEmptyMessage(100);
					}
				});

		ConfigUtil.getUid();
		String strategyid = m_stryid;
		String s = "0"; // 1点赞，0取消点赞
		if (m_bZan)
		{
			s = "1";
		}
		// e.g. id "57" liking gives the praise URL followed by "&strategyid=57&T=1".
		String pathUrl = HttpSetting.URL_PRAISE_STRY() + "&strategyid="
				+ strategyid + "&T=" + s;
		req.setUrl(pathUrl);
		req.request();
	}

	private void initView()
	{
		try
		{
			final Button btnZan = (Button) mainView.findViewById(R.id.btnzan);
			SetBtnZan();
			btnZan.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Disabled until SetBtnZan runs after the response, so repeated taps cannot
					// send overlapping requests.
					btnZan.setEnabled(false);
					SubmitZan();
				}
			});
			btnZan.setText(m_praise);
			TextView txtRetryView = (TextView) mainView
					.findViewById(R.id.btn_goto_hotgame);
			String info = "<font color=\"#8a8a8a\">未获取到数据，</font><font color=\"#308BE8\">请重试</font>";
			txtRetryView.setText(Html.fromHtml(info));
			// Retry clears the load flags so the next page finish counts as the first one again,
			// then reloads the page and rebinds the like button.
			txtRetryView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					View loadView = mainView.findViewById(R.id.loadview);
					View failView = mainView.findViewById(R.id.failview);
					loadView.setVisibility(View.VISIBLE);
					failView.setVisibility(View.GONE);
					m_bLoadFail = false;
					bFirstFinish = false;
					m_bNotLoadjava = false;
					ShowMainView();
					initView();
				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private static View getRootView(Activity context)
	{
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.i(TAG, "msg is " + msg.what);
			switch (msg.what)
			{
				// Posted by StartToCheck after its delay; arg1 is not read here.
				case 102 :
					StrayMoreActivity.this.CheckWebHeight();
					break;
				case 100 :
					// Flipped only after the request completes; SetBtnZan then derives m_ispraise
					// from the new value, and the result carries the id, new count and state back
					// to the caller.
					StrayMoreActivity.this.m_bZan = !m_bZan;
					SetBtnZan();
					String stryid = StrayMoreActivity.this.getIntent()
							.getStringExtra("id");
					Intent data = new Intent();
					data.putExtra("strypraise", true);
					data.putExtra("stryid", stryid);
					data.putExtra("praise", m_praise);
					data.putExtra("ispraise", m_ispraise);
					StrayMoreActivity.this.setResult(RESULT_OK, data);
					break;
				default :
					break;
			}

		}
	};

	/**
	 * Content height in screen pixels is getContentHeight times the scale, e.g. 800 × 1.5 = 1200.
	 * If that fits in a 1300 px view the page cannot scroll, so onSChanged would never reveal the
	 * bar; it is shown now and m_bHideBtn cleared so scrolling no longer hides it.
	 */
	private void CheckWebHeight()
	{
		Log.i(TAG, "CheckWebHeight ");
		float fHeight = m_WebView.getContentHeight() * m_WebView.getScale();
		int nHeight = m_WebView.getHeight();
		Log.i(TAG, "fHeight is " + fHeight + ", nHeight is " + nHeight);
		if (!m_bLoadFail && fHeight <= nHeight)
		{
			m_bHideBtn = false;
			View zanView = mainView.findViewById(R.id.zanview);
			zanView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The 1.5 s sleep runs on a separate thread so the main thread is not blocked while the page
	 * lays out; the result goes back through the handler.
	 */
	private void StartToCheck()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(1500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 102;
				msg.arg1 = StrayMoreActivity.this.nState;
				handler.sendMessage(msg);
			}
		}).start();
	}

	View mainView = null;

	private void ShowMainView()
	{
		try
		{
			m_bHideBtn = true;
			final MyWebView webView = (MyWebView) mainView
					.findViewById(R.id.webView);
			webView.setVisibility(View.VISIBLE);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setOnCustomScroolChangeListener(this);
			m_WebView = webView;
			final Intent intent = getIntent();
			final String url = intent.getStringExtra("url");
			final String js = intent.getStringExtra("js");
			String ndl = intent.getStringExtra("notdl");
			intent.getStringExtra("id");
			intent.getStringExtra("gamename");// 游戏名

			// A "notdl" extra equal to "true" hides the download button.
			if (ndl != null && ndl.equals("true"))
			{
				m_bShouldDl = false;
			}
			if (!m_bShouldDl)
				mainView.findViewById(R.id.btndl).setVisibility(View.GONE);// 隐藏

			final View loadView = mainView.findViewById(R.id.loadview);
			final View failview = mainView.findViewById(R.id.failview);
			if (!Utils.isConn(getBaseContext()))
			{
			}
			// The loading panel stays up and the web view stays hidden until the first page finish
			// decides between content and the failure panel.
			loadView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			failview.setVisibility(View.GONE);

			final String jstext = js;
			Log.i(TAG, "now set webviewclient");
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					return false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl)
				{
					try
					{
						// After the first finish, only a failing URL containing "javascript:" is
						// acted on: the page is reloaded with m_bNotLoadjava set, so
						// onPageFinished does not load the script again.
						if (bFirstFinish)
						{
							if (failingUrl.contains("javascript:"))
							{
								Log.i(TAG, "onReceivedError: load java error, reload");
								bFirstFinish = false;
								m_bLoadFail = false;
								m_bNotLoadjava = true;
								webView.loadUrl(url);
							}
							Log.i(TAG, "onReceivedError: alread finish url, now failingUrl is  "
									+ failingUrl
									+ ",errcode is "
									+ errorCode
									+ ",descri is" + description);
						} else
						{
							Log.i(TAG, "onReceivedError: failingUrl is  "
									+ failingUrl);
							// Before the first finish any error counts as a load failure;
							// m_bLoadFail makes the coming onPageFinished show the failure panel
							// instead of the page.
							m_bLoadFail = true;
							ShowGiftView(false);
							failview.setVisibility(View.VISIBLE);
							loadView.setVisibility(View.GONE);
							webView.setVisibility(View.GONE);
							super.onReceivedError(view, errorCode, description,
									failingUrl);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					try
					{
						// Later finishes, such as the reload after a script error, only re-run the
						// height check; the first finish decides which panel to show.
						if (bFirstFinish)
						{
							Log.i(TAG,
									"onPageFinished: alread finish url, url is  "
											+ url);
							StartToCheck();
						} else
						{
							bFirstFinish = true;
							ShowGiftView(false);
							if (url != null && !url.isEmpty() && !m_bLoadFail)
							{
								Log.i(TAG, "onPageFinished: url is " + url
										+ ", m_bNotLoadjava is"
										+ m_bNotLoadjava);
								super.onPageFinished(view, url);
								loadView.setVisibility(View.GONE);
								failview.setVisibility(View.GONE);
								webView.setVisibility(View.VISIBLE);
								if (jstext != null && !jstext.isEmpty()
										&& !m_bNotLoadjava)
								{
									Log.i(TAG, "onPageFinished: jstext is "
											+ jstext);
									// The intent's js string is loaded as a URL on top of the
									// finished page; skipped after a reload triggered by its own
									// error.
									webView.loadUrl(jstext);
								}
								Log.i(TAG, "CheckWebHeight now  ");
								StartToCheck();
							} else
							{
								failview.setVisibility(View.VISIBLE);
								loadView.setVisibility(View.GONE);
								webView.setVisibility(View.GONE);
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// Cleared before loading so a failure from an earlier attempt does not hide the new
			// page.
			m_bLoadFail = false;
			if (url != null && !url.isEmpty())
			{
				webView.loadUrl(url);
			} else
			{
				webView.loadUrl("www.baidu.com");
			}
			// Starts the loading animation; both the first finish and a first error pause it.
			ShowGiftView(true);
			if (!m_bShouldDl)
				mDownloadButton.setVisibility(View.GONE);// 隐藏
			Log.i(TAG, "now ok ");
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void ShowGiftView(boolean bShow)
	{
		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
		if (bShow)
		{
			gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		} else
		{
			gif1.setPaused(true);
		}
	}

	/**
	 * webViewCurrentHeight is the bottom edge of the visible area. While m_bHideBtn is set,
	 * scrolling up more than 250 px from the last mark hides the bar. Within 20 px of the end it
	 * is shown, e.g. content 3000, view 1200, scrollY 1790 gives 2990, a gap of 10.
	 */
	@Override
	public void onSChanged(int l, int t, int oldl, int oldt)
	{
		float webViewContentHeight = m_WebView.getContentHeight()
				* m_WebView.getScale();
		float webViewCurrentHeight = m_WebView.getHeight()
				+ m_WebView.getScrollY();

		if (m_bHideBtn)
		{
			if (webViewCurrentHeight - m_lastWeight > 250
					|| m_lastWeight - webViewCurrentHeight > 250)
			{
				if (webViewCurrentHeight < m_lastWeight)
				{
					mainView.findViewById(R.id.zanview).setVisibility(View.GONE);
				}
				m_lastWeight = webViewCurrentHeight;
			}

		}

		if ((webViewContentHeight - webViewCurrentHeight) <= 20)
		{
			Log.i(TAG, "WebView滑动到了底端, m_bHideBtn is " + m_bHideBtn);
			mainView.findViewById(R.id.zanview).setVisibility(View.VISIBLE);
		}

	}

}
