/*
 * Shows a paged list of strategy entries for the game named by the "title" intent extra, with
 * category tags above it. Each query goes out through LocalGameStryList.QueryStrylist with this
 * activity's handler; when message 100 arrives, the handler reads the response back by game name,
 * appends its entries to m_game_stry_list, rebuilds the tags and redraws the list. Tag clicks and
 * the retry prompt clear the list and restart from the first page, while onLoadMore keeps it and
 * remembers the scroll position. Tapping an entry opens StrayMoreActivity, and the praise data it
 * returns updates the matching entry and is passed on to this activity's caller.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivityWithDl;
import com.cyvolio.xlgameass.ctrl.GameTagLayout;
import com.cyvolio.xlgameass.customview.CustomListView;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.model.GiftDetail;
import com.cyvolio.xlgameass.model.LocalGameStryList;
import com.cyvolio.xlgameass.model.QueryStryDetailResponse;
import com.cyvolio.xlgameass.model.StryMoreDetail;
import com.cyvolio.xlgameass.model.StryTag;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StryListActivity extends BaseActivityWithDl implements
		CustomListView.OnLoadMoreListener, GameTagLayout.GameTagListener {
	private static String TAG = "StryListActivity";

	public Context context;
	private CustomListView mListView;
	private View mTitle;
	private GameTagLayout mGlTags;
	private List<Map<String, Object>> mData;
	private View mLoadView;
	private View mFailView;

	/**
	 * Screen width in pixels, set at the end of onCreate and used to cap the row title width.
	 */
	private int m_nWidth = 0;

	/**
	 * Set before every query and cleared by the handler once a reply is processed; while it is
	 * set, the handler advances nIndex and ShowMainView restores m_lastPosition.
	 */
	private boolean m_bIsloadmore = false;
	/**
	 * Row to scroll to after a load-more reply; it holds the entry count before the new page
	 * arrived, so the list lands on the first new row.
	 */
	private int m_lastPosition = 0;

	/**
	 * The last arg1 from a message 100: 0 means data is ready to read and -1 means failure; other
	 * values leave the loading page in place.
	 */
	private int nState = 0;
	/**
	 * Zero-based count of pages received so far; queryStrategyList sends nIndex + 1 as the page
	 * number.
	 */
	private int nIndex = 0;

	private String m_Gamename = "";

	enum SubPage {
		MainPage, LoadPage, FailPage
	}

	/**
	 * Entries gathered across all pages for the current tag; the handler appends to it and tag
	 * clicks or retry clear it.
	 */
	private List<StryMoreDetail> m_game_stry_list = new ArrayList<StryMoreDetail>();
	private QueryStryDetailResponse query_stry_info_resp = new QueryStryDetailResponse();

	View mainView = null;
	/**
	 * Runs on the thread that created the activity, which is the UI thread because it is built as
	 * a field, so the view updates below are made there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg is " + msg.what);
			switch (msg.what) {
			case 100:
				nState = msg.arg1;
				Log.i(TAG, "get gamelist finish, nState is " + nState);
				mListView.onLoadMoreComplete();
				mListView.setCanLoadMore(true);

				if (mainView == null) {
					Log.i(TAG, "mainView is nil why");
				} else if (nState == 0) {
					query_stry_info_resp = LocalGameStryList
							.GetGameStryList(m_Gamename);
					List<StryMoreDetail> game_stry_list = query_stry_info_resp
							.getStategys();
					int nTotal = query_stry_info_resp.getTotal();

					Log.i(TAG, "nTotal is " + nTotal + ", index is " + nIndex);

					// This is checked before nIndex is incremented. Example: on the first reply
					// nIndex is 0 and total 2, so 2 <= 1 is false and load more stays on; nIndex
					// becomes 1; on the next reply 2 <= 2 turns it off.
					if (nTotal <= nIndex + 1) {
						Log.i(TAG, "now disable loadmore");
						mListView.setCanLoadMore(false);
					} else
						mListView.setCanLoadMore(true);

					// An empty page turns load more off but still redraws, so the fail page can
					// appear when nothing at all was found.
					if (game_stry_list.size() > 0) {
						if (nState == 0 && m_bIsloadmore) {
							nIndex++;
						}

						for (int i = 0; i < game_stry_list.size(); i++) {
							StryMoreDetail sd = game_stry_list.get(i);
							m_game_stry_list.add(sd);
						}

						initGameTagLayout();
						ShowMainView(mainView);
					} else {
						mListView.setCanLoadMore(false);
						ShowMainView(mainView);
					}

				} else {
					// On failure the list is redrawn from whatever is already gathered;
					// ShowMainView shows the fail page if that is empty and tag "0" is selected.
					if (nState == -1) {
						ShowMainView(mainView);
					}
				}

				m_bIsloadmore = false;

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the root of the layout passed to setContentView, which is the first child of the
	 * android.R.id.content frame.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate2111 :");
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_strylist);

			// mainView must be set before initView, ShowGiftView and the title lookups, because
			// they all search inside it.
			mainView = getRootView(this);

			context = getBaseContext();

			initView();

			String gamename = getIntent().getStringExtra("title");

			setHeader("返回");
			setTitle(gamename + "攻略");
			TextView tView = (TextView) mainView.findViewById(R.id.title1);
			tView.setText(gamename);

			// mGlTags must be found before QueryStrylist, because getSelectedTag reads the
			// selection from it.
			mGlTags = (GameTagLayout) findViewById(R.id.glTags);
			mGlTags.setVisibility(false);

			mLoadView = findViewById(R.id.loadview);
			mFailView = findViewById(R.id.failview);
			mListView = (CustomListView) findViewById(R.id.strylist);
			mTitle = findViewById(R.id.strytitle);

			if (mListView != null) {
				mListView.setOnLoadListener(this);
				mListView.setCanRefresh(false);
				mListView.setCanLoadMore(true);
				Log.i(TAG, "onCreate setOnLoadListener:");
			}

			// Marks the first query so the handler counts its page in nIndex.
			m_bIsloadmore = true;

			QueryStrylist();

			Log.i(TAG, "onCreate2222 :");

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_nWidth = dm.widthPixels;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the loading animation, orders the gathered entries and rebinds the list with a new
	 * adapter. The fail page appears only when the list is empty and the selected tag is "0"; an
	 * empty filtered tag shows an empty list instead.
	 */
	private void ShowMainView(View view) {
		try {
			ShowGiftView(false);
			Log.i(TAG, "mainView after getData001111");

			String selectedTag = getSelectedTag();
			Log.i(TAG, "mainView before getData");

			ReSortListStryInfo(0);

			mData = getData();
			if (mData.size() == 0
					&& selectedTag
							.equals("0")) {
				Log.i(TAG, "ShowMainView list empty");
				mFailView.setVisibility(View.VISIBLE);
				showSubPage(SubPage.FailPage);
			} else {
				Log.i(TAG, "onCreate2 555:");
				MyAdapter adapter = new MyAdapter(context);
				mListView.setAdapter(adapter);

				Log.i(TAG, "isloadmore is " + m_bIsloadmore + ", position is "
						+ m_lastPosition);

				// A new adapter resets the scroll position, so after load more the list is moved
				// back to the first newly added row.
				if (m_bIsloadmore)
					mListView.setSelection(m_lastPosition);

				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Log.i(TAG, "onItemClick");
								OnClickDetail(view);
							}

						});

				showSubPage(SubPage.MainPage);
				String iUrl = getIntent().getStringExtra("icon");
				ImageView imgView = (ImageView) mainView
						.findViewById(R.id.img);
				TextView view1 = (TextView) mainView.findViewById(R.id.title1);
				Log.i(TAG, "mainView after getData2222");
				AssApplication.getInstance().display(iUrl, imgView,
						R.drawable.ic_new_spots);
				Log.i(TAG, "mainView after getData3333");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reorders m_game_stry_list into entries typed exactly "top", then "hot", then the rest,
	 * keeping the order inside each group. Example: [A normal, B hot, C top, D hot] becomes [C, B,
	 * D, A].
	 */
	private void ReSortListStryInfo(int nState) {
		if (query_stry_info_resp == null) {
			Log.i(TAG, "ReSortListStryInfo no stry list return");
		} else {
			List<StryMoreDetail> tmplist = new ArrayList<StryMoreDetail>();
			Iterator<StryMoreDetail> it = m_game_stry_list.iterator();

			while (it.hasNext()) {
				StryMoreDetail sd = it.next();
				if (sd.getStytype().equals("top")) {
					tmplist.add(sd);
					it.remove();
				}
			}

			it = m_game_stry_list.iterator();
			while (it.hasNext()) {
				StryMoreDetail sd = it.next();
				if (sd.getStytype().equals("hot")) {
					tmplist.add(sd);
					it.remove();
				}
			}

			it = m_game_stry_list.iterator();
			while (it.hasNext()) {
				StryMoreDetail sd = it.next();
				tmplist.add(sd);
			}

			m_game_stry_list = tmplist;
		}

	}

	/**
	 * The tapped row's tag is the ViewHolder that getView set, and its sd is the entry for that
	 * row. The request code 1 is not checked in onActivityResult, which switches only on the
	 * result code.
	 */
	private void OnClickDetail(View v) {
		Log.i(TAG, "OnClickDetail 1111");
		try {
			ViewHolder hd = (ViewHolder) v.getTag();
			if (hd != null) {
				StryMoreDetail sd = hd.sd;

				if (sd != null) {
					String gamename = getIntent().getStringExtra("title");
					Intent intent = new Intent(this, StrayMoreActivity.class);
					Log.i(TAG,
							"OnClickDetail intentis +"
									+ (intent != null ? false : true));
					String url = sd.getContent();
					String js = sd.getJs();
					intent.putExtra("url", url);
					intent.putExtra("js", js);
					intent.putExtra("gamename", gamename);

					intent.putExtra("ispraise", sd.getIspraise());

					intent.putExtra("praise", sd.getPraise());

					intent.putExtra("id", sd.getID());

					intent.putExtra("pkg", getPkg());

					Log.i(TAG,
							"OnClickDetail now open StrayMoreActivity  styid is "
									+ sd.getID() + ", pkgname is " + getPkg());

					startActivityForResult(intent, 1);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the retry prompt on the fail page; clicking it resets paging the same way a tag click
	 * does and queries page 1 again.
	 */
	private void initView() {
		TextView txtRetryView = (TextView) mainView
				.findViewById(R.id.btn_goto_hotgame);
		String info = "<font color=\"#8a8a8a\">未获取到攻略列表，</font><font color=\"#308BE8\">请重试"
				+ "</font>";

		txtRetryView.setText(Html.fromHtml(info));

		txtRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "mainView after getData001111");
				showSubPage(SubPage.LoadPage);
				nIndex = 0;
				m_bIsloadmore = true;
				m_game_stry_list.clear();
				QueryStrylist();
			}

		});
	}

	private void QueryStrylist() {

		String tag = getSelectedTag();

		if (TextUtils.isEmpty(tag)) {
			tag = "0";
		}

		queryStrategyList(tag);
	}

	/**
	 * Stores the game name in m_Gamename because the handler uses it to read the response back
	 * from LocalGameStryList; the loading animation starts here and ShowMainView stops it.
	 */
	private void queryStrategyList(String tag) {
		int nIndex2 = nIndex + 1;
		Intent intent = this.getIntent();
		String gamename = intent.getStringExtra("title");
		m_Gamename = gamename;
		Log.i(TAG, "QueryGiftlist2 : gamename is " + gamename + ", nIndex is "
				+ nIndex2);
		ShowGiftView(true);

		String pkgname = intent.getStringExtra("pkg");
		LocalGameStryList.QueryStrylist(context, handler, gamename, pkgname,
				nIndex2, tag);
	}

	/**
	 * Wraps each gathered entry in a map under the key "sd", which MyAdapter.getView reads back;
	 * the result is empty when no response object is held.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (query_stry_info_resp != null) {
			Log.i(TAG, "game_stry_list size is  " + m_game_stry_list.size());
			for (int i = 0; i < m_game_stry_list.size(); i++) {
				StryMoreDetail sd = m_game_stry_list.get(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sd", sd);
				list.add(map);
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "ok resultCode is " + resultCode);

		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				try {
					// When the detail page reports a praise change, the matching entry by id takes
					// the new praise count and state, the list is redrawn, and the same four
					// extras are set as this activity's result so its caller gets the change too.
					boolean bSuccess = data.getBooleanExtra("strypraise", false);
					String stryid = data.getStringExtra("stryid");

					String praise = data.getStringExtra("praise");
					String ispraise = data.getStringExtra("ispraise");

					Log.i(TAG, "ok bSuccess is " + bSuccess + ",stryid is "
							+ stryid + ", praise + " + praise
							+ ", isPraise  is " + ispraise);

					if (bSuccess == true) {
						Iterator<StryMoreDetail> it = m_game_stry_list
								.iterator();
						while (it.hasNext()) {
							StryMoreDetail sd = it.next();
							String id = sd.getID();
							if (id.equals(stryid)) {
								sd.setPraise(praise);

								sd.setIspraise(ispraise);
								break;
							}
						}

						RefreshStryView();

						Intent intent = new Intent();
						intent.putExtra("strypraise", true);
						intent.putExtra("stryid", stryid);
						intent.putExtra("praise", praise);
						intent.putExtra("ispraise", ispraise);
						setResult(RESULT_OK, intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rebinds the list without reordering or restoring the scroll position, so after a praise
	 * update the list returns to the top.
	 */
	private void RefreshStryView() {
		mData = getData();
		MyAdapter adapter = new MyAdapter(context);
		mListView.setAdapter(adapter);
	}

	private void ShowGiftView(boolean bShow) {
		GiftView gif1 = (GiftView) mainView.findViewById(R.id.gif1);
		if (bShow == true) {
			gif1.setMovieResource(R.drawable.main_loading);
			gif1.setPaused(false);
		} else {
			gif1.setPaused(true);
		}
	}

	/**
	 * Holds the row views for recycling, plus the entry currently bound to the row, which
	 * OnClickDetail reads from the row tag.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView title2;
		public TextView zanshu;
		public ImageView img;

		public ImageView gonglueicon;
		public StryMoreDetail sd;
		public Button getgift_btn;
		public int nObjID;
		public View blankview;
		public GiftDetail gd;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		/* 获得数据总数 */
		public int getCount() {
			return mData.size();
		}

		/* 获得Item数据 */
		public Object getItem(int position) {
			return null;
		}

		/* 获得Item Id */
		public long getItemId(int position) {
			return 0;
		}

		/* 获得Item 视图 */
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				ViewHolder holder = null;
				// A recycled row keeps its holder, but sd is looked up again on every call because
				// the row may now stand for a different position.
				if (convertView == null) {

					holder = new ViewHolder();

					convertView = mInflater.inflate(
							R.layout.list_gamestryitem, null);

					holder.title = (TextView) convertView.findViewById(R.id.text);
					holder.title2 = (TextView) convertView.findViewById(R.id.date);
					holder.gonglueicon = (ImageView) convertView
							.findViewById(R.id.gonglueicon);
					holder.blankview = (View) convertView
							.findViewById(R.id.blankview);

					holder.zanshu = (TextView) convertView.findViewById(R.id.zanshu);

					holder.sd = (StryMoreDetail) mData.get(position).get("sd");

					convertView.setTag(holder);
					holder.title.setTag(holder);
					holder.title2.setTag(holder);

				} else {

					holder = (ViewHolder) convertView.getTag();

					holder.sd = (StryMoreDetail) mData.get(position).get("sd");
					convertView.setTag(holder);
					holder.title.setTag(holder);
					holder.title2.setTag(holder);

					convertView.setTag(holder);
				}

				String strType = holder.sd.getStytype();

				holder.gonglueicon.setVisibility(View.VISIBLE);
				holder.blankview.setVisibility(View.VISIBLE);
				// Rows whose type ends with "top" or "hot" get a badge; any other type hides both
				// the badge and its spacer so the title moves left.
				if (strType.endsWith("top")) {
					holder.gonglueicon
							.setImageResource(R.drawable.img_gonglue_up);
				} else if (strType.endsWith("hot")) {
					holder.gonglueicon
							.setImageResource(R.drawable.img_gonglue_hot);
				} else {
					holder.blankview.setVisibility(View.GONE);
					holder.gonglueicon.setVisibility(View.GONE);
				}

				holder.zanshu.setText(holder.sd.getPraise() + "个赞");

				holder.title.setText(holder.sd.getTitle());

				// Caps the title at screen width minus 70 dp; for example 1080 px at density 3
				// gives 1080 - 210 = 870 px.
				holder.title.setMaxWidth(m_nWidth - getPixels(TypedValue.COMPLEX_UNIT_DIP,70));

				holder.title2.setText("发表于" + holder.sd.getDate());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	@Override
	public void onTagClick(GameTagLayout.GameTag tagBind) {
		Log.i(TAG, "onTagClick " + tagBind);
		m_lastPosition = 0;
		if (tagBind.id.equals("0")) {
			nIndex = 0;
			m_bIsloadmore = true;
			m_game_stry_list.clear();

			showSubPage(SubPage.LoadPage);

			QueryStrylist();
		} else {
			nIndex = 0;
			m_game_stry_list.clear();
			m_bIsloadmore = true;

			showSubPage(SubPage.LoadPage);

			QueryStrylist();
		}
	}

	/**
	 * Rebuilds the tag row from the latest response's category list; the selection is read before
	 * initTags so it can be applied again once the tags are re-added.
	 */
	private void initGameTagLayout() {
		String lastSelected = getSelectedTag();
		mGlTags.initTags();

		List<StryTag> categoryList = query_stry_info_resp.getCategorylist();
		if (categoryList != null) {
			StryTag st;
			GameTagLayout.GameTag tagBind;
			for (int i = 0; i < categoryList.size(); i++) {
				st = categoryList.get(i);

				tagBind = new GameTagLayout.GameTag(st.getType(), st.getDetail());

				mGlTags.addTag(tagBind);
			}

			mGlTags.setSelected(lastSelected);
			mGlTags.update();
		}
	}

	/**
	 * Converts a size in the given unit to whole pixels, truncating, using the system display
	 * metrics rather than the activity's.
	 */
	public static int getPixels(int unit, float size) {
		Resources r = Resources.getSystem();
		DisplayMetrics metrics = r.getDisplayMetrics();
		return (int) TypedValue.applyDimension(unit, size, metrics);
	}

	/**
	 * 显示子页面
	 * 
	 * @param sp
	 */
	public void showSubPage(SubPage sp) {
		switch (sp) {
		case MainPage:
			mTitle.setVisibility(View.VISIBLE);
			mGlTags.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mLoadView.setVisibility(View.GONE);
			mFailView.setVisibility(View.GONE);
			break;
		case LoadPage:
			mTitle.setVisibility(View.GONE);
			mGlTags.setVisibility(View.GONE);

			mListView.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
			mFailView.setVisibility(View.GONE);
			break;
		case FailPage:
			mTitle.setVisibility(View.GONE);
			mGlTags.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mLoadView.setVisibility(View.GONE);
			mFailView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the id of the first selected tag, or "0" when nothing is selected or that id is
	 * empty.
	 */
	private String getSelectedTag() {
		List<GameTagLayout.GameTag> list = mGlTags.getSelectedTagList();
		String selected = "";
		if (list != null && (!list.isEmpty())) {
			GameTagLayout.GameTag gt = list.get(0);
			selected = gt.id;
		}

		if (TextUtils.isEmpty(selected))
			selected = "0";

		return selected;
	}

	@Override
	public void onLoadMore() {
		Log.i(TAG, "onLoadMore");

		// Example: with 20 entries gathered, the reply for the next page is appended after them
		// and the list scrolls to row 20.
		m_lastPosition = m_game_stry_list.size();
		m_bIsloadmore = true;

		Log.i(TAG, "onLoadMore isloadmore is " + m_bIsloadmore + ", position is "
				+ m_lastPosition);

		QueryStrylist();
	}
}
