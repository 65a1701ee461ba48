/*
 * Runs the license check: executeArm uses a cached license if present, otherwise starts an
 * ARMClient request, and results reach the listener through nStatus and sResMsg.
 */
package com.almero.appcross.armagent;

import android.content.Context;
import android.util.Log;

public class ArmManager {

	private Context mContext;
	/**
	 * Static, so the listener set last on any instance gets every result; it must be set before
	 * executeArm.
	 */
	protected static ArmListener mArmListener;
	public int nStatus = 0;
	public String sResMsg;

	public ArmManager(Context context) {
		 mContext = context;
	}
	
	public void setArmListener(ArmListener listener)
	{
		ArmManager.mArmListener = listener;
	}
	
	public void executeArm(String strProductID, String strDeviceID){
    	ARMClient client = new ARMClient(this, mContext, strProductID, strDeviceID);
		
		if (!client.isExistLicenseFile()) {
			client.requestLicenseObject();
		} else {

			Log.d(this.getClass().getName(), "lms passed successfully!!!");
			
			nStatus = ArmListener.SERVICE_CONNECT;
			mArmListener.onArmResult();
		}
		
	}
	
	public void setArmResult(boolean success, String sMsg) {
		if(success)
			nStatus = ArmListener.SERVICE_CONNECT;
		else
			nStatus = ArmListener.SERVICE_FAIL;
		sResMsg = sMsg;
		mArmListener.onArmResult(); 
	}
}
