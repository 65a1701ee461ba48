/*
 * Obtains a license for a product/device pair from a remote endpoint, caches it as a serialized
 * object in app-private storage, and reports the outcome by starting a follow-on activity or
 * through an ArmManager callback. The Activity/Intent constructor selects AUTO mode and the
 * manager/context constructor selects MANUAL. requestLicenseObject shows a progress dialog and
 * posts getTokenHandler. That runnable downloads and parses the response, writes the file, and
 * then posts closeDialog, which reads the shared bSuccess and errorMessage to show either a retry
 * dialog or the success path. Callers check isExistLicenseFile first to skip the network.
 */
package com.almero.appcross.armagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ARMClient {
	private Activity caller = null;
	private Intent intent = null;
	private ArmManager manager = null;
	private Handler handler = null;
	private ProgressDialog dialog;
	private boolean bSuccess = false;
	private String errorMessage = "";
	private String fromWhere = "N/A"; // 실행 컨텍스트(AUTO : 연결지점 배치, MANUAL : 수동 삽입)
	/**
	 * The base comes from the arm.server system property, with a built-in default; each
	 * constructor appends "<productId>/<deviceId>", so ids P1 and D9 give a path ending in
	 * "/ARMLMS/certificate/create/P1/D9".
	 */
	private String strUrl = System.getProperty("arm.server", "https://apps-arm.example") + "/ARMLMS/certificate/create/";
	private final String TAG = this.getClass().getName();

	public ARMClient(Activity caller, Intent intent, String strProductId, String strDeviceId) {
		this.fromWhere = "AUTO";
		this.caller = caller;
		this.intent = intent;
		this.strUrl += strProductId + "/" + strDeviceId;
		// The handler binds to the constructing thread's looper, so both runnables later run on
		// that thread.
		this.handler = new Handler();
	}

	public ARMClient(ArmManager manager, Context context, String strProductId, String strDeviceId) {
		this.fromWhere = "MANUAL";
		// The cast requires an Activity context in MANUAL mode; the dialogs and file access below
		// use it.
		this.caller = (Activity) context;
		this.manager = manager;
		this.strUrl += strProductId + "/" + strDeviceId;
		Log.i(this.TAG, "strUrl:=" + this.strUrl);
		this.handler = new Handler();
	}

	/**
	 * Returns true only when license.ser opens and deserializes; its status is logged but not
	 * checked, so any readable license counts, and each caught failure yields false.
	 */
	public boolean isExistLicenseFile() {
		boolean isLicense = false;
		try {
			final String FILENAME = "license.ser";
			FileInputStream fis = this.caller.openFileInput(FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			LicenseObject license = (LicenseObject) ois.readObject();
			ois.close();
			Log.i(this.getClass().getName(), "license status{:}" + license.getStatus());
			isLicense = true;
		} catch (FileNotFoundException e) {
			// 파일을 찾지 못했습니다.
			Log.e(this.getClass().getName(), e.getMessage(), e);
		} catch (IOException e) {
			// 파일 읽기 중 에러가 발생 했습니다.
			Log.e(this.getClass().getName(), e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			// 지정한 클래스명을 찾을 수 없습니다.
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
		return isLicense;
	}

	/**
	 * Returns true at once; the real outcome arrives through closeDialog. bSuccess is reset so a
	 * retry counts as failed until the file is written again.
	 */
	public boolean requestLicenseObject() {
		this.bSuccess = false;
		this.dialog = new ProgressDialog(this.caller);
		this.dialog.setMessage("checking license...");
		this.dialog.setIndeterminate(true);
		this.dialog.setCancelable(true);
		this.dialog.show();
		this.handler.post(getTokenHandler);
		return true;
	}

	private Runnable getTokenHandler = new Runnable() {
		// 핸들러를 통해서 호출될 메소드
		@Override
		public void run() {
			String strJson = FZHttpUtil.DownloadHtml(strUrl);
			// For "<[[ERROR]]>:timeout" the split gives ["", "timeout"], so errorMessage becomes
			// "timeout".
			if(strJson.startsWith("<[[ERROR]]>:")){
				String[] strs = strJson.split("<\\[\\[ERROR]]>:");
				if(strs.length>1)
					ARMClient.this.errorMessage = strs[1];
				else
					ARMClient.this.errorMessage = strs[0];
				ARMClient.this.handler.post(ARMClient.this.closeDialog);
				return;
			}
			JSONObject json = null;
			try{
			json = new JSONObject(strJson);
			Log.d(this.getClass().getName(), "licenseKey length:=" + json.getString("licenseKey").length());
			Log.d(this.getClass().getName(), "status:=" + json.getString("status"));
			Log.i(this.getClass().getName(), "licenseKey length:=" + json.getString("licenseKey").length());
			ARMClient.this.errorMessage = json.getString("res_msg");
			}catch(JSONException ex) {
				Log.e(this.getClass().getName(), ex.getMessage(),ex);
				ARMClient.this.errorMessage = ex.getMessage();
				ARMClient.this.handler.post(ARMClient.this.closeDialog);
				return;
			}
			try{
				// A key of "N/A" returns without writing; finally still posts closeDialog, and
				// with bSuccess false the user sees res_msg.
				if("N/A".equals(json.getString("licenseKey"))){
					Log.d(this.getClass().getName(), "licenseKey N/A");
					return;
				}
			LicenseObject license = new LicenseObject();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("licenseKey", json.getString("licenseKey"));

			license.setMap(map);
			license.setLicenseKey(json.getString("licenseKey"));
			license.setStatus(json.getString("status"));
			FileOutputStream fos = ARMClient.this.caller.openFileOutput("license.ser", Activity.MODE_PRIVATE);

			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(license);
			oos.close();
			
			// Set only after a complete write; on a failed write errorMessage still holds res_msg,
			// not the exception text.
			ARMClient.this.bSuccess = true;
			Log.d(this.getClass().getName(), "license.ser create");
			} catch (FileNotFoundException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			} catch (IOException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			} catch (JSONException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
			finally{
				// Posted on every path out of this try, so the progress dialog is always
				// dismissed.
				ARMClient.this.handler.post(ARMClient.this.closeDialog);
			}
		}
	};

	private Runnable closeDialog = new Runnable() {
		@Override
		public void run() {
			ARMClient.this.dialog.dismiss();
			if (!ARMClient.this.bSuccess) {
				// Retry reruns the whole request; cancel finishes the caller in AUTO mode or
				// reports failure to the manager in MANUAL mode.
				new AlertDialog.Builder(ARMClient.this.caller).setTitle("에러").setMessage(ARMClient.this.errorMessage)
						.setPositiveButton("재시도", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ARMClient.this.requestLicenseObject();
							}
						}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (ARMClient.this.fromWhere.equals("AUTO")) {
									ARMClient.this.caller.finish();
								} else {
									ARMClient.this.manager.setArmResult(false, "user canceled the process"); 
								}
								return;
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH)||(keyCode==KeyEvent.KEYCODE_BACK)) {
									return true; // true가 리턴되기 때문에 키 이벤트가 더이상 전달 되지 않아 Activity로 넘어가지 않는다.                                          
								}
								return false; // false가 리턴되기 때문에 키 이벤트가 전달이 되어 dialog에서 처리 되지 않는다.                                                          
							}
						}).create().show();
			} else {
				// go to original activity
				if (ARMClient.this.fromWhere.equals("AUTO")) {
					// The caller finishes after starting the target so it leaves the back stack.
					ARMClient.this.caller.startActivity(ARMClient.this.intent);
					ARMClient.this.caller.finish();
				} else if(ARMClient.this.fromWhere.equals("MANUAL")) {
					ARMClient.this.manager.setArmResult(true, "arm validation ok!!!"); 
				}
			}
		}
	};

	/**
	 * Deleting the cache makes the next isExistLicenseFile return false and forces a new request;
	 * the method returns false when the file is absent or cannot be deleted.
	 */
	boolean deleteLicenseFile() {
		boolean result = false;
		File f = this.caller.getFileStreamPath("license.ser");
		if (f != null) {
			result = f.delete();
		}
		Log.d(this.getClass().getName(), "license.ser delete result:=" + ((result) ? "Success" : "Fail"));
		return result;
	}
}
