package com.almero.appcross.armagent;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// README의 예제: 앱이 하는 일을 Robolectric 위에서 한다. 검증은 하지 않는다.
// java stubs/armlms/LicenseServer.java 8080 &
// mvn -q test -Dtest=ArmExample -Darm.server=http://127.0.0.1:8080
@RunWith(RobolectricTestRunner.class)
public class ArmExample {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArmManager manager = new ArmManager(activity);
		manager.setArmListener(() -> System.out.println("nStatus=" + manager.nStatus + ", sResMsg=" + manager.sResMsg));
		manager.executeArm("demo-product", "demo-device");
		AlertDialog dialog = ARMClientTest.latestDialog();
		System.out.println("dialog: " + ARMClientTest.message(dialog));
		ARMClientTest.press(dialog, AlertDialog.BUTTON_NEGATIVE);
	}
}
