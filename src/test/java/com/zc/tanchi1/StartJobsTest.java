/*
 * Drives the launcher screen against the in-JVM server. One test lets the start delay pass,
 * follows the launcher's Intent to the tab host, starts each tab's page and prints what each page
 * shows. The other test clicks the start image and waits until a kitchen screen has been started.
 */
package com.zc.tanchi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.Logo;
import com.zc.tanchi1.view.shop.KitchenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/** The launcher shows the start ad, then opens the tabs (README: prints the screen it reaches). */
public class StartJobsTest extends ServerTest {

	@Test
	public void job1_startAdThenTheFourTabs() throws Exception {
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		assertEquals(server.table("ads").get(0).get("name"),
				DataCenter.getInstance().getStartAdlist().get(0).get("name"));

		// Advancing the main looper by two seconds lets the launcher's delayed step run; only
		// after that has it started the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = next(logo);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity tabs = start(next);
		String[] pages = {"view.HomeActivity", "calssfication.FicationActivity", "post.PostMainActivity",
				"view.ActivityPersonal"};
		String[] tags = {"home", "circle", "post", "mine"};
		// The tags and the expected class-name endings are paired by index, so "home" must give a
		// page whose class name ends in view.HomeActivity.
		for (int i = 0; i < 4; i++) {
			Intent page = tabPage(tabs, tags[i]);
			assertTrue(page.getComponent().getClassName().endsWith(pages[i]));
			Activity shown = start(page);
			if (i == 0) {
				// Home names the place that the geocoder gave for the device's position
				assertEquals("海门街道中山西路", ((TextView) shown.findViewById(R.id.tv_adress)).getText().toString());
			}
			System.out.println(screen(shown));
		}
		System.out.println(screen(tabs));
	}

	@Test
	public void job1_adLinkOpensItsKitchen() throws Exception {
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		logo.findViewById(R.id.ivall).performClick();
		// The click's answer comes back through the main looper, so the loop keeps pumping until a
		// KitchenActivity start appears or ten seconds pass.
		waitFor(() -> KitchenActivity.class.getName().equals(lastStarted(logo)));
		assertTrue(DataCenter.getInstance().getKitmap() != null);
	}
}
