/*
 * Shows and hides one spinner dialog per instance that the user cannot cancel; show() puts back
 * the default message, show(msg) sets a custom one, and exceptions from showing or dismissing are
 * caught and not rethrown.
 */
package org.evlevel.doban.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressBar {
	private String strMessage = "잠시만 기다려 주십시요..";
	private ProgressDialog prgrDlg;
	private Context mCtx = null;

	public ProgressBar(Context ctx) {
		mCtx = ctx;
		prgrDlg = new ProgressDialog(mCtx);
		prgrDlg.setCancelable(false);
		prgrDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prgrDlg.setMessage(strMessage);
	}

	public void show() {
		prgrDlg.setMessage(strMessage);
		try{
		    	prgrDlg.show();
		}
		catch(Exception e){}
	}

	public void show(String msg) {
		prgrDlg.setMessage(msg);
		try{
	    		prgrDlg.show();
		}
		catch(Exception e){}
	
	}
	
	public void hide() {
		try {
			prgrDlg.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
