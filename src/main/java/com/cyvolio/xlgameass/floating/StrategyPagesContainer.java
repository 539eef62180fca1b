/*
 * Process-wide holder of the strategy entries loaded so far, kept as one flat list plus a count of
 * pages added. StrategyRequester clears it for page 1 and appends each non-empty page, while the
 * layout and adapter read the list and count from it.
 */
package com.cyvolio.xlgameass.floating;

import com.cyvolio.xlgameass.model.StryMoreDetail;

import java.util.ArrayList;
import java.util.List;

public class StrategyPagesContainer {
    private static final String TAG = "StrategyListContainer";
    
    private static StrategyPagesContainer mInstance = null;
    
    private List<StryMoreDetail> mStrategyList;
    private int mPageCount;
    
    private StrategyPagesContainer() {
        mStrategyList = new ArrayList<StryMoreDetail>();
        mPageCount = 0;
    }
    
    /**
     * Created on first use, with no locking.
     */
    public static StrategyPagesContainer getInstance() {
        if (null == mInstance) {
            mInstance = new StrategyPagesContainer();
        }
        return mInstance;
    }
    
    public List<StryMoreDetail> getStrategyList() {
        return mStrategyList;
    }
    
    public void clear() {
        mPageCount = 0;
        mStrategyList.clear();
    }
    
    /**
     * Null or empty pages are ignored and not counted, so adding pages of 10, 0 and 7 entries
     * gives 17 entries and a page count of 2.
     */
    public void addPage(List<StryMoreDetail> pageList) {
        if (null != pageList && pageList.size() > 0) {
            mPageCount++;
            mStrategyList.addAll(pageList);
        }
    }
    
    public int getPageCount() {
        return mPageCount;
    }
}
