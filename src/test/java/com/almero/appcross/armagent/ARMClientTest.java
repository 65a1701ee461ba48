/*
 * Robolectric tests that drive ArmManager and ARMClient against a local HTTP licence server, whose
 * address reaches them through the "arm.server" system property. Each test starts a request,
 * drains the main looper, reads the latest AlertDialog and presses its buttons. The server refuses
 * every product and device pair, so the dialogs show its refusal message.
 */
package com.almero.appcross.armagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import armlms.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class ARMClientTest {
	private static HttpServer server;
	private Activity activity;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the OS pick a free port, and one server is shared by all tests in the class.
		server = LicenseServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void setUp() {
		// This is reset before every test because closedServerShowsConnectionFailure points the
		// property at a dead port.
		System.setProperty("arm.server", "http://127.0.0.1:" + server.getAddress().getPort());
		this.activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static AlertDialog latestDialog() {
		// Running the looper until idle lets posted work show its dialog before the latest one is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click runs whatever the button posts, such as the next dialog or the
		// listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void manualRefusalRetriesAndCancelReachesListener() {
		ArmManager manager = new ArmManager(this.activity);
		// A one-element array lets the lambda count calls, because a captured local must be
		// effectively final.
		int[] calls = {0};
		manager.setArmListener(() -> calls[0]++);
		manager.executeArm("P1", "D1");
		AlertDialog dialog = latestDialog();
		assertEquals("no licence for product P1 on device D1", message(dialog));

		// The positive button retries: the request is sent again, a new dialog appears with the
		// same text, and the listener is not called.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		AlertDialog again = latestDialog();
		assertNotSame(dialog, again);
		assertEquals("no licence for product P1 on device D1", message(again));
		assertEquals(0, calls[0]);

		// The negative button ends the flow: the listener fires once and the status becomes
		// SERVICE_FAIL.
		press(again, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, calls[0]);
		assertEquals(ArmListener.SERVICE_FAIL, manager.nStatus);
		assertEquals("user canceled the process", manager.sResMsg);
	}

	@Test
	public void autoRefusalCancelFinishesActivity() {
		ARMClient client = new ARMClient(this.activity, new Intent(this.activity, Activity.class), "P2", "D2");
		assertFalse(client.isExistLicenseFile());
		client.requestLicenseObject();
		AlertDialog dialog = latestDialog();
		assertEquals("no licence for product P2 on device D2", message(dialog));

		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Cancelling in the automatic flow finishes the activity without starting the given
		// intent.
		assertTrue(this.activity.isFinishing());
		assertNull(shadowOf(this.activity).getNextStartedActivity());
	}

	@Test
	public void closedServerShowsConnectionFailure() throws IOException {
		// Binding a port and then closing it leaves a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("arm.server", "http://127.0.0.1:" + socket.getLocalPort());
		}
		new ArmManager(this.activity).executeArm("P3", "D3");
		String msg = message(latestDialog());
		assertTrue(msg, msg.startsWith("java.net.ConnectException"));
	}

	@Test
	public void emptyLicenseFileIsNoLicence() throws IOException {
		// A zero-byte license.ser must not count as an existing licence.
		this.activity.openFileOutput("license.ser", Activity.MODE_PRIVATE).close();
		assertFalse(new ARMClient(this.activity, new Intent(), "P4", "D4").isExistLicenseFile());
	}
}
