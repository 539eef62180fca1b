/*
 * Shows a paged list of recommended games under a promotional banner, with pull-to-refresh,
 * load-more and separate loading and failed screens. When the view is created, when the user logs
 * in and on refresh, it sends two separate requests: page 1 of the game list and the promotion.
 * Game-list responses fill the shared PageContainer, promotion responses fill the two promotion
 * URL fields, and the adapter reads both each time it redraws. The first page is cached on disk as
 * JSON and read back when a page-1 request returns no data. Tapping a game opens its detail
 * screen, and tapping the banner opens the promotion link in a web view.
 */
package com.cyvolio.xlgameass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.main.MainAbstractFragment;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.ctrl.FoundPageTitlebar;
import com.cyvolio.xlgameass.customview.CustomListView;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.model.FoundRecmdGameList;
import com.cyvolio.xlgameass.model.GameCenterPromotion;
import com.cyvolio.xlgameass.model.RecmdGInfo;
import com.cyvolio.xlgameass.request.ReqGetGameCenterGameList;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.request.reqGetGameCenterPromotion;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GamelistFragment extends MainAbstractFragment implements CustomListView.OnRefreshListener,
        CustomListView.OnLoadMoreListener, AssLogInManager.LogInStateListener {

    private static String TAG = "GamelistFragment";
    /**
     * Key under which page 1 of the game list is saved to disk as JSON, so it can be shown when a
     * later page-1 request returns no data.
     */
    private static String CACHE_FILE = "rcmdglist";

    /**
     * Base context of the hosting activity, set in onCreateView; used to build row views and to
     * read and write the disk cache.
     */
    private Context context;

    /**
     * Holds every game row loaded so far and the paging counters; the response handler and the
     * adapter both use this one instance.
     */
    private PageContainer mGameInfoContainer = new PageContainer();
    private GameListAdapter mAdapter;
    /**
     * Both promotion fields start empty, so the banner shows no remote image and a tap on it does
     * nothing until a promotion response arrives.
     */
    private String mPromotionUrl = "";
    private String mPromotionImageUrl = "";

    private View mainView = null;
    private FoundPageTitlebar mTitleBar = null;
    private CustomListView mListView = null;
    private View mFailedView = null;
    private View mLoadingView = null;
    private GiftView mGif = null;

    /**
     * Names which of the three views showPage makes visible: the list, the failed view or the
     * loading view.
     */
    static enum PAGE_ENUM{
        PAGE_NORMAL,
        PAGE_FAILED,
        PAGE_LOADING
    }

    public static GamelistFragment newInstance(String text) {
        Log.i(TAG, "newInstance");
        GamelistFragment mfragment = new GamelistFragment();
        return mfragment;
    }

    public PageContainer GetGamelist() {
        return mGameInfoContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate enter");
        super.onCreate(savedInstanceState);
        // Paired with detachListener in onDestroy so the login manager does not keep calling this
        // fragment after it is destroyed.
        AssLogInManager.getInstance().attachListener(this);
        Log.i(TAG, "onCreate leave");
    }

    @Override
    public void onDestroy() {
        AssLogInManager.getInstance().detachListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitleBar.refreshMenuFlag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView enter");
        super.onCreate(savedInstanceState);
        context = getActivity().getBaseContext();

        mainView = inflater.inflate(R.layout.activity_gamelist, null);
        initView();
        // The first load uses the full-screen loading view, because no rows exist yet.
        requestAllList(PAGE_ENUM.PAGE_LOADING);

        Log.i(TAG, "onCreateView leave");
        return mainView;
    }

    private void initView() {
        mTitleBar = (FoundPageTitlebar) mainView.findViewById(R.id.titleBar);
        mListView = (CustomListView) mainView.findViewById(R.id.firstlist);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mAdapter = new GameListAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setFooterDividersEnabled(false);
        // The click is passed on as the row view, because the adapter's getItem returns no data;
        // onClickViewGame reads the game from the view itself.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClickViewGame(view);
            }
        });
        mFailedView = mainView.findViewById(R.id.failview);
        mLoadingView = mainView.findViewById(R.id.loadview);
        mGif = (GiftView) mainView.findViewById(R.id.gif1);

        TextView txtRetryView = (TextView) mainView.findViewById(R.id.btn_goto_hotgame);
        String info = "<font color=\"#8a8a8a\">未获取到游戏列表，</font><font color=\"#308BE8\">请重试</font>";
        txtRetryView.setText(Html.fromHtml(info));
        // Hides the failed view, shows the loading view and starts both requests again from page
        // 1.
        txtRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mainView after getData001111");
                mLoadingView.setVisibility(View.VISIBLE);
                mFailedView.setVisibility(View.GONE);
                requestAllList(PAGE_ENUM.PAGE_LOADING);
            }
        });

    }
    /**
     * Always restarts the list at page 1; the promotion request runs on its own, and each response
     * refreshes the adapter separately.
     */
    private void requestAllList(PAGE_ENUM startPage) {
        requestGameCenterGameList(1, startPage);
        requestGameCenterPromotion();
    }

    /**
     * pageIndex is 1-based; page 1 replaces the whole list and higher pages are appended.
     * startPage is applied at once, before the request is sent.
     */
    private void requestGameCenterGameList(final int pageIndex, PAGE_ENUM startPage) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", pageIndex);
        showPage(startPage);

        RequestBase.OnRequestResponse onRsp = new RequestBase.OnRequestResponse() {

            @Override
            public void onResponse(Object data, int errorCode, String description) {
                FoundRecmdGameList list = (FoundRecmdGameList) data;
                // Falls back to the cached JSON only for page 1; a cache entry that is empty or
                // cannot be parsed leaves list null.
                if(pageIndex == 1 && list == null){
                    String string = (String)Utils.loadDiskObject(context, CACHE_FILE);
                    if(!TextUtils.isEmpty(string)){
                        Gson gson = new Gson();
                        try {
                            list =  gson.fromJson(string,FoundRecmdGameList.class);
                        }catch(Exception e){
                            e.printStackTrace();
                            list = null;
                        }
                    }
                }
                // With no data, page 1 shows the failed view, while a failed later page keeps the
                // rows already shown.
                if(list == null) {
                    if(pageIndex == 1){
                        showPage(PAGE_ENUM.PAGE_FAILED);
                    }else {
                        showPage(PAGE_ENUM.PAGE_NORMAL);
                    }
                } else {
                    if(pageIndex == 1){
                        // A fresh page 1 drops all earlier pages before the new rows are added,
                        // and its JSON replaces the disk cache.
                        mGameInfoContainer.clear();
                        String cache = new Gson().toJson(list , FoundRecmdGameList.class);
                        if(!TextUtils.isEmpty(cache)){
                            Utils.saveDiskObject(context, CACHE_FILE, cache);
                        }
                    }
                    mGameInfoContainer.add(list.getGamelist());
                    mGameInfoContainer.setTotal(list.getTotal());
                    boolean canLoadMore = mGameInfoContainer.canLoadMore();
                    Log.i(TAG, "setCanLoadMore " + canLoadMore);
                    // For example, with a total of 3 and one page held, load-more stays enabled;
                    // after the third page, 3 < 3 is false, so it is turned off.
                    mListView.setCanLoadMore(canLoadMore);
                    updateUI();
                    showPage(PAGE_ENUM.PAGE_NORMAL);
                }
                // Both completion calls run on every response, whether a refresh or a load-more
                // triggered the request, so neither indicator stays spinning.
                mListView.onRefreshComplete();

                mListView.onLoadMoreComplete();
            }

        };

        ReqGetGameCenterGameList req = new ReqGetGameCenterGameList(false, bundle, onRsp);
        req.request();
    }

    private void requestGameCenterPromotion() {
        RequestBase.OnRequestResponse onRsp = new RequestBase.OnRequestResponse() {

            @Override
            public void onResponse(Object obj, int errorCode, String description) {
                GameCenterPromotion data
                        = (GameCenterPromotion) obj;
                if (null != data) {
                    // Only the first promotion item is used: its pic becomes the banner image, and
                    // its images field becomes the link that jumpToPromotion opens.
                    List<GameCenterPromotion.PromotionItem> list = data.game_list;
                    if (list.size() > 0) {
                        GameCenterPromotion.PromotionItem item = list.get(0);
                        mPromotionImageUrl = item.pic;
                        mPromotionUrl = item.images;
                    }
                    // Redraws even when the promotion list is empty, so the banner row reflects
                    // the current fields.
                    updateUI();
                }
            }

        };
        Bundle bundle = new Bundle();
        reqGetGameCenterPromotion req = new reqGetGameCenterPromotion(false, bundle, onRsp);
        req.request();
    }


    private void updateUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        Log.i(TAG, "ok resultCode is " + resultCode);
        // The switch has no cases, so a result from the detail screen is only logged.
        switch (resultCode) {
        }
    }

    private void onClickViewGame(View v) {
        Log.i(TAG, "onClickViewGame enter");
        // Only game rows are GameInfoView; the banner row is a plain ImageView and handles its own
        // clicks through jumpToPromotion.
        if (v instanceof GameInfoView) {
            GameInfoView giView = (GameInfoView) (GameInfoView) v;
            RecmdGInfo info = giView.info;
            Intent intent = new Intent(getActivity(),
                    GameInfoActivity.class);
            // The game is passed both whole, under its class name as the key, and as its package
            // name under "pkg".
            intent.putExtra("com.cyvolio.xlgameass.model.RecmdGInfo", info);
            intent.putExtra("pkg", info.pkg);
            ConfigUtil.setIsRecommended(info.pkg, 2);
            // 当前版本号
            int currentVersion = 0;
            try {
                // A vcode that is not numeric is stored as version 0 instead of stopping the
                // click.
                currentVersion = Integer.valueOf(info.vcode);
            } catch (Exception e) {
            }
            ConfigUtil.setRecommendedVerCode(
                    info.pkg, currentVersion);
            startActivityForResult(intent, 1);
            StateController.getInstance().recommendedGame(info.pkg,
                    info.name, info.vcode, 0);
        }
        Log.i(TAG, "onClickViewGame leave");
    }

    @Override
    public void onLeavePage() {
    }

    @Override
    public void onIntoPage() {
        // Refreshes the title bar's menu flag whenever this page is shown, in the same way as
        // onResume.
        mTitleBar.refreshMenuFlag();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 登录完成时调用
    @Override
    public void onLogIn() {
        // A new login reloads both the list and the promotion from page 1, behind the full loading
        // view.
        requestAllList(PAGE_ENUM.PAGE_LOADING);
    }

    // 登出时调用
    @Override
    public void onLogOut() {
    }

    @Override
    public void onLoadMore() {
        Log.i(TAG, "onLoadMore");
        // The next index is the number of non-empty pages held plus one; for example, with 2 pages
        // held, page 3 is requested.
        int count = mGameInfoContainer.getPageCount();
        requestGameCenterGameList(count + 1, PAGE_ENUM.PAGE_NORMAL);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the normal page, so the current list stays visible while page 1 is
        // fetched again.
        requestAllList(PAGE_ENUM.PAGE_NORMAL);
    }

    /**
     * Exactly one of the failed, loading and list views is left visible. The loading animation
     * plays only in the loading state and is paused otherwise.
     */
    private void showPage(PAGE_ENUM e) {

        switch(e){
            case  PAGE_FAILED:
                mFailedView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                break;
            case PAGE_LOADING:
                mFailedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            case PAGE_NORMAL:
                mFailedView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
        }
        if(e == PAGE_ENUM.PAGE_LOADING){
            mGif.setMovieResource(R.drawable.main_loading);
            mGif.setPaused(false);
        }else {
            mGif.setPaused(true);
        }
    }

    /**
     * Tracks how many non-empty pages are loaded and the total reported by the server; canLoadMore
     * compares the two.
     */
    public static class PageContainer {
        private List<RecmdGInfo> gameList = new ArrayList<RecmdGInfo>();
        private int pageCount = 0;

        /**
         * Starts at 1, so canLoadMore is true before any page arrives and false once one page is
         * held, unless setTotal raises it.
         */
        private int totalPage = 1;

        public List<RecmdGInfo> getGameList() {
            return gameList;
        }

        /**
         * Resets the page count along with the rows, but keeps totalPage until the next setTotal.
         */
        public void clear() {
            pageCount = 0;
            gameList.clear();
        }

        public void add(List<RecmdGInfo> newList) {
            // A null or empty page adds nothing and does not raise pageCount, so the next
            // load-more asks for the same index again.
            if (newList != null && newList.size() > 0) {
                pageCount++;
                gameList.addAll(newList);
            }
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setTotal(int total) {
            this.totalPage = total;
        }

        public boolean canLoadMore() {
            return pageCount  < totalPage;
        }
    }

    /**
     * Row 0 is always the promotion banner, and rows 1 to n show gameList entries 0 to n-1. Each
     * kind has its own view type, so recycled views match their row.
     */
    public class GameListAdapter extends BaseAdapter {
        private final int VIEW_TYPE_RECOMMENDED = 0;
        private final int VIEW_TYPE_GAMEINFO = 1;
        private final int VIEW_TYPE_MAX = 2;

        public GameListAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // The extra one is the banner row, which is present even when no games are loaded.
            int count = mGameInfoContainer.getGameList().size() + 1;
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Turns a byte count given as text into a short label. For example, "1572864" is 1572864 /
         * 1048576 = 1.5, giving "1.5M", and "512" gives "0.5K". Text that is not a valid int gives
         * "".
         */
        private String ChangeSize(String size) {
            String newSize = "";
            int nSize = 0;
            try {
                nSize = Integer.parseInt(size);
                final double dwSize = nSize;
                // The G branch is reached only for values from 1073741824 up to the int maximum,
                // and "%5.1f" pads them, so 1073741824 gives "  1.0G" with two leading spaces.
                if ((dwSize / (1024 * 1024 * 1024)) >= 1) {
                    newSize = String
                            .format("%5.1f",
                                    dwSize / (1024 * 1024 * 1024.0)) + "G";
                } else if ((dwSize / (1024 * 1024)) >= 1) {
                    newSize = String.format("%3.1f",
                            dwSize / (1024 * 1024)) + "M";
                } else {
                    newSize = String.format("%3.1f", dwSize / 1024)
                            + "K";
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return newSize;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_RECOMMENDED) {
                View v = null;
                // A new banner view gets its click listener once; a recycled banner view already
                // has it.
                if (convertView == null) {
                    ImageView iv = new ImageView(context);
                    v = iv;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            jumpToPromotion();
                        }
                    });
                } else {
                    v = convertView;
                }
                ImageView iv = (ImageView) v;
                // With no image URL yet, the image is left unchanged.
                if (!TextUtils.isEmpty(mPromotionImageUrl)) {
                    AssApplication.INSTANCE.display(mPromotionImageUrl, iv,
                            R.drawable.ic_new_gamegift);
                }
                return v;
            } else if (viewType == VIEW_TYPE_GAMEINFO) {
                View v = null;
                if (convertView == null) {
                    v = new GameInfoView(context);

                } else {
                    v = convertView;
                }
                GameInfoView gameInfoView = (GameInfoView) v;
                // position - 1 skips the banner row to find the game's index in the list.
                RecmdGInfo info = mGameInfoContainer.gameList.get(position - 1);
                AssApplication.INSTANCE.display(info.iurl,
                        gameInfoView.img, R.drawable.ic_new_spots);
                gameInfoView.title1.setText(info.name);
                gameInfoView.title2.setText(ChangeSize(info.size));
                // Stores the game on the row view so that a click on the row can start its detail
                // screen.
                gameInfoView.info = info;
                return v;
            }

            return null;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_MAX;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_RECOMMENDED;
            }
            return VIEW_TYPE_GAMEINFO;
        }

    }

    /**
     * A row view whose public fields the adapter fills in; info is the game that onClickViewGame
     * reads when the row is tapped.
     */
    public static class GameInfoView extends LinearLayout {
        public ImageView img;
        public TextView title1;
        public TextView title2;

        public RecmdGInfo info;

        public GameInfoView(Context context) {
            super(context);
            init();
        }

        private void init() {
            // Inflates the row layout into this LinearLayout itself, so the findViewById calls
            // below search that layout.
            LayoutInflater.from(getContext()).inflate(R.layout.list_gameitem, this);
            findViewById(R.id.title1);
            title1 = (TextView) findViewById(R.id.title1);
            title2 = (TextView) findViewById(R.id.title2);
            img = (ImageView) findViewById(R.id.img);
        }
    }

    private void jumpToPromotion() {
        // Does nothing until a promotion response has set a non-empty link.
        if (!TextUtils.isEmpty(mPromotionUrl)) {
            Intent intent = new Intent(AssApplication.getInstance(),
                    WebViewActivity.class);
            intent.putExtra("url", mPromotionUrl);
            startActivity(intent);
        }
    }
}
