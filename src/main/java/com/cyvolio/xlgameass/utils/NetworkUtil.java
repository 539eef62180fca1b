/*
 * Reports network and radio state: serving and neighbouring cells for GSM or CDMA phones, whether
 * any, Wi-Fi or mobile network is connected, the active connection type as a number or a short
 * name, and Wi-Fi signal strength scaled to 0–100. Connection data comes from ConnectivityManager,
 * cell data from TelephonyManager and signal data from WifiManager. The three connection checks
 * and getConnectedType return false or -1 for a null context. getCurrentNetTypeName falls back to
 * its default name on any exception.
 */
package com.cyvolio.xlgameass.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtil {
	private static final String TAG = "NetworkUtil";

	/**
	 * One cell record built by getCellIDInfo. Strength is 0 for the serving cell and a converted
	 * dBm value for neighbours. The country and network codes are the same strings for every
	 * record in one result.
	 */
	public static class CellIDInfo {
		public String mobileCountryCode;
	    public String mobileNetworkCode;
	    public int cellId;
	    public int locationAreaCode;
	    public int strength;
	    public String radioType;
	}
	
	/**
	 * Returns the serving cell first, then one record per neighbouring cell. getCellLocation is
	 * queried afresh for the log, each type test and each cast, so the value tested and the value
	 * used come from separate calls.
	 */
	public static ArrayList<CellIDInfo> getCellIDInfo(Context context) {  
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		ArrayList<CellIDInfo> CellID = new ArrayList<CellIDInfo>();
        CellIDInfo currentCell = new CellIDInfo();
        int type = manager.getNetworkType();
        Log.d(TAG,"getCellIDInfo-->        " + " NetworkType = " + type);                  //getNetworkType
        
        int phoneType = manager.getPhoneType ();
        Log.d(TAG,"getCellIDInfo-->        " + " phoneType = " + phoneType);  //getPhoneType
        
        Log.d(TAG,"type = " + (manager.getCellLocation() instanceof GsmCellLocation));
        
        // A location that is neither GSM nor CDMA, including null, skips both branches, so an
        // empty list is returned.
        if(manager.getCellLocation() instanceof GsmCellLocation)
        {

            // This is a new call, not the one just tested, so it is checked for null. A null
            // result makes the whole method return null rather than a list.
            GsmCellLocation gsm = (GsmCellLocation) manager.getCellLocation();

            if(gsm == null){
                Log.e(TAG,"GsmCellLocation is null!!!");
                return null;
            }
            // The operator string is country code then network code, so "46000" gives "460" and
            // "00". Fewer than five characters, as with no SIM or no network yet, leaves both empty.
            String operator = manager.getNetworkOperator();
            String mcc = operator.length() < 5 ? "" : operator.substring(0, 3);
            String mnc = operator.length() < 5 ? "" : operator.substring(3, 5);
            Log.d(TAG,"getCellIDInfo-->         " + "cell = " + gsm.toString());

            // Only the low 16 bits of the serving cell id are kept; e.g. 0x1A2B3C4D becomes
            // 0x3C4D, and an unknown id of -1 becomes 65535.
            currentCell.cellId = gsm.getCid()&0xffff;
            currentCell.locationAreaCode = gsm.getLac();
            currentCell.radioType = "gsm";
            currentCell.strength = 0;
            currentCell.mobileCountryCode = mcc;
            currentCell.mobileNetworkCode = mnc;
            CellID.add(currentCell);

            List<NeighboringCellInfo> list = manager.getNeighboringCellInfo();
            // A null neighbour list is treated as empty, so only the serving cell is returned.
            int size = list == null ? 0 : list.size();
            Log.d(TAG,"getCellIDInfo-->         " + "size = " + size);
            for(int i = 0; i < size; i++){
                 NeighboringCellInfo nci = list.get(i);
                 Log.d(TAG,"getCellIDInfo--> Neighbor = " + nci.getCid() + "/" + nci.getLac() + "/" + nci.getNetworkType() + "/" + nci.getPsc() + "/" + nci.getRssi()+"/");

                 CellIDInfo info = new CellIDInfo();
                 // Neighbour ids are stored as reported, without the 16-bit mask applied to the
                 // serving cell.
                 info.cellId = nci.getCid();
                 info.locationAreaCode = nci.getLac();
                 // Converts the neighbour's reported signal from ASU to dBm; e.g. 20 gives
                 // 20*2-113 = -73.
                 info.strength = nci.getRssi() * 2 - 113;
                 info.radioType = "gsm";
                 info.mobileCountryCode = mcc;
                 info.mobileNetworkCode = mnc;

                 CellID.add(info);
            }
        }else if(manager.getCellLocation() instanceof CdmaCellLocation){

                // As in the GSM branch, this is a fresh call, and a null result returns null.
                CdmaCellLocation cdma = (CdmaCellLocation) manager.getCellLocation();

                if(cdma == null){
                    Log.e(TAG,"CdmaCellLocation is null!!!");
                    return null;
                }

                // For CDMA, the network id is stored as the area code and the system id as the
                // network code. The country code is the operator string's first three characters,
                // or empty if it is shorter than three.
                int lac = cdma.getNetworkId();
                String operator = manager.getNetworkOperator();
                String mcc = operator.length() < 3 ? "" : operator.substring(0, 3);
                String mnc = String.valueOf(cdma.getSystemId());
                // Integer division by 16; e.g. base station id 4660 gives cell id 291.
                int cid = cdma.getBaseStationId() / 16;

                currentCell.cellId = cid;
                currentCell.locationAreaCode = lac;
                currentCell.radioType = "cdma";
                currentCell.strength = 0;
                currentCell.mobileCountryCode = mcc;
                currentCell.mobileNetworkCode = mnc;
                CellID.add(currentCell);

                //获取邻区基站信息
                List<NeighboringCellInfo> list = manager.getNeighboringCellInfo();
                int size = list == null ? 0 : list.size();

                Log.d(TAG,"getCellIDInfo-->         " + "size = " + size);

                // CDMA neighbours use the same conversion as GSM ones and share the serving cell's
                // country and network codes.
                for(int i = 0; i < size; i++){
                        NeighboringCellInfo nci = list.get(i);
                        CellIDInfo info = new CellIDInfo();
                        info.cellId = nci.getCid();
                        info.locationAreaCode = nci.getLac();
                        info.strength = nci.getRssi() * 2 - 113;
                        info.radioType = "cdma";
                        info.mobileCountryCode = mcc;
                        info.mobileNetworkCode = mnc;

                        CellID.add(info);
                }
        }

        return CellID;
    }
	


	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no default network, getActiveNetworkInfo gives null and the result is false.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
			}
		}
		return false;
	}

	/**
	 * 检测wifi网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A device without Wi-Fi gets null here, which gives false.
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
			}
		}
		return false;
	}

	/**
	 * 检测手机网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A device without mobile data gets null here, which gives false.
			NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				return mMobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
			}
		}
		return false;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 * @return 可用网络的类型, 没有可用网络时为-1
	 */
	public static int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// A network that exists but is not available gives -1. Otherwise the value is a
			// ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}
	
	/**
	 * 当前网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentNetTypeName(Context context) {
		// The initial name stays for connected types other than Wi-Fi and mobile, for mobile
		// subtypes not listed below, and when an exception is caught. No connected network gives
		// the second literal instead.
		String netWorkType = "未知";
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					netWorkType = "wifi";
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					int subType = info.getSubtype();
					// Mobile subtypes are grouped by generation; e.g. EDGE gives "2g", HSPAP gives
					// "3g" and LTE gives "4g".
					if (subType == TelephonyManager.NETWORK_TYPE_CDMA
							|| subType == TelephonyManager.NETWORK_TYPE_GPRS
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE
							|| subType == TelephonyManager.NETWORK_TYPE_IDEN
							|| subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
						netWorkType = "2g";
					} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
							|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
							|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
							|| subType == TelephonyManager.NETWORK_TYPE_HSPA
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
							|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
							|| subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
						netWorkType = "3g";
					} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
						netWorkType = "4g";
					}
				}
			} else {
				netWorkType = "无网络";
			}
		} catch (Exception e) {
			// A null context also ends here, through the NullPointerException from
			// getSystemService.
			e.printStackTrace();
		}
		return netWorkType;
	}
	
	public static int getWifiStrength(Context ctx) {  
	    int ret =0;
	    WifiManager s = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);  
	    if (s != null) {  
	        WifiInfo wi = s.getConnectionInfo();  
	        if (wi != null) {
	            // The connection's RSSI in dBm is scaled to 0–100. The result stays 0 if there is
	            // no WifiManager or no connection info.
	            ret = calculateSignalLevel(wi.getRssi(),100);  
	        }  
	    }  
	    return ret;  
	} 

	/**
	 * 将rssi线性映射到0~100: -100及以下为0, -55及以上为100
	 */
	private static int calculateSignalLevel(int rssi, int numLevels) {
		int level = 100;
		int MIN_RSSI = -100;
		int MAX_RSSI = -55;
		if (rssi <= MIN_RSSI) {
			level = 0;
		} else if (rssi < MAX_RSSI) {
			float inputRange = 45;
			float outputRange = 100;
			// Linear over the 45 dB span and truncated; e.g. -70 gives 30*100/45 = 66.67, stored
			// as 66. Values of -55 and above keep the starting 100.
			level = (int) ((rssi - MIN_RSSI) * outputRange / inputRange);
		}
		return level;
	}
}
