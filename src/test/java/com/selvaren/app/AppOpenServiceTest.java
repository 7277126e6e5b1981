/*
 * Tests AppOpenService, which is started with a packageName and an openTime and broadcasts a true
 * or false status on the APPOPENRECEIVER action. A shadow replaces the running-process list with a
 * static list that each test fills. The check helper starts the service, then advances real time
 * and looper time together, and collects the broadcast statuses.
 */
package com.selvaren.app;

import android.app.Service;
import android.content.Intent;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.selvaren.app.utils.AppOpenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = AppOpenServiceTest.ShadowProcessManager.class)
public class AppOpenServiceTest extends ServerTestBase {

	/** Stands for the phone's process table, which ProcessManager reads from Android's /proc. */
	@Implements(ProcessManager.class)
	public static class ShadowProcessManager {
		/**
		 * This list is static and outlives each test, so the tests that depend on it clear it
		 * first.
		 */
		static final List<AndroidAppProcess> running = new ArrayList<AndroidAppProcess>();

		@Implementation
		public static List<AndroidAppProcess> getRunningAppProcesses() {
			return running;
		}
	}

	private static AndroidAppProcess process(String name) {
		Parcel parcel = Parcel.obtain();
		parcel.writeString(name);
		parcel.writeInt(1234);
		// Rewinds the parcel so createFromParcel reads the name and number from the start.
		parcel.setDataPosition(0);
		return AndroidAppProcess.CREATOR.createFromParcel(parcel);
	}

	/** Starts the check for packageName and returns the statuses it broadcasts within ms. */
	private List<String> check(String packageName, int openTime, long ms) throws Exception {
		Intent start = new Intent(context, AppOpenService.class).putExtra("packageName", packageName)
				.putExtra("openTime", openTime);
		Robolectric.buildService(AppOpenService.class, start).create().startCommand(0, 1);
		// The service times the app by the wall clock, its checks by the looper's.
		for (long passed = 0; passed < ms; passed += 5000) {
			// Each round sleeps 1.1 s of real time and advances 5 s of looper time. An ms of 15000
			// gives three rounds (0, 5000, 10000), 10000 gives two, and 0 gives none.
			Thread.sleep(1100);
			run(5000);
		}
		List<String> statuses = new ArrayList<String>();
		for (Intent intent : shadowOf(context).getBroadcastIntents()) {
			if ("com.selvaren.app.APPOPENRECEIVER".equals(intent.getAction())) {
				statuses.add(intent.getStringExtra("status"));
			}
		}
		return statuses;
	}

	@Test
	public void failsAtOnceWithoutAPackageOrATime() throws Exception {
		// With ms of 0 no round runs, so the false status must come from the start command itself.
		assertEquals("[false]", check("", 30, 0).toString());
		// Clears the first case's broadcast so the second assertion sees only its own.
		shadowOf(context).clearBroadcastIntents();
		assertEquals("[false]", check("com.example.game", 0, 0).toString());
	}

	@Test
	public void asksToBeRestartedWithItsIntent() {
		Intent start = new Intent(context, AppOpenService.class).putExtra("packageName", "com.example.game")
				.putExtra("openTime", 30);
		AppOpenService service = Robolectric.buildService(AppOpenService.class, start).create().get();
		// START_REDELIVER_INTENT lets a killed service be restarted with this same intent, package
		// and time included.
		assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
	}

	@Test
	public void failsAfterThreeChecksWithoutTheApp() throws Exception {
		ShadowProcessManager.running.clear();
		// With no process listed, three rounds end in a single false status.
		assertEquals("[false]", check("com.example.game", 1, 15000).toString());
	}

	@Test
	public void succeedsOnceTheAppHasRunLongerThanItsTime() throws Exception {
		ShadowProcessManager.running.clear();
		ShadowProcessManager.running.add(process("com.example.game"));
		// Two rounds are enough here, and only one true status is broadcast.
		assertEquals("[true]", check("com.example.game", 1, 10000).toString());
	}
}
