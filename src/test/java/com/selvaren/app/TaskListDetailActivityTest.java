/*
 * Exercises the task detail screen under Robolectric against the base class's test server. Each
 * test seeds or edits a task's JSON in server.data, opens the screen with open, and checks the
 * views, started activities and services, toasts and notifications. open signs in first and then
 * waits for the title to fill, so every later assertion sees a bound detail. waitForServer reads
 * the server's copy of a task back to see what the screen reported. install registers a package
 * with a launcher activity in the shadow package manager, so the screen can find and start the app
 * it downloaded.
 */
package com.selvaren.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selvaren.app.bean.TaskDetailBean;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskListDetailActivityTest extends ServerTestBase {
	/**
	 * Kept so downloadsTheAppAndReportsIt can pause and resume the same instance; each call to
	 * open replaces both this and detail.
	 */
	private ActivityController<TaskListDetailActivity> controller;
	private TaskListDetailActivity detail;

	/**
	 * Returns the live object the server answers from, so a put on it changes what the next
	 * request returns; an unknown gid throws JSONException.
	 */
	private JSONObject task(String gid) throws Exception {
		return server.data.getJSONObject("tasks").getJSONObject(gid);
	}

	private void open(String gid) throws Exception {
		signIn();
		// setup drives the activity through create, start and resume with the gid extra.
		controller = Robolectric.buildActivity(TaskListDetailActivity.class,
				new Intent(context, TaskListDetailActivity.class).putExtra("gid", gid)).setup();
		detail = controller.get();
		// The title is empty until the detail answer is bound, so a non-empty title marks the
		// screen as loaded.
		waitFor(() -> text(R.id.txt_title).length() > 0);
	}

	private String text(int id) {
		// Casts, so it is meant only for TextView ids.
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return detail.findViewById(id).getVisibility();
	}

	/** Installs package with a launcher screen, as the phone's package manager would hold it. */
	private void install(String packageName) {
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages.installPackage(info);
		// The ACTION_MAIN and CATEGORY_LAUNCHER filter is what a launch-intent lookup for the
		// package matches; a package with no such activity has nothing to start.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
	}

	private void waitForServer(String gid, String key, String value) throws Exception {
		// optString gives the string form, so a stored 1 and "1" both match; a missing key yields
		// "" and the wait goes on.
		waitFor(() -> value.equals(task(gid).optString(key)));
	}

	@Test
	public void showsTheDetailWithItsMarksAndSteps() throws Exception {
		open("t_download");
		assertEquals("下载心加助手", text(R.id.txt_title));
		assertEquals("约4KB", text(R.id.tx_num));
		assertEquals("+1元", text(R.id.tx_price));
		assertEquals("下载安装并截图", text(R.id.tv_main_title));
		assertEquals("+1.0元", text(R.id.tv_main_price));
		assertEquals("已领取", text(R.id.tv_main_status));
		assertEquals(View.GONE, visibility(R.id.ll_sub));
		assertEquals(View.GONE, visibility(R.id.ll_third));
		assertEquals("安装并打开", text(R.id.btn_install_app));

		TextView note = (TextView) detail.findViewById(R.id.tx_main_tips);
		Spanned marked = (Spanned) note.getText();
		String url = server.url() + "/files/page.html";
		assertEquals("下载后注册，领1元奖励。邀请码XJ1001，说明见" + url, marked.toString());
		// The note holds three clickable spans in text order: the reward amount, the invite code
		// and the link.
		ClickableSpan[] spans = marked.getSpans(0, marked.length(), ClickableSpan.class);
		assertEquals(3, spans.length);
		assertEquals("1元", marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString());
		// The second span copies the invite code to the system clipboard.
		spans[1].onClick(note);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XJ1001", clipboard.getText().toString());
		spans[2].onClick(note);
		// The start is waited for rather than read at once, because it may not happen inside
		// onClick.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(TaskWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));
		assertEquals("XJ1001", web.getStringExtra("invitecode"));
	}

	@Test
	public void showsEachStepsState() throws Exception {
		// The screen reads the task only when it loads, so it is reopened after each status
		// change: "1" and "2" give different labels, and "0" gives the claimed label.
		task("t_open").put("mainstatus", "1");
		open("t_open");
		assertEquals("审核中", text(R.id.tv_main_status));
		assertEquals("+0.3元", text(R.id.tv_sub_price));
		task("t_open").put("mainstatus", "2");
		open("t_open");
		assertEquals("未通过", text(R.id.tv_main_status));
		task("t_open").put("mainstatus", "0").put("substatus", "0");
		open("t_open");
		assertEquals("已领取", text(R.id.tv_main_status));
		assertEquals("已领取", text(R.id.tv_sub_status));
		// A step with no state shows empty text and the unlocked cash icon.
		assertEquals("", text(R.id.tv_third_status));
		assertEquals(R.drawable.icon_cash_unlocked, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.iv_third_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadsTheAppAndReportsIt() throws Exception {
		open("t_download");
		detail.findViewById(R.id.btn_install_app).performClick();
		// The progress layout shows at once on the click, before the download ends.
		assertEquals(View.VISIBLE, visibility(R.id.rl_download));
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent installer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// 4096 bytes is the file the server serves, which the screen shows as its approximate
		// size.
		assertEquals(4096, new File(installer.getData().getPath()).length());
		assertEquals("100%", text(R.id.tv_progress));
		// The finished download is also reported to the server as isdownload "1".
		waitForServer("t_download", "isdownload", "1");

		install("com.example.helper");
		// Back from the installer: the open button shows once the download is reported.
		waitFor(() -> {
			// Pausing and resuming imitates returning from the installer; the condition repeats
			// the pair until the open button appears.
			controller.pause().resume();
			return visibility(R.id.btn_open_app) == View.VISIBLE;
		});
		assertEquals(View.GONE, visibility(R.id.btn_install_app));
		detail.findViewById(R.id.btn_submit_img).performClick();
		Intent picture = shadowOf(detail).getNextStartedActivity();
		assertEquals(TaskPictureActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("t_download", ((TaskDetailBean) picture.getSerializableExtra("data")).getGid());

		// An empty package name makes the install click show the path error toast instead of
		// downloading.
		task("t_download").put("pkgname", "");
		open("t_download");
		detail.findViewById(R.id.btn_install_app).performClick();
		assertEquals("应用路径错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadOfUnknownSizeDoesNotEndTheApp() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is then read back into the
		// task's fileurl.
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		CountDownLatch served = new CountDownLatch(1);
		files.createContext("/", exchange -> {
			// A length of 0 sends the body chunked, without a content length.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[4096]);
			exchange.close();
			served.countDown();
		});
		files.start();
		List<Throwable> escaped = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions escaping on any thread; the previous handler is restored in finally
		// even if an assertion fails.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.add(e));
		try {
			task("t_download").put("fileurl", "http://127.0.0.1:" + files.getAddress().getPort() + "/task.apk");
			open("t_download");
			detail.findViewById(R.id.btn_install_app).performClick();
			// Up to 10 s for the body to be served; the following 500 ms sleep gives the download
			// thread time to fail after the last byte if it would.
			assertTrue(served.await(10, TimeUnit.SECONDS));
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			files.stop(0);
		}
		// "[]" is the empty ArrayList's string form, so any escaped exception shows in the failure
		// message.
		assertEquals("[]", escaped.toString());
	}

	@Test
	public void opensTheAppAndClaimsEachStepThatTheServiceConfirms() throws Exception {
		install("com.example.game");
		// isdownload 1 makes the open button the one shown.
		task("t_open").put("isdownload", 1);
		open("t_open");
		detail.findViewById(R.id.btn_open_app).performClick();
		// Opening both launches the package and starts a watch service with the package name and
		// the 30 s open time.
		assertEquals("com.example.game", shadowOf(detail).getNextStartedActivity().getPackage());
		Intent service = shadowOf(detail).getNextStartedService();
		assertEquals("com.example.game", service.getStringExtra("packageName"));
		assertEquals(30, service.getIntExtra("openTime", 0));

		// A broadcast with status "true" reports that the time was met; the screen then claims the
		// step, shows the success toast and posts one notification.
		context.sendBroadcast(new Intent("com.selvaren.app.APPOPENRECEIVER").putExtra("status", "true"));
		waitForServer("t_open", "mainstatus", "0");
		waitFor(() -> ShadowToast.showedToast("恭喜你，任务已完成！"));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		// The second step is checked with the server first.
		detail.findViewById(R.id.btn_open_app).performClick();
		// The service starts only after the server check answers, so its start is waited for.
		waitFor(() -> shadowOf(detail).peekNextStartedService() != null);
		assertEquals(30, shadowOf(detail).getNextStartedService().getIntExtra("openTime", 0));
		// Status "false" reports too short a stay and gives the retry toast.
		context.sendBroadcast(new Intent("com.selvaren.app.APPOPENRECEIVER").putExtra("status", "false"));
		run(10);
		assertEquals("未达到时间要求，请重新体验！", ShadowToast.getTextOfLatestToast());
		// With the server's mainstatus at "1", its check refuses the step and the time toast is
		// shown.
		task("t_open").put("mainstatus", "1");
		detail.findViewById(R.id.btn_open_app).performClick();
		waitFor(() -> "未到任务时间！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void opensEachWebTaskAndReloadsOnItsResult() throws Exception {
		// The order matches taskType 1, 2 and 3, as the i + 1 assertion requires.
		String[] gids = { "t_browse", "t_share", "t_steps" };
		ShadowActivity.IntentForResult web = null;
		for (int i = 0; i < gids.length; i++) {
			open(gids[i]);
			assertEquals(View.VISIBLE, visibility(R.id.btn_open_app));
			detail.findViewById(R.id.btn_open_app).performClick();
			waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
			web = shadowOf(detail).getNextStartedActivityForResult();
			assertEquals(TaskWebActivity.class.getName(), web.intent.getComponent().getClassName());
			assertEquals(i + 1, web.intent.getIntExtra("taskType", 0));
			assertEquals(1, web.intent.getIntExtra("taskIndex", 0));
			assertEquals("XJ1001", web.intent.getStringExtra("invitecode"));
			assertEquals(gids[i], ((TaskDetailBean) web.intent.getSerializableExtra("data")).getGid());
		}
		// Only the last web intent gets a result; RESULT_OK makes the screen post notification 23
		// and show the steps toast.
		shadowOf(detail).receiveResult(web.intent, Activity.RESULT_OK, null);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(23));
		assertTrue(ShadowToast.showedToast("按步骤完成，即可获得奖励！"));
	}
}
