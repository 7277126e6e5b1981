/*
 * Tests the welfare page inside HomeActivity: the money figures, the exchange news ticker, the
 * action list and the banner pager. openAndLoad waits for the list adapter and for the two cache
 * files written after the figures and news arrive, then advances 1500 ms before any assertion. The
 * cache files under FileUtils paths are read back through ObjectUtil to check what was kept. The
 * last test seeds them beforehand to show that cached values appear when the server has no answer.
 */
package com.selvaren.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvaren.app.bean.HomeBannerData;
import com.selvaren.app.bean.WelfareMoney;
import com.selvaren.app.bean.WelfareNews;
import com.selvaren.app.utils.DBManager;
import com.selvaren.app.utils.FileUtils;
import com.selvaren.app.utils.ObjectUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelfareFragmentTest extends ServerTestBase {
	private HomeActivity home;
	private ListView rows;

	private void open() throws Exception {
		signIn();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// lv_money is the action list whose adapter is filled from the server's list answer.
		rows = (ListView) home.findViewById(R.id.lv_money);
	}

	private void openAndLoad() throws Exception {
		open();
		// The list, the figures and the news come in separate answers; the last two are then kept.
		waitFor(() -> rows.getAdapter() != null && new File(FileUtils.WELFARE_MONEY_PATH).exists()
				&& new File(FileUtils.WELFARE_EXCHANGE_LIST_PATH).exists());
		run(1500);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private View row(int position) {
		// Passing null makes the adapter build a new row each call, so clicks go to that fresh
		// view's listeners.
		return rows.getAdapter().getView(position, null, rows);
	}

	private Intent next() {
		// Pops the started activity, so each call sees the next one in order.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void showsTheServersFiguresNewsAndRowsAndKeepsThem() throws Exception {
		openAndLoad();
		View page = home.findViewById(R.id.home_content);
		// Figures are shown with two decimals: a realmoney of 8.3 shows as "8.30".
		assertEquals("12.50", text(page, R.id.tv_money_count));
		assertEquals("8.30", text(page, R.id.tv_account_money));
		assertEquals("4.20", text(page, R.id.tv_check_money));
		assertEquals("用户138****0001 兑换了10元话费", ((TextView) ((LinearLayout) home.findViewById(R.id.pnv_news)).getChildAt(0)).getText().toString());
		assertEquals("做任务、领红包，余额可兑换话费", text(page, R.id.tv_welfare_desc));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_action_list).getVisibility());
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("邀请好友", text(row(0), R.id.tv_welfare_name));
		Spanned description = (Spanned) ((TextView) row(0).findViewById(R.id.tv_welfare_money)).getText();
		assertEquals("每邀请一位好友得10元", description.toString());
		// Only the number inside the description is coloured, so the first span covers exactly
		// "10".
		ForegroundColorSpan money = description.getSpans(0, description.length(), ForegroundColorSpan.class)[0];
		assertEquals("10", description.subSequence(description.getSpanStart(money), description.getSpanEnd(money)).toString());
		// The task count is hidden on rows 0 and 3 and shows "3" on row 1.
		assertEquals(View.GONE, row(0).findViewById(R.id.tv_task_count).getVisibility());
		assertEquals("3", text(row(1), R.id.tv_task_count));
		assertEquals(View.GONE, row(3).findViewById(R.id.tv_task_count).getVisibility());
		assertEquals(8.3f, ObjectUtil.getWelfareMoneyDataObjInFile(FileUtils.WELFARE_MONEY_PATH).getRealmoney(), 0);
		assertEquals(2, ObjectUtil.getWelfareExchangeRecordDataObjInFile(FileUtils.WELFARE_EXCHANGE_LIST_PATH).getNewsDetails().size());
	}

	@Test
	public void eachRowAndFigureOpensItsScreen() throws Exception {
		openAndLoad();
		row(0).findViewById(R.id.ll_content).performClick();
		Intent intent = next();
		assertEquals(WelfareFriendsActivity.class.getName(), intent.getComponent().getClassName());
		// The money extra is passed as raw text, braces included.
		assertEquals("{10}", intent.getStringExtra("money"));
		row(1).findViewById(R.id.ll_content).performClick();
		intent = next();
		assertEquals(TaskListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("taskcategory"));
		row(2).findViewById(R.id.ll_content).performClick();
		intent = next();
		assertEquals(TaskAlbumActivity.class.getName(), intent.getComponent().getClassName());
		// Rows 2 and 3 both open TaskAlbumActivity, told apart by albumType 1 and 0 and their
		// money type ids.
		assertEquals("1", intent.getStringExtra("albumType"));
		assertEquals("m_album", intent.getStringExtra("moneyTypeId"));
		row(3).findViewById(R.id.ll_content).performClick();
		intent = next();
		assertEquals("0", intent.getStringExtra("albumType"));
		assertEquals("m_sign", intent.getStringExtra("moneyTypeId"));

		// The total, the pending figure and the record link all open the record screen.
		for (int id : new int[] { R.id.ll_money_count, R.id.rl_eheck_money, R.id.tv_record }) {
			home.findViewById(id).performClick();
			assertEquals(WelfareRecordActivity.class.getName(), next().getComponent().getClassName());
		}
		home.findViewById(R.id.rl_account_money).performClick();
		intent = next();
		assertEquals(ExchangeListActivity.class.getName(), intent.getComponent().getClassName());
		// The balance is passed as the string "8.3".
		assertEquals("8.3", intent.getStringExtra("realmoney"));
	}

	@Test
	public void bannersWrapAroundAndOpenTheirTargets() throws Exception {
		JSONObject banners = server.data.getJSONObject("appBanner");
		// The first banner is turned into a fragment banner, then saved through DBManager so the
		// home screen reads the banners at start.
		banners.getJSONArray("detailDataList").getJSONObject(0).put("category", 2).put("type", 1)
				.put("action", "WelfareFragment,Fragment");
		HomeBannerData stored = new HomeBannerData();
		stored.parseResult(new JSONObject().put("errno", 0).put("data", banners));
		DBManager db = new DBManager(context);
		db.saveSplashData(stored);
		db.closeDB();
		open();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_welfare_banner);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.dot_bannder);
		// Three banners give five pages, with a copy of the last before them and of the first
		// after them, and a dot for each real banner; page 1 is the first real one.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.img_indicator_focused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// 5000 ms moves the pager on by one page.
		run(5000);
		assertEquals(2, pager.getCurrentItem());
		// Page 0, the leading copy, jumps to page 3, the last real banner, and moves focus to the
		// third dot; page 4 jumps back to page 1.
		pager.setCurrentItem(0);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(R.drawable.img_indicator_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.img_indicator_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(4);
		assertEquals(1, pager.getCurrentItem());

		// The pages around page 1: the copy of the activity banner, the fragment banner and the web banner.
		Object firstPage = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
		// The children are collected before any click, since the fragment banner's click replaces
		// the home content.
		View[] pages = new View[pager.getChildCount()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = pager.getChildAt(i);
		}
		for (View page : pages) {
			page.performClick();
		}
		Intent activity = next();
		assertEquals(WelfareRecordActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals("banner", activity.getStringExtra("from"));
		// The web banner's start is waited for, since it does not happen inside the click.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent web = next();
		assertEquals(TaskWebActivity.class.getName(), web.getComponent().getClassName());
		// The url is passed as stored, share parameter included; removing it is left to
		// TaskWebActivity.
		assertEquals(server.url() + "/files/page.html?from=banner&share=off", web.getStringExtra("url"));
		assertEquals("福利活动", web.getStringExtra("title"));
		assertEquals("XJ1001", web.getStringExtra("invitecode"));
		// The fragment banner swapped the fragment in home_content.
		assertNotSame(firstPage, home.getSupportFragmentManager().findFragmentById(R.id.home_content));
	}

	@Test
	public void showsTheCacheAtOnceAndTheServersErrors() throws Exception {
		WelfareMoney money = new WelfareMoney();
		// Cached figures and news are saved and all three server answers removed, so each request
		// fails with its own toast.
		money.parseResult(new JSONObject("{errno:0,data:{totalmoney:3,realmoney:2,verifyingmoney:1}}"));
		ObjectUtil.saveWelfareMoneyDataObjInFile(FileUtils.WELFARE_MONEY_PATH, money);
		WelfareNews news = new WelfareNews();
		news.parseResult(new JSONObject("{errno:0,data:{newsDetails:[{content:'上次的消息'}]}}"));
		ObjectUtil.saveWelfareExchangeRecordDataObjInFile(FileUtils.WELFARE_EXCHANGE_LIST_PATH, news);
		server.data.remove("welfareMoney");
		server.data.remove("exchangeRecord");
		server.data.remove("welfareList");
		open();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		run(1500);
		// The cached total of 3 is shown as "3.00", and the cached news fills the ticker.
		assertEquals("3.00", text(home.findViewById(R.id.home_content), R.id.tv_money_count));
		assertEquals("上次的消息", ((TextView) ((LinearLayout) home.findViewById(R.id.pnv_news)).getChildAt(0)).getText().toString());
		assertTrue(ShadowToast.showedToast("未知接口：welfareList"));

		// With the server stopped, the page shows the network toast and hides the action list, and
		// the cached figures file is left in place.
		server.stop();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())
				&& home.findViewById(R.id.ll_action_list).getVisibility() == View.GONE);
		assertNotNull(ObjectUtil.getWelfareMoneyDataObjInFile(FileUtils.WELFARE_MONEY_PATH));
	}
}
