/*
 * Keeps two app-wide on/off settings in static fields, both defaulting to true. They are loaded
 * lazily through Utils.loadDiskObject on the first get or set. They are saved as a "flow;clear"
 * string of 1s and 0s. Each SetSettingConfig call also notifies the registered listeners.
 * setContext is expected before the first access, since init and SaveSetting pass the stored
 * context to Utils.
 */
package com.cyvolio.xlgameass.utils;

import android.content.Context;

import java.util.ArrayList;

public class SettingUtil {
	public static enum ENUMSETTING{
		SETTING_FLOWOPEN,
		SETTING_CLEARMEM
	}
	// 设置修改事件
	public static interface OnSettingApplyListener{
		public void OnSettingApply(ENUMSETTING eUse, boolean bApply);
	}

	/**
	 * Static list: a listener stays referenced until detached. Attaching the same one twice makes
	 * it notified twice, and one detach removes only one entry.
	 */
	private static ArrayList<OnSettingApplyListener> mListeners = new ArrayList<OnSettingApplyListener>();		
	
	//默认设置流量标签常开和结束后清除内存
	private static boolean m_bFlowOpen = true;
	private static boolean m_bClearMem = true;

	private static boolean bInit = false;
	private static Context context = null;
	
	public static void AttachListener(OnSettingApplyListener eventListener){
		mListeners.add(eventListener);
	}
	public static void DettachListener(OnSettingApplyListener eventListener){
		mListeners.remove(eventListener);
	}
	public static void setContext(Context activityContext){
		context = activityContext;
	}
	
	/**
	 * Only a field exactly equal to "0" turns a setting off; anything else keeps the default true.
	 * For example, "0;1" gives flow off and clear-memory on, while "1" sets only the first field.
	 */
	public static void init(){
		//从本地读取配置
		String strSetting = (String) Utils.loadDiskObject(context, "gameasssetting");
		if(strSetting != null && !strSetting.isEmpty()){
			String gameSettings[] = strSetting.split(";");
			if(gameSettings.length >= 1){
				if(gameSettings[0].equals("0")){
					m_bFlowOpen = false;
				}
			}
			
			if(gameSettings.length >= 2){
				if(gameSettings[1].equals("0")){
					m_bClearMem = false;
				}
			}
		}
		bInit = true;
	}

	public static boolean GetSettingConfig(ENUMSETTING eUse){
		boolean bOpen = false;
		switch (eUse) {
		case SETTING_FLOWOPEN:
			bOpen = GetFlowOpen();
			break;
		case SETTING_CLEARMEM:
			bOpen = GetClearMem();
			break;
		default:
			break;
		}
		return bOpen;		
	}
	
	/**
	 * Listeners are called in attach order, on the caller's thread.
	 */
	private static void NotifySettingChange(ENUMSETTING eUse, boolean bApply) {
		for(int i =0; i< mListeners.size(); i++){
			OnSettingApplyListener eventListener = mListeners.get(i);
			eventListener.OnSettingApply(eUse, bApply);
		}
	}
	
	public static void SetSettingConfig(ENUMSETTING eUse, boolean bOpen){
		switch (eUse) {
		case SETTING_FLOWOPEN:
			SetFlowOpen(bOpen);
			break;
		case SETTING_CLEARMEM:
			SetClearMem(bOpen);
			// Listeners receive the value now stored rather than the raw argument.
			bOpen = GetClearMem();
			break;
		default:
			break;
		}	
		NotifySettingChange(eUse, bOpen);
	}
	
	private static void SetFlowOpen(boolean bFlowOpen){
		// Loading first matters because SaveSetting writes both fields. Without it, setting one
		// value before any read would overwrite the other stored value with its default true.
		if(bInit == false) {
			init();
		}
		m_bFlowOpen = bFlowOpen;
		
		SaveSetting();		
	}
		
	private static void SetClearMem(boolean bClearMem) {
		if(bInit == false) {
			init();
		}
		m_bClearMem = bClearMem;
			
		SaveSetting();		
	}
	
	private static boolean GetFlowOpen() {
		if(bInit == false) {
			init();
		}
		
		return m_bFlowOpen;
	}
	private static boolean GetClearMem(){
		if(bInit == false) {
			init();
		}
		
		return m_bClearMem;
	}
	
	/**
	 * Writes the current fields; for example, flow on and clear-memory off saves "1;0".
	 */
	public static void SaveSetting(){
		String setting = "";
		if(m_bFlowOpen) {
			setting += "1";
		} else {
			setting += "0";
		}
		
		setting += ";";
		
		if(m_bClearMem) {
			setting += "1";
		} else {
			setting += "0";
		}
		Utils.saveDiskObject(context, "gameasssetting", setting);
	}
}
