/*
 * Tests the web task screen, opened with the extras the task detail sets: url, title, taskType (1
 * browse, 2 share, 3 url steps), taskIndex, the parsed detail, the main step's time and the invite
 * code. The WebView is driven through its shadow, with the chrome and web clients called directly,
 * and run advances time for the browse countdown. Submissions land on the test server, and task
 * reads the record back to check them.
 */
package com.selvaren.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvaren.app.bean.TaskDetailBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskWebActivityTest extends ServerTestBase {
	private TaskWebActivity page;
	private WebView web;

	private JSONObject task(String gid) throws Exception {
		return server.data.getJSONObject("tasks").getJSONObject(gid);
	}

	/** Opens a web task as the task detail does: its url, type, step, time, detail and invite code. */
	private void open(String gid, int taskType, int taskIndex) throws Exception {
		TaskDetailBean data = new TaskDetailBean();
		// The task is wrapped in the server's envelope so parseResult fills the bean as a real
		// answer would.
		data.parseResult(new JSONObject().put("errno", 0).put("data", task(gid)));
		// The title is empty, so the page's received title is what the header shows.
		open(new Intent(context, TaskWebActivity.class).putExtra("url", data.getFileurl()).putExtra("title", "")
				.putExtra("taskType", taskType).putExtra("taskIndex", taskIndex).putExtra("data", data)
				.putExtra("time", data.getMainmills()).putExtra("invitecode", "XJ1001"));
	}

	private void open(Intent intent) {
		page = Robolectric.buildActivity(TaskWebActivity.class, intent).setup().get();
		// Kept so the tests can reach the WebView's shadow and its clients.
		web = (WebView) page.findViewById(R.id.webView1);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void back() {
		// Calls onKeyDown directly rather than dispatching the key, so only the activity's own
		// back handling runs.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseTaskCountsDownThenSubmits() throws Exception {
		open("t_browse", 1, 1);
		// The invite code is appended as a code parameter.
		assertEquals(server.url() + "/files/page.html?code=XJ1001", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "心加活动");
		assertEquals("心加活动", text(R.id.title_name));
		// The countdown starts at 10 from t_browse's time; 1000 ms takes it to 9, and 9500 more
		// passes the full 10 s, which hides the bar and submits.
		assertEquals("10", text(R.id.tv_watchtime));
		run(1000);
		assertEquals("9", text(R.id.tv_watchtime));
		run(9500);
		assertEquals(View.GONE, page.findViewById(R.id.rl_watchtime).getVisibility());
		assertTrue(ShadowToast.showedToast("浏览类任务已完成！"));
		waitFor(() -> "0".equals(task("t_browse").getString("mainstatus")));
		waitFor(() -> "恭喜你，任务已完成！".equals(ShadowToast.getTextOfLatestToast()));
		back();
		// Back after a completed task returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void rebuildsTheUrlWithoutShareAndWithTheInviteCode() {
		String url = server.url() + "/files/page.html";
		// The share parameter is dropped, the others are kept in order, and the invite code is
		// appended.
		open(new Intent(context, TaskWebActivity.class).putExtra("url", url + "?from=banner&share=off")
				.putExtra("title", "福利活动").putExtra("invitecode", "XJ1001"));
		assertEquals(url + "?from=banner&code=XJ1001", shadowOf(web).getLastLoadedUrl());
		open(new Intent(context, TaskWebActivity.class).putExtra("url", url + "?share=on").putExtra("title", ""));
		// With no invite code and share as the only parameter, the query is left empty after "?".
		assertEquals(url + "?", shadowOf(web).getLastLoadedUrl());
		open(new Intent(context, TaskWebActivity.class).putExtra("url", url + "?sign=a=b").putExtra("title", ""));
		// A value that itself contains "=" is kept whole; a key with no value gets "=".
		assertEquals(url + "?sign=a=b", shadowOf(web).getLastLoadedUrl());
		open(new Intent(context, TaskWebActivity.class).putExtra("url", url + "?debug").putExtra("title", ""));
		assertEquals(url + "?debug=", shadowOf(web).getLastLoadedUrl());
		// With no taskType, the countdown and share bars stay hidden.
		assertEquals(View.GONE, page.findViewById(R.id.rl_watchtime).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rl_share).getVisibility());
	}

	@Test
	public void shareTaskSubmitsACompletedShare() throws Exception {
		open("t_share", 2, 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_share).getVisibility());
		// The share click shows the success toast and submits the step, and mainstatus then
		// becomes "0".
		page.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowToast.showedToast("恭喜您，分享成功！"));
		waitFor(() -> "0".equals(task("t_share").getString("mainstatus")));
	}

	@Test
	public void urlTaskShowsItsStepsAndSubmitsAtItsMarker() throws Exception {
		open("t_steps", 3, 1);
		// The step button shows the step text panel, and close hides it again.
		page.findViewById(R.id.tv_check_step).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_content).getVisibility());
		assertEquals("在活动页按步骤注册，完成后领0.5元", text(R.id.tv_stepinfo));
		page.findViewById(R.id.tv_close).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.rl_content).getVisibility());
		// An ordinary page load does not submit; only the register_done marker url does, after
		// which the step label changes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/files/page.html");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/register_done.html");
		waitFor(() -> "已完成".equals(text(R.id.tv_urltask_status)));
		assertEquals("0", task("t_steps").getString("mainstatus"));
		page.findViewById(R.id.btn_return).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void showsRefusedAndFailedSubmitsAndPageErrors() throws Exception {
		// taskIndex 0 gets a refusal from the server, shown as the generic error toast.
		open("t_share", 2, 0);
		page.findViewById(R.id.btn_share).performClick();
		waitFor(() -> "系统出错了！".equals(ShadowToast.getTextOfLatestToast()));
		back();
		// Back without a completed task leaves RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

		// With the server stopped, the submit fails with the network toast.
		server.stop();
		open("t_share", 2, 1);
		page.findViewById(R.id.btn_share).performClick();
		waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

		// Error code -2 shows the load error toast and replaces the page body through a javascript
		// url.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", server.url());
		assertEquals("页面加载失败，请检查网络再试！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:document.body.innerHTML"));
	}
}
