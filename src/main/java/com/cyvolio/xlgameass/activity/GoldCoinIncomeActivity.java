/*
 * Shows the logged-in user's daily gold coin income as a list, switching between loading, retry,
 * empty and list states. onCreate binds the views, puts the screen in its loading state and starts
 * queryGoldCoinIncomeList, whose response callback picks the next state. That state is retry when
 * no data came back, empty when the list has no entries, and the list otherwise. On success the
 * response is stored in mIncomeList, flattened by getData into mData, and rendered by
 * IncomeListAdapter as timeline rows. Retry taps go back through the same query path.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.customview.GiftView;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.GoldCoinIncome;
import com.cyvolio.xlgameass.logic.LinearLayoutForIncomePerDay;
import com.cyvolio.xlgameass.request.ReqCoinIncome;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoldCoinIncomeActivity extends BaseActivity{
    private View mainView = null;
    public static final String TAG = "GoldCoinIncomeActivity";  
    private View mEmptyView = null;
    private ListView mIncomeListView = null;
    public Context context;
    private List<GoldCoinIncome> mIncomeList;
    private View mLoadingView = null;
    private View mRetryLayout = null;
    private List<Map<String, Object>> mData;
    /**
     * Returns the first child of the activity's content frame, which is the root view inflated by
     * setContentView, so it is only valid after setContentView has run, as in onCreate.
     */
    private static View getRootView(Activity context)
    {
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gold_coin_income);
        setHeader("返回");
        setTitle("金币收入记录");
        mainView = getRootView(this);
        mEmptyView = mainView.findViewById(R.id.empty_record);
        mIncomeListView = (ListView)mainView.findViewById(R.id.income_list);
        mLoadingView = mainView.findViewById(R.id.loadview);
        mRetryLayout = this.mainView.findViewById(R.id.retryLayout);


        AssLogInManager ssLi = AssLogInManager.getInstance();
        if (ssLi.isLogIn()) {
            int uid = ConfigUtil.getUid();
            ConfigUtil.getHeadImgID(uid);
            ConfigUtil.getImgUrl();
        }
        
        // The base context is kept for the adapter's LayoutInflater and is assigned before the
        // query that later builds the adapter is started.
        context = this.getBaseContext();
        // State 2 hides the list and shows the loading view until the response callback picks
        // another state.
        this.showLayout(2);
        queryGoldCoinIncomeList();
    }
    
    /**
     * Switches to the retry state and makes the whole retry layout tappable. A tap returns to the
     * loading state and repeats the query, whose callback can come back here if no data arrives
     * again.
     */
    private void retryView() {
        Log.i(TAG, "retryView entering...");
        showLayout(1);// 隐藏主页面，显示重试
        mRetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout(2);
                queryGoldCoinIncomeList();
            }
        });
    }    
    
    /**
     * Starts the main_loading animation in the gif1 view when bShow is true and pauses it
     * otherwise. The query calls it with true before sending and with false first thing in the
     * response.
     */
    private void ShowGiftView(boolean bShow) {
        GiftView gif1 = (GiftView) mainView
                .findViewById(R.id.gif1);
        if (bShow) {
            gif1.setMovieResource(R.drawable.main_loading);
            gif1.setPaused(false);
        } else {
            gif1.setPaused(true);
        }
    }    
    
    /**
     * Flattens mIncomeList into one map per day, keyed "date" and "income_info". getView reads
     * these keys back with casts to String and ArrayList, so the keys and value types here must
     * match those casts. For example, three GoldCoinIncome entries give three maps and three rows.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
          
        for (int i=0;i<this.mIncomeList.size(); i++) {
            GoldCoinIncome coinIncome = this.mIncomeList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("date", coinIncome.getDate());
            map.put("income_info", coinIncome.getIncomeInfoList());
            list.add(map);
        }      
        return list;  
    }    
    
    private void queryGoldCoinIncomeList() {
        // Without a login nothing is requested and the screen keeps whatever state the caller set.
        if (!AssLogInManager.getInstance().isLogIn()) {
            return;
        }       
        ShowGiftView(true);        
        ReqCoinIncome req = new ReqCoinIncome(false,new Bundle(), new RequestBase.OnRequestResponse(){
            @Override
            public void onResponse(Object oObj, int nResponseCode,
                    String strErrorDescription) {
                ShowGiftView(false);        
                // A null result is treated as a failed request and shows the retry layout whatever
                // the response code is.
                if (oObj == null) {
                    retryView();
                    return;
                } 
                // Only response code 0 updates the list. The result is cast to an ArrayList of
                // GoldCoinIncome, so the request must deliver that type.
                if (nResponseCode == 0){
                    mIncomeList =  (ArrayList<GoldCoinIncome>)oObj;

                    // An empty list selects state 3, the empty record view. Otherwise mData is
                    // rebuilt before the adapter is created, because getCount and getView read
                    // mData directly.
                    if (mIncomeList.size() == 0) {
                        showLayout(3);
                    } else {
                        showLayout(0);                    
                        mData = getData();
                        // A new adapter is set on each successful load rather than notifying an
                        // existing one.
                        IncomeListAdapter adapter = new IncomeListAdapter(context);
                        mIncomeListView.setAdapter(adapter);
                    }    
                }  
            }         
        });
        req.request();
    }    
    
    //对listview的更新操作
    public class IncomeListAdapter extends BaseAdapter {
        /**
         * Inflater for list_income_item rows. The adapter's row count is mData.size(), while
         * getItem and getItemId return fixed values, so rows are told apart only by position.
         */
        private LayoutInflater mInflater;
        public IncomeListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }
    
        @Override
        public Object getItem(int position) {
            return null;
        }
    
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          // Rows are recycled through convertView: a new row is inflated and its child views are
          // cached in a ViewHolder stored as the tag, while a recycled row takes its holder back
          // from the tag.
          ViewHolder holder = null;
          if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_income_item, null);
            holder.dotImg = (ImageView) convertView.findViewById(R.id.dotimg);
            holder.textDate = (TextView) convertView.findViewById(R.id.datetime);
            holder.incomeLayout = (LinearLayoutForIncomePerDay)convertView.findViewById(R.id.incomeinfo);
            holder.lineH = convertView.findViewById(R.id.item_line_horizontal);
            holder.lineV = convertView.findViewById(R.id.item_line_vertical);
      
            convertView.setTag(holder);
          } else {
            holder = (ViewHolder) convertView.getTag();
          }
          
          // Both connector lines are hidden on the first row and shown on every other row. Each
          // branch sets visibility explicitly because a recycled row may still carry the state of
          // the row it last showed.
          if (position == 0) {
              holder.lineV.setVisibility(View.GONE);
              holder.lineH.setVisibility(View.GONE);
          } else {
              holder.lineV.setVisibility(View.VISIBLE);
              holder.lineH.setVisibility(View.VISIBLE);              
          }
          
          // The dot image cycles through five drawables by position; for example, position 7 gives
          // 7 % 5 = 2 and so dot2. List positions are non-negative, so the default branch is not
          // reached.
          int ivIndex = position % 5;
          
          switch (ivIndex) {
          case 0:
              holder.dotImg.setImageResource(R.drawable.dot0);
              break;
          case 1:
              holder.dotImg.setImageResource(R.drawable.dot1);
              break;
          case 2:
              holder.dotImg.setImageResource(R.drawable.dot2);
              break;
          case 3:
              holder.dotImg.setImageResource(R.drawable.dot3);
              break;
          case 4:
              holder.dotImg.setImageResource(R.drawable.dot4);
              break;              
          default:
              break;
          }
          
          holder.textDate.setText((String) mData.get(position).get("date"));
          // The day's income entry list is passed to LinearLayoutForIncomePerDay.bindLinearLayout
          // as the raw ArrayList stored by getData.
          holder.incomeLayout.bindLinearLayout((ArrayList)mData.get(position).get("income_info"));
          return convertView;
        }
    }
    
    /**
     * Holds the child views of one inflated row so that recycled rows skip repeated findViewById
     * calls.
     */
    public final class ViewHolder {
      public ImageView dotImg;
      public TextView  textDate;
      public LinearLayoutForIncomePerDay incomeLayout;
      public View lineH;
      public View lineV;
    }

    /**
     * Visibility states are 0 for the list, 1 for retry, 2 for loading and 3 for the empty record
     * view. States 0 and 3 set the empty view explicitly, while 1 and 2 leave it as it was.
     */
    private void showLayout(int type) {
        if (type == 0) {
            // 正常显示
            mEmptyView.setVisibility(View.GONE);
            mIncomeListView.setVisibility(View.VISIBLE);

            mLoadingView.setVisibility(View.INVISIBLE);
            mRetryLayout.setVisibility(View.INVISIBLE);
        } else if (type == 1) { // 重试显示
            // 隐藏列表
            mIncomeListView.setVisibility(View.INVISIBLE);

            // 隐藏gif图
            mLoadingView.setVisibility(View.INVISIBLE);

            mRetryLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            // 隐藏列表
            mIncomeListView.setVisibility(View.INVISIBLE);

            // 显示加载中
            mLoadingView.setVisibility(View.VISIBLE);

            mRetryLayout.setVisibility(View.INVISIBLE);
        } else if (type == 3) {
            // 显示空记录
            mEmptyView.setVisibility(View.VISIBLE);
            mIncomeListView.setVisibility(View.GONE);

            mLoadingView.setVisibility(View.INVISIBLE);
            mRetryLayout.setVisibility(View.INVISIBLE);
        }
    }    
}
