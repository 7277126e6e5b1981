/*
 * Tests TaskAlbumActivity in its two modes against the sample server. With albumType 0 or a
 * non-numeric type it shows the sign list of red envelopes, with their popups, time windows and
 * refusals. With albumType 1 it shows a task album, with its progress and claim button. open signs
 * in, starts the screen and waits for the rows, and openSignPop taps a row's button and returns
 * the popup's view once it shows.
 */
package com.selvaren.app;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskAlbumActivityTest extends ServerTestBase {
	private ActivityController<TaskAlbumActivity> controller;
	private TaskAlbumActivity album;
	private ListView list;

	/** Opens the album as the welfare page does and waits for its rows. */
	private void open(String albumType, String moneyTypeId) throws Exception {
		signIn();
		Intent intent = new Intent(context, TaskAlbumActivity.class).putExtra("albumType", albumType)
				.putExtra("moneyTypeId", moneyTypeId);
		controller = Robolectric.buildActivity(TaskAlbumActivity.class, intent).setup();
		album = controller.get();
		list = ((PullToRefreshListView) album.findViewById(R.id.lv_album)).getRefreshableView();
		// Waits for the server's rows to arrive rather than for a fixed time.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
	}

	/** The row of the sign list at position, its header not counted. */
	private View row(int position) {
		ListAdapter adapter = list.getAdapter();
		// The ListView's adapter counts header views first, so position is shifted past them.
		return adapter.getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Closes an open popup, taps the button of sign row position and returns the popup once the detail is in. */
	private View openSignPop(int position) throws Exception {
		if (popup() != null && popup().isShowing()) {
			// A popup from an earlier call is closed first, so the wait below sees the new one
			// show.
			popup().getContentView().findViewById(R.id.iv_close).performClick();
		}
		row(position).findViewById(R.id.btn_welfare).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		return popup().getContentView();
	}

	private PopupWindow popup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The sign-list red envelope s_noon (11:30 to 13:30) as the server sees it at time (HH:mm:ss). */
	private JSONObject noonAt(String time) throws Exception {
		// Sets the time the server reports for s_noon to the given clock time on a fixed day, in
		// seconds since the epoch.
		return server.data.getJSONObject("moneyTypes").getJSONObject("s_noon")
				.put("timestamp", Utils.getDateByString("2026-01-01 " + time).getTime() / 1000);
	}

	@Test
	public void signsADailyRedEnvelope() throws Exception {
		open("0", "m_sign");
		assertEquals("每日签到", text(row(0), R.id.tv_welfare_name));
		assertEquals("签到", text(row(0), R.id.btn_welfare));
		View pop = openSignPop(0);
		Button open = (Button) pop.findViewById(R.id.btn_open);
		assertEquals("拆红包", open.getText().toString());
		// Opening the envelope shows the amount, hides the open button and turns the row into a
		// disabled signed state.
		open.performClick();
		waitFor(() -> pop.findViewById(R.id.ll_sign_money).getVisibility() == View.VISIBLE);
		assertEquals("0.50元", text(pop, R.id.tv_sign_money));
		assertEquals("邀请好友再得1元", text(pop, R.id.tv_invite_link));
		assertEquals(View.GONE, open.getVisibility());
		waitFor(() -> "已签到".equals(text(row(0), R.id.btn_welfare)));
		assertFalse(row(0).findViewById(R.id.btn_welfare).isEnabled());

		// A second sign of the same red envelope is refused with 1002.
		album.getSign();
		// The refusal turns the popup back to its detail view and toasts the server's message.
		waitFor(() -> pop.findViewById(R.id.ll_detail).getVisibility() == View.VISIBLE);
		assertEquals("今天已经领过这个红包了", ShadowToast.getTextOfLatestToast());
		// The record link opens ReceiveRecordActivity with the envelope id s_daily and its day
		// limit 500, both as strings.
		pop.findViewById(R.id.tv_receiver_record).performClick();
		Intent record = shadowOf(album).getNextStartedActivity();
		assertEquals(ReceiveRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("s_daily", record.getStringExtra("moneyTypeId"));
		assertEquals("500", record.getStringExtra("moneyTypeDayLimit"));
	}

	@Test
	public void followsTheTimeWindowOfARedEnvelope() throws Exception {
		// Two seconds before the 11:30 opening, the button is disabled and the countdown reads
		// 00:00:02.
		noonAt("11:29:58");
		open("0", "m_sign");
		View pop = openSignPop(1);
		Button open = (Button) pop.findViewById(R.id.btn_open);
		assertEquals("未开始", open.getText().toString());
		assertFalse(open.isEnabled());
		assertEquals("00:00:02", text(pop, R.id.tv_time));
		assertEquals("浏览活动页+0.3元", text(pop, R.id.tv_task_link));
		// The other-task link opens the task whose gid is t_browse.
		pop.findViewById(R.id.rl_otherlink).performClick();
		assertEquals("t_browse", shadowOf(album).getNextStartedActivity().getStringExtra("gid"));
		// After 2 s the countdown reaches zero, the button becomes the open button and the timer
		// is hidden.
		run(2000);
		assertEquals("拆红包", open.getText().toString());
		assertTrue(open.isEnabled());
		assertEquals(View.GONE, pop.findViewById(R.id.tv_time).getVisibility());

		// At 14:00 the window has passed, so the countdown runs to the next 11:30: 10 h to
		// midnight plus 11.5 h gives 21:30:00.
		noonAt("14:00:00");
		pop = openSignPop(1);
		assertEquals("未开始", ((Button) pop.findViewById(R.id.btn_open)).getText().toString());
		assertEquals("21:30:00", text(pop, R.id.tv_time));

		// moneytypedone 1 marks the envelope as taken: there is no open button, and the detail and
		// task views are shown.
		noonAt("12:00:00").put("moneytypedone", 1);
		pop = openSignPop(1);
		assertEquals(View.GONE, pop.findViewById(R.id.btn_open).getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_detail).getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_task).getVisibility());
	}

	@Test
	public void showsNoPopupOnceTheScreenIsGone() throws Exception {
		noonAt("11:29:58");
		open("0", "m_sign");
		row(1).findViewById(R.id.btn_welfare).performClick();
		// The screen is destroyed while the detail request is still out. The loading dialog must
		// close, and no popup may appear when the answer arrives.
		controller.pause().stop().destroy();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(popup() == null || !popup().isShowing());
	}

	@Test
	public void opensTheSignListWithoutANumericType() throws Exception {
		// A non-numeric albumType still opens the sign list.
		open("x", "m_sign");
		assertEquals("每日签到", text(row(0), R.id.tv_welfare_name));
	}

	@Test
	public void showsTheAlbumAndClaimsItWhenEveryTaskIsDone() throws Exception {
		open("1", "m_album");
		Button claim = (Button) album.findViewById(R.id.btn_album_open);
		assertEquals("新手任务专辑", text(album.findViewById(R.id.layout_top_include), R.id.title_name));
		assertEquals("全部完成再领2元", ((TextView) album.findViewById(R.id.tv_notify)).getText().toString());
		// One of two tasks done gives 50%, and the claim button stays disabled until 100%.
		assertEquals("已完成：50%", ((TextView) album.findViewById(R.id.tv_progress)).getText().toString());
		assertFalse(claim.isEnabled());
		assertEquals("下载心加助手", text(row(0), R.id.tv_task_title));
		// Tapping the first task opens it with gid t_download.
		list.performItemClick(row(0), 1, 0);
		assertEquals("t_download", shadowOf(album).getNextStartedActivity().getStringExtra("gid"));

		// Setting mainstatus 0 on the second task makes it count as done, so reopening shows 100%.
		server.data.getJSONObject("moneyTypes").getJSONObject("m_album").getJSONArray("taskDetailList")
				.getJSONObject(1).put("mainstatus", "0");
		open("1", "m_album");
		claim = (Button) album.findViewById(R.id.btn_album_open);
		assertEquals("已完成：100%", ((TextView) album.findViewById(R.id.tv_progress)).getText().toString());
		assertTrue(claim.isEnabled());
		// Claiming opens a popup. Its open button shows 2.00, and the claim button then reads
		// claimed and is disabled.
		claim.performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		View pop = popup().getContentView();
		pop.findViewById(R.id.btn_once_open).performClick();
		waitFor(() -> pop.findViewById(R.id.ll_once_sign_money).getVisibility() == View.VISIBLE);
		assertEquals("2.00元", text(pop, R.id.tv_once_sign_money));
		assertEquals("已领取", claim.getText().toString());
		assertFalse(claim.isEnabled());
	}

	@Test
	public void showsTheServersErrorAndRemovesTheDialog() throws Exception {
		signIn();
		Intent intent = new Intent(context, TaskAlbumActivity.class).putExtra("albumType", "1")
				.putExtra("moneyTypeId", "m_none");
		Robolectric.buildActivity(TaskAlbumActivity.class, intent).setup();
		// The sample server does not know m_none and answers with an error. Its message (red
		// envelope does not exist) is toasted, and the loading dialog is closed.
		waitFor(() -> "红包不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
