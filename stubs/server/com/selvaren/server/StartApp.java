// Stand-in for the phone that hosts the app: under Robolectric it starts the API server stand-in
// with stubs/server/data.json and signs a user in as the sign-in and setup screens (outside this
// code) would, both as the tests do (ServerTestBase). It then launches LogoActivity, lets the
// splash run out, follows it to the next screen and prints what the welfare page shows.
// Run: mvn test -Dtest=StartApp
package com.selvaren.server;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvaren.app.HomeActivity;
import com.selvaren.app.LogoActivity;
import com.selvaren.app.R;
import com.selvaren.app.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class StartApp extends ServerTestBase {
	@Test
	public void start() throws Exception {
		signIn();

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = shadowOf(logo).getNextStartedActivity();
		}
		System.out.println("LogoActivity moved to: " + (next == null ? "nowhere" : next.getComponent().getClassName()));
		if (next == null || !next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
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
	}

	private static CharSequence text(Object parent, int id) {
		View view = parent instanceof View ? ((View) parent).findViewById(id) : ((HomeActivity) parent).findViewById(id);
		return ((TextView) view).getText();
	}
}
