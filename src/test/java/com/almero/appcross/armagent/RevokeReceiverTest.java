/*
 * Sends broadcasts through the application context and checks their effects. Each test starts with
 * an empty license.ser in app storage, then checks which messages delete that file and what toast
 * text appears. Only a revoke command, or a push whose JSON has type 4, is expected to remove the
 * file.
 */
package com.almero.appcross.armagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RevokeReceiverTest {
	private static final String PUSH = "almero.c2dm.intent.action.C2DM_PUSH_RECEIVED";
	private Context context;
	private File license;

	@Before
	public void setUp() throws IOException {
		this.context = RuntimeEnvironment.getApplication();
		// The file is created empty so that deleting it can be observed.
		this.context.openFileOutput("license.ser", Context.MODE_PRIVATE).close();
		this.license = this.context.getFileStreamPath("license.ser");
	}

	private String send(String action, String... extras) {
		Intent intent = new Intent(action);
		// Extras are given as alternating key and value pairs, so their count must be even.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		this.context.sendBroadcast(intent);
		// Idling the main looper lets the receivers run before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void revokeMessageDeletesLicence() {
		// A command other than LICENSEREVOKE must leave the file in place.
		send("com.almero.appcross.RCV_MSG", "type", "9", "msg", "[COMMAND]:OTHER");
		assertTrue(this.license.exists());
		send("com.almero.appcross.RCV_MSG", "type", "9", "msg", "[COMMAND]:LICENSEREVOKE");
		assertFalse(this.license.exists());
	}

	@Test
	public void pushOfType4DeletesLicence() {
		// The push carries type 1, while the JSON in "noti" carries type 4, which asks for the
		// deletion.
		String toast = send(PUSH, "type", "1", "noti", "{\"type\":\"4\"}");
		assertFalse(this.license.exists());
		assertTrue(toast, toast.contains("delete license:=Success"));
	}

	@Test
	public void pushWithoutJsonShowsError() {
		// Text that is not JSON must keep the licence file and produce an error toast.
		String toast = send(PUSH, "type", "1", "noti", "not json");
		assertTrue(this.license.exists());
		assertTrue(toast, toast.contains("error:="));
	}

	@Test
	public void otherActionsShowTheirToasts() {
		// The expected texts are matched exactly, including the missing space before the action
		// name.
		assertEquals("Be received action aboutACTION_POWER_CONNECTED", send("android.intent.action.ACTION_POWER_CONNECTED"));
		assertEquals("Be received action aboutACTION_POWER_DISCONNECTED", send("android.intent.action.ACTION_POWER_DISCONNECTED"));
		assertEquals("+++++++++++++Be received action C2DM_PUSH_RECEIVED", send("com.google.android.c2dm.intent.RECEIVE"));
	}
}
