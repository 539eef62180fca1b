/*
 * Persists the app's settings and per-user state in Android SharedPreferences, with each value
 * exposed as a static getter and setter pair. Most keys live in the LOGIN_INFO_NEW file; daily
 * counters use COIN, per-package values use VER_CODE and RECOMMENDED_GAME, and the two logging
 * switches use LOG. Every setter writes with commit(), so the value is on disk before it returns,
 * and every getter supplies a default when its key is absent. Head image ids, configuration
 * entries and failed tasks are each stored as a whole map in one Gson JSON string, so their
 * writers read the map, change it and rewrite it. The daily counters compare a stored stamp with
 * getDateStr(), so they read as zero once the day or the user id changes.
 */
package com.cyvolio.xlgameass.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.logic.ConfItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigUtil {
    /**
     * Preference file names. VER_CODE and RECOMMENDED_GAME are keyed by package name, although
     * RECOMMENDED_GAME also holds the bind_qq string; COIN holds the daily counters and LOG the
     * two logging switches.
     */
    private static final String VER_CODE = "VerCode";
    private static final String RECOMMENDED_GAME = "RecommendedGame";
    private static final String MI_FLOAT_TIPS = "MiFloatTips";
    private static final String LOGIN_INFO_NEW = "LoginInfoNew";
    private static final String COIN = "Coin";
    private static final String LOG = "Log";
    /**
     * Held in memory only and never written to preferences, so it starts as true again in each new
     * process.
     */
    public static boolean bShowCommon = true;

    /**
     * Every accessor resolves its preferences through the application instance returned here, so
     * callers need no Context of their own.
     */
    private static Context ctx() {
        return AssApplication.getInstance();
    }

    /**
     * 获取App版本号
     *
     * @return
     */
    public static String getVersion() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Empty string until setVersion stores one; nothing in this class compares it with the
        // installed package version.
        return sf.getString("version", "");
    }

    /**
     * 设置App版本号
     *
     * @param val
     */
    public static void setVersion(String val) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("version", val);
        // commit() writes synchronously, and its boolean result is ignored here as in every setter
        // below.
        editor.commit();
    }

    /**
     * 获取迅雷帐号的请求类型
     *
     * @return
     */
    public static int getType() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Defaults to 0 when no type has been stored.
        return sf.getInt("type", 0);
    }

    /**
     * 设置迅雷帐号的请求类型
     *
     * @param val
     */
    public static void setType(int val) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Any int is stored as given; the class does not check it against a set of known types.
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("type", val);
        editor.commit();
    }

    /**
     * 获取用户Id
     *
     * @return
     */
    public static int getUid() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // -1 means no user id has been stored; getDateStr appends this value, so counters saved
        // before an id exists are stamped with -1.
        return sf.getInt("userid", -1);
    }

    /**
     * 设置用户Id
     *
     * @param val
     */
    public static void setUid(int val) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("userid", val);
        editor.commit();
    }

    /**
     * 获取sessionId
     *
     * @return
     */
    public static String getSessionId() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Empty string means no session has been stored.
        return sf.getString("sessionid", "");
    }

    /**
     * 设置sessionId
     *
     * @param val
     */
    public static void setSessionId(String val) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("sessionid", val);
        editor.commit();
    }

    /**
     * 获取jumpKey
     *
     * @return
     */
    public static String getJumpKey() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        return sf.getString("jumpKey", "");
    }

    /**
     * 设置jumpKey
     *
     * @param val
     */
    public static void setJumpKey(String val) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("jumpKey", val);
        editor.commit();
    }

    /**
     * 获取电话号码
     *
     * @return
     */
    public static String getPhoneNo() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        return sf.getString("phoneNo", "");
    }

    /**
     * 设置电话号码
     *
     * @param val
     */
    public static void setPhoneNo(String val) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("phoneNo", val);
        editor.commit();
    }

    /**
     * 获取验证码
     *
     * @return
     */
    public static String getSecurityCode() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // The code is kept exactly as the caller gave it; nothing here expires or clears it.
        return sf.getString("securityCode", "");
    }

    /**
     * 设置验证码
     *
     * @param val
     */
    public static void setSecurityCode(String val) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("securityCode", val);
        editor.commit();
    }

    /**
     * 获取昵称
     *
     * @return
     */
    public static String getNickName() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        return sf.getString("nickName", "");
    }

    /**
     * 设置昵称
     *
     * @param nickName 昵称
     */
    public static void setNickName(String nickName) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("nickName", nickName);
        editor.commit();
    }

    /**
     * 获取头像地址
     *
     * @return
     */
    public static String getImgUrl() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        return sf.getString("imgUrl", "");
    }

    /**
     * 设置头像地址
     *
     * @param imgUrl 地址
     */
    public static void setImgUrl(String imgUrl) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("imgUrl", imgUrl);
        editor.commit();
    }

    /**
     * 获取头像ID(本地)
     *
     * @param uid
     * @return 未设置时为-1
     */
    public static int getHeadImgID(int uid) {
        SharedPreferences preferences = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // The entry is a JSON object that maps uid strings to image id strings, for example
        // {"7":"3"}.
        String head_id = preferences.getString("HeadID", null);

        if (head_id != null) {
            // TypeToken captures the generic HashMap<String, String> type, so Gson builds a map of
            // strings rather than a raw map.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = new Gson();
            HashMap<String, String> value = gson.fromJson(head_id, type);
            // Keys are the decimal uid, so getHeadImgID(7) looks up "7" and returns 3 for the map
            // above; Integer.parseInt throws if a stored value is not numeric.
            String key = uid + "";
            String tmp = value.get(key);
            if (tmp != null) {
                return Integer.parseInt(tmp);
            } else {
                // -1 is returned both when this uid has no entry and when nothing has been stored
                // at all.
                return -1;
            }
        }
        return -1;
    }

    /**
     * 设置头像ID(本地)
     *
     * @param uid
     * @param ID
     */
    public static void setHeadImgID(int uid, int ID) {
        SharedPreferences preferences = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);

        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        HashMap<String, String> value;
        String head_id = preferences.getString("HeadID", null);

        // Entries for other uids are kept; calling setHeadImgID(7, 4) on {"7":"3"} replaces the
        // value and gives {"7":"4"}.
        if (head_id != null) {
            Gson gson_read = new Gson();
            value = gson_read.fromJson(head_id, type);
            value.put(uid + "", ID + "");
        } else {
            value = new HashMap<String, String>();
            value.put(uid + "", ID + "");
        }
        // The whole map is serialized and written back, so the stored string grows with the number
        // of distinct uids.
        String serializedHashMap = new Gson().toJson(value, type);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("HeadID", serializedHashMap);
        editor.commit();
    }

    /**
     * 是否需要显示GuideView
     *
     * @return
     */
    public static boolean needShowGuideView() {
        SharedPreferences preferences = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Returns true only on the first call ever. The flag is cleared on every call, so a second
        // call returns false even if the caller never showed the guide.
        boolean needShowGuide = preferences.getBoolean("needShowGuideView", true);
        preferences.edit().putBoolean("needShowGuideView", false).commit();

        return needShowGuide;
    }

    /**
     * 获取迅雷帐号
     *
     * @return
     */
    public static String getXLAccount() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        return sf.getString("xlAccount", "");
    }

    /**
     * 设置迅雷帐号
     *
     * @param xlAccount 迅雷帐号
     */
    public static void setXLAccount(String xlAccount) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("xlAccount", xlAccount);
        editor.commit();
    }

    /**
     * 获取qq号码
     *
     * @return qq号码
     */
    public static String getQQNo() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        return sf.getString("qqNo", "");
    }

    /**
     * 设置qq号码
     *
     * @param qqNo qq号码
     */
    public static void setQQNo(String qqNo) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("qqNo", qqNo);
        editor.commit();
    }

    private static String getDateStr() {
        // Builds year/month/day in the "GMT+8" time zone id, followed directly by the user id.
        // Time.month is zero-based, so the first month appears as 0; the stamp is only compared
        // for equality, so the offset does not matter.
        Time time = new Time("GMT+8");
        time.setToNow();
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;
        String date = year + "/" + month + "/" + day;
        // Appending the uid makes a counter saved under one uid read as 0 under another, for
        // example a stamp ending in 7 for uid 7 never equals the one built for uid 8.
        int userId = ConfigUtil.getUid();
        date += userId;
        return date;
    }

    /**
     * 获取startGameCountToday
     *
     * @return startGameCountToday
     */
    public static int getStartGameCountToday() {
        // The stored count is valid only for the stamp it was saved with. If the last write
        // happened on another day or under another uid, 0 is returned, but the old count stays on
        // disk until the next write.
        SharedPreferences sf = ctx().getSharedPreferences(COIN, Context.MODE_PRIVATE);
        String date = sf.getString("startGameDate", "");
        int count = sf.getInt("startGameCount", 0);
        if (!date.equals(getDateStr())) {
            count = 0;
        }
        return count;
    }

    /**
     * 设置startGameCountToday
     *
     * @param val
     */
    public static void setStartGameCountToday(int val) {
        SharedPreferences sf = ctx().getSharedPreferences(COIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // Each write refreshes the stamp, so a read, increment and write sequence on a new day
        // starts from 0 and then counts up from there.
        String date = getDateStr();
        editor.putString("startGameDate", date);
        editor.putInt("startGameCount", val);
        editor.commit();
    }

    /**
     * 获取downloadGameCountToday
     *
     * @return downloadGameCountToday
     */
    public static int getDownloadGameCountToday() {
        // Same day-and-uid check as the start counter, with its own stamp key, so the two counters
        // roll over independently.
        SharedPreferences sf = ctx().getSharedPreferences(COIN, Context.MODE_PRIVATE);
        String date = sf.getString("downloadGameDate", "");
        int count = sf.getInt("downloadGameCount", 0);
        if (!date.equals(getDateStr())) {
            count = 0;
        }
        return count;
    }

    /**
     * 设置downloadGameCountToday
     *
     * @param val
     */
    public static void setDownloadGameCountToday(int val) {
        SharedPreferences sf = ctx().getSharedPreferences(COIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        String date = getDateStr();
        editor.putString("downloadGameDate", date);
        editor.putInt("downloadGameCount", val);
        editor.commit();
    }

    /**
     * 获取当日短信发送数量
     *
     * @return
     */
    public static String getSendSmsCnt() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Stored as an opaque string; this class neither parses it nor resets it by day.
        return sf.getString("sendMsgCount", "");
    }

    /**
     * 设置当日短信发送数量
     *
     * @param info
     */
    public static void setSendSmsCnt(String info) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("sendMsgCount", info);
        editor.commit();
    }

    /**
     * 获取是否弹出小米手机的浮动窗口权限提示
     *
     * @return
     */
    public static boolean getMiFloatTipsShown() {
        SharedPreferences sf = ctx().getSharedPreferences(MI_FLOAT_TIPS, Context.MODE_PRIVATE);
        // false until setMiFloatTipsShown(true) is called; the flag has a preference file of its
        // own.
        return sf.getBoolean("shown", false);
    }

    /**
     * 设置是否弹出小米手机的浮动窗口权限提示
     *
     * @param shown
     */
    public static void setMiFloatTipsShown(boolean shown) {
        SharedPreferences sf = ctx().getSharedPreferences(MI_FLOAT_TIPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putBoolean("shown", shown);
        editor.commit();
    }

    /**
     * 获取最佳节点
     *
     * @return
     */
    public static String getBestNode() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Empty string when no node has been recorded.
        return sf.getString("bestNode", "");
    }

    /**
     * 设置最佳节点
     *
     * @param ip
     */
    public static void setBestNode(String ip) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("bestNode", ip);
        editor.commit();
    }

    /**
     * 获取加速的那个节点
     *
     * @return
     */
    public static String getLastAccNode() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Uses a different key from bestNode, so setLastAccNode and setBestNode never overwrite
        // each other.
        return sf.getString("LastNode", "");
    }

    /**
     * 记录加速的那个节点
     *
     * @param ip
     */
    public static void setLastAccNode(String ip) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("LastNode", ip);
        editor.commit();
    }

    /**
     * 获取配置信息
     *
     * @param key
     * @return
     */
    public static String getConfInfo(String key) {
        SharedPreferences preferences = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // ConfInfo is a single JSON object of string keys and values, merged by setConfInfo.
        String head_id = preferences.getString("ConfInfo", null);
        String value = null;
        if (head_id != null) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Gson gson = new Gson();
            HashMap<String, String> tmp = gson.fromJson(head_id, type);
            value = tmp.get(key);
        }
        // null both when nothing has been stored yet and when key is absent from the stored map.
        return value;
    }

    /**
     * 设置配置信息
     *
     * @param confInfo
     */
    public static void setConfInfo(ArrayList<ConfItem> confInfo) {
        SharedPreferences preferences = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);

        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> value;
        String head_id = preferences.getString("ConfInfo", null);
        // Starting from the stored map makes this a merge: keys missing from confInfo keep their
        // old values and keys present are overwritten.
        if (head_id != null) {
            Gson gson_read = new Gson();
            value = gson_read.fromJson(head_id, type);
        } else {
            value = new HashMap<String, String>();
        }
        // Items are applied in list order, so if a key appears twice the later value wins; an
        // empty list rewrites the map unchanged, and a null list throws NullPointerException at
        // size().
        for (int i = 0; i < confInfo.size(); i++) {
            String key = confInfo.get(i).getKey();
            String tmpvalue = confInfo.get(i).getValue();
            value.put(key, tmpvalue);
        }
        String serializedHashMap = new Gson().toJson(value, type);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ConfInfo", serializedHashMap);
        editor.commit();
    }

    /**
     * 设置加速状态
     *
     * @param flag
     */
    public static void setAccFlag(int flag) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("AccFlag", flag);
        editor.commit();
    }

    /**
     * 获取加速状态
     *
     * @return
     */
    public static int getAccFlag() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Defaults to 0 when no state has been stored.
        return sf.getInt("AccFlag", 0);
    }


    /**
     * 设置是否从己方启动--或者游戏启动
     *
     * @param flag
     */
    public static void setStartGameFlag(int flag) {
        // Stored as a plain int with no range check; getStartGameFlag returns 0 until a value is
        // set.
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("StartGameFlag", flag);
        editor.commit();
    }

    /**
     * 获取是否从己方启动--或者游戏启动
     *
     * @return
     */
    public static int getStartGameFlag() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        return sf.getInt("StartGameFlag", 0);
    }

    /**
     * 设置加速重要Activity是否启动--游戏大厅,游戏详情页,下载管理
     *
     * @param flag
     */

    public static void setLaunchFlag(int flag) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("LaunchFlag", flag);
        editor.commit();
    }

    /**
     * 获取加速重要Activity是否启动--游戏大厅,游戏详情页,下载管理
     *
     * @return
     */

    public static int getLaunchFlag() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Defaults to 0 when no value has been stored.
        return sf.getInt("LaunchFlag", 0);
    }

    /**
     * 设置弹出框签到的标记
     *
     * @param date
     */
    public static void setPopupChkinDate(String date) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("PopupChkinDate", date);
        editor.commit();
    }

    /**
     * 获取弹出框签到的标记
     *
     * @return
     */
    public static String getPopupChkinDate() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // Returns the string exactly as the caller stored it, or empty if none; no comparison with
        // the current day happens here.
        return sf.getString("PopupChkinDate", "");
    }

    /**
     * 获取推荐游戏最新的版本号
     *
     * @param apk
     * @return
     */
    public static int getRecommendedVerCode(String apk) {
        SharedPreferences sf = ctx().getSharedPreferences(VER_CODE, Context.MODE_PRIVATE);
        // Keyed directly by package name; 0 means no version has been recorded for that package.
        return sf.getInt(apk, 0);
    }

    /**
     * 设置推荐游戏最新的版本号
     *
     * @param apk         apk包名
     * @param versionCode 版本号
     */
    public static void setRecommendedVerCode(String apk, int versionCode) {
        SharedPreferences sf = ctx().getSharedPreferences(VER_CODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt(apk, versionCode);
        // Each package has its own entry, so writing one never affects another.
        editor.commit();
    }

    /**
     * 获取推荐游戏标记
     *
     * @param apk
     * @return 值为0，不推荐   值为1，推荐
     */
    public static int getIsRecommended(String apk) {
        SharedPreferences sf = ctx().getSharedPreferences(RECOMMENDED_GAME, Context.MODE_PRIVATE);
        // The documented values 0 and 1 are not enforced; any int given to setIsRecommended comes
        // back unchanged.
        return sf.getInt(apk, 0);
    }

    /**
     * 设置推荐游戏标记
     *
     * @param apk           包名
     * @param isRecommended 是否推荐
     */
    public static void setIsRecommended(String apk, int isRecommended) {
        SharedPreferences sf = ctx().getSharedPreferences(RECOMMENDED_GAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt(apk, isRecommended);
        editor.commit();
    }

    /**
     * 获取失败的任务
     *
     * @return
     */
    public static HashMap<String, String> getFailedTask() {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        // FailedTask is a JSON object that maps task info strings to failure-count strings.
        String taskIds = sf.getString("FailedTask", null);
        // null when nothing has been stored or the value is empty. After tasks are added and then
        // all removed, the stored "{}" parses to an empty map rather than null, so callers meet
        // both forms.
        if (taskIds == null || taskIds.equals("")) {
            return null;
        }
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(taskIds, type);
    }

    /**
     * 添加失败的任务
     *
     * @param taskInfo
     * @param failedCnt
     */
    public static void addFailedTask(String taskInfo, String failedCnt) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> taskIds;
        String head_id = sf.getString("FailedTask", null);

        // A missing or empty value means no map exists yet.
        if (!(head_id == null || head_id.equals(""))) {
            Gson gson_read = new Gson();
            taskIds = gson_read.fromJson(head_id, type);
        } else {
            taskIds = new HashMap<String, String>();
        }
        // A repeated taskInfo replaces its previous count; counts are caller-chosen strings that
        // are neither parsed nor incremented here.
        taskIds.put(taskInfo, failedCnt);
        String serializedHashMap = new Gson().toJson(taskIds, type);

        SharedPreferences.Editor editor = sf.edit();
        editor.putString("FailedTask", serializedHashMap);
        editor.commit();
    }

    /**
     * 删除失败的任务
     *
     * @param taskInfo
     */
    public static void removeFailedTask(String taskInfo) {
        SharedPreferences sf = ctx().getSharedPreferences(LOGIN_INFO_NEW, Context.MODE_PRIVATE);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> taskIds;
        String head_id = sf.getString("FailedTask", null);

        // With nothing stored there is nothing to remove, so it returns without writing; otherwise
        // the map is rewritten even when taskInfo was not present.
        if (!(head_id == null || head_id.equals(""))) {
            Gson gson_read = new Gson();
            taskIds = gson_read.fromJson(head_id, type);
        } else {
            return;
        }
        taskIds.remove(taskInfo);
        String serializedHashMap = new Gson().toJson(taskIds, type);

        SharedPreferences.Editor editor = sf.edit();
        editor.putString("FailedTask", serializedHashMap);
        editor.commit();
    }

    /**
     * 获取绑定的QQ号码
     *
     * @return
     */
    public static String getBindQQ() {
        // Kept in the RECOMMENDED_GAME file beside the per-package flags, not with the other
        // account fields in LOGIN_INFO_NEW.
        SharedPreferences sf = ctx().getSharedPreferences(RECOMMENDED_GAME, Context.MODE_PRIVATE);
        return sf.getString("bind_qq", "");
    }

    /**
     * 设置绑定的QQ号码
     *
     * @param bindQQ 绑定的QQ号码
     */
    public static void setBindQQ(String bindQQ) {
        SharedPreferences sf = ctx().getSharedPreferences(RECOMMENDED_GAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("bind_qq", bindQQ);
        editor.commit();
    }

    /**
     * 获取是否写log文件
     *
     * @return
     */
    public static int getWriteLogToFile() {
        SharedPreferences sf = ctx().getSharedPreferences(LOG, Context.MODE_PRIVATE);
        // 0 by default; like the console switch it is an int rather than a boolean.
        return sf.getInt("WriteLogToFile", 0);
    }

    /**
     * 设置是否写log在文件
     *
     * @param write
     */
    public static void setWriteLogToFile(int write) {
        SharedPreferences sf = ctx().getSharedPreferences(LOG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("WriteLogToFile", write);
        editor.commit();
    }

    /**
     * 获取是否写log在控制台
     *
     * @return
     */
    public static int getWriteLogToConsole() {
        SharedPreferences sf = ctx().getSharedPreferences(LOG, Context.MODE_PRIVATE);
        // Independent of the file switch, with its own default of 0.
        return sf.getInt("WriteLogToConsole", 0);
    }

    /**
     * 设置是否写log在控制台
     *
     * @param write
     */
    public static void setWriteLogToConsole(int write) {
        SharedPreferences sf = ctx().getSharedPreferences(LOG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("WriteLogToConsole", write);
        editor.commit();
    }
}
