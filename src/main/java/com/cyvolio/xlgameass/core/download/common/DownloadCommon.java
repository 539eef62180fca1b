/*
 * Static helpers for a download test harness. They classify integer task states, format sizes and
 * percentages, and copy bundled asset files onto external storage. They also read URL lists and a
 * persisted URL index, clear download and dump folders, and edit a preferences XML file through
 * DOM. Other helpers read and write another package's SharedPreferences and query running
 * processes. Shared state lives in the mutable static fields: write_url_index persists
 * task_url_index to the URL_INDEX_PATH file, get_url_index reads it back, and del_url_index
 * removes it. updateXML and insert_xml_node both parse with load, edit the DOM and write it back
 * through doc2XmlFile.
 */
package com.cyvolio.xlgameass.core.download.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cyvolio.xlgameass.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Hex;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless apart from the mutable static fields, so every caller in the process sees the same
 * task index, URL index and cached device id.
 */
public class DownloadCommon {
	
	
	public static final String TAG = "download_demo";
	public static final String PREF_NAME = "download_pref";
	public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
	public static final String OFF = "OFF";
	public static final String ON = "ON";
	public static final String XL_STAT_OFF = "false";
	public static final String XL_STAT_ON = "true";
	public static final String XLHB_CONF_FILENAME = "xlhb_stat.xml";
	public static final String DownLib_Log_FILENAME = "log.conf";
	public static final String DownLib_SLog_FILENAME = "slog.config";
	public static final String PRO_VERSION="v9.9.9.99";
	
	public static final String EVENT_TASKINFO_NAME="XlDownlibTaskPer";
	
	public static final String DOWNLOADPROVIDER_PKG_NAME="com.android.providers.downloads";
	public static final String DOWNLOADPROVIDERUI_PKG_NAME="com.android.providers.downloads.ui";
	public static final String PREF_UINAME="com.android.providers.downloads.ui_preferences";

	/**
	 * Points at the PREF_NAME preferences file inside the shared_prefs folder of
	 * DOWNLOADPROVIDER_PKG_NAME, the same store that getSharedPreference opens through a package
	 * context.
	 */
	public static final String  XL_CONFIG_XML_PATH="/data/data/com.android.providers.downloads/shared_prefs/download_pref.xml";

	public static final String PREF_KEY_XUNLEI_TOKEN = "xunlei_token";
	public static final String PREF_KEY_XUNLEI_USAGE_PERMISSION_IS_DEFAULT = "xunlei_usage_permission_is_default";

	public static final int ALL_TASK_COUNT=10;
	public static final int MAX_ARRCOUNT=1;

	public static final int KB_2_BYTE=1024;
	/**
	 * 1024 * 1024 = 1048576 bytes, the threshold and divisor getAppSize uses for the "M" suffix.
	 */
	public static final int MB_2_BYTE=KB_2_BYTE * KB_2_BYTE;
	public static final int MAX_TIME=300;

	public static final String DUMP_FILE_SRC_PATH="/data/tombstones/";
	/**
	 * Like the other external-storage paths below, this is evaluated once when the class
	 * initializes, so later storage changes are not seen.
	 */
	public static final String DUMP_FILE_DST_PATH=Environment.getExternalStorageDirectory().getPath() + "/dump_file";

	/**
	 * Filled lazily by getIMEI and kept for the life of the process, including the all-zero
	 * fallback.
	 */
	private static String mIMEI = null;

	public static final String FOLDER_NAME = "/downlib_per";
	public static final String DOWNLOAD_FOLDER_NAME =  Environment.getExternalStorageDirectory().getPath() + FOLDER_NAME;
	public static final String BT_FOLDER_NAME =  Environment.getExternalStorageDirectory().getPath() + "/bt_file";
	public static int progress_dis_time = 0;//进度查询的时间着
	/**
	 * Overwritten with System.currentTimeMillis() each time getDownloadUrlsFromSDFile runs.
	 */
	public static long download_task_index = 0;//任务下载的ID号
	public static final String HTTP_DOWNLOAD_FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/http_down_per";
	public static final String DOWNLOADLIB_FOLDER_NAME_STRING= Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloadlib/";
	public static final String URL_FILE_NAME = "download_url";	//下载URL文件名
	public static final String URL_PATH = "/" + URL_FILE_NAME;	//文件路径
	public static final String URL_PATH_3G = "/" + URL_FILE_NAME + "_3g";//文件路径
	public static final String URL_INDEX_PATH = "/URL_INDEX_PATH";
	public static Class<?> tmp_class = null;
	public static Class<?> tmp_old_class = null;
	/**
	 * write_url_index saves this value as decimal text to URL_INDEX_PATH; get_url_index returns
	 * the saved value but does not assign it back to this field.
	 */
	public static int task_url_index = 0;//URl的INDEX
	public static final String OBJ_NAME = "/OBJ_NAME";
	
