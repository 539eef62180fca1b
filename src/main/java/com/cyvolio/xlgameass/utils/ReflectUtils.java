package com.cyvolio.xlgameass.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectUtils {

	/**
	 * 这里function形式是: functionName(int.class, int.class, String.class).
	 * 
	 * @param object 调用方法的对象
	 * @param function 方法名
	 * @param args 调用参数
	 * @return 方法返回值, 失败时为null
	 */
	public static Object invokeMethod(Object object, String function,
			Object... args) {
		// A null object or empty name returns null, just like a failed call.
		if (object == null || TextUtils.isEmpty(function)) {
			return null;
		}

		Object res = null;
		try {
			Class objClass = object.getClass();
			// Lookup always uses (int, int, String), so args must match that signature.
			Class[] parameterTypes = { int.class, int.class, String.class, };
			Method m = objClass.getMethod(function, parameterTypes);
			m.setAccessible(true);
			res = m.invoke(object, args);
			m.setAccessible(false); // 反射完 最好把权限关上
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
}
