package com.almero.appcross.armagent;

public interface ArmListener {
	public static final int SERVICE_CONNECT = 1; // ARM 시스템이 준비되었음을 의미한다
	public static final int SERVICE_NOT_EXIST = 3;
	public static final int SERVICE_FAIL = 20; // ARM 서비스 동작중 오류가 있음을 의미한다.
	
	public void onArmResult(); // 콜백메소드 (MANUAL모드에서 만 인증결과 리턴)
}
