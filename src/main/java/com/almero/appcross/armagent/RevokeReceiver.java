/*
 * Reacts to broadcasts by action. A revoke command deletes the cached license.ser so the next
 * check requests a new license, and a push with type "4" does the same. Power actions and the
 * remaining push action only show a toast.
 */
package com.almero.appcross.armagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class RevokeReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.almero.appcross.RCV_MSG")) {

			Log.i(this.getClass().getName(), "com.almero.appcross.RCV_MSG received");

			String sType = intent.getExtras().getString("type");
			String sMsg = intent.getExtras().getString("msg");
			// Only type "9" together with this exact message revokes; deleteFile returns false
			// when there was no file.
			if (sType.equals("9")&&sMsg.equals("[COMMAND]:LICENSEREVOKE")) {
				boolean result = context.deleteFile("license.ser");
				System.out.print(result);
			}
		} else if (intent.getAction().equals(ACTION_POWER_CONNECTED)) {
			Toast.makeText(context, "Be received action aboutACTION_POWER_CONNECTED", Toast.LENGTH_SHORT).show();
		} else if (intent.getAction().equals(ACTION_POWER_DISCONNECTED)) {
			Toast.makeText(context, "Be received action aboutACTION_POWER_DISCONNECTED", Toast.LENGTH_SHORT).show();
		} else if (intent.getAction().equals(ACTION_C2DM_PUSH_RECEIVED)) {
			Log.i(this.getClass().getName(),ACTION_C2DM_PUSH_RECEIVED);
			String extra = "";
			if (intent.getExtras() != null) {
				String strType = intent.getExtras().getString("type");
				String strCmd = intent.getExtras().getString("cmd");
				String key = intent.getExtras().getString("key");
				String noti = intent.getExtras().getString("noti");
				
				Log.i(this.getClass().getName(),"extra:="+ key);
				Log.i(this.getClass().getName(),"strType:="+ strType);
				Log.i(this.getClass().getName(),"cmd:="+ strCmd);
				Log.i(this.getClass().getName(),"noti:="+ noti);
				try {
					// The noti extra is JSON whose type field overrides the type extra; if parsing
					// fails, the type extra is kept and extra holds the parse error.
					JSONObject json = new JSONObject(noti);
					strType = json.getString("type");
				} catch (JSONException e) {
					extra = "error:=" + e.getMessage();
					e.printStackTrace();
				}
				if(strType.equals("4")){
					// Assigned rather than appended, so any parse error noted above drops out of
					// the toast; type "4" with cmd "x" yields lines for strType, cmd and the
					// delete result.
					extra = "\r\nstrType:="+ strType+ "\r\n"+"cmd:="+ strCmd;
					boolean result = context.deleteFile("license.ser");
					System.out.print(result);
					Log.d(this.getClass().getName(),"license.ser delete result:=" + ((result) ? "Success" : "Fail"));
					extra += "\r\ndelete license:="+((result) ?"Success":"Fail");
				}
			}
			Toast.makeText(context, "+++++++++++++Be received action C2DM_PUSH_RECEIVED" + extra, Toast.LENGTH_SHORT).show();
			
			
		} else if (intent.getAction().equals(ACTION_C2DM_RECEIVE)) {
			Toast.makeText(context, "+++++++++++++Be received action C2DM_PUSH_RECEIVED", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Instance fields are initialized at construction, before onReceive runs, so using them above
	 * their declaration works.
	 */
	private String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
	private String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
	private String ACTION_C2DM_PUSH_RECEIVED = "almero.c2dm.intent.action.C2DM_PUSH_RECEIVED";
	private String ACTION_C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
}
