/*
 * Requests one page of strategy entries for a game through LocalGameStryList and reports the
 * result to a listener. request clears the shared container for page 1 and starts the query with
 * this requester's Handler. When the Handler receives a message, it reads the response for the
 * game name, appends a non-empty page to the container and only then calls onRsp, so listeners see
 * the container already updated.
 */
package com.cyvolio.xlgameass.floating;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.xlgameass.model.LocalGameStryList;
import com.cyvolio.xlgameass.model.QueryStryDetailResponse;
import com.cyvolio.xlgameass.model.StryMoreDetail;
import com.cyvolio.xlgameass.utils.Log;

import java.util.List;

public class StrategyRequester {
    private static final String TAG = "StrategyRequester";
    private Context mCtx;
    private String mGameName;
    private String mPkg;
    private StrategyRequesterListener mListner;
    private int mPageIndex;
    private Handler mHandler;
    private StrategyPagesContainer mContainer;
    
    public interface StrategyRequesterListener {
        public void onRsp(QueryStryDetailResponse rsp);
    }
    
    public StrategyRequester(Context ctx,
            String gameName, String pkg,
            StrategyRequesterListener l,
            int pageIndex) {
        mContainer = StrategyPagesContainer.getInstance();
        mCtx = ctx;
        mGameName = gameName;
        mPkg = pkg;
        mListner = l;
        mPageIndex = pageIndex;
        // Created in the constructor, so it is bound to the Looper of the thread that builds the
        // requester; the message's contents are ignored and the result is read from
        // LocalGameStryList by game name.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                QueryStryDetailResponse r = LocalGameStryList.GetGameStryList(mGameName);
                Log.i(TAG, "request strategy handleMessage <<<");
                if (null != r) {
                    List<StryMoreDetail> list = r.getStategys();
                    if (list.size() > 0) {
                        mContainer.addPage(list);
                    }
                }
                // The listener is called even for a null response, so callers must treat null as
                // no data.
                if (null != mListner) {
                    mListner.onRsp(r);
                }
            }
            
        };
    }
    
    public void request() {
        Log.i(TAG, "request strategy list >>>");
        // Only page 1 clears the stored entries; later pages are appended to what is already
        // there.
        if (mPageIndex == 1) {
            mContainer.clear();
        }
        LocalGameStryList.QueryStrylist(mCtx,
                mHandler,
                mGameName, mPkg, mPageIndex, "0");
    }
}
