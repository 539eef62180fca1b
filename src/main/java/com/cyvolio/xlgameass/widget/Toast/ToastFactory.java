/*
 * Creates a toast of one style chosen by an integer type, calling that class's protected
 * constructor through ReflectUtil.invokeConstructor and casting the result to SmartToast. A type
 * below 0 becomes 0 and one past the end becomes the last index, so 5 yields MiuiToast. Text, view
 * and string resource inputs each get an overload.
 */
package com.cyvolio.xlgameass.widget.Toast;

import android.content.Context;
import android.view.View;

import com.cyvolio.xlgameass.utils.ReflectUtil;

public class ToastFactory {

	/**
	 * Array position is the type number: 0 SmartToast, 1 XLGameAssToast, 2 MiuiToast.
	 */
	@SuppressWarnings("rawtypes")
	private static Class[] ToastList = {
		SmartToast.class,
		XLGameAssToast.class,
		MiuiToast.class
	};
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static SmartToast makeText(Context context, String text, int duration, int type){
		if(type < 0) type = 0;
		if(type >= ToastList.length) type = ToastList.length - 1;
		
		Class t = ToastList[type];
		
		// int.class must match the primitive constructor parameter; duration is boxed into args.
		Class[] argsClass = {Context.class, String.class, int.class};
		final Object[] args = {context, text, duration};
		
		SmartToast st = (SmartToast) ReflectUtil.invokeConstructor(t, argsClass, args);
		
		return st;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static SmartToast makeText(Context context, View v, int duration, int type){
		if(type < 0) type = 0;
		if(type >= ToastList.length) type = ToastList.length - 1;
		
		Class t = ToastList[type];
		
		Class[] argsClass = {Context.class, View.class, int.class};
		final Object[] args = {context, v, duration};
		
		SmartToast st = (SmartToast) ReflectUtil.invokeConstructor(t, argsClass, args);
		
		return st;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static SmartToast makeText(Context context, int resId, int duration, int type){
		if(type < 0) type = 0;
		if(type >= ToastList.length) type = ToastList.length - 1;
		
		// The resource is resolved here and then handled like plain text.
		String content = context.getString(resId);
		
		Class t = ToastList[type];
		
		Class[] argsClass = {Context.class, String.class, int.class};
		final Object[] args = {context, content, duration};
		
		SmartToast st = (SmartToast) ReflectUtil.invokeConstructor(t, argsClass, args);
		
		return st;
	}
}