	public static final String DOWNLOAD_RESULTS_PATH = Environment.getExternalStorageDirectory().getPath() + "/download_rper_result.txt";
	public static final String CRASH_EXCEPTION_PATH = Environment.getExternalStorageDirectory().getPath() + "/JAVA_CRASH.txt";
	public static final String ANDROID_ERR_LOGCAT_PATH = Environment.getExternalStorageDirectory().getPath() + "/ANDROID_ERR_LOGCAT.txt";
	
	/**
	 * Formats at most two decimals and drops trailing zeros, so 1.50 prints as "1.5" and 2.0
	 * prints as "2".
	 */
	public static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	
	/**
	 * States 2, 1, 0 and -1 count as downloading here; isRealDownloading accepts only 2 and 1, and
	 * isLibDownloading accepts only 0 and 1, so the three checks overlap on 1.
	 */
	public static boolean isDownloading(int state) {
		return state == 2
				|| state == 1
				|| state == 0
				|| state == -1;
	}
	
	public static boolean isLibDownloading(int state) {
		return state == 0
				|| state == 1;
	}
	
	public static boolean isRealDownloading(int state) {
		return state == 2
				|| state == 1;
	}
	
	/**
	 * States 8 and 16 both count as finished, and 4 counts as paused; none of these overlap with
	 * the downloading sets above.
	 */
	public static boolean isDownloaded(int state) {
		return state == 8
				|| state == 16;
	}
	
	public static boolean isDownloadPause(int state) {
		return state == 4;
	}
	
