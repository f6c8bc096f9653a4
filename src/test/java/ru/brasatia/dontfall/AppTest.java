/*
 * Base class for the app's Robolectric tests. Before each test it starts a local game server on
 * the port of the dontfall.server property and clears every static the app keeps across screens:
 * the ServiceProvider, the Facebook session, the user, the results, the social state and both
 * social accounts. After each test it stops the server. Subclasses drive screens with start,
 * startNext and launchMenu, and block in waitFor while worker threads and the main looper catch
 * up.
 */
package ru.brasatia.dontfall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.Session;

import gameserver.GameServer;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.brasatia.dontfall.utils.AuthFbBean;
import ru.brasatia.dontfall.utils.ResultsSaveJson;
import ru.brasatia.dontfall.utils.ServiceProvider;
import ru.brasatia.dontfall.utils.SocState;
import social.SocialNetwork;

/** Starts the game-server stand-in and gives each test a fresh app: no user, results or network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Null when the property is unset, and URI.create then throws in startServer.
	 */
	protected static final String SERVER = System.getProperty("dontfall.server");
	protected GameServer server;

	@Before
	public void freshApp() throws Exception {
		startServer();
		// No setter exists, so the field is set by reflection; renaming it breaks every test at
		// runtime with NoSuchFieldException.
		setStatic(ServiceProvider.class, "serviceProvider", null);
		setStatic(Session.class, "activeSession", null);
		AuthFbBean.setUser(new AuthFbBean());
		ResultsSaveJson.getInstance().setResult(null);
		SocState.setState(null);
		SocialNetwork.VK.setAccount(null);
		SocialNetwork.FACEBOOK.setAccount(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The given ids are passed to the new server as banned; any server already running is stopped
	 * first, so a test can restart on the same port with a ban list.
	 */
	protected void startServer(String... banned) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new GameServer(URI.create(SERVER).getPort(), Arrays.asList(banned));
	}

	/** What a new start of the app has: the files, not what the last run held in memory. */
	protected static void restartApp() throws Exception {
		// Unlike freshApp, this keeps the ServiceProvider and the files, so the next getUser and
		// getFile read what was stored.
		AuthFbBean.setUser(new AuthFbBean());
		ResultsSaveJson.getInstance().setResult(null);
		SocState.setState(null);
		setStatic(Session.class, "activeSession", null);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, and the null target
		// works because the field is static.
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, as the app's threads and timers answer. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15-second limit; fail throws AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// idle runs the main-thread tasks that are due now, and the short sleep gives worker
			// threads time to post theirs.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that the activity asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Activity from) throws Exception {
		// Null when nothing was started, which ends the test with a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** The menu as the launcher starts it, once its start timer has shown the buttons. */
	protected static MenuActivity launchMenu() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ru.brasatia.dontfall");
		// Uses the manifest's launcher activity; the cast fails if that is not MenuActivity.
		MenuActivity menu = (MenuActivity) start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// A menu that finishes itself also ends the wait, so that case does not time out.
		waitFor(() -> menu.isFinishing() || visible(menu, R.id.buttonTime));
		return menu;
	}
}
