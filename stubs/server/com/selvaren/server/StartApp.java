// Stand-in for the phone that hosts the app: under Robolectric it starts the API server stand-in
// with stubs/server/data.json, signs a user in as the sign-in and setup screens (outside this
// code) would, launches LogoActivity, lets the splash run out, follows it to the next screen and
// prints what the welfare page shows. Run: mvn test -Dtest=StartApp
package com.selvaren.server;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvaren.app.Constant;
import com.selvaren.app.HomeActivity;
import com.selvaren.app.LogoActivity;
import com.selvaren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer(new File("stubs/server/data.json"), 0);
		Constant.SERVER_URL = server.url();
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("xinPlusWelcome", Context.MODE_PRIVATE).edit()
				.putBoolean("isWelcomeSIXTEEN", true).commit();
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "1001")
				.putBoolean("userFlush", true).putString("userEvent", "1").putString("userTag", "2")
				.putString("userQQ", "10001").commit();

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = shadowOf(logo).getNextStartedActivity();
		}
		System.out.println("LogoActivity moved to: " + (next == null ? "nowhere" : next.getComponent().getClassName()));
		if (next == null || !next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
			server.stop();
			return;
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ListView rows = (ListView) home.findViewById(R.id.lv_money);
		for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
			run(100);
		}
		run(2000);
		System.out.println("Welfare page: total " + text(home, R.id.tv_money_count) + ", usable "
				+ text(home, R.id.tv_account_money) + ", under review " + text(home, R.id.tv_check_money));
		System.out.println("  " + text(home, R.id.tv_welfare_desc));
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			TextView count = (TextView) row.findViewById(R.id.tv_task_count);
			System.out.println("  - " + text(row, R.id.tv_welfare_name) + ": " + text(row, R.id.tv_welfare_money)
					+ (count.getVisibility() == View.VISIBLE ? " [" + count.getText() + "]" : ""));
		}
		server.stop();
	}

	/** Lets real time pass for the server's answers and runs the app's looper on by ms. */
	private static void run(long ms) throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static CharSequence text(Object parent, int id) {
		View view = parent instanceof View ? ((View) parent).findViewById(id) : ((HomeActivity) parent).findViewById(id);
		return ((TextView) view).getText();
	}
}