	/**
	 * Picks the unit by inclusive thresholds and divides as a double before formatting. For
	 * example, 1572864 becomes 1.5 and then "1.5M", exactly 1024 becomes "1K", 500 stays "500B",
	 * and zero or negative sizes short-circuit to "0M".
	 */
	public static CharSequence getAppSize(long size) {
		if (size <= 0) {
			return "0M";
		}
		
	    if (size >= MB_2_BYTE) {
	    	return new StringBuilder(16)
			.append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE))
			.append("M");
	    } else if (size >= KB_2_BYTE) {
	    	return new StringBuilder(16)
			.append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
			.append("K");
	    } else {
	    	return size + "B";
	    }
	}
	
	/**
	 * Truncates instead of rounding, so complete 1 of total 3 gives 33.33 and prints "33%".
	 * complete above total is clamped to "100%", and a non-positive complete or total prints "0%".
	 */
	public static String getNotiPercent(long complete, long total) {
		int result = 0;
		if (complete > 0 && total > 0) {
			result = complete > total ? 100 : (int)((double)complete / total * 100);
		}
		
		return new StringBuilder(16).append(result).append("%").toString();
	}
	
	public static enum ResourceTestState {
		DOWNLOADMANAGER,
		DOWNLOADLIB,
		HTTPCLIENT,
		MAGNETTASK,
		CIDTASK,
		EMULETASK,
		BTTASK,
		URLCONNECTION;
	}
	
	/**
	 * Always replaces the copy: any existing file of that name at the external storage root is
	 * deleted first, then the same-named asset is copied in. If the asset cannot be opened, the
	 * old file is already gone and the result is false.
	 */
	public static boolean create_xlhb_conf(Context context, String conf_name )
	{
		boolean copy_conf_result = false;
		File xlhb_conf_file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + conf_name);
		if (xlhb_conf_file.exists()) {
			xlhb_conf_file.delete();
		}
			try {
				InputStream inputReader = context.getResources().getAssets().open(conf_name);
				copyDstFile(inputReader, xlhb_conf_file);
				copy_conf_result = true;
			} catch (IOException e) {
				copy_conf_result = false;
				e.printStackTrace();
			}
		
		
		return copy_conf_result;
	}
	
	/**
	 * Unlike create_xlhb_conf, this keeps an existing file untouched and reports true without
	 * checking its content; it copies the asset only when the file is absent.
	 */
	public static boolean create_xllog_conf(Context context, String conf_name )
	{
		boolean copy_conf_result = false;
		File xlhb_conf_file;
		xlhb_conf_file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + conf_name);
		if (xlhb_conf_file.exists()) {
			return true;
		} else {
			try {
				InputStream inputReader = context.getResources().getAssets().open(conf_name);
				copyDstFile(inputReader, xlhb_conf_file);
				copy_conf_result = true;
			} catch (IOException e) {
				copy_conf_result = false;
				e.printStackTrace();
			}
			return copy_conf_result;
		}
	}
	/**
	 * Creates or truncates targetFile and copies through a 5 KB buffer. It closes the caller's
	 * input stream as well as its own output stream, even when the copy fails, so callers must not
	 * reuse inStream afterwards.
	 */
	public static void copyDstFile(InputStream inStream, File targetFile) throws IOException {
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inStream.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {
			// 关闭流
			if (inStream != null)
				inStream.close();
			if (outBuff != null)
				outBuff.close();
		}
	}
	
	/**
	 * Uses the telephony device id with "V" appended when one exists. Otherwise it falls back to
	 * the Wi-Fi MAC with "004V" appended and colons, commas and dots removed, then upper-cased;
	 * for example "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF004V". It returns null for a null
	 * context or when no WifiManager or connection info is available, and nothing is cached.
	 */
	public static String getPeerid(Context context){
		String mPeerId = null;
		if(mPeerId == null && context != null){
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null){
				mPeerId = tm.getDeviceId();
				if(mPeerId != null)
					mPeerId = mPeerId + "V";
			}
			if(mPeerId == null){
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(wm != null && wm.getConnectionInfo() != null){
					String mac = wm.getConnectionInfo().getMacAddress();
					if(mac != null) {
						mPeerId = (mac + "004V").replaceAll(":", "").replaceAll(",", "").replaceAll("[.]", "").toUpperCase();
					} else {
						mPeerId = "000000000000000V";
					}
				}
			}
		}
		return mPeerId;
	}
	
	/**
	 * The url argument is not used; the name comes from whole epoch seconds, so 5000 ms gives
	 * "xl5temp", and two calls within the same second return the same name.
	 */
	public static String getFilename(String url) { 
		
	    return "xl"+System.currentTimeMillis()/1000 + "temp";
	}
	/**
	 * Returns null when the file is missing; otherwise it returns a list, possibly empty, that
	 * keeps whatever lines were read before any read error.
	 */
	public static List<String> getDownload3GUrlsFromSDFile() {
		String str="UTF-8";
		List<String> tmp_arr = new ArrayList();
		File index_url_file = new File(Environment.getExternalStorageDirectory().getPath() + URL_PATH_3G);						
		if(index_url_file.exists() == false)
		{
			tmp_arr = null;
		}else{
			
			try {
				
		        InputStreamReader insReader =new InputStreamReader(new FileInputStream(index_url_file),str);  
		        BufferedReader bufReader =new BufferedReader(insReader);  
		        String line=new String();
		        try {
					while ((line=bufReader.readLine())!=null)
					{
						if((line.length()>7) && (line.charAt(0)!= ' '))
						{
							tmp_arr.add(line.trim());	
						}					
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}  

		    } catch (UnsupportedEncodingException e) {  
		         e.printStackTrace();
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
		    } 	
		}
		
		return tmp_arr;
	}
	
  /**
   * Copies the bundled URL_FILE_NAME asset to external storage only when no copy exists yet, so
   * edits made to the on-device file survive later calls. It then reads the file with the same
   * filter as the 3G variant.
   */
  public static List<String> getDownloadUrlsFromSDFile(Context context)
  {
		String str="UTF-8";
		// Resets the shared task index to the current time in milliseconds before the list is
		// read.
		download_task_index=System.currentTimeMillis();
				
		List<String> tmp_arr = new ArrayList();
		
		File index_url_file = new File(Environment.getExternalStorageDirectory().getPath() + DownloadCommon.URL_PATH);						
		if(index_url_file.exists() == false)
		{
			//如果文件不存在的话，就将文件复制进入SD卡并读取文件
			Log.i(TAG,Environment.getExternalStorageDirectory().getPath() + DownloadCommon.URL_PATH + "????????????????????????????????????????????????????????");	
			
			//只拷贝一次
				try {
					InputStream inputReader = context.getResources().getAssets().open(DownloadCommon.URL_FILE_NAME);
					DownloadCommon.copyDstFile(inputReader, index_url_file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			
		}

			try {
				
				File url_files = new File(Environment.getExternalStorageDirectory().getPath() + DownloadCommon.URL_PATH);						
				// Reached when the asset copy failed, so the caller gets null rather than an empty
				// list.
				if(url_files.exists() == false)
				{
					Log.i(TAG,Environment.getExternalStorageDirectory().getPath() + DownloadCommon.URL_PATH + "????????????????????????????????????????????????????????");	
					tmp_arr = null;
				}
				else
				{
								        
			        InputStreamReader insReader =new InputStreamReader(new FileInputStream(url_files),str);  
			        BufferedReader bufReader =new BufferedReader(insReader);  
			        String line=new String();  
			        try {
						while ((line=bufReader.readLine())!=null)
						{
							if((line.length()>7) && (line.charAt(0)!= ' '))
							{
								tmp_arr.add(line.trim());	
							}					
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}  
				}
		    } catch (UnsupportedEncodingException e) {  
		         e.printStackTrace();
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
		    } 	

		return tmp_arr;
  }
	
	/**
	 * With the file gone, the next get_url_index call returns 0.
	 */
	public static void del_url_index()//删除下载完成的那个下标
	{
			File index_reader_str = new File(Environment.getExternalStorageDirectory().getPath() + URL_INDEX_PATH);		
			
			if(index_reader_str.exists())
			{
				index_reader_str.delete();
			}

	}
	
	/**
	 * Returns the integer on the last line of the file, or 0 when the file is missing. Any line
	 * that fails to parse resets the value to 0, so the lines "3" then "x" give 0, while "x" then
	 * "3" give 3.
	 */
	public static int get_url_index()//获取下载的第几个地址的下标
	{
		int num_index=0;
		String str="UTF-8";
		File index_reader_str = new File(Environment.getExternalStorageDirectory().getPath() + URL_INDEX_PATH);		
		if(index_reader_str.exists())
		{
	        InputStreamReader insReader = null; 
			try {
				insReader = new InputStreamReader(new FileInputStream(index_reader_str),str);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}   
	        BufferedReader bufReader =new BufferedReader(insReader);  
	        String line=new String();  
	        try {
				while ((line=bufReader.readLine())!=null)
				{
					
					try
					{
						num_index=Integer.parseInt(line);
					}catch(Exception e){
						num_index=0;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				
			}   
				
		}
		return num_index;
  }


  /**
   * FileWriter without append replaces the whole file, so a value of 4 leaves exactly "4" with no
   * newline, which get_url_index parses back.
   */
  public static void write_url_index()
  {

    try {
      BufferedWriter out = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory().getPath() + URL_INDEX_PATH));
      out.write(task_url_index + "");
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Overwrites the OBJ_NAME file with the given text; get_obj_name reads it back.
   */
  public static void write_obj_name(String aTub_str_name)
  {

    try {
      BufferedWriter out = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory().getPath() + OBJ_NAME));
      out.write(aTub_str_name);
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void del_file(String file_path)
  {
			File log_str = new File(file_path);		
			
			if(log_str.exists())
			{
				log_str.delete();
			}
	}

  /**
   * Returns the last line of the file, so a name that contains line breaks comes back as its final
   * line only. It returns null when the file is missing or empty.
   */
  public static String get_obj_name()
  {
		String obj_item=null;
		String str="UTF-8";
		File old_base_url_str = new File(Environment.getExternalStorageDirectory().getPath() + OBJ_NAME);		
		if(old_base_url_str.exists())
		{
	        InputStreamReader insReader = null; 
			try {
				insReader = new InputStreamReader(new FileInputStream(old_base_url_str),str);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}   
	        BufferedReader bufReader =new BufferedReader(insReader);  
	        String line=new String();  
	        try {
				while ((line=bufReader.readLine())!=null)
				{
					obj_item=line;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}   
				
		}
		return obj_item;
  }



  public static boolean isNullOrEmpty(String url)
  {
	  boolean ret=false;
	  if((url == null) || ("".equals(url)) || (url.indexOf("http")==-1))
	  {
		  ret=true;
	  }
	  
	  return ret;
  }

  
  /**
   * Lists only the top level of BT_FOLDER_NAME and keeps any entry whose name contains "torrent"
   * anywhere, directories included. A missing folder makes list() return null, which yields an
   * empty list.
   */
  public static ArrayList<String> get_bt_filelist() {
	    File f = new File(DownloadCommon.BT_FOLDER_NAME);
	    ArrayList<String> file_list =new ArrayList<String>() ; 
	    

	    	String[] name = f.list();
	    	for(int i=0;name != null && i<name.length;i++)
	    	{
	    		if(name[i].contains("torrent"))
	    		{
	    			File tmp_file=new File(DownloadCommon.BT_FOLDER_NAME + "/" +name[i]);
	    			file_list.add(tmp_file.getAbsolutePath());
	    		}
	    	}
	    
	    return file_list;
	}


  /**
   * String.split drops trailing empty strings, so "a,,b," gives [a, "", b]. An empty input gives a
   * single empty element, and null gives an empty list.
   */
  public static ArrayList<String> getExtra(String extra) {
	    ArrayList<String> extralist =new ArrayList<String>();
	    if (extra != null) {
	      String[] strs = extra.split(",");
	      if (strs != null) {
	        for (String item : strs) {
	          extralist.add(item);
	        }
	      }
	    }
	    return extralist;
	  }
  
  /**
   * Streams the file through MD5 in 1 KB chunks and returns 32 lower-case hex characters. It
   * returns null when the path is not a regular file or any read step throws.
   */
  public static String getFileMD5(String fullname)
  {
	  String s = null;
	    File file = new File(fullname);
	    if(file != null && file.isFile() ) {
	        byte[] buffer = new byte[1024];
	        MessageDigest digest;
	        try {
	            digest = MessageDigest.getInstance("MD5");
	            FileInputStream in = new FileInputStream(file);
	            int len;
	            while ((len = in.read(buffer, 0, 1024)) != -1) {
	                digest.update(buffer, 0, len);
	            }
	            in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            return s;
	        }
	        s = new String(Hex.encodeHex(digest.digest()));
	    }
	  
	    return s;
	}

  /**
   * Moves every file whose name contains "tombstone_" from DUMP_FILE_SRC_PATH into
   * DUMP_FILE_DST_PATH, appending the current milliseconds to each target name so repeated runs do
   * not overwrite earlier copies. The source is deleted only after its copy succeeded. mkdir
   * creates a single level, so the parent must already exist.
   */
  public static synchronized void copyDumpfile() {
      File dstpath=new File(DUMP_FILE_DST_PATH);
      File sumppath=new File(DUMP_FILE_SRC_PATH);
      if (!dstpath.exists()) {
          dstpath.mkdir();
      }

      if(sumppath.isDirectory()) {
          sumppath.listFiles();
      }

      File[] dumpFiles = sumppath.listFiles();
      if(dstpath.exists() && dstpath.isDirectory() && dumpFiles != null) {
          for (File file : dumpFiles) {
              if (file == null || file.getName().indexOf("tombstone_") == -1) {
                  continue;
              }
              try {
                  // The timestamp is appended after the whole name, so "tombstone_01" becomes
                  // "tombstone_01" followed directly by the millisecond digits.
                  copyFile(file, new File(DUMP_FILE_DST_PATH + File.separator + file.getName() + System.currentTimeMillis()));
                  file.delete();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
  }

  /**
   * Same 5 KB buffered copy as copyDstFile, but it opens the source itself; both streams are
   * closed in the finally block whether or not the copy succeeds.
   */
  public static void copyFile(File sourceFile, File targetFile)
          throws IOException {
      BufferedInputStream inBuff = null;
      BufferedOutputStream outBuff = null;
      try {
          // 新建文件输入流并对它进行缓冲
          inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

          // 新建文件输出流并对它进行缓冲
          outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

          // 缓冲数组
          byte[] b = new byte[1024 * 5];
          int len;
          while ((len = inBuff.read(b)) != -1) {
              outBuff.write(b, 0, len);
          }
          // 刷新此缓冲的输出流
          outBuff.flush();
      } finally {
          // 关闭流
          if (inBuff != null)
              inBuff.close();
          if (outBuff != null)
              outBuff.close();
      }
  }
  
  /**
   * Caches the first answer in mIMEI, including the fifteen-zero fallback, so a device id that
   * becomes available later is never picked up. A null context before any successful call returns
   * null.
   */
  public static String getIMEI(Context context){
		if(mIMEI == null && context != null){
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null){
				mIMEI = tm.getDeviceId();
			}
			if(mIMEI == null) {
				mIMEI = "000000000000000";
			}
		}

		return mIMEI;
	}
  
  /**
   * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
   * manager or no active network.
   */
  public static int getNetwrokType(Context context) {
	  ConnectivityManager connectivityManager = (ConnectivityManager) context
			    .getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
			    NetworkInfo networkInfo = connectivityManager
			            .getActiveNetworkInfo();
			    if (networkInfo != null) {
			        return networkInfo.getType();
			    }
			}
			return -1;
  }
  
  /**
   * Opens CRASH_EXCEPTION_PATH in append mode and adds one line per call. The class-level lock
   * keeps concurrent callers of this and the other synchronized helpers from interleaving.
   */
  public static synchronized void writeDumpInfo(String crash_info){
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      df.format(new Date());
      BufferedWriter bw = null;
      try {
          bw = new BufferedWriter(new FileWriter(new File(CRASH_EXCEPTION_PATH), true));
          bw.write(crash_info + "\n");
      } catch (IOException e) {
              e.printStackTrace();
      } finally {
          if (bw != null) {
                  try {
                          bw.close();
                  } catch (IOException e) {
                          e.printStackTrace();
                  }
          }
      }

  }
  
  	/**
  	 * Appends "testcase: crash_info" lines to two_second_speed.txt at the external storage root,
  	 * under the same class lock as writeDumpInfo.
  	 */
  	public static synchronized void tmpwrite(String testcase, String crash_info){
  		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      df.format(new Date());
      BufferedWriter bw = null;
      try {
          bw = new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory().getPath() + "/two_second_speed.txt"), true));
          bw.write(testcase + ": " + crash_info + "\n");
      } catch (IOException e) {
              e.printStackTrace();
      } finally {
          if (bw != null) {
                  try {
                          bw.close();
                  } catch (IOException e) {
                          e.printStackTrace();
                  }
          }
      }

  }
  
  
  /**
   * mkdir creates only the final path element, and any exception is swallowed silently, so a
   * failure here shows up only when a later write into the folder fails.
   */
  public static synchronized void http_download_initDownloadDir()
  {
	  try {
          File http_down_path = new File(HTTP_DOWNLOAD_FOLDER_NAME);
          if (!http_down_path.exists()) {
        	  	http_down_path.mkdir();
          }
          File downlib_down_path = new File(DOWNLOADLIB_FOLDER_NAME_STRING);
          if (!downlib_down_path.exists()) {
	  		  downlib_down_path.mkdir();
          }
	  }catch(Exception e){
      }
  }
  
  /**
   * For each of the three folders in turn, deletes the entries directly inside it and then the
   * folder itself. File.delete does not remove non-empty subdirectories, so nested content leaves
   * those folders in place without an error.
   */
  public static synchronized void http_download_clrDownloadDir()
  {
	  try {
          File downloadPath = new File(DOWNLOAD_FOLDER_NAME);
          if (downloadPath.exists() && downloadPath.isDirectory()) {
              for (File file : downloadPath.listFiles()) {
                  if (file != null) {
	                  file.delete();
                  }
              }
              downloadPath.delete();
          }
          File http_down_path = new File(HTTP_DOWNLOAD_FOLDER_NAME);
          if (http_down_path.exists() && http_down_path.isDirectory()) {
              for (File file : http_down_path.listFiles()) {
                  if (file != null) {
	                  file.delete();
                  }
              }
              http_down_path.delete();
          }
          File downlib_down_path = new File(DOWNLOADLIB_FOLDER_NAME_STRING);
          if (downlib_down_path.exists() && downlib_down_path.isDirectory()) {
              for (File file : downlib_down_path.listFiles()) {
                  if (file != null) {
	                  file.delete();
                  }
              }
              downlib_down_path.delete();
          }
      }catch(Exception e){
    	  e.printStackTrace();
      }
  }
  
 
  /**
   * Removes the path only when it is a regular file; directories and missing paths are left as
   * they are.
   */
  public static void http_download_del_down_file(String file_path)
  {
	  try {
        File downloadPath = new File(file_path);
        if (downloadPath.exists() && downloadPath.isFile()) {
        	downloadPath.delete();
        }
      }catch(Exception e){
    	  e.printStackTrace();
      }  
  }
  
/**
 * Returns null on any failure. Because DOCTYPE declarations are disallowed, a file that contains
 * one fails to parse and also yields null.
 */
public static Document load(String filename){
	  
	   Document document=null ;  
	 try   
	 {   
	  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
	  // When the parser does not support this feature, the exception is ignored and parsing
	  // continues with default settings.
	  try {
		  // reject DOCTYPE declarations so no external entities are resolved
		  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	  } catch (ParserConfigurationException e) {
	  }
	  DocumentBuilder builder = factory.newDocumentBuilder();  
	  
	  document = builder.parse(new File(filename));   

	  
	  // Merges adjacent text nodes so later attribute lookups see a tidy tree.
	  document.normalize();   
	 }   
	 catch (Exception ex)   
	 {   
	  ex.printStackTrace();   
	 }   
	 
	 return document;  
  }
  
  /**
   * Scans every boolean element and sets the value of the one whose name equals xl_config_name to
   * "true" or "false", depending on whether xl_stat equals XL_STAT_ON or XL_STAT_OFF. Any other
   * xl_stat leaves the value alone, but the file is still rewritten. A null document from load
   * throws inside the try block and yields false.
   */
  public static boolean updateXML(String filePath,String xl_stat){
	     String xl_config_name ="xunlei_usage_permission";
	         
	    boolean result=false;
	    try
	    {
	     Document document=load(filePath);
	         
	     NodeList nodeList = document.getElementsByTagName("boolean");
	     
	     for(int i=0; i<nodeList.getLength();i++){
	    	 Element ele=(Element)nodeList.item(i);
	    	 

		    	 String xl_config= ele.getAttribute("name");
		    	 String xl_value= ele.getAttribute("value");
		  
	    	 if(xl_config.equals(xl_config_name)){
		    		if(xl_stat.equals(XL_STAT_ON)){
		    			if(!xl_value.equals("true")){
		    			ele.setAttribute("value", "true");
		    			}
		    		}
		    		
		    		if(xl_stat.equals(XL_STAT_OFF)){
		    			if(!xl_value.equals("false")){
		    				ele.setAttribute("value", "false");
		    			}
		    		}
		    		
		    		}
		    		
	     }
	     
	     doc2XmlFile(document,filePath);
	     result=true;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    
		return result;
	   }
  
/**
 * Adds a boolean element named PREF_KEY_XUNLEI_USAGE_PERMISSION_IS_DEFAULT with value "true" under
 * the first map element, but only when no such element exists. The check runs at the last index,
 * so a document with no boolean elements at all gets nothing appended.
 */
public static boolean insert_xml_node(String filePath,String xl_stat){
	     String xl_config_name = PREF_KEY_XUNLEI_USAGE_PERMISSION_IS_DEFAULT;
	         
	     boolean  result=false;
	    try
	    {
	     Document document=load(filePath);
	         
	     NodeList nodeList = document.getElementsByTagName("boolean");
	     boolean found = false;
	     
	     for(int i=0; i<nodeList.getLength();i++){
	    	 Element ele=(Element)nodeList.item(i);
		    	 String xl_config= ele.getAttribute("name");
		    	 ele.getAttribute("value");
		    	 
		    	 if(xl_config.equals(xl_config_name)){
		    		 found = true;
		    	 }
		    	 if(!found && i == nodeList.getLength() - 1){
		    		 
		        	 Element eltName =document.createElement("boolean");
		        	 Attr name=document.createAttribute("name");
		        	 name.setValue(xl_config_name);
		        	 Attr value=document.createAttribute("value");
		        	 value.setValue("true");
		        	 eltName.setAttributeNode(name);
		        	 eltName.setAttributeNode(value);
		        	 Node stNode = document.getElementsByTagName("map").item(0);
		        	 // The NodeList from getElementsByTagName is live, so the new element extends
		        	 // it. The loop then visits the new element once more and sets found, which
		        	 // blocks a second insert. A document without a map element throws here, and
		        	 // the method returns false.
		        	 stNode.appendChild(eltName);
		        	
		    		
		    	 }

	     }
	     
	     doc2XmlFile(document,filePath);
	     result=true;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    
		return result;
	   }
  
/**
 * Serializes the whole DOM with a default identity Transformer and returns false when creating the
 * output stream or transforming throws.
 */
public static boolean doc2XmlFile(Document document, String filename) {   
	  boolean flag = true;   
	  try   
	  {   
	   TransformerFactory tFactory = TransformerFactory.newInstance();   
	   
	   Transformer transformer = tFactory.newTransformer();   
	  
	   DOMSource source = new DOMSource(document);  
	   String s= "C".equals(filename.charAt(0)) ? filename : filename.substring(1);
	   StreamResult result = new StreamResult(new FileOutputStream(s));   
	   
	   transformer.transform(source, result);   
	   
	  }   
	  catch (Exception ex)   
	  {   
	   flag = false;   
	   ex.printStackTrace();   
	  }   
	  return flag;   
	 }  
  
  /**
   * Opens the PREF_NAME store of DOWNLOADPROVIDER_PKG_NAME through a package context on every
   * call. MODE_MULTI_PROCESS makes each fetch reread the file, so changes written by the other
   * package are seen. It returns null when the package context cannot be created, because that
   * exception is swallowed.
   */
  private static SharedPreferences getSharedPreference(Context mContext) {
		SharedPreferences mSharedPreferences = null;
		if (mSharedPreferences == null) {
			try {
				mSharedPreferences = mContext.createPackageContext(DOWNLOADPROVIDER_PKG_NAME,Context.CONTEXT_IGNORE_SECURITY)
						.getSharedPreferences(PREF_NAME,
								Context.MODE_MULTI_PROCESS);
			} catch (Exception e) {
			}

		}

		return mSharedPreferences;
	}
  /**
   * Same approach as getSharedPreference, but against the PREF_UINAME store of
   * DOWNLOADPROVIDERUI_PKG_NAME.
   */
  private static SharedPreferences getSharedUIPreference(Context mContext) {
		SharedPreferences mSharedPreferences = null;
		if (mSharedPreferences == null) {
			try {
				mSharedPreferences = mContext.createPackageContext(
						DOWNLOADPROVIDERUI_PKG_NAME,
						Context.CONTEXT_IGNORE_SECURITY)
						.getSharedPreferences(
								PREF_UINAME,
								Context.MODE_MULTI_PROCESS);
			} catch (Exception e) {
			}
		}
		
		return mSharedPreferences;
	}
/**
 * commit writes synchronously, so the value is on disk before this method returns.
 */
public static void saveStringPre(Context mContext, String key, String value) {
		
		SharedPreferences mPreferces = getSharedPreference(mContext);
		mPreferces.edit().putString(key, value).commit();
	}
	
	
	public static void saveUiLongPre(Context mContext, String key, long value) {
		SharedPreferences mPreferces = getSharedUIPreference(mContext);
		mPreferces.edit().putLong(key, value).commit();
	}
	
	/**
	 * Before writing the requested key, seeds PREF_KEY_XUNLEI_USAGE_PERMISSION_IS_DEFAULT with
	 * true the first time only. If key is that same flag, the second commit overwrites the seeded
	 * value with the caller's value.
	 */
	public static void saveBooleanPre(Context mContext, String key, boolean value) {
		SharedPreferences mPreferces = getSharedPreference(mContext);
		if (!mPreferces.contains(PREF_KEY_XUNLEI_USAGE_PERMISSION_IS_DEFAULT)) {
			mPreferces.edit().putBoolean(PREF_KEY_XUNLEI_USAGE_PERMISSION_IS_DEFAULT,true).commit();
		}
			mPreferces.edit().putBoolean(key, value).commit();
		
	}
	
	/**
	 * An absent key reads as false, so a missing key and an explicit false look the same.
	 */
	public static boolean getBooleanPre(Context mContext, String key) {
		SharedPreferences mPreferces = getSharedPreference(mContext);
		boolean val = mPreferces.getBoolean(key, false);
		
		
		return val;
	}
	
	/**
	 * An absent key reads as -1.
	 */
	public static long getUiLongPre(Context mContext, String key) {
		SharedPreferences mPreferences= getSharedUIPreference(mContext);
		long val = mPreferences.getLong(key, -1L);
		return val;
	}
	
	/**
	 * An absent key reads as the empty string.
	 */
	public static String getStringPre(Context mContext, String key) {
		SharedPreferences mPreferences= getSharedPreference(mContext);
		String key_value ;
		key_value=mPreferences.getString(key, "");
		return key_value;
	}
	/**
	 * Does the same work as the first block of http_download_clrDownloadDir, but logs instead of
	 * printing the stack trace when something throws.
	 */
	public static void clearDownloadDir() {
        try {
            File downloadPath = new File(DownloadCommon.DOWNLOAD_FOLDER_NAME);
            if (downloadPath.exists() && downloadPath.isDirectory()) {
                for (File file : downloadPath.listFiles()) {
                    if (file != null) {
    	                file.delete();
                    }
                }
                downloadPath.delete();
            }
        }catch(Exception e){
      	  Log.i(TAG,"clear file fail");
        }
    }
	
	/**
	 * Needs an exact processName match, so a secondary process such as "pkg:remote" does not count
	 * as "pkg". It keeps scanning after a hit, and the result is only ever set to true.
	 */
	public static boolean is_app_run(Context mContext,  String progress_name)
	{
	  boolean is_progress_ruuning=false;
	  ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningApps  = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
        	if(info.processName.equals(progress_name))
        	{
        		is_progress_ruuning = true ;
        	}
        }
        
        return is_progress_ruuning;
	}
	
	/**
	 * When several processes share the name, the last one in the list supplies the pid; -1 means
	 * no process matched.
	 */
	public static int get_app_pid(Context mContext,  String progress_name)
	{
	  int process_pid=-1;
	  ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningApps  = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
        	if(info.processName.equals(progress_name))
        	{
        		process_pid = info.pid;
        	}
        }
        
        return process_pid;
	}
	
	/**
	 * Checks the process whose name equals the package name of DownloadBeanUtil.getApplication().
	 * Only IMPORTANCE_FOREGROUND counts, so a merely visible process returns false, and a null
	 * process list returns false.
	 */
	public static boolean isAppOnForeground() {
        boolean ret = false;
    	ActivityManager activityManager = (ActivityManager) DownloadBeanUtil.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = DownloadBeanUtil.getApplication().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return ret;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                ret = true;
                break;
            }
        }

        return ret;
    }
}
