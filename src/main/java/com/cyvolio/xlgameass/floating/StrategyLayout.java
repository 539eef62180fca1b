/*
 * Builds a floating panel that shows a paged list of strategy entries and, when one is tapped, a
 * detail page with its title, date and web content. The list data lives in the shared
 * StrategyPagesContainer: reqStrategyList starts a fresh page-1 query through StrategyRequester,
 * and the list's load-more callback asks for the page after the container's current page count.
 * Tapping an item reports its id to StateController, fills the detail views and hands the item's
 * content URL and script to a new WebViewClientStrategy, whose callbacks drive the loading and
 * failure overlays. Back stops that client and returns to the list, while close only hides the
 * panel.
 */
package com.cyvolio.xlgameass.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.customview.CustomListView;
import com.cyvolio.xlgameass.model.QueryStryDetailResponse;
import com.cyvolio.xlgameass.model.StryMoreDetail;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class StrategyLayout extends LinearLayout {
    private static final String TAG = "StrategyLayout";
    
    /**
     * Overlay states shared by the list and the detail page: normal hides both the spinner and the
     * retry view, loading shows only the spinner, and failed shows only the retry view.
     */
    enum WebViewType{
        TYPE_NORMAL,
        TYPE_LOADING,
        TYPE_FAILED
    };
    
    private StrategyListAdpater mAdapter;
    private CustomListView mStrategyList;
    private View mDetail;
    private TextView mTitle;
    private TextView mUpdate;
    private WebView mWebDetail;
    private View mBack;
    private View mClose;
    private View mWebLoading;
    private View mFail;
    private TextView mRetry;
    /**
     * Page number most recently requested; both response handlers compare it with the server total
     * to decide whether more pages remain, e.g. a total of 3 with nIndex 3 turns load-more off.
     */
    private int nIndex = 1;
    private String mTopName = "";
    private String mPkg = "";
    /**
     * True while the detail page is visible; the retry button uses it to choose between reloading
     * the web content and refetching the list.
     */
    private boolean mShowDetail = false;
    /**
     * Position of the shown entry in the container's combined list of all loaded pages.
     */
    private int mCurDetail = 0;
    /**
     * Client driving the current detail load, kept so Back can stop it; stopping detaches its
     * listener, so late page events no longer change the overlays.
     */
    private WebViewClientStrategy mWebViewClient;

    public StrategyLayout(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_strategy, this);
        
        mStrategyList = (CustomListView) findViewById(R.id.lvStrategy);
        mDetail = findViewById(R.id.llDetail);
        mTitle = (TextView) findViewById(R.id.tvStrategyTitle);
        mUpdate = (TextView) findViewById(R.id.tvStrategyUpdate);
        mWebDetail = (WebView) findViewById(R.id.webDetail);
        // Scripts are enabled because an entry may carry a javascript: URL that runs after its
        // page loads.
        mWebDetail.getSettings().setJavaScriptEnabled(true);
        mBack = findViewById(R.id.btnBack);
        mClose = findViewById(R.id.ivClose);
        mWebLoading = findViewById(R.id.webLoading);
        mRetry = (TextView) findViewById(R.id.tvRetry);
        mFail = findViewById(R.id.llFail);
        
        mAdapter = new StrategyListAdpater(getContext());
        mStrategyList.setAdapter(mAdapter);
        mStrategyList.setDivider(new ColorDrawable(Color.rgb(212, 212, 212)));
        mStrategyList.setDividerHeight(1);
        // Paging only grows at the bottom, and pull-to-refresh is off, so a fresh list comes only
        // from reqStrategyList or the retry button.
        mStrategyList.setCanLoadMore(true);
        mStrategyList.setCanRefresh(false);
        mStrategyList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
                Context ctx = getContext().getApplicationContext();
                StrategyRequester.StrategyRequesterListener l = new StrategyRequester.StrategyRequesterListener() {
                    
                    @Override
                    public void onRsp(QueryStryDetailResponse rsp) { 
                        // Ends the footer's loading state first, so the list can trigger another
                        // load-more later.
                        mStrategyList.onLoadMoreComplete();
                        // A null response counts as a total of 0, which also turns paging off;
                        // after asking for page 2, a total of 2 stops paging and a total of 5
                        // keeps it on.
                        int nTotal = rsp != null ? rsp.getTotal() : 0;
                        if (nTotal <= nIndex) {
                            mStrategyList.setCanLoadMore(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                };
                // The next page number comes from how many non-empty pages the container holds,
                // not from nIndex, so a page that came back empty is requested again on the next
                // scroll.
                StrategyPagesContainer container = StrategyPagesContainer.getInstance();
                int curPageCount = container.getPageCount();
                StrategyRequester requester = new StrategyRequester(ctx, mTopName, mPkg, l, curPageCount+1);
                // nIndex is set to the same page number so onRsp compares the total against the
                // page just asked for.
                nIndex = curPageCount+1;
                requester.request();
            }
        });
        mAdapter.setListener(new StrategyListAdpater.OnListItemListener() {
            
            @Override
            public void onClickItem(int position) {
                onClickListItem(position);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Order matters: the list is shown, the client is stopped and its listener
                // detached, and only then does updateListLayout reset the overlay from the list's
                // item count, so a detail page that is still loading cannot override it.
                showPage(false);
                if (null != mWebViewClient) {
                    mWebViewClient.stop();
                    mWebViewClient = null;
                }
                updateListLayout();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only hides the panel; any web load in progress and the stored list are left as
                // they are.
                StrategyLayout.this.setVisibility(View.GONE);
            }
        });
        // Retry prompt built from HTML: a gray no-data message followed by a blue retry call to
        // action.
        mRetry.setText(Html.fromHtml("<font color=\"#8a8a8a\">未获取到数据，</font><font color=\"#308BE8\">请重试</font>"));
        mRetry.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (getCurPage()) {
                    updateWebView();
                } else {
                    reqStrategyList();
                }
            }
        });
        // Start on the list page with both overlays hidden until a request is made.
        showWebView(WebViewType.TYPE_NORMAL);
        showPage(false);
    }
    
    /**
     * Restarts the list from page 1; the requester clears the container before querying, and the
     * loading overlay stays up until the response arrives.
     */
    public void reqStrategyList()
    {
        nIndex = 1;
        StrategyRequester.StrategyRequesterListener l = new StrategyRequester.StrategyRequesterListener() {
            
            @Override
            public void onRsp(QueryStryDetailResponse rsp) { 
                int nTotal = rsp != null ? rsp.getTotal() : 0;
                // Load-more is enabled only when the total exceeds 1; a null response or a total
                // of 1 leaves it off, and updateListLayout shows the retry view if no items
                // arrived.
                mStrategyList.setCanLoadMore(nTotal > nIndex);
                updateListLayout();
            }
        };
        StrategyRequester r = new StrategyRequester(getContext(), mTopName, mPkg, l, 1);
        r.request();
        showWebView(WebViewType.TYPE_LOADING);
    }
    
    /**
     * The name is both the query key for later requests and passed to the adapter, which redraws
     * its rows.
     */
    public void setAppName(String topName)
    {
        mTopName = topName;
        mAdapter.setGameName(mTopName);
    }
    
    /**
     * Stored for the next query; it does not trigger a request by itself.
     */
    public void setPkg(String pkg)
    {
        mPkg = pkg;
    }
    
    /**
     * Swaps between list and detail page and shows Back only on the detail page; the flag is kept
     * in step for getCurPage.
     */
    public void showPage(boolean detail)
    {
        if (detail) {
            mDetail.setVisibility(View.VISIBLE);
            mStrategyList.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
        } else {
            mDetail.setVisibility(View.GONE);
            mStrategyList.setVisibility(View.VISIBLE);
            mBack.setVisibility(View.GONE);
        }
        mShowDetail = detail;
    }
    
    public boolean getCurPage()
    {
        return mShowDetail;
    }

    /**
     * Fills the detail views before showing the page, and reports the tapped entry to
     * StateController, sending a null id as an empty string.
     */
    private void onClickListItem(int pos) {
        Log.i(TAG, "onClickListItem "+pos);
        mCurDetail = pos;
        updateDetailLayout();
        StryMoreDetail data = getDetail(mCurDetail);
        if (null != data) {
            String id = data.getID();
            if (null == id) {
                id = "";
            }
            StateController.getInstance().strategyItem(id, 1);
        }
        showPage(true);
    }
    
    /**
     * Copies the current entry's title and date and starts loading its web content; a null entry
     * leaves the previous detail in place.
     */
    private void updateDetailLayout() {
        StryMoreDetail data = getDetail(mCurDetail);
        if (data != null) {
            String title = data.getTitle();
            String update = data.getDate();
            mTitle.setText(title);
            mUpdate.setText(update);
            updateWebView();
        }
    }
    
    /**
     * Looks the entry up by position in the container's combined list, the same list the adapter
     * draws from.
     */
    private StryMoreDetail getDetail(int position) {
        return lst().get(position);
    }
    
    /**
     * Reads the shared container on each call rather than keeping a copy; a null list is replaced
     * by an empty one.
     */
    private List<StryMoreDetail> lst() {
        StrategyPagesContainer container = StrategyPagesContainer.getInstance();
        List<StryMoreDetail> details = container.getStrategyList();
        if (null == details) {
            details = new ArrayList<StryMoreDetail>();
        }
        return details;
    }
    
    /**
     * Creates a new client for the entry's content URL and optional script, with each callback
     * mapped to one overlay state; with an empty URL nothing is loaded and the overlays keep their
     * current state.
     */
    private void updateWebView() {
        StryMoreDetail data = getDetail(mCurDetail);
        String url = data.getContent();
        String js = data.getJs();
        if (!TextUtils.isEmpty(url)) {
            WebViewClientStrategy.WebViewClientStrategyListener l = new WebViewClientStrategy.WebViewClientStrategyListener() {
                
                @Override
                public void onSuccess() {
                    showWebView(WebViewType.TYPE_NORMAL);
                }
                
                @Override
                public void onLoading() {
                    showWebView(WebViewType.TYPE_LOADING);
                }
                
                @Override
                public void onFail() {
                    showWebView(WebViewType.TYPE_FAILED);
                }
                
                public void onHide() {
                }
            };
            mWebViewClient = new WebViewClientStrategy(mWebDetail, url, js, l);
            // The client is set on the WebView before start so that the page events of its first
            // load reach it.
            mWebDetail.setWebViewClient(mWebViewClient);
            mWebViewClient.start();
        }
    }
    
    private void showWebView(WebViewType t) {
        switch (t) {
        case TYPE_FAILED:
            mWebLoading.setVisibility(View.GONE);
            mFail.setVisibility(View.VISIBLE);
            break;
        case TYPE_LOADING:
            mWebLoading.setVisibility(View.VISIBLE);
            mFail.setVisibility(View.GONE);
            break;
        case TYPE_NORMAL:
            mWebLoading.setVisibility(View.GONE);
            mFail.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    /**
     * An empty adapter is treated as a failed fetch so the retry view appears; otherwise both
     * overlays are hidden and the rows are redrawn.
     */
    private void updateListLayout() {
        if (mAdapter.getCount() > 0) {
            showWebView(WebViewType.TYPE_NORMAL);
        } else {
            showWebView(WebViewType.TYPE_FAILED);
        }
        mAdapter.notifyDataSetChanged();
    }
}
