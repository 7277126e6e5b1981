package com.selvaren.app;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.selvaren.app.utils.FileUtils;
import com.selvaren.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs against its own API server stand-in with the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected ApiServer server;
	protected Application context;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer(new File("stubs/server/data.json"), 0);
		// Set before any activity is built, so every request in the test reaches this server.
		Constant.SERVER_URL = server.url();
		context = RuntimeEnvironment.getApplication();
		// Location and geocode results are held statically; a previous test may have set them.
		LocationClient.setFix(null);
		GeoCoder.clearAddress();
		// The app's folder outlives a test: each starts without the last one's cached pages.
		delete(new File(FileUtils.APP_PATH));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	@After
	public void stopServer() {
		server.stop();
		// The loading dialog is kept statically; one left open belongs to this test's windows.
		DialogHelper.removeLoadingDialog();
	}

	/** Leaves what the welcome, sign-in and setup screens leave for a user who finished them. */
	protected void signIn() {
		// Each key stands for one finished step; LogoActivityTest clears them one by one.
		context.getSharedPreferences("xinPlusWelcome", Context.MODE_PRIVATE).edit()
				.putBoolean("isWelcomeSIXTEEN", true).commit();
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "1001")
				.putBoolean("userFlush", true).putString("userEvent", "1").putString("userTag", "2")
				.putString("userQQ", "10001").commit();
	}

	/** Runs the main looper on by ms of its time, letting the server's answers arrive. */
	protected static void run(long ms) {
		try {
			// The short real sleep gives the server's threads time to answer before the looper
			// runs.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// idleFor moves the looper's clock, so delayed posts due within ms run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// 500 tries 20 ms apart make about 10 s of real time.
		for (int i = 0; i < 500; i++) {
			// idle runs only what is due now; the looper's clock does not move.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
