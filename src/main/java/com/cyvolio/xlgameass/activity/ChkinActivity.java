/*
 * Shows a seven-slot daily check-in board and lets a logged-in user check in by tapping a slot.
 * queryChkinRecordList fetches the records, counts the current streak into mChkinList and
 * mContinualDays, and updateUI turns that into one UpdateInfo per slot in mUpdateInfo. mHandler
 * then walks mUpdateInfo one message per slot, styling each button and turning mPlate, with 150 ms
 * between steps unless a check-in has just succeeded. A successful check-in re-runs the query and
 * queues message 100, which closes the screen two seconds later; an upward fling also closes it.
 */
package com.cyvolio.xlgameass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.logic.ChkinCoinInfo;
import com.cyvolio.xlgameass.logic.GoldCoinCollector;
import com.cyvolio.xlgameass.logic.UpdateInfo;
import com.cyvolio.xlgameass.request.ReqChkinRecord;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.RotateImageView;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChkinActivity extends Activity implements GestureDetector.OnGestureListener {
	private static final String TAG = "ChkinActivity";
	/**
	 * Slot buttons in display order; index i here, in FINISHVIEWID and in mUpdateInfo all refer to
	 * the same slot.
	 */
	public static final int CHKINVIEWID[] = new int[] {
		R.id.chkin_1st,
		R.id.chkin_2nd,
		R.id.chkin_3rd,
		R.id.chkin_4th,
		R.id.chkin_5th,
		R.id.chkin_6th,
		R.id.chkin_7th,
	};
	public static final int FINISHVIEWID[] = new int[] {
		R.id.finish_img1,
		R.id.finish_img2,
		R.id.finish_img3,
		R.id.finish_img4,
		R.id.finish_img5,
		R.id.finish_img6,
		R.id.finish_img7,
		
	};
	public static final int CHKINIMGS[] = new int[] {
		R.drawable.unchkin1,
		R.drawable.unchkin2,
		R.drawable.chkin_finished,
	};
	private List<Map<String, Object>> mData;
	private Button[] mChkinImgArray = new Button[7];
	private ImageView[] mFinishImgArray = new ImageView[7];
	/**
	 * Per-slot marker filled by updateUI: 1 once a slot has a streak or tappable entry, so the
	 * slots left at 0 get a disabled entry.
	 */
	private byte[] mFinishedID = new byte[7];
	private List<ChkinCoinInfo> mChkinList = new ArrayList<ChkinCoinInfo>();
	private String mCurDate = null;
	private int mContinualDays = 0;
	/**
	 * True when the first record matches mCurDate, so no slot is offered for checking in.
	 */
	private boolean mIncludingToday = false;
	private TextView mContinualDaysView = null;
	private RotateImageView mPlate = null;
	/**
	 * Set after a successful collect; switches mHandler from the stepped plate animation to
	 * redrawing all slots at once.
	 */
	private boolean mChkinSuccess = false;
	private ArrayList<UpdateInfo> mUpdateInfo = new ArrayList<UpdateInfo>();

	/** Called when the activity is first created. */

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Pairs with the exit animation applied in finish().
    	overridePendingTransition(R.anim.up2down_enter, R.anim.stay);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_chkin);

        // Receives the touches forwarded by onTouchEvent so onFling can detect the upward swipe.
        mDetector = new GestureDetector(this, this);
        
        findViewById(R.id.chkin_map);
        
        TextView chkinRecord = (TextView)findViewById(R.id.chkin_record);

        mContinualDaysView = (TextView)findViewById(R.id.continual_days);
        
        mPlate = (RotateImageView) findViewById(R.id.chkin_plate);
        
        for (int i = 0; i < 7; i ++) {
        	mChkinImgArray[i] = (Button) findViewById(CHKINVIEWID[i]);
        	mFinishImgArray[i] = (ImageView) findViewById(FINISHVIEWID[i]);
        	mChkinImgArray[i].setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				chkin();
    		    	}
    		});
        }
        
        chkinRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//点击后跳转到签到记录页
				Intent intent = new Intent(ChkinActivity.this,ChkinRecordActivity.class);
				startActivity(intent);
			}
		});
        
        queryChkinRecordList(0);
        
    }
    
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() so the exit animation applies to this close.
		overridePendingTransition(0, R.anim.down2up_exit);
	}
    
    private void queryChkinRecordList(int type)
	{
		// Without a login no request is made and the board keeps its layout defaults.
		if (AssLogInManager.getInstance().isLogIn())
		{
			Bundle bd = new Bundle();
			bd.putInt("Type", type);

			ReqChkinRecord req = new ReqChkinRecord(false, bd, new RequestBase.OnRequestResponse() {
				@Override
				public void onResponse(Object result, int errorCode, String description) {
					
						// A null result or a nonzero errorCode is dropped silently, leaving the
						// board as it was.
						if (result == null) 
						{
							return;
						}
						
						if (errorCode == 0) 
						{
							Bundle bd = (Bundle)result;
							int errcode = bd.getInt("errCode");
							String errmsg = bd.getString("errMsg");
							mCurDate = bd.getString("curDate");
							mChkinList.clear();
							if (errcode == 0)
							{
								ArrayList<ChkinCoinInfo> tmpList = (ArrayList<ChkinCoinInfo>)bd.getSerializable("record");
								Log.i(TAG, "tmpList size =" + tmpList.size());
								mContinualDays = 0;
								mIncludingToday = false;
								
								// Walks the records from index 0, comparing each date with
								// lastDate, which starts at the server's current date and is
								// stepped through Utils.getLastDate after every matched record.
								String lastDate = mCurDate;
								for (int i = 0; i < tmpList.size(); i ++)
								{
									ChkinCoinInfo ci = tmpList.get(i);
									String date = ci.getDate();
									int diff = Utils.diffDate(lastDate, date);  
									Log.i(TAG, "lastDate=" + lastDate + ", date=" + date + ", diff=" + diff);
									if (diff < 0) {
										break;
									}
									
									// The first record decides the start: diff 0 means today is
									// already checked in, diff 1 starts the count without today,
									// and anything larger means no streak. Records whose diffs
									// come out 0, 0, 0 give a count of 3.
									if (i == 0) {
										if(diff == 0) { // first, check today
											mIncludingToday = true;
											mContinualDays = 1;
											
										}else if (diff == 1) { // first, check yesterday
											mContinualDays = 1;
											lastDate = date;
										}else if(diff > 1){
											mContinualDays = 0;
											break;
										}
									}else {
										// Later records extend the streak only on diff 0; any
										// larger diff ends it.
										if (diff == 0)
										{
											mContinualDays ++;
										} 
										else if (diff > 0) {
											break;
										}
									}

									lastDate = Utils.getLastDate(lastDate);
								}
								Log.i(TAG, "before, mContinualDays=" + mContinualDays);
							
								// Trims the streak: from index 0, stop at the first record not
								// dated mCurDate whose coin count is 2, dropping it and everything
								// after. With three streak records where the third has 2 coins,
								// the count drops from 3 to 2.
								for (int i = 0; i < mContinualDays; i ++){
									ChkinCoinInfo ci = tmpList.get(i);
									
									if(ci.getDate().equals(mCurDate) == false){
										if (ci.getCoinNum() == 2)
											break;
									}
									
									mChkinList.add(ci);
								}
								
								// From here mContinualDays equals the trimmed list size, which
								// updateUI relies on.
								mContinualDays = mChkinList.size();
								
								Log.i(TAG, "after, mContinualDays=" + mContinualDays);
								
								updateUI();
							}
							else {
								SmartToast.cancelLastToast();
	        		    	ToastFactory.makeText(AssApplication.getInstance(), errmsg, 0, 1).show();
							}
						}
					
				}
			});
			req.request();
		}
			
	}
    
    /**
     * Builds mUpdateInfo in slot order and starts the handler chain at message 0. Streak records
     * fill slots from 0 upward, last list entry first, as type 2; the next slot becomes type 1
     * (tappable) when today is not yet checked in; every unmarked slot gets type 0 with cnt -1. A
     * streak of 2 without today gives types 2, 2, 1, 0, 0, 0, 0.
     */
    private void updateUI()
    {
		// More than seven would overflow the seven-slot arrays, so nothing is redrawn.
		if (mContinualDays > 7)
		{
			Log.i(TAG, "mContinualDays=" + mContinualDays + " should not greater than 7");
			return;
		}
		for(int i=0;i<7;i++)
			mFinishedID[i]=0;
		mUpdateInfo.clear();
		// Reads mChkinList backwards so its last entry lands in slot 0; cnt is the slot index.
		for (int i = 0, cnt = 0; i < mChkinList.size(); i ++, cnt ++)
		{
			int idx = mChkinList.size() - 1 - i;
			ChkinCoinInfo ci = mChkinList.get(idx);
			//对已经签到的数据设置为已签到并刷新
			ci.getDate();
			ci.getCoinNum();
			UpdateInfo uinfo = new UpdateInfo(2, cnt);
			mUpdateInfo.add(uinfo);
			mFinishedID[cnt] = 1;
		}
		if(mIncludingToday == false)
		{
			//当前可点击签到时对应项设置为可点击，并刷新
			UpdateInfo uinfo = new UpdateInfo(1, mContinualDays);
			mUpdateInfo.add(uinfo);
			mFinishedID[mContinualDays] = 1;
			
		}
		for(int i=0;i<7;i++)
		{
			if(mFinishedID[i] == 0)
			{
				UpdateInfo uinfo = new UpdateInfo(0, -1);
				mUpdateInfo.add(uinfo);
			}
		}
		

		mHandler.sendEmptyMessage(0);
    }
    
    /**
     * msg.what is the slot index into mUpdateInfo, except 100, which closes the screen; an index
     * past the last entry ends the chain.
     */
    private Handler mHandler=new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		int msgType = msg.what;
    		if(msgType == 100)
    		{
    			// After finish() the bounds check below still runs and returns, since 100 exceeds
    			// the entry count.
    			setResult(RESULT_CANCELED);
				finish();
    		}
			if (mUpdateInfo == null || msgType < 0 || msgType >= mUpdateInfo.size())
			{
				return;
			}
			// Type 0 is a not-yet-reachable slot, 1 the tappable slot, 2 a checked slot showing
			// its finish image; cnt is the plate position or -1.
			int type = mUpdateInfo.get(msgType).getType();
			int cnt = mUpdateInfo.get(msgType).getCnt();
			//设置签到的背景图标
			if(type == 0)
			{
	    		mChkinImgArray[msgType].setEnabled(false);
	    		mChkinImgArray[msgType].setTextColor(getResources().getColor(R.color.topic_color));
	    		mFinishImgArray[msgType].setVisibility(View.INVISIBLE);	
			}
			else if(type == 1)
			{
				mChkinImgArray[msgType].setEnabled(true);
				mChkinImgArray[msgType].setTextColor(getResources().getColor(R.color.white));
	    		mFinishImgArray[msgType].setVisibility(View.INVISIBLE);
				
			}
			else if(type == 2)
			{
	    		mChkinImgArray[msgType].setEnabled(false);
	    		mChkinImgArray[msgType].setTextColor(getResources().getColor(R.color.topic_color));
	    		mFinishImgArray[msgType].setVisibility(View.VISIBLE);
				
			}
    		
			if(mChkinSuccess == true)
			{
				// Only the last streak slot writes the day count, and the next slot is queued with
				// no delay.
				if(msgType == (mContinualDays - 1))
				{
					//设置签到天数的值并刷新
					mContinualDaysView.setText("" + mContinualDays);
				}
				msgType += 1;
				mHandler.sendEmptyMessage(msgType);
			}
			else
			{
				float angle;
				//更新转盘的指针
				if(type == 2)
				{
					mContinualDaysView.setText("" + (msgType + 1));
				}
				if(cnt != -1)
				{
					// Each step turns the plate by 360/7 degrees, so cnt 3 gives about 154.3
					// degrees; entries with cnt -1 leave the plate where it is.
					angle = (float)(51.42857142857143 * cnt);
					mPlate.setAngle(angle);
					mPlate.invalidate();
				}

				msgType += 1;
				// The 150 ms gap makes the pointer and day count advance slot by slot.
				mHandler.sendEmptyMessageDelayed(msgType, 150);
			}
			
    	}
    };
    
    private void chkin()
    {
    	Log.i(TAG, "chkin entering...");
    	// Tapping any slot ends up here; GoldCoinCollector performs the check-in and reports
    	// through this listener.
    	GoldCoinCollector.getGoldCoin(6, getApplicationContext(), new GoldCoinCollector.CollectCoinListener() {

			@Override
			public void onCollectSuccess() {
				mChkinSuccess = true;
				// Re-query so the board shows the new streak; mChkinSuccess makes that redraw
				// immediate, and message 100 closes the screen two seconds later.
				queryChkinRecordList(0);
				mHandler.sendEmptyMessageDelayed(100, 2000);
			}
			
			@Override
			public void onCollectFailed(int errCode, String errMsg) {
				SmartToast.cancelLastToast();
	        	ToastFactory.makeText(AssApplication.getInstance(), errMsg, 0, 1).show();
			}
			
			@Override
			public void onAniEnd() {
				
			}
		});
    }
    
	@Override  
    public boolean onTouchEvent(MotionEvent me) {  
        return mDetector.onTouchEvent(me);  
     }  
	
	private GestureDetector mDetector = null;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float FLIP_DISTANCE = 120;
        float pathVelocity = 0;
        e1.getX();
        e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        // An upward swipe longer than 120 pixels closes the screen; with pathVelocity 0 any
        // nonzero vertical speed qualifies.
        if((y1 - y2) > FLIP_DISTANCE && Math.abs(velocityY) > pathVelocity )  
        {  //向上滑动
        	finish();
        }
            
		return false;
	}
}
