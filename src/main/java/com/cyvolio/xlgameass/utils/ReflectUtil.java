/*
 * Calls a declared method or constructor by reflection and returns its result, or null after any
 * reflective failure. Access checks are lifted for the call and restored afterwards. Both methods
 * first require argsClass and args to have equal lengths, with null counting as 0. Because that
 * check sits outside the try, its IllegalArgumentException reaches the caller.
 */
package com.cyvolio.xlgameass.utils;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectUtil {
	/**
	 * 通过反射调用并返回调用结果
	 * @param caller	调用者对象
	 * @param function	函数名称
	 * @param argsClass	函数参数类型(数量需与args一致，若无参数则传入null)
	 * @param args		函数参数(必须匹配传入参数类型和数量，若无参数则传入null)
	 * @return 返回函数调用的结果，若调用失败返回null
	 */
	public static Object invokeMethod(Object caller, String function, Class<?>[] argsClass,
			Object[] args) {
		if (caller == null || TextUtils.isEmpty(function)) {
			return null;
		}
		
		// 先判断参数个数
		int argsCount = 0;
		if (args != null) {
			argsCount = args.length;
		}
		int argsClassCount = 0;
		if (argsClass != null) {
			argsClassCount = argsClass.length;
		}
		if (argsClassCount != argsCount) {
			throw new IllegalArgumentException("args error!");
		}
		
		Object retObj = null;
		try {
			Method method = null;
			if (argsCount == 0) {
				// getDeclaredMethod searches only the caller's own class, so inherited methods are
				// not found and the call returns null.
				method = caller.getClass().getDeclaredMethod(function);
			} else {
				method = caller.getClass().getDeclaredMethod(function, argsClass);
			}
			method.setAccessible(true); //设置访问权限
			// A null args array invokes a no-argument method. A void method also yields null, so
			// null cannot tell success from failure.
			retObj = method.invoke(caller, args);
			method.setAccessible(false); //设置访问权限
		} catch (Exception e) {
			// Every reflective exception is swallowed here, including one thrown by the target
			// method, which arrives wrapped in InvocationTargetException.
			e.printStackTrace();
		}
		
		return retObj;
	}
	
	public static Object invokeConstructor(Class<?> callerCls, Class<?>[] argsClass,
			Object[] args) {
		if (callerCls == null) {
			return null;
		}

		// 先判断参数个数
		int argsCount = 0;
		if (args != null) {
			argsCount = args.length;
		}
		int argsClassCount = 0;
		if (argsClass != null) {
			argsClassCount = argsClass.length;
		}
		if (argsClassCount != argsCount) {
			throw new IllegalArgumentException("args error!");
		}

		Object retObj = null;
		try {
			Constructor<?> constructor = null;
			if (argsCount == 0) {
				// Only constructors declared on callerCls itself are looked up; a null args array
				// passed to newInstance works for the no-argument case.
				constructor = callerCls.getDeclaredConstructor();
			} else {
				constructor = callerCls.getDeclaredConstructor(argsClass);
			}
			constructor.setAccessible(true); // 设置访问权限
			retObj = constructor.newInstance(args);
			constructor.setAccessible(false); // 设置访问权限
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retObj;
	}
}
