/*
 * Shows an animated screen while listening for signal-strength changes. After six seconds, or on a
 * button press, it closes itself and launches the app whose package name came in the "pkg" intent
 * extra. Each signal-strength callback starts a background search that gathers cell data through
 * NetworkUtil and the TelephonyManager, builds a trace string and returns a cell count. Back on
 * the UI thread, the old dots are removed and one dot per counted cell is placed at a random spot.
 * getBaseStation also writes the strongest neighbour into mCellLocation and may set mTextOut,
 * which the timed launch shows as a toast.
 */
package com.cyvolio.xlgameass.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.BaseActivity;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.widget.FlexibleImageView;
import com.cyvolio.xlgameass.widget.RotatingImageView;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class BaseStationActivity extends BaseActivity {

    private static final String TAG = "BaseStationActivity";

    /**
     * Delay in milliseconds before onCreate's posted runnable calls startGame(true).
     */
    private final static int START_INTERVAL = 6000;
    /**
     * Step given to every FlexibleImageView here, both the centre base and each added dot.
     */
    private static final float BASE_STEP = 0.05f;

    /**
     * Dots currently added to mPtArea; clearPoint removes exactly these, so every dot added must
     * also be put in this list.
     */
    private List<FlexibleImageView> mPtArray = new ArrayList<FlexibleImageView>();

    private TextView mPrintTrace;
    private FrameLayout mPtArea;

    private RelativeLayout mCenterArea;
    private FlexibleImageView mCenterBase;
    private RotatingImageView mPointer;
    private RotatingImageView mCircle;

    private Button mStartDirectly;

    private String mPkg;

    private TelephonyManager mTelephonyManager; //定义TelephonyManager对象
    /**
     * Cached on the first getBaseStation call and then overwritten with the strongest neighbour's
     * LAC/CID, so later calls start from that rewritten location rather than a fresh query.
     */
    private CellLocation mCellLocation;
    private MyPhoneStateListener mStateListener;
    /**
     * Toast text for the timed launch; stays empty until getBaseStation sets it, and startGame
     * fills it with a random message if it is still empty.
     */
    private String mTextOut = "";

    /**
     * Created in onCreate on the main thread, so posted runnables run on the UI thread; onDestroy
     * clears its queue.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_basestation);

        mStateListener = new MyPhoneStateListener();

        mPrintTrace = (TextView)findViewById(R.id.printTrace);

        mPtArea = (FrameLayout)findViewById(R.id.ptArea);

        mCenterArea = (RelativeLayout)findViewById(R.id.centerArea);

        mCenterBase = (FlexibleImageView)findViewById(R.id.centerBase);
        mCenterBase.setStep(BASE_STEP);

        mPointer = (RotatingImageView)findViewById(R.id.pointer);
        mPointer.setPosition(1);
        mPointer.setSpeed(3);

        mCircle = (RotatingImageView)findViewById(R.id.circle);
        mCircle.setSpeed(7);

        mStartDirectly = (Button)findViewById(R.id.buttonStartDirectly);
        mStartDirectly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(false);
            }
        });

        // mPkg is read from the launching intent, which is kept on recreation from saved state.
        mPkg = getIntent().getStringExtra("pkg");

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only onSignalStrengthsChanged does any work, so each strength update starts one
        // asyncSearchBase while the call-state events fall through to super.
        mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH
                | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        mHandler = new Handler();
        // Auto-launch after 6000 ms; onDestroy removes it if the activity ends first, for example
        // after the button has already called startGame(false).
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                startGame(true);
            }},START_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // A null token removes every pending callback and message, including the delayed
            // startGame(true).
            mHandler.removeCallbacksAndMessages(null);
        }
        // Unregisters the listener so no new background searches start once the activity is gone.
        mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void printTrace(final String trace) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Every override here only calls super, except onSignalStrengthsChanged, which starts a new
     * background search on each update.
     */
    private class MyPhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onCallForwardingIndicatorChanged(boolean cfi) {
            super.onCallForwardingIndicatorChanged(cfi);
        }

        @SuppressLint("NewApi")
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            super.onCellInfoChanged(cellInfo);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
        }

        @Override
        public void onCellLocationChanged(CellLocation location)
        {
            super.onCellLocationChanged(location);
        }

        @Override
        public void onDataActivity(int direction)
        {
            super.onDataActivity(direction);
        }

        @Override
        public void onDataConnectionStateChanged(int state)
        {
            super.onDataConnectionStateChanged(state);
        }

        @Override
        public void onMessageWaitingIndicatorChanged(boolean mwi)
        {
            super.onMessageWaitingIndicatorChanged(mwi);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState)
        {
            super.onServiceStateChanged(serviceState);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            // Does not call super; each update creates its own AsyncTask on a new cached pool, so
            // searches are not queued behind one another.
            asyncSearchBase();
        }
    };

    /**
     * Runs on the AsyncTask worker thread via searchBase. It reports the serving cell and its
     * neighbours, picks the neighbour with the highest computed strength, writes that neighbour's
     * LAC/CID into mCellLocation and may set mTextOut.
     */
    private String getBaseStation() {
        StringBuffer sb = new StringBuffer();
        sb.append("即时基站信息 :\n ");

        String operator = mTelephonyManager.getNetworkOperator();
        int mcc = 0;
        int mnc = 0;
        // The operator string is the MCC (first three digits) followed by the MNC. For example,
        // "46000" gives mcc 460 and mnc 0, while a string of three characters or fewer leaves both
        // at 0.
        if (operator != null && operator.length() > 3) {
            mcc = Integer.parseInt(operator.substring(0,3));
            mnc = Integer.parseInt(operator.substring(3));
        }
        String strName = mTelephonyManager.getNetworkOperatorName();
        String deviceID = mTelephonyManager.getDeviceId();
        Log.i(TAG, "name:"+strName+",deviceID:"+deviceID);

        if (mCellLocation == null) {
            // Queried only when nothing is cached; once set, the location rewritten at the end of
            // this method is reused on later calls.
            mCellLocation = mTelephonyManager.getCellLocation(); //获取基站信息
        }

        int lac = 0;
        int cellId = 0;
        if (mCellLocation instanceof GsmCellLocation){
            GsmCellLocation gsm = (GsmCellLocation) mCellLocation;
            lac = gsm.getLac();
            cellId = gsm.getCid();
        }else if(mCellLocation instanceof CdmaCellLocation){
            CdmaCellLocation cdma = (CdmaCellLocation)mCellLocation;
            lac = cdma.getNetworkId();
            // For CDMA, the network ID stands in as the LAC and the base station ID divided by 16
            // as the cell ID; for example, ID 160 gives cellId 10.
            cellId = cdma.getBaseStationId() / 16;
        }

        Log.i(TAG, "lac = " + lac + ",cellId = " + cellId);

        sb.append(" LAC : " + lac);
        sb.append(" CID : " + cellId + "\n");

        List<NeighboringCellInfo> infos = mTelephonyManager.getNeighboringCellInfo(); //获取邻区基站信息
        // A null neighbour list is treated as empty, so the loop is skipped and minLac, minCid and
        // minBsss keep their defaults.
        if (infos == null) {
            infos = new ArrayList<NeighboringCellInfo>();
        }

        sb.append("附近基站总数 : " + infos.size() + "\n");

        int minLac = 0;
        int minCid = 0;
        // -500 is a sentinel below any computed strength; curBsss stays -500 unless the serving
        // cell's LAC and CID appear among the neighbours.
        int minBsss = -500;
        int curBsss = -500;

        for (NeighboringCellInfo curInfo : infos) {
            sb.append(" LAC : " +curInfo.getLac());
            sb.append(" CID : " +curInfo.getCid());

            if(curInfo.getLac() == lac && curInfo.getCid() == cellId) {
                // Converts RSSI to dBm as rssi*2 - 113; for example, rssi 20 gives 40 - 113 = -73.
                curBsss = curInfo.getRssi() * 2 - 113;
            }

            int rssi = curInfo.getRssi();
            int strength = rssi*2 - 113;
            sb.append(" BSSS : " +  strength + "[" + rssi + "]\n");
            // Strict greater-than keeps the first neighbour on ties, and despite the name, minBsss
            // ends as the highest strength seen; for example, -73 replaces -89.
            if(strength > minBsss) {
                minBsss = strength;
                minLac = curInfo.getLac();
                minCid = curInfo.getCid();
            }
        }

        sb.append("minLac = " + minLac);
        sb.append("minCid = " + minCid);
        sb.append("minBsss = " + minBsss);
        sb.append("curBsss = " + curBsss);

        // 将信号最强的邻区写入 mCellLocation
        if (mCellLocation instanceof GsmCellLocation){
            ((GsmCellLocation) mCellLocation).setLacAndCid(minLac, minCid);
        }else if(mCellLocation instanceof CdmaCellLocation){
            // CDMA keeps latitude, longitude and system ID and replaces only the base station ID
            // and network ID. With no neighbours, both replacement values are 0, so the cached
            // location is set to zero IDs.
            CdmaCellLocation cdma = (CdmaCellLocation)mCellLocation;
            cdma.setCellLocationData(minCid, cdma.getBaseStationLatitude(),
                    cdma.getBaseStationLongitude(), cdma.getSystemId(), minLac);
        }

        // mTextOut is set only when the serving cell was matched among the neighbours and the best
        // strength lies in -113..-51 dBm, which is the range rssi 0..31 produces. Otherwise it
        // keeps its previous value.
        if(curBsss != -500
                && minBsss >= -113
                && minBsss <= -51) {
            mTextOut = "已优化您的移动网络，信号增强到" + minBsss + "dBm";
        }

        return sb.toString();
    }

    /**
     * Places one dot of size base_station_length at a random top-left margin inside mPtArea. The
     * measured size is used, so before layout both bounds are 0 and every dot lands at 0,0; x can
     * reach w itself after the +0.5 rounding.
     */
    private void addPoint() {
        int baseStationLength = (int) getResources().getDimension(R.dimen.base_station_length);
        Log.i(TAG, "addPoint");

        final int w = mPtArea.getMeasuredWidth();
        final int h = mPtArea.getMeasuredHeight();

        final int x = (int)(Math.random() * w + 0.5);
        final int y = (int)(Math.random() * h + 0.5);

        FlexibleImageView pt  = new FlexibleImageView(this);
        pt.setStep(BASE_STEP);
        pt.setImageResource(R.drawable.acc_base_station);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                baseStationLength,
                baseStationLength);

        lp.setMargins(x, y, 0, 0);
        pt.setLayoutParams(lp);

        mPtArea.addView(pt);

        mPtArray.add(pt);
    }

    private void clearPoint() {
        Log.i(TAG, "clearPoint");
        for(int i = 0; i < mPtArray.size(); i++) {
            FlexibleImageView pt = mPtArray.get(i);
            mPtArea.removeView(pt);
        }

        mPtArray.clear();
    }

    /**
     * With out true (the timer path), it first shows mTextOut as a toast, or a random 1..9 dBm
     * message if it is still empty; for example, random 0.5 gives 5.5, cast to 5. Both paths
     * finish and launch mPkg if the package manager returns a launch intent.
     */
    private void startGame(boolean out) {
        if(out) {
            if(TextUtils.isEmpty(mTextOut)) {
                int signal = (int)(Math.random() * 9 + 1);
                mTextOut = "已优化您的移动网络，信号增强了" + signal + "dBm";
            }

            SmartToast.cancelLastToast();
            ToastFactory.makeText(this, mTextOut, 0, 1).show();
        }

        // finish only schedules the close, so the code after it still runs and starts the target
        // app.
        BaseStationActivity.this.finish();
        final PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(mPkg);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Formats NetworkUtil's cell list into a trace, then calls getBaseStation for its effects on
     * mCellLocation and mTextOut. It returns the NetworkUtil list size as the number of dots to
     * draw.
     */
    private int searchBase() {
        ArrayList<NetworkUtil.CellIDInfo> cellLst = NetworkUtil.getCellIDInfo(this);
        StringBuffer sb = new StringBuffer();
        sb.append("onSignalStrengthsChanged ---------------->\n");
        for(int i = 0; i < cellLst.size(); i++) {
            NetworkUtil.CellIDInfo cii = cellLst.get(i);
            sb.append(i + ". cid = " + cii.cellId
                    + " lac = " + cii.locationAreaCode
                    + " rt = " + cii.radioType
                    + " st = " + cii.strength + "\n");
        }
        sb.append("onSignalStrengthsChanged <----------------\n");

        printTrace(sb.toString());

        String change = getBaseStation();
        printTrace(change);

        return cellLst.size();
    }

    /**
     * Each call builds a new cached thread pool instead of the default serial executor, so
     * searches can overlap. onPostExecute then rebuilds the dots on the UI thread from the
     * returned count.
     */
    private void asyncSearchBase() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return searchBase();
            }

            @Override
            protected void onPostExecute(Integer result) {
                clearPoint();

                for(int i = 0; i < result; i++) {
                    addPoint();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
