/*
 * Tests the splash screen LogoActivity against the sample server. It covers where the splash
 * routes users by their saved preferences, the device string and location it stores, and how it
 * replaces the local cache with the server's lists. It also covers how the splash ad shows, counts
 * down, opens its target, and keeps the next screen from covering a clicked ad. launch advances
 * the looper in steps and returns the first screen started.
 */
package com.selvaren.app;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.selvaren.app.bean.ActionType;
import com.selvaren.app.bean.EventCat;
import com.selvaren.app.bean.HomeBannerDetailData;
import com.selvaren.app.utils.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoActivityTest extends ServerTestBase {

	/** Launches the splash and returns the screen that it opens after its waits, or null. */
	private Intent launch() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Sixty steps of 100 ms give the splash up to 6 s of looper time to start its next screen.
		for (int i = 0; i < 60; i++) {
			run(100);
			Intent next = shadowOf(logo).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private static String target(Intent intent) {
		// The short class name is relative to the package, as in .HomeActivity.
		return intent.getComponent().getShortClassName();
	}

	@Test
	public void newUserGoesToWelcome() {
		// With no preferences set, the welcome screen comes first.
		assertEquals(".WelcomeActivity", target(launch()));
	}

	@Test
	public void routesEachUserToTheFirstMissingStep() {
		// Each edit below removes one more step, and the expected screen shows which missing step
		// the splash checks first.
		signIn();
		assertEquals(".HomeActivity", target(launch()));
		android.content.SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// userFlush set to false does not change the route.
		user.edit().putBoolean("userFlush", false).commit();
		assertEquals(".HomeActivity", target(launch()));
		// An empty userQQ with no userWx sends the user to GameNumberActivity.
		user.edit().putString("userQQ", "").commit();
		assertEquals(".GameNumberActivity", target(launch()));
		// A userWx value satisfies the same step as userQQ, so the empty tag is now the first gap.
		user.edit().putString("userWx", "wx1").putString("userTag", "").commit();
		assertEquals(".TagChooseActivity", target(launch()));
		// The tag is still empty here, yet GameChooseActivity opens, so the event is checked
		// before the tag.
		user.edit().putString("userEvent", "").commit();
		assertEquals(".GameChooseActivity", target(launch()));
		// An empty userId outranks every other gap.
		user.edit().putString("userId", "").commit();
		assertEquals(".ThirdpartyActivity", target(launch()));
	}

	@Test
	public void keepsTheDeviceStringAndTheLocation() throws Exception {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Fakes the device id, the Wi-Fi MAC and a location fix. The expected deviceString is 32
		// hex digits, the shape that MD5.toMD5 returns.
		shadowOf(phone).setDeviceId("866123456789012");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		BDLocation fix = new BDLocation();
		fix.setLatitude(39.9);
		fix.setLongitude(116.3);
		fix.setCity("北京市");
		LocationClient.setFix(fix);
		GeoCoder.setAddress("北京市海淀区", "北京市", "北京市", "海淀区");
		launch();

		android.content.SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("af8d5615193b17eced4f58785fc3afe4", user.getString("deviceString", null));
		// The stored location carries the fix as &lat=39.9&lng=116.3, and the same string is
		// copied into Constant.USER_LOCATION.
		assertTrue(user.getString("location", "").contains("&lat=39.9&lng=116.3"));
		assertEquals(user.getString("location", ""), Constant.USER_LOCATION);
		// The address drops the last character of each part and joins two of them with a space.
		// Here province and city are both 北京市, so the district is used, giving 北京 海淀. In the next
		// case, 广东省 and 深圳市 give 广东 深圳.
		assertEquals("北京 海淀", context.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("address", null));

		GeoCoder.setAddress("广东省深圳市", "广东省", "深圳市", "南山区");
		launch();
		assertEquals("广东 深圳", context.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("address", null));

		GeoCoder.clearAddress();
		launch();
		// With no geocoding result, the splash shows a toast (sorry, no result found).
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replacesTheCacheWithTheServersLists() throws Exception {
		// A category with cid 99 is stored first, to show that the launch replaces the cache
		// rather than adding to it.
		DBManager db = new DBManager(context);
		EventCat stale = new EventCat();
		stale.setCid(99);
		db.add(Arrays.asList(stale));
		db.closeDB();
		signIn();
		launch();

		db = new DBManager(context);
		List<EventCat> cats = db.query();
		// The sample data gives three categories, two action types, one splash ad, two welfare
		// banners and one home banner.
		assertEquals(3, cats.size());
		assertEquals("王者荣耀", db.queryIndex("1").getcName());
		assertNull(db.queryIndex("99"));
		List<ActionType> actions = db.queryActionType();
		assertEquals(2, actions.size());
		assertEquals("上分", actions.get(1).getaName());
		assertEquals("开屏广告", db.getSplashAdData().getTitle());
		assertEquals(2, db.getWelfareBannerData().size());
		assertEquals(1, db.getHomeBannerData().size());
		db.deleteAllEventCat();
		db.deleteAllActionType();
		assertTrue(db.query().isEmpty() && db.queryActionType().isEmpty());
		db.closeDB();

		// The play-together list marks the red point when its first user is new.
		android.content.SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The first launch finds a new first user in the play-together list and sets
		// foundRedPoint.
		assertTrue(user.getBoolean("foundRedPoint", false));
		launch();
		// The same first user on the next launch clears it.
		assertFalse(user.getBoolean("foundRedPoint", true));
		// Giving the first user the id 2001 makes that user new again.
		server.data.getJSONObject("playTogether").getJSONArray("list").getJSONObject(0).put("userId", "2001");
		launch();
		assertTrue(user.getBoolean("foundRedPoint", false));
		// An empty list leaves the red point as it was.
		server.data.getJSONObject("playTogether").put("list", new JSONArray());
		launch();
		assertTrue(user.getBoolean("foundRedPoint", false));
	}

	/** Stores the banners of the sample, as the first launch does, then opens the splash again. */
	private LogoActivity launchWithAd(int adType, String adAction) throws Exception {
		// Entry 3 of the sample's banner list is the one stored as the splash ad, and it gets the
		// type and action under test.
		JSONObject ad = server.data.getJSONObject("appBanner").getJSONArray("detailDataList").getJSONObject(3);
		ad.put("type", adType).put("action", adAction);
		signIn();
		// This launch only stores the banners. The splash built next reads the ad from the cache.
		launch();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// 600 ms of looper time lets the ad appear before the test inspects it.
		run(600);
		return logo;
	}

	@Test
	public void showsTheSplashAdWithItsCountdownAndSkip() throws Exception {
		LogoActivity logo = launchWithAd(HomeBannerDetailData.TYPE_WEB, server.url() + "/files/page.html");
		TextView timer = (TextView) logo.findViewById(R.id.txt_view_timer);
		assertEquals(View.VISIBLE, logo.findViewById(R.id.view_content_layout).getVisibility());
		// The skip label reads 3 s, then 2 s one second later.
		assertEquals("3S跳过", timer.getText().toString());
		run(1000);
		assertEquals("2S跳过", timer.getText().toString());
		WebView web = (WebView) logo.findViewById(R.id.wv_ad);
		assertEquals(server.url() + "/files/page.html", shadowOf(web).getLastLoadedUrl());
		// Tapping the timer skips the rest of the countdown and opens the next screen.
		timer.performClick();
		assertEquals(".HomeActivity", target(shadowOf(logo).getNextStartedActivity()));
	}

	@Test
	public void openingTheAdOpensItsTarget() throws Exception {
		LogoActivity logo = launchWithAd(HomeBannerDetailData.TYPE_WEB, server.url() + "/files/page.html");
		logo.findViewById(R.id.view_ad).performClick();
		Intent web = shadowOf(logo).getNextStartedActivity();
		assertEquals(".TaskWebActivity", target(web));
		assertEquals(server.url() + "/files/page.html", web.getStringExtra("url"));
		assertEquals("开屏广告", web.getStringExtra("title"));

		// An activity ad's action is a class name plus a query, and sid=12 ends up in
		// ShaiShaiTopicActivity.sid.
		logo = launchWithAd(HomeBannerDetailData.TYPE_ACTIVITY, "ShaiShaiTopicActivity?sid=12");
		logo.findViewById(R.id.view_ad).performClick();
		assertEquals(".ShaiShaiTopicActivity", target(shadowOf(logo).getNextStartedActivity()));
		assertEquals(12, ShaiShaiTopicActivity.sid);
	}

	@Test
	public void aClickedAdIsNotCoveredByTheNextScreen() throws Exception {
		LogoActivity logo = launchWithAd(HomeBannerDetailData.TYPE_WEB, server.url() + "/files/page.html");
		// Without a click, the countdown ends and HomeActivity opens.
		run(5000);
		assertEquals(".HomeActivity", target(shadowOf(logo).getNextStartedActivity()));
		// A user who has not signed in is sent on by the splash's timed message.
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "").commit();
		logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		run(600);
		logo.findViewById(R.id.view_ad).performClick();
		// The ad's web page has opened, and a further 5 s starts nothing, so the timed message
		// does not cover it.
		assertEquals(".TaskWebActivity", target(shadowOf(logo).getNextStartedActivity()));
		run(5000);
		assertNull(shadowOf(logo).getNextStartedActivity());
	}
}
