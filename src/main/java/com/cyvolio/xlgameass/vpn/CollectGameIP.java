/*
 * Collects the remote addresses of the foreground game's sockets and reports and stores them.
 * CollectIPs finds the top activity's process and reads its /proc tcp and udp tables through
 * ReadTxtFile. ParseContent turns each hex address into dotted form and adds the non-private ones
 * to mapGameInfo and gameIPSet. When the foreground game changes, or a caller asks,
 * reportAndSaveGameIP posts the map as JSON on a background thread, merges the set into the GameIP
 * table, and then clears both collections.
 */
package com.cyvolio.xlgameass.vpn;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.DaoSession;
import com.cyvolio.xlgameass.core.db.green.GameIP;
import com.cyvolio.xlgameass.core.db.green.GameIPDao;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import de.greenrobot.dao.query.DeleteQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectGameIP {

	private static String TAG = "CollectGameIP";
	/**
	 * Keyed by "ip_protocol", so a repeated address and protocol overwrites the earlier entry and
	 * only its last port is kept.
	 */
	private Map<String, GameIPDetail> mapGameInfo = new HashMap<String, GameIPDetail>();
	/**
	 * Holds Utils.getIPSection results, not full addresses; these are what UpdateGameIPsToDB
	 * stores.
	 */
	private Set<String> gameIPSet = new HashSet<String>();
	/**
	 * Package the collected data belongs to; it stays empty until the first game is seen.
	 */
	private String mpkgName = "";
	private VpnService mVpn = null;

	public CollectGameIP(VpnService vpn) {
		mVpn = vpn;
	}

	/**
	 * Only the process whose name equals the top activity's package, and which the VPN service
	 * accepts as a local game, is read; the loop stops after the first such process.
	 */
	public void CollectIPs() {

		// 获得当前应用进程Name :getpackagename
		ActivityManager am = (ActivityManager) AssApplication.getInstance()
			.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String packageName = cn.getPackageName();

		// 获得当前应用进程ID : pid
		List<RunningAppProcessInfo> runningapps = am.getRunningAppProcesses();
		List<RunningAppProcessInfo> foreappinfo = new ArrayList<RunningAppProcessInfo>();

		for (RunningAppProcessInfo item : runningapps) {
			if (packageName.equals(item.processName) == false)
				continue;
			{
				if (mVpn.isLocalGame(packageName) == false)
					continue;
				Log.i(TAG, "name:" + item.processName + ",pid:"
					+ item.pid);

				// 游戏进程发生了变化 , 上报旧的进程的IP , 重新计数新的进程的IP
				if (mpkgName.length() > 0
					&& mpkgName.equals(item.processName) == false) {
					// Flushes the previous game's data under its own name before mpkgName is
					// overwritten, so data from two games is never mixed.
					reportAndSaveGameIP();
				}
				mpkgName = item.processName;

				// Reads the process's own view of the network tables; the TCP pass runs first, so
				// a UDP entry only overwrites an entry with the same key and "udp" suffix.
				String strPath = "/proc/" + item.pid + "/net/tcp";
				
				String strContent = ReadTxtFile(strPath);
				if (strContent.length() > 0) {
					ParseContent(strContent, "tcp");
				}

				strPath = "/proc/" + item.pid + "/net/udp";
				strContent = ReadTxtFile(strPath);
				if (strContent.length() > 0) {
					ParseContent(strContent, "udp");
				}

				break;
			}
		}
	}

	/**
	 * Returns the fourth whitespace-separated field of every data line, one per line, or "" for a
	 * directory or a missing file. If a read error occurs partway, the fields gathered so far are
	 * still returned.
	 */
	public static String ReadTxtFile(String strFilePath) {
		String path = strFilePath;
		String content = ""; // 文件内容字符串

		File file = new File(path);
		// 如果path是传递过来的参数，可以做一个非目录的判断
		if (file.isDirectory()) {
			Log.d("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
						instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					buffreader.readLine();
					// The header line was consumed by the readLine just above, so only data lines
					// reach this loop.
					while ((line = buffreader.readLine()) != null) {

						// Splitting on runs of spaces means a line with leading spaces yields an
						// empty first field, which shifts the field positions.
						String[] strList = line.split("[ ]+");
						if (strList.length > 3) {

							String temp = strList[3];
							content += temp + "\n";
						}
					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				Log.d(TAG, "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return content;
	}

		
	/**
	 * Adds each parsed "HEXIP:HEXPORT" entry from ReadTxtFile to mapGameInfo and gameIPSet. The
	 * try surrounds the whole loop, so one malformed entry stops the parse, but entries added
	 * before it are kept.
	 */
	private void ParseContent(String strContent, String Type) {
		String[] strList = strContent.split("\n");

		String strIP;
		String HexIP;
		String HexPort;
		int nPort;
		try {
			for (int i = 0; i < strList.length; i++) {
				if (strList[i].length() < 1)
					continue;
				if (strList[i].indexOf(":") > -1) {
					HexIP = strList[i].split(":")[0];
					HexPort = strList[i].split(":")[1];

					// The hex address is read byte by byte from the end: "0100007F" gives 7F, 00,
					// 00, 01, that is 127.0.0.1.
					strIP = Integer.parseInt(HexIP.substring(6, 8), 16) + "."
						+ Integer.parseInt(HexIP.substring(4, 6), 16) + "."
						+ Integer.parseInt(HexIP.substring(2, 4), 16) + "."
						+ Integer.parseInt(HexIP.substring(0, 2), 16);
					// The port is plain hex: "1F90" gives 8080.
					nPort = Integer.parseInt(HexPort, 16);
					Log.i(TAG, "IP:" + strIP + ",nPort:" + nPort + ",type:"
						+ Type);
					if (isInnerIP(strIP) == false) {
						GameIPDetail item = new GameIPDetail();
						item.ip = strIP;
						item.port = "" + nPort;
						item.type = Type;
						mapGameInfo.put(strIP + "_" + Type, item);
						gameIPSet.add(Utils.getIPSection(strIP));
					}
				}
			}
			Log.i(TAG, "mapGameInfo size:" + mapGameInfo.size()
				+ ", gameIPSet size:" + gameIPSet.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reporting copies mapGameInfo, and the DB update reads gameIPSet and mpkgName, so both must
	 * run before the collections are cleared.
	 */
	public void reportAndSaveGameIP() {
		Log.i(TAG, "reportAndSaveGameIP entering...");
		reportGameIP();
		UpdateGameIPsToDB();
		mapGameInfo.clear();
		gameIPSet.clear();
	}

	/**
	 * Sends nothing when no address was collected. The report is taken before the POST's own
	 * thread starts, and its outcome is only logged, never retried.
	 */
	public void reportGameIP() {
		Log.i(TAG, "reportGameIP start");
		if (mapGameInfo.size() < 1) {
			Log.i(TAG, "reportGameIP no ips to report");
			return;
		}

		// The request keeps references to the GameIPDetail objects, so clearing mapGameInfo later
		// does not empty it.
		final ReportGameIPsReq reportGameIPsReq = new ReportGameIPsReq();
		reportGameIPsReq.setPackageName(mpkgName);

		for (GameIPDetail detail : mapGameInfo.values()) {
			reportGameIPsReq.AddGameIP(detail);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// The POST and the response parsing both run on this new thread, so the caller
					// never waits on the network.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String jsonStrGamesInfoResp = null;
				int nState = -1;
				try {
					String pathUrl = HttpSetting.URL_REPORT_GAME_IP();
					URL url = new URL(pathUrl);
					HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
					// Each of connect and read may wait up to 5 seconds.
					httpConn.setConnectTimeout(5000);
					httpConn.setReadTimeout(5000);
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestMethod("POST");
					Gson gson = new Gson();
					String jsonStr = gson.toJson(reportGameIPsReq);
					Log.i(TAG, "send to " + pathUrl + ":" + jsonStr);
					// write data to the HttpURLConnection
					byte[] requestStringBytes = jsonStr.getBytes("UTF-8");

					httpConn.setRequestProperty("Contect-length", ""
						+ requestStringBytes.length);
					httpConn.setRequestProperty("Content-Type",
						"application/octet-stream");
					httpConn.setRequestProperty("Connection", "close");
					httpConn.setRequestProperty("Charset", "UTF-8");

					OutputStream outputStream = httpConn.getOutputStream();
					outputStream.write(requestStringBytes);
					outputStream.close();
					// write end

					int responseCode = httpConn.getResponseCode();
					// Only a 200 response body is read; any other code is logged and leaves the
					// reply null, so nState stays -1.
					if (200 == responseCode) {
						StringBuffer sb = new StringBuffer();
						String readLine = new String();
						BufferedReader responseReader = new BufferedReader(
							new InputStreamReader(httpConn
								.getInputStream(), "UTF-8"));
						while ((readLine = responseReader.readLine()) != null) {
							sb.append(readLine).append("\n");
						}
						responseReader.close();
						Log.i(TAG, "report_game_ip response: " + sb.toString());
						jsonStrGamesInfoResp = sb.toString();
					} else {
						Log.i(TAG, "report_game_ip responseCode: "
							+ responseCode);
					}

					httpConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Gson gson = new Gson();
				// nState becomes 0 only when the reply parses as ReportGameIPsResponse; it is
				// logged and not returned.
				if (jsonStrGamesInfoResp != null) {
					try {
						ReportGameIPsResponse reportGameIPsResponse = gson
							.fromJson(jsonStrGamesInfoResp,
								ReportGameIPsResponse.class);
						nState = 0;
						Log.i(TAG, "report_game_ip return,errcode:"
							+ reportGameIPsResponse.getErrcode() + ",errmsg:"
							+ reportGameIPsResponse.getErrMsg());
					} catch (Exception e) {
						e.printStackTrace();
						nState = -1;
					}
				}

				Log.i(TAG, "nState is " + nState);

			}
		}).start();
	}

	/**
	 * Merges gameIPSet into the GameIP rows for mpkgName. It touches existing rows only when their
	 * date differs from today, inserts rows for new sections, then deletes this package's rows
	 * dated before Utils.getDateBefore(30).
	 */
	public void UpdateGameIPsToDB() {
		Log.i(TAG, "UpdateGameIPsToDB entering...");

		DaoSession ses = MainDbHelper.getDaoSession();
		GameIPDao dao = ses.getGameIPDao();

		Set<String> oldIPSet = new HashSet<String>();
		Map<String, GameIP> oldIPMap = new HashMap<String, GameIP>();

		// When two stored rows share an IP, oldIPMap keeps the last one, so only that row is
		// refreshed.
		List<GameIP> gameIPList = dao.queryBuilder()
			.where(GameIPDao.Properties.Game_name.eq(mpkgName)).list();
		for (int i = 0; i < gameIPList.size(); i++) {
			GameIP gip = gameIPList.get(i);
			oldIPSet.add(gip.getIp());
			oldIPMap.put(gip.getIp(), gip);
			Log.i(TAG, "pkg=" + mpkgName + ", ip=" + gip.getIp() + ", date="
				+ gip.getDate());
		}

		// 遍历 gameIPSet , 得到需要更新的IP列表
		String curDate = Utils.getCurDate();
		Map<String, GameIP> updateRecords = new HashMap<String, GameIP>();
		Set<String> newRecords = new HashSet<String>();

		for (String ip : gameIPSet) {
			GameIP gameip = oldIPMap.get(ip);
			if (gameip != null) {
				String oldDate = gameip.getDate();
				// A row already dated today is left alone, which avoids a write for every
				// collection pass on the same day.
				if (!oldDate.equals(curDate))
					updateRecords.put(ip, gameip);
			}
			else if(gameip == null)
			{
			    newRecords.add(ip);	
			}
		}

		// 批量更新 updateRecords 中的记录
		Log.i(TAG, "pkg=" + mpkgName + ", oldset=" + oldIPSet.size()
			+ ", curset=" + gameIPSet.size() + ", old record="
			+ updateRecords.size() + ", new record=" + newRecords.size());

		for (Iterator<String> iter = (Iterator<String>) updateRecords.keySet().iterator(); iter.hasNext();) {
			 String key = iter.next();
			 GameIP gameIP = updateRecords.get(key);
			 gameIP.setDate(curDate);
			 dao.update(gameIP);
		}
		
		for (String ip : newRecords) {
            GameIP gameIP = new GameIP();
            gameIP.setGame_name(mpkgName);
            gameIP.setIp(ip);
            gameIP.setDate(curDate);
            dao.insert(gameIP);
        }
		
		
		// Runs after the updates and inserts, so rows just refreshed to today are not deleted.
		String monthAgo = Utils.getDateBefore(30);
		DeleteQuery<GameIP> deleteQuery = dao.queryBuilder()
		        .where(GameIPDao.Properties.Game_name.eq(mpkgName), 
		        		GameIPDao.Properties.Date.lt(monthAgo))
		        .buildDelete();
		deleteQuery.executeDeleteWithoutDetachingEntities();	
		
	}
	

	private static long getIpNum(String ipAddress) {
        String[] ip = ipAddress.split("\\.");
        long   first = Integer.parseInt(ip[0]);
        long   second = Integer.parseInt(ip[1]);
        long third = Integer.parseInt(ip[2]);
        long fourth = Integer.parseInt(ip[3]);

        long ipNum = 256L * first * 256 * 256 + 256L * 256 * second + 256L * third + fourth;
        return ipNum;
    }

    private static boolean isInner(long userIp, long begin, long end) {
        return (userIp >= begin) && (userIp <= end);
    }

    /**
     * Returns true for the 10/8, 172.16/12 and 192.168/16 ranges and for the three literal
     * addresses listed; ParseContent drops every address that returns true.
     */
    public static boolean isInnerIP(String ipAddress) {

        long ipNum = getIpNum(ipAddress);

        long aBegin = getIpNum("10.0.0.0");
        long aEnd = getIpNum("10.255.255.255");

        long bBegin = getIpNum("172.16.0.0");
        long bEnd = getIpNum("172.31.255.255");

        long cBegin = getIpNum("192.168.0.0");
        long cEnd = getIpNum("192.168.255.255");

        boolean isInnerIp =
        	isInner(ipNum, aBegin, aEnd) || isInner(ipNum, bBegin, bEnd) || isInner(ipNum, cBegin, cEnd)
            || ipAddress.equals("127.0.0.1") || ipAddress.equals("0.0.0.0") || ipAddress.equals("1.1.1.1");
        
        return isInnerIp;
        
    }
}
