/*
 * Runs one app-wide VPN acceleration session on top of the OpenVPN status callbacks. Setup is a
 * chain: getNodeList loads relay nodes (from the server, else from a bundled raw resource),
 * FindNearNode pings them and keeps the fastest, and getGamesIP queries per-game address lists;
 * each finished step adds one to the shared counter status, whose value times 16 becomes the
 * progress target. Once isReady holds, interStartOpenVpn hands VpnHelp the server, credentials and
 * route list and starts the tunnel. Two Timers animate progress and enforce a 60-second connect
 * timeout, while a background thread measures latency. Progress and latency reach registered
 * listeners through a single Handler.
 */
package com.cyvolio.xlgameass.vpn;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.app.NetworkStateReceiver;
import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.DaoSession;
import com.cyvolio.xlgameass.core.db.green.GameIP;
import com.cyvolio.xlgameass.core.db.green.GameIPDao;
import com.cyvolio.xlgameass.core.vpn.VpnHelp;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.request.ReqGetNodeList;
import com.cyvolio.xlgameass.request.ReqQueryGameIp;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.JNIUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.SdcardUtil;
import com.cyvolio.xlgameass.utils.UmengHelpUtils;
import com.cyvolio.xlgameass.utils.Utils;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class VpnService implements VpnStatus.StateListener {

    /**
     * Seconds between ping rounds in the delay threads. The network listener sets it to 10 on
     * mobile data and 5 on Wi-Fi, so a network switch changes the pace of the next sleep.
     */
    static int PING_GAMEIP_INTERVAL = 10; //单位秒  (隔一段时间对套餐内ip进行实际ping测量)
    /**
     * Created eagerly when the class loads. Its constructor registers with VpnStatus and starts
     * the latency thread, so the first touch of this class starts that thread.
     */
    private static VpnService vpn = new VpnService();
    private String TAG = "vpnservice";
    /**
     * True while a user-requested start is pending. While it is set, setup steps report
     * CONNECTTING or FAILED instead of INITVPN or INITVPN_FAILED. onInitVpnProgress also uses it
     * to start the tunnel the moment setup becomes ready.
     */
    boolean bStartVpn = false;
    private List<AccGameIPInfo> gameIPInfo = null;
    private List<AccNodeItem> nodelsit = null;
    private AccNodeItem nearNodeItem = null;
    /**
     * Number of completed setup steps: node list loaded, nearest node chosen, game IPs loaded.
     * Multiplying by 16 gives the progress target, so three steps give 48. isReady needs at least
     * 3.
     */
    private int status = 0;
    /**
     * Receivers of onProgress. Kept free of duplicates by addProgressListener and emptied by
     * CloseOpenVpn.
     */
    private List<ReadyVpnStateListener> mlistener = new ArrayList<ReadyVpnStateListener>();
    private Map<String, GameIPDetail> mapGameInfo = new HashMap<String, GameIPDetail>();
    /**
     * Message.what codes that the handler below switches on. The three values must stay distinct.
     */
    private final int MGS_TYPE_PRORESS = 89;
    private final int MGS_TYPE_TOTAL_DELAY = 90;
    private final int MGS_TYPE_SINGLE_DELAY = 91;
    private Activity mContext = null;
    /**
     * Game name watched by SingleGameDelayThead. It is compared against GameDetail.name, and an
     * empty value pauses that thread's pings.
     */
    private String pingGamePkgName = "";
    private boolean reloadGameIP = true;
    /**
     * mTotalProgress is the target set by setup steps and VPN states. mCurProgress is the animated
     * value that the check timer moves toward it.
     */
    private int mTotalProgress = 0;
    private int mCurProgress = 0;

    /**
     * Event id under which every failure reason in this class is sent to UmengHelpUtils.onEvent.
     */
    private String ID = "vpn_failed";
    /**
     * One-shot 60-second timeout armed by StartOpenVpn. The handler cancels it on a final state.
     */
    private Timer timer = null;

    private ArrayList<GameDelayListener> mTotalDelayListener = new ArrayList<GameDelayListener>();

    /**
     * Periodic progress animation timer. Whether it is null also decides, in
     * OnVpnProgressForOpenVpnState, whether a state only updates the target or is posted straight
     * to listeners.
     */
    private Timer mTimerCheck = null;
    private VpnConnectionStatus mVpnStatus = VpnConnectionStatus.VPN_STATUS_UNKNOWN;
    /**
     * Ordinal form of the status that the animation timer sends as Message.arg2. onInitVpnProgress
     * and OnVpnProgress keep it in step with mVpnStatus.
     */
    private int mIntVpnStatus = mVpnStatus.ordinal();
    private NetworkStateReceiver.NetworkStateListener mNetworkStateListener = null;

    /**
     * Private so only the static instance exists. It subscribes to OpenVPN state changes, starts
     * the endless total-latency thread, and attaches a network listener that retunes
     * PING_GAMEIP_INTERVAL.
     */
    private VpnService() {
        Log.i(TAG, TAG + "VpnService start ");
        VpnStatus.addStateListener(this);//服务创建 监听openvpn
        TotalGameDelayThead();
        if (mNetworkStateListener == null) {
            mNetworkStateListener = new NetworkStateReceiver.NetworkStateListener() {
                @Override
                public void onMobile() {
                    Log.i("AssApplication", "切换到移动网络，停止所有下载任务！");
                    // On mobile data the ping rounds slow to every 10 seconds.
                    PING_GAMEIP_INTERVAL = 10;
                }

                @Override
                public void onWifi() {
                    // On Wi-Fi the ping rounds run every 5 seconds.
                    PING_GAMEIP_INTERVAL = 5;
                }
            };
        }
        NetworkStateReceiver.attachListener(mNetworkStateListener);
    }

    public static VpnService getInstance() {
        return vpn;
    }

    //获取服务器支持的节点
    public boolean getNodeList() {
        // The request is asynchronous, so the result arrives in this callback. On success it
        // stores the nodes, key and timestamp, bumps status, reports progress and chains into
        // FindNearNode. On failure it parses R.raw.local_ips the same way. Only when that resource
        // is empty too does it report failure and send the failed_get_nodes event.
        ReqGetNodeList req = new ReqGetNodeList(false, new Bundle(), new RequestBase.OnRequestResponse() {

            @Override
            public void onResponse(Object result, int errorCode, String description) {
                if (errorCode == 0 && result != null) {
                    AccNodesResponse response = (AccNodesResponse) result;
                    nodelsit = response.getAccNodes();
                    // The key and timestamp are kept for getVpnPass, which builds the VPN password
                    // from them.
                    aacKey = response.getAccKey();
                    timeStamp = response.getTimestamp();
                    Log.i(TAG, "nodelsit count:" + nodelsit.size() + ",timeStamp");
                    status++;
                    //通知界面vpn连接超时器
                    if (bStartVpn == true) {
                        // Progress is reported as status * 16; after the first step this is 16.
                        onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal());
                    } else {
                        onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_INITVPN.ordinal());
                    }
                    FindNearNode();
                } else {
                    // Fallback path: the bundled node list lets setup continue when the server
                    // request fails or returns no result.
                    String strNodeJson = SdcardUtil.loadRawString(AssApplication.getInstance(), R.raw.local_ips);
                    if (!TextUtils.isEmpty(strNodeJson)) {
                        AccNodesResponse response = ReqGetNodeList.fromJson(strNodeJson);
                        nodelsit = response.getAccNodes();
                        aacKey = response.getAccKey();
                        timeStamp = response.getTimestamp();
                        Log.i(TAG, "local nodelsit count:" + nodelsit.size() + ",timeStamp");
                        status++;
                        //通知界面vpn连接超时器
                        if (bStartVpn == true) {
                            onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal());
                        } else {
                            onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_INITVPN.ordinal());
                        }
                        FindNearNode();
                    } else {
                        if (bStartVpn == true) {
                            onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal());
                        } else {
                            onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_INITVPN_FAILED.ordinal());
                        }
                        UmengHelpUtils.onEvent(ID, "failed_get_nodes", null);
                    }
                }
            }
        });

        req.request();
        // Always returns true because the outcome is only known later, in the callback.
        return true;
    }

    //注册程序表示连接vpn完成
    public void addProgressListener(ReadyVpnStateListener listener) {

        // contains uses equals, so registering the same listener twice still yields one onProgress
        // per message.
        if (!mlistener.contains(listener)) {
            mlistener.add(listener);
        }
    }

    /**
     * Scans every loaded game linearly. It returns true only for a game whose pkg matches and
     * whose mainip is non-empty, so a known game without a main address counts as unsupported.
     */
    public boolean isSupportAcc(String pkgName) {

        Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
        if (mapGameInfo.size() > 0) {
            for (GameDetail detail : mapGameInfo.values()) {
                if (detail.pkg.equals(pkgName)) {
                    if (detail.mainip.length() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isSupportAcc, but any pkg match counts, whether or not the game has a main
     * address.
     */
    public boolean isLocalGame(String pkgName) {
        Log.i("CollectGameIP", "isLocalGame:" + pkgName);
        Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
        if (mapGameInfo.size() > 0) {
            for (GameDetail detail : mapGameInfo.values()) {
                if (detail.pkg.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Matches by identity and stops right after the first removal. Continuing the for-each loop
     * after remove would throw ConcurrentModificationException.
     */
    public void removeProgressListener(ReadyVpnStateListener listener) {
        for (ReadyVpnStateListener listeneritem : mlistener) {
            if (listeneritem == listener) {
                mlistener.remove(listeneritem);
                break;
            }
        }
    }

    /**
     * Zeroing the counter makes isReady false until the setup steps run and count up again.
     */
    public void resetReady(){
        status = 0;
    }

    /**
     * Ready means at least three completed steps and a chosen node. For example, nodes loaded (1),
     * nearest node found (2) and game IPs loaded (3) satisfy it.
     */
    public boolean isReady() {
        AccNodeItem nearnode = getNearNode();
        if (status >= 3 && nearnode != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds the query from the packageName of every app in Utils.getUserInstallApp(), after the
     * call that takes the PackageManager, then sends it through getGamesIPEx.
     */
    private void getGamesIP() {
        AccGameIPsReq accgameipsReq = new AccGameIPsReq();
        PackageManager pkMgr = AssApplication.getInstance().getPackageManager();
        Utils.getUserInstallApp(pkMgr);
        for (PackageInfo packageInfo : Utils.getUserInstallApp()) {
            accgameipsReq.getPkgNameList().add(packageInfo.packageName);
        }
        getGamesIPEx(accgameipsReq);
    }

    /**
     * Older path that does the query by hand on a new thread: it POSTs the JSON, decodes the body
     * with JNIUtil.decodestringJNI, then parses it with Gson. nState stays -1 on any exception or
     * non-200 reply, which reports FAILED with progress 0.
     */
    @Deprecated
    private boolean getGamesIP(final AccGameIPsReq accGameIPsReq) {
        new Thread(new Runnable() {
            public void run() {
                int nState = -1;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String jsonStrGamesInfoResp = null;
                try {
                    String pathUrl = HttpSetting.URL_QUERY_GAME_IP();
                    URL url = new URL(pathUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 5 seconds, so a dead server fails this
                    // thread in about 10 seconds at most.
                    httpConn.setConnectTimeout(5000);
                    httpConn.setReadTimeout(5000);
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    httpConn.setUseCaches(false);
                    httpConn.setRequestMethod("POST");
                    Gson gson = new Gson();

                    String jsonStr = gson.toJson(accGameIPsReq);
                    Log.i(TAG, "send to " + pathUrl + ":" + jsonStr);

                    byte[] requestStringBytes = jsonStr.getBytes("UTF-8");
                    httpConn.setRequestProperty("Contect-length", "" + requestStringBytes.length);
                    httpConn.setRequestProperty("Content-Type", "application/octet-stream");
                    httpConn.setRequestProperty("Connection", "close");
                    httpConn.setRequestProperty("Charset", "UTF-8");
                    OutputStream outputStream = httpConn.getOutputStream();
                    outputStream.write(requestStringBytes);
                    outputStream.close();
                    int responseCode = httpConn.getResponseCode();
                    // Only HTTP 200 bodies are read. Lines are rejoined with "\n" before decoding.
                    if (200 == responseCode) {
                        StringBuffer sb = new StringBuffer();
                        String readLine = new String();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(
                                httpConn.getInputStream(), "UTF-8"));
                        while ((readLine = responseReader.readLine()) != null) {
                            sb.append(readLine).append("\n");
                        }

                        responseReader.close();
                        Log.i(TAG, "query_game_ip response: " + sb.toString());
                        jsonStrGamesInfoResp = sb.toString();
                    } else {
                        Log.i(TAG, "query_game_ip responseCode: " + responseCode);
                    }
                    httpConn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                if (jsonStrGamesInfoResp != null) {
                    try {
                        // If decoding yields null, Gson's fromJson returns null. The next call
                        // then throws, the catch swallows it, and nState stays -1, which reports
                        // failure.
                        String strDecode = JNIUtil.decodestringJNI(jsonStrGamesInfoResp);
                        if (strDecode == null || strDecode.isEmpty()) {
                            Log.i(TAG, "query_game_ip responseCode error strDecode: " + strDecode);
                        }
                        Log.i(TAG, "query_game_ip responseCode: " + strDecode);
                        AccGameIPsResponse query_game_ip_resp = gson
                                .fromJson(strDecode, AccGameIPsResponse.class);
                        gameIPInfo = query_game_ip_resp.getAccGameIPs();
                        Log.i(TAG, "gameIPInfo size: " + gameIPInfo.size() + ",strDecode:" + strDecode);
                        for (int i = 0; i < gameIPInfo.size(); i++) {
                            AccGameIPInfo item = gameIPInfo.get(i);
                            Log.i(TAG, i + " item: " + item.toString());
                        }
                        nState = 0;
                        status++;
                        // Unlike the other steps, this path always reports CONNECTTING, whatever
                        // bStartVpn holds.
                        onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                Log.i(TAG, "nState is " + nState);
                if (nState == -1) {
                    onInitVpnProgress(0, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal());
                    UmengHelpUtils.onEvent(ID, "failed_get_gameips", null);
                }

            }
        }).start();

        return true;
    }

    /**
     * Serializes the request into the Bundle under "gameList" and sends it with ReqQueryGameIp.
     * The callback checks only whether result is non-null, not errorCode. Success bumps status
     * toward readiness; failure reports FAILED or INITVPN_FAILED depending on bStartVpn and sends
     * failed_get_gameips.
     */
    public boolean getGamesIPEx(AccGameIPsReq accGameIPsReq) {
        Log.i(TAG, "getGamesIPEx entering...");
        boolean ret = true;
        Gson gson = new Gson();

        String jsonStr = gson.toJson(accGameIPsReq);
        Bundle b = new Bundle();
        b.putString("gameList", jsonStr);

        RequestBase.OnRequestResponse onRsp = new RequestBase.OnRequestResponse() {
            @Override
            public void onResponse(Object result, int errorCode, String description) {
                if (result != null) {
                    AccGameIPsResponse query_game_ip_resp = (AccGameIPsResponse) result;
                    gameIPInfo = query_game_ip_resp.getAccGameIPs();
                    Log.i(TAG, "gameIPInfo size: " + gameIPInfo.size());
                    for (int i = 0; i < gameIPInfo.size(); i++) {
                        AccGameIPInfo item = gameIPInfo.get(i);
                        Log.i(TAG, i + " item: " + item.toString());
                    }
                    status++;
                    if (bStartVpn == true) {
                        onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal());
                    } else {
                        onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_INITVPN.ordinal());
                    }
                } else {
                    Log.i(TAG, "query game ip failed");
                    if (bStartVpn == true) {
                        onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal());
                    } else {
                        onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_INITVPN_FAILED.ordinal());
                    }
                    UmengHelpUtils.onEvent(ID, "failed_get_gameips", null);
                }
            }
        };

        ReqQueryGameIp req = new ReqQueryGameIp(true, b, onRsp);
        req.request();
        return ret;
    }

    /**
     * Builds the route list for the tunnel. Each game's listed IPs are reduced with
     * Utils.getIPSection. Games whose totalAcc is 1 also add their IPs collected in the database,
     * unchanged. Black-list sections from all games are gathered and subtracted at the end, so a
     * section black-listed by one game is dropped even if another game lists it. The result is
     * empty when gameIPInfo is null, and its order comes from a HashSet.
     */
    public List<String> getAccAllIP() {
        Log.i(TAG, "getAccAllIP entering...");
        List<String> list = new ArrayList<String>();

        Set<String> accset = new HashSet<String>();
        Set<String> blackset = new HashSet<String>();

        if (gameIPInfo != null) {
            for (AccGameIPInfo gameItem : gameIPInfo) {
                String ipMask;
                for (AccGameIPItem ipItem : gameItem.getGameLsit()) {
                    ipMask = Utils.getIPSection(ipItem.getGameIP());
                    accset.add(ipMask);
                }

                Log.i(TAG, "before load local ips, accset=" + accset.size());

                // 需要全量加速的游戏再合并本地收集的IP
                if (gameItem.getTotalAcc() == 1) {
                    Set<String> local_ips = new HashSet<String>();

                    // These are stored addresses returned as is, not passed through getIPSection
                    // like the listed IPs above.
                    local_ips = loadGameIPsFromDB(gameItem.getPkgName());

                    int sz1 = local_ips.size();
                    Log.i(TAG, "pkg=" + gameItem.getPkgName() + ", local_ips=" + sz1);

                    accset.addAll(local_ips);
                }

                Log.i(TAG, "after load local ips, accset=" + accset.size());

                for (String blackIP : gameItem.getGameBlackLsit()) {
                    ipMask = Utils.getIPSection(blackIP);
                    blackset.add(ipMask);

                    Log.i(TAG, "pkg=" + gameItem.getPkgName() + ", blackIP=" + blackIP);
                }

                int sz2 = blackset.size();
                Log.i(TAG, "pkg=" + gameItem.getPkgName() + ", black_ips=" + sz2);
            }

            Log.i(TAG, "before, accset=" + accset.size() + ", blackset=" + blackset.size());

            // Done once, after every game has been merged, so black-listed sections win over any
            // source.
            accset.removeAll(blackset);

            Log.i(TAG, "after, accset=" + accset.size());

            list.addAll(accset);
        } else {
            Log.i(TAG, "gameIPInfo is null");
        }

        return list;
    }

    private List<AccGameIPInfo> getAccGameIPInfo() {
        return gameIPInfo;
    }

    public AccNodeItem getNearNode() {
        return nearNodeItem;
    }

    /**
     * Works on a new thread and returns true at once. AsyncNodescan is started, then the thread
     * sleeps 4 seconds and reads whatever delays the nodes hold by then. The smallest positive
     * delay wins: with delays 0, 35 and 20 it picks 20, since 0 is skipped. If no node qualifies,
     * nearNodeItem keeps its previous value. If that value is null, the log line throws, the catch
     * leaves nState at -1, and failure is reported.
     */
    public boolean FindNearNode() {
        Log.d(TAG, "FindNearNode start");

        new Thread() {
            public void run() {
                int nState = -1;
                try {
                    if (nodelsit != null && nodelsit.size() > 0) {

                        // Starting bound larger than any expected delay, so the first positive
                        // delay always replaces it.
                        int maxDelay = 0x00FFFFFF;
                        try {
                            AsyncNodescan asyncnodescan = new AsyncNodescan(nodelsit);
                            asyncnodescan.execute();
                            Thread.sleep(4000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (AccNodeItem nodeitem : nodelsit) {
                            int delay = nodeitem.getNodeDelay();
                            if (delay < maxDelay && delay > 0) {
                                nearNodeItem = nodeitem;
                                maxDelay = delay;
                            }
                            Log.d(TAG, "node:" + nodeitem.getNodeIP() + ",delay:" + nodeitem.getNodeDelay());
                        }
                        Log.d(TAG, "best node:" + nearNodeItem.getNodeIP() + ",delay:" + nearNodeItem.getNodeDelay());
                        ConfigUtil.setBestNode(nearNodeItem.getNodeIP());
                        //通知界面vpn连接超时器
                        status++;
                        nState = 0;
                        if (bStartVpn == true) {
                            onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal());
                        } else {
                            onInitVpnProgress(status * 16, VpnConnectionStatus.VPN_STATUS_INITVPN.ordinal());
                        }
                        // Next step of the chain. It runs only after a node was chosen, and nState
                        // is already 0, so an exception raised here does not report failure.
                        getGamesIP();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                }
                // Also reached when nodelsit is null or empty, so a missing node list reports
                // FAILED with progress 0.
                if (nState == -1) {
                    onInitVpnProgress(0, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal());
                    UmengHelpUtils.onEvent(ID, "failed_ping_nodeip", null);
                }

                Log.d(TAG, "FindNearNode finish");
            }
        }.start();
        return true;
    }


    /**
     * Filled from the latest node-list response and read by getVpnPass.
     */
    private String aacKey = "";
    private String timeStamp = "";

    /**
     * Collects game IPs every third connected round of the latency thread, and reports and saves
     * them when the VPN stops.
     */
    private CollectGameIP mcollectGameIP = new CollectGameIP(this);

    /**
     * Needs Wi-Fi or mobile data. interStartOpenVpn runs first and either starts the tunnel at
     * once or restarts failed setup; otherwise onInitVpnProgress starts it later. Then the
     * animation is reset to 0 with status * 16 as its target. A timer ticks every NOTIFY_INTERVAL
     * ms after 1 second, and a 60-second timer fails the attempt if still connecting.
     */
    public void StartOpenVpn(Activity context, ReadyVpnStateListener listener) {
        mContext = context;
        addProgressListener(listener);
        if (NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context)) {
            bStartVpn = true;
            interStartOpenVpn(context);

            if (mTimerCheck != null) {
                mTimerCheck.cancel();
                mTimerCheck = null;
            }
            mCurProgress = 0;
            mTotalProgress = status * 16;
            // This must come after interStartOpenVpn, because that method checks mVpnStatus for
            // FAILED before this line overwrites it.
            setStatus(VpnConnectionStatus.VPN_STATUS_CONNECTTING);
            mIntVpnStatus = VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal();

            mTimerCheck = new Timer();
            mTimerCheck.schedule(new TimerTask() {
                                     @Override
                                     public void run() {
                                         // Each tick adds 3 until the target is reached; with
                                         // target 48 it goes 0, 3, … 48 and waits. Past 100 it is
                                         // clamped to 100, or held at 92 if not yet CONNECTED.
                                         // Starting at 92 it then goes 95, 98, 101→100→92 until
                                         // the connection lands. While CONNECTED and still below
                                         // 100 it gains an extra 2 per tick and reports
                                         // CONNECTTING, so listeners see CONNECTED only together
                                         // with 100.
                                         if (mCurProgress < mTotalProgress) {
                                             mCurProgress = mCurProgress + 3;
                                         }
                                         int IntVpnStatus = mIntVpnStatus;
                                         if (mCurProgress >= 100) {
                                             mCurProgress = 100;
                                             if (mVpnStatus != VpnConnectionStatus.VPN_STATUS_CONNECTED) {
                                                 mCurProgress = 92;
                                             }
                                         } else{
                                             if (mVpnStatus == VpnConnectionStatus.VPN_STATUS_CONNECTED) {
                                                 mCurProgress = mCurProgress + 2;
                                                 IntVpnStatus = VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal();
                                             }
                                         }

                                         SendProgressMessage(mCurProgress, IntVpnStatus);
                                     }
                                 }, 1000, NOTIFY_INTERVAL
            );
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Still CONNECTTING after 60 seconds counts as a failed start. The attempt is
                    // reported as FAILED, the VPN is stopped, and the timeout is logged with code
                    // -8.
                    if (mVpnStatus == VpnConnectionStatus.VPN_STATUS_CONNECTTING) {//啟動失敗
                        Log.i(TAG, TAG + ",Timeout IntVpnStatus:" + String.valueOf(mVpnStatus) + ",mCurProgress:" + mCurProgress);
                        OnVpnProgress(0, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal(), VpnConnectionStatus.VPN_STATUS_FAILED);
                        StopOpenVpn(mContext);
                        UmengHelpUtils.onEvent(ID, "failed_timeout", null);
                        StateController.getInstance().speedUpLogInfoStartTime();
                        StateController.getInstance().speedUpLogInfo(false, "-8", "定时器检测超时");
                    }
                }
            };
            timer = new Timer();
            timer.schedule(task, 60 * 1000);
        } else {
            // onInitVpnProgress only records state. The explicit SendProgressMessage right after
            // passes the FAILED ordinal it just stored on to listeners.
            onInitVpnProgress(0, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal());
            SendProgressMessage(0, mIntVpnStatus);
            UmengHelpUtils.onEvent(ID, "failed_no_network", null);
        }
    }

    /**
     * Posts progress to the handler without touching any state. The handler forwards it to the
     * progress listeners on its own thread.
     */
    void SendProgressMessage(int Progress, int status) {
        Message msg = new Message();
        msg.what = MGS_TYPE_PRORESS;
        msg.arg1 = Progress;
        msg.arg2 = status;
        handler.sendMessage(msg);
    }

    /**
     * Like SendProgressMessage, but it also records the status, so later ticks and checks see it.
     */
    void OnVpnProgress(int Progress, int status, VpnConnectionStatus vpnStatus) {
        setStatus(vpnStatus);
        mIntVpnStatus = status;
        Message msg = new Message();
        msg.what = MGS_TYPE_PRORESS;
        msg.arg1 = Progress;
        msg.arg2 = status;
        handler.sendMessage(msg);
    }

    /**
     * Stops unconditionally and hands collected game IPs to reportAndSaveGameIP, unlike
     * CloseOpenVpn, which checks the state first.
     */
    public void StopOpenVpn(Activity context) {
        VpnHelp.stopVPN(context);
        mcollectGameIP.reportAndSaveGameIP();
    }

    // 只有连接中或者已经连接时才需要断开，初始化或者失败了的不需要了
    public void CloseOpenVpn(Activity context) {
        if (mVpnStatus == VpnConnectionStatus.VPN_STATUS_CONNECTED
                || mVpnStatus == VpnConnectionStatus.VPN_STATUS_CONNECTTING) {
            // Clearing first means no progress from this shutdown reaches the old listeners.
            mlistener.clear();
            VpnHelp.stopVPN(context);
            mcollectGameIP.reportAndSaveGameIP();
        }
    }

    /**
     * Records the target and status without notifying anyone; the animation timer reads these
     * values on its next tick. nStatus must be a valid ordinal, since values()[nStatus] throws
     * otherwise. When setup becomes ready during a pending user start, this is where the tunnel is
     * launched.
     */
    private void onInitVpnProgress(int Progress, int nStatus) {
        mTotalProgress = Progress;
        setStatus(VpnConnectionStatus.values()[nStatus]);
        mIntVpnStatus = nStatus;
        Log.i(TAG, "Progress:" + Progress + ",status:" + mVpnStatus);
        if (isReady() && bStartVpn == true && mContext != null) {
            interStartOpenVpn(mContext);
            bStartVpn = false;
        }
    }

    /**
     * Username is the peer id and app version name joined by "_".
     */
    private String getVpnUser() {
        String peerid = Utils.getPeeidImpl();
        String version = Utils.getVerName(AssApplication.getInstance());
        return peerid + "_" + version;
    }

    /**
     * Password has the form "0_<uid>_<timestamp>_<check>". The check comes from JNIUtil.GetCheck
     * over the peer id, uid, key, version and timestamp, so key and timestamp must come from the
     * same node-list response.
     */
    private String getVpnPass() {
        String peerid = Utils.getPeeidImpl();
        String Userid = "" + ConfigUtil.getUid();
        String strKey = aacKey;
        String version = Utils.getVerName(AssApplication.getInstance());
        String strTimeStamp = timeStamp;
        String checkid = JNIUtil.GetCheck(peerid, Userid, strKey, version, strTimeStamp);
        return "0_" + Userid + "_" + strTimeStamp + "_" + checkid;
    }

    /**
     * When ready, it configures VpnHelp with the nearest node on port 443, the credentials and the
     * routes, then starts the VPN. After a failed setup it restarts setup from getNodeList. In any
     * other state it does nothing, and onInitVpnProgress calls it again once ready.
     */
    private void interStartOpenVpn(Activity context) {
        Log.i(TAG, "interStartOpenVpn,bStartVpn:" + bStartVpn);
        mContext = context;
        if (isReady()) {
            AccNodeItem nearnode = getNearNode();
            Log.i(TAG, "setServer ip:" + nearnode.getNodeIP());
            VpnHelp.setServer(nearnode.getNodeIP(), "443");
            String strUserName = getVpnUser();
            String strPass = getVpnPass();
            Log.i(TAG, "vpn set user and pass:" + strUserName);
            VpnHelp.setNameAndPass(strUserName, strPass);
            List<String> iplist = getInstance().getAccAllIP();
            String nodeIPSec = Utils.getIPSection(nearnode.getNodeIP());
            // The node's own section is kept out of the routes so traffic to the VPN server does
            // not go through the tunnel; remove returns true only if it was present.
            if (iplist.remove(nodeIPSec)) {
                Log.i(TAG, "can not add node svr IPsec " + nodeIPSec + " into route table");
            }

            for (int i = 0; i < iplist.size(); i++) {
                String IP = iplist.get(i);
                Log.i(TAG, "vpn add ip to route:" + IP);
            }
            Log.i(TAG, "vpn is ready node:" + nearnode.getNodeIP() + ",ip count:" + iplist.size());
            VpnHelp.addRouteList(iplist, true);
            VpnHelp.startVPN(context);
            bStartVpn = false;
        } else if (mVpnStatus == VpnConnectionStatus.VPN_STATUS_FAILED || mVpnStatus == VpnConnectionStatus.VPN_STATUS_INITVPN_FAILED) {
            Log.i(TAG, "is not ready");
            StateController.getInstance().speedUpLogInfo(false, "-1", "点击一键加速,节点未准备好");
            //初始化vpn失败重新启动初始化vpn
            status = 0;
            setStatus(VpnConnectionStatus.VPN_STATUS_CONNECTTING);
            getNodeList();
        }
    }

    /**
     * ping 套餐内IP网速
     */
    private void SingleGameDelayThead() {
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    if (pingGamePkgName.length() > 0) {
                        String gameIP = "";
                        Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
                        if (reloadGameIP && mapGameInfo.size() > 0) {
                            for (GameDetail detail : mapGameInfo.values()) {
                                if (pingGamePkgName.equals(detail.name)) {
                                    gameIP = detail.mainip;
                                }
                            }
                            reloadGameIP = false;
                        }
                        int gameIPDelay = 0;
                        if (gameIP.length() > 0) {
                            gameIPDelay = Utils.getDelaybyPing(gameIP);
                        }
                        AccNodeItem item = getNearNode();
                        int nodeIPDelay = 0;
                        if (item != null && item.getNodeIP().length() > 0) {
                            nodeIPDelay = Utils.getDelaybyPing(item.getNodeIP());
                        }
                        if (gameIPDelay > 0 && nodeIPDelay > 0) {
                            Message msg = new Message();
                            msg.what = MGS_TYPE_SINGLE_DELAY;
                            msg.arg1 = gameIPDelay;
                            msg.arg2 = nodeIPDelay;
                            handler.sendMessage(msg);
                        }
                    }
                    try {
                        Thread.sleep(PING_GAMEIP_INTERVAL * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //需要接受包涵该值是否为加速前和加速后
    private int mLatencyBeforeAcc = 0; // 未加速时延迟
    /**
     * Set by setStatus on entering CONNECTED and cleared by the handler once the first tunnelled
     * latency has been compared with the direct one, so the speed-up effect is reported once per
     * connection.
     */
    private boolean m1stConnected = false;
    /**
     * Started by the constructor and never ends. Each round it chooses one of four paths. With no
     * network it sends 0. When connected with a node it pings the node. When not connected it
     * pings one game server. Otherwise it sends 0. It then sleeps PING_GAMEIP_INTERVAL seconds,
     * and every third connected round triggers IP collection.
     */
    private void TotalGameDelayThead() {
        new Thread(new Runnable() {
            public void run() {

                int gamecout = 0;
                int index = 0; //游戏服ip 包涵多个ip所以需要做测试切换
                int index2 = 0;//vpn测量ip 一个测量一次不需要切换
                int index3 = 0;
                int[] nodedalays = new int[5];
                List<GameIpdelay> gameList = new ArrayList<GameIpdelay>();
                Map<String, GameDetail> mapGameInfo = LocalGameList.GetLoadGameList();
                while (true) {
                    if (mapGameInfo.size() < 1) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // The ping list is rebuilt only when the game count changes, keeping only
                    // games with a main address.
                    if (mapGameInfo.size() > 0 && mapGameInfo.size() != gamecout) {
                        gameList.clear();
                        for (GameDetail detail : mapGameInfo.values()) {
                            if (detail.mainip.length() > 0) {
                                GameIpdelay item = new GameIpdelay();
                                item.strIP = detail.mainip;
                                gameList.add(item);
                            }
                        }
                        gamecout = mapGameInfo.size();
                    }
                    AccNodeItem nodeitem = getNearNode();//动态获取最优节点
                    boolean mobile = NetworkUtil.isMobileConnected(AssApplication.getInstance());
                    boolean wifi = NetworkUtil.isWifiConnected(AssApplication.getInstance());
                    if (!mobile && !wifi) {//当前没有网络延迟为0
                        Message msg = new Message();
                        msg.what = MGS_TYPE_TOTAL_DELAY;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    } else if (nodeitem != null && mVpnStatus == VpnConnectionStatus.VPN_STATUS_CONNECTED) {
                        String strIP = nodeitem.getNodeIP();
                        int delay = Utils.getDelaybyPing(strIP);
                        // Five-slot ring buffer of node pings. Samples outside 1–4999 ms are
                        // ignored. For example, 40, 0, 60, 6000 and 50 average as (40+60+50)/3 =
                        // 50.
                        index2 = index2 % nodedalays.length;
                        nodedalays[index2] = delay;
                        index2++;
                        {
                            int total = 0;
                            int count = 0;
                            for (int i = 0; i < nodedalays.length; i++) {
                                if (nodedalays[i] > 0 && nodedalays[i] < 5000) {
                                    total += nodedalays[i];
                                    count++;
                                }
                            }
                            int avgNodeDelay = 0;
                            if (total > 0 && count > 0) {
                                avgNodeDelay = total / count;
                            }
                            Message msg = new Message();
                            msg.what = MGS_TYPE_TOTAL_DELAY;
                            msg.arg1 = avgNodeDelay;
                            // arg2 = 1 marks a latency measured through the tunnel; the handler
                            // uses this to compare it with the direct baseline.
                            msg.arg2 = 1;//vpn网络
                            handler.sendMessage(msg);
                            Log.i(TAG, TAG + " get node ping:" + strIP + ",delay:" + delay + ",avgNodeDelay:" + avgNodeDelay + ",index2:" + index2);
                        }
                    } else if (gameList.size() > 0 && mVpnStatus != VpnConnectionStatus.VPN_STATUS_CONNECTED) {

                        // Pings one game server per round, round robin: with three games it pings
                        // 0, 1, 2, 0, … Each round averages all stored delays between 1 and 4999
                        // ms.
                        index = index % gameList.size();
                        GameIpdelay item = gameList.get(index);
                        item.delay = Utils.getDelaybyPing(item.strIP);
                        Log.i(TAG, TAG + " ping:" + index + ",ip:" + item.strIP + ",delay:" + item.delay);
                        index++;
                        int delayTotal = 0;
                        int totalcount = 0;
                        for (int i = 0; i < gameList.size(); i++) {
                            if (gameList.get(i).delay > 0 && gameList.get(i).delay < 5000) {
                                delayTotal += gameList.get(i).delay;
                                totalcount++;
                            }
                        }
                        int avgdelay = 0;
                        if (delayTotal > 0 && totalcount > 0) {
                            avgdelay = delayTotal / totalcount;
                        }
                        Message msg = new Message();
                        msg.what = MGS_TYPE_TOTAL_DELAY;
                        msg.arg1 = avgdelay;
                        // arg2 = 0 marks a direct latency, which the handler stores as the
                        // pre-acceleration baseline.
                        msg.arg2 = 0;
                        handler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = MGS_TYPE_TOTAL_DELAY;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    }
                    try {
                        Thread.sleep(PING_GAMEIP_INTERVAL * 1000);
                        // index3 advances only on connected rounds. With a 10-second interval, IPs
                        // are collected about every 30 seconds of connected time.
                        if (IsVpnConnected()) {
                            index3++;
                            if (index3 % 3 == 0) {
                                index3 = 0;
                                mcollectGameIP.CollectIPs();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Setting the name also forces SingleGameDelayThead to look up that game's address again.
     */
    public void SetGameDelayListen(String pkgName) {
        reloadGameIP = true;
        pingGamePkgName = pkgName;
    }

    public void attachDelayListener(GameDelayListener listener) {
        if (!mTotalDelayListener.contains(listener)) {
            mTotalDelayListener.add(listener);
        }
    }

    public void dettachDelayListener(GameDelayListener listener) {
        if (listener != null) {
            mTotalDelayListener.remove(listener);
        }
    }

    /**
     * Period in ms of the animation timer, also passed to listeners in onProgress.
     */
    private int NOTIFY_INTERVAL = 300;
    /**
     * Every listener callback is delivered through this Handler, so the timers and worker threads
     * never call listeners directly. It binds to the looper of the thread that created the
     * singleton.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MGS_TYPE_PRORESS:

                    // arg2 always carries an ordinal produced in this class, so indexing values()
                    // decodes it back to the enum.
                    VpnConnectionStatus temp = VpnConnectionStatus.values()[msg.arg2];
                    //调用注册程序
                    if (mlistener != null) {
                        for (ReadyVpnStateListener listeneritem : mlistener) {
                            listeneritem.onProgress(msg.arg1, temp, NOTIFY_INTERVAL);
                        }
                    }

                    // Timers stop only on final outcomes: CONNECTED at 100 or FAILED.
                    // INITVPN_FAILED and UNKNOWN leave them running.
                    if ((temp == VpnConnectionStatus.VPN_STATUS_CONNECTED && msg.arg1 >= 100) || temp == VpnConnectionStatus.VPN_STATUS_FAILED) {
                        if (mTimerCheck != null) {
                            mTimerCheck.cancel();
                            mTimerCheck = null;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    break;

                //游戏服svrip延迟
                case MGS_TYPE_TOTAL_DELAY:
                    int latency = msg.arg1;
                    int delayType = msg.arg2;
                    Log.i(TAG, "notifyTotalDelay delayType=" + delayType
                            + " m1stConnected=" + m1stConnected);
                    // A direct reading becomes the baseline. The first tunnelled reading after
                    // connecting is paired with it in notifyAccEffect, and then the flag is
                    // cleared.
                    if (delayType == 0) {
                        mLatencyBeforeAcc = latency;
                    }
                    else {
                        if (m1stConnected) {
                            notifyAccEffect(mLatencyBeforeAcc, latency);
                            m1stConnected = false;
                        }
                    }
                    for (int i = 0; i < mTotalDelayListener.size(); i++) {
                        mTotalDelayListener.get(i).onTotalDelayChanged(latency);
                    }
                    break;

                //显示延迟信息
                case MGS_TYPE_SINGLE_DELAY:
                    for (int i = 0; i < mTotalDelayListener.size(); i++) {
                        mTotalDelayListener.get(i).onGameDelayChanged(msg.arg1, msg.arg2);
                    }
                    break;

            }
        }
    };


    /**
     * One game server address with its last ping delay; 0 means not measured or failed, and it is
     * excluded from averages.
     */
    private class GameIpdelay {
        public String strIP = "";
        public int delay = 0;

    }

    /**
     * Passed around as ordinals in Message.arg2 and mIntVpnStatus, and decoded with values()[...].
     * Every int used for it must therefore come from ordinal().
     */
    public enum VpnConnectionStatus {
        VPN_STATUS_UNKNOWN,
        VPN_STATUS_CONNECTTING,
        VPN_STATUS_CONNECTED,
        VPN_STATUS_FAILED,
        VPN_STATUS_RECONNECTTING,
        VPN_STATUS_INITVPN,
        VPN_STATUS_INITVPN_FAILED,
    }

    /**
     * Hides the setup-only states from callers: INITVPN and INITVPN_FAILED are reported as
     * UNKNOWN.
     */
    public VpnConnectionStatus GetVpnConnectStatus() {
        return (mVpnStatus == VpnConnectionStatus.VPN_STATUS_INITVPN || mVpnStatus == VpnConnectionStatus.VPN_STATUS_INITVPN_FAILED) ?
                VpnConnectionStatus.VPN_STATUS_UNKNOWN : mVpnStatus;
    }

    public boolean IsVpnConnected() {
        return mVpnStatus == VpnConnectionStatus.VPN_STATUS_CONNECTED;
    }

    /**
     * While the animation timer runs, OpenVPN states only move the target and status, and the
     * timer reports them smoothly. Without the timer they are posted to listeners right away.
     */
    void OnVpnProgressForOpenVpnState(int Progress, int status, VpnConnectionStatus vpnStatus) {
        if (mTimerCheck != null) {
            onInitVpnProgress(Progress, status);
        } else {
            OnVpnProgress(Progress, status, vpnStatus);
        }
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        if (state.equals("USER_VPN_PERMISSION_CANCELLED")) {
            OnVpnProgress(0, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal(), VpnConnectionStatus.VPN_STATUS_FAILED);
            UmengHelpUtils.onEvent(ID, "failed_user_cancelled", null);
            StateController.getInstance().speedUpLogInfo(false, "-5", "首次弹出系统框,用户点击取消");
        } else {
            //连接成功后将进入断线重连循环需要监听断线重连停止原因还有过程
            if (VpnStatus.ConnectionStatus.LEVEL_NONETWORK == level) {
                // 无网络时不处理
            } else if (VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED == level) {//已连接上sever端
                // Server answered but the tunnel is not up yet, so progress is capped at 80.
                OnVpnProgressForOpenVpnState(80, VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal(), VpnConnectionStatus.VPN_STATUS_CONNECTTING);
            } else if (VpnStatus.ConnectionStatus.LEVEL_CONNECTED == level) {//啟動成功
                OnVpnProgressForOpenVpnState(100, VpnConnectionStatus.VPN_STATUS_CONNECTTING.ordinal(), VpnConnectionStatus.VPN_STATUS_CONNECTTING);
                StateController.getInstance().speedUpLogInfo(true, null, null);
                // CONNECTED is set inside that task, after the post-connect latency has been
                // sampled.
                getDelayAfterAccDirectly();
            } else if (VpnStatus.ConnectionStatus.LEVEL_AUTH_FAILED == level) {
                OnVpnProgressForOpenVpnState(0, VpnConnectionStatus.VPN_STATUS_FAILED.ordinal(), VpnConnectionStatus.VPN_STATUS_FAILED);
                UmengHelpUtils.onEvent(ID, "failed_connect_openvpn", null);
                StateController.getInstance().speedUpLogInfo(false, "-2", "VPN_STATUS_FAILED权限认证失败");
            } else if (VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED == level) {
                // Not connected resets progress to 0 with UNKNOWN, so a stopped VPN leaves neither
                // CONNECTED nor FAILED behind.
                OnVpnProgressForOpenVpnState(0, VpnConnectionStatus.VPN_STATUS_UNKNOWN.ordinal(), VpnConnectionStatus.VPN_STATUS_UNKNOWN);
            } else if (VpnStatus.ConnectionStatus.UNKNOWN_LEVEL == level) {
                StateController.getInstance().speedUpLogInfo(false, "-4", "logmessage=" + logmessage);
            } else if (VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET == level
                    && state.equals("RECONNECTING")) {	//断线重连
                // Reconnect loops are not kept alive: the VPN is stopped, its collected IPs are
                // saved, and the state returns to UNKNOWN.
                StopOpenVpn(mContext);
                OnVpnProgressForOpenVpnState(0, VpnConnectionStatus.VPN_STATUS_UNKNOWN.ordinal(), VpnConnectionStatus.VPN_STATUS_UNKNOWN);
            }
            Log.i(TAG, TAG + " open vpn updateState:" + state + ",level:" + level);

        }
    }

    /**
     * Passes the direct and tunnelled latency to StateController and then to every delay listener.
     */
    private void notifyAccEffect(int before, int after) {
        Log.i(TAG, "notifyTotalDelay " + "notifyAccEffect");
        StateController.getInstance().speedUpEffect(before, after);
        for (int i = 0; i < mTotalDelayListener.size(); i++) {
            mTotalDelayListener.get(i).onAccEffect(before, after);
        }
    }

    /**
     * Every move into CONNECTED re-arms m1stConnected, so each new connection reports its effect
     * once.
     */
    private void setStatus(VpnConnectionStatus status) {
        mVpnStatus = status;
        if (status == VpnConnectionStatus.VPN_STATUS_CONNECTED) {
            m1stConnected = true;
        }
    }

    /**
     * Returns the distinct stored IPs whose Game_name equals the package name, and an empty set
     * when none match.
     */
    private Set<String> loadGameIPsFromDB(String pkgName) {
        Log.i(TAG, "loadGameIPsFromDB entering...");
        DaoSession ses = MainDbHelper.getDaoSession();
        GameIPDao dao = ses.getGameIPDao();

        Set<String> list = new HashSet<String>();

        List<GameIP> gameIPList = dao.queryBuilder().where(GameIPDao.Properties.Game_name.eq(pkgName)).list();

        for (int i = 0; i < gameIPList.size(); i++) {
            GameIP gip = gameIPList.get(i);

            list.add(gip.getIp());
            Log.i(TAG, "pkgName=" + pkgName + ", local_ip=" + gip.getIp() + ", date=" + gip.getDate());
        }

        return list;
    }

    /**
     * Pings the nearest node once. Returns 0 when no node is chosen or the ping gives 0.
     */
    private int getDelayAfterAccImpl() {
        int delay = 0;
        AccNodeItem ni = getNearNode();
        if (null == ni) {
            Log.i(TAG, "getDelayAfterAcc no nearnode delay=" + delay);
        }
        else {
            String ip = ni.getNodeIP();
            delay = Utils.getDelaybyPing(ip);
            Log.i(TAG, "getDelayAfterAcc ip=" + ip + " delay=" + delay);
        }
        return delay;
    }

    // 异步进行ping任务
    private void getDelayAfterAccDirectly() {
        // Pings the node three times and averages the positive results: 30, 0 and 50 give 80/2 =
        // 40. It posts that value as a tunnelled latency, then switches to CONNECTED at 100, but
        // only if the state is still CONNECTTING, so a failure or reset during the pings is not
        // overwritten.
        AsyncTask at = new AsyncTask() {
            private ArrayList<Integer> delayList = new ArrayList<Integer>();
            private int average = 0;
            @Override
            protected Object doInBackground(Object[] params) {
                int sum = 0;
                int effectiveCount = 0;
                for (int i = 0; i < 3; i++) {
                    int delay = getDelayAfterAccImpl();
                    if (delay > 0) {
                        sum += delay;
                        ++effectiveCount;
                    }
                }
                if (sum > 0 && effectiveCount > 0) {
                    average = sum / effectiveCount;
                }
                notifyHandler();
                if (mVpnStatus == VpnConnectionStatus.VPN_STATUS_CONNECTTING) {
                    OnVpnProgressForOpenVpnState(100, VpnConnectionStatus.VPN_STATUS_CONNECTED.ordinal(),VpnConnectionStatus.VPN_STATUS_CONNECTED);
                }
                return null;
            }

            private void notifyHandler() {
                Message msg = new Message();
                msg.what = MGS_TYPE_TOTAL_DELAY;
                msg.arg1 = average;
                msg.arg2 = 1;
                handler.sendMessage(msg);
                Log.i(TAG, "asyncGetDelayAfterAcc notifyHandler " + average);
            }
        };
        // Each call creates its own cached thread pool, so these pings do not wait behind other
        // AsyncTasks.
        at.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
