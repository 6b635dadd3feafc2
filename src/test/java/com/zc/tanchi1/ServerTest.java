package com.zc.tanchi1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the job tests: the stand-in backend runs in this JVM (started before the App, which
 * loads the start data), each test begins from the seed state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start(8087);
	}

	@Before
	public void resetServer() {
		server.reset();
		UserInstance.clearUser(Robolectric.buildActivity(Activity.class).create().get());
	}

	/**
	 * Logs a member in by SMS code as the app does: the code from login.php, then the member the
	 * server answers set through ActivityLogin.SetUserIndance and stored as UserInstance.saveUser does.
	 */
	protected static void logIn(String mobile) throws Exception {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", mobile);
		params.put("action", "get_valcode");
		api.CallApi("login.php", params);
		params.put("action", "login");
		params.put("valcode", server.lastSmsCode(mobile));
		CommonResponse cr = CommonResponse.getResponseFromJson(api.CallApi("login.php", params));
		User user = cr.getDataFromJson(new TypeToken<User>() {}.getType());
		ActivityLogin.getInstance_2().SetUserIndance(user);
		// what UserInstance.saveUser does on its thread: screens read the member back from there
		UserInstance.saveUser = true;
		UserInstance.write_to_preferences(Robolectric.buildActivity(Activity.class).create().get(), "", "");
	}

	/** The server's rows of a table whose fields have the given values (field, value, ...). */
	protected static List<Map<String, Object>> table(String name, String... kv) {
		return server.table(name, kv);
	}

	/** Runs the main looper until the condition holds (background calls reply through Handlers). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the activity an Intent names, as the system would, and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		return controller.get();
	}

	/**
	 * The page a tab of the main screen shows ("home", "circle", "post", "mine"): the host runs tab
	 * pages as activities of their own, started from the tab's Intent.
	 */
	protected static Intent tabPage(MainTabActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The next activity the given one started. */
	protected static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The class name of the last activity the given one started (null when none). */
	protected static String lastStarted(Activity from) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The screen an activity shows: its class and the texts of its visible views. */
	protected static String screen(Activity a) {
		StringBuilder b = new StringBuilder(a.getClass().getName());
		texts(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** True when a TextView below the root shows the text. */
	protected static boolean shows(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
