package org.evlevel.tools;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
	
	public static String[] getSringArray(Context ctx, int val){
		return ctx.getResources().getStringArray(val);
	}
	
	public static String getText2Val(Context ctx, int txtResId, int valResId, int val) {
		return getText2Val(ctx, txtResId, valResId, ""+val);
	}

	/**
	 * 텍스트 2 value 배열변환
	 * @param ctx
	 * @param txtResId
	 * @param valResId
	 * @param val
	 * @return
	 */
	public static String getText2Val(Context ctx, int txtResId, int valResId, String val) {
		String[] txtArr = ctx.getResources().getStringArray(txtResId);
		String[] valArr = ctx.getResources().getStringArray(valResId);
		List<String> txtList = Arrays.asList(txtArr);
		int idx = txtList.indexOf(""+val);
		if( idx >= 0 ) return valArr[idx];
		return "";
	}

	/**
	 * value 2 텍스트 배열변환
	 * @param ctx
	 * @param txtResId
	 * @param valResId
	 * @param val
	 * @return
	 */
	public static String getVal2Text(Context ctx, int txtResId, int valResId, int val){
		return getVal2Text(ctx, txtResId, valResId, ""+val);
	}
	
	/**
	 * value 2 텍스트 배열변환
	 * @param ctx
	 * @param txtResId
	 * @param valResId
	 * @param val
	 * @return
	 */
	public static String getVal2Text(Context ctx, int txtResId, int valResId, String val){
		String[] txtArr = ctx.getResources().getStringArray(txtResId);
		List<String> valList = Arrays.asList(ctx.getResources().getStringArray(valResId));
		int idx = valList.indexOf(""+val);
		if( idx >= 0 ) return txtArr[idx];
		return "";
	}
}
