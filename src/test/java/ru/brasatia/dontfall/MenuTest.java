/*
 * Checks the main menu: its buttons, the screens they start, its ad banner and the analytics hits
 * it sends, including campaign data taken from the launch URI. Hits are read from the tracker for
 * the app's tracking id, and the last one is what the screen sent most recently.
 */
package ru.brasatia.dontfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import ru.brasatia.dontfall.dialogs.ResultDialog;
import ru.brasatia.dontfall.game.ModeGame;

public class MenuTest extends AppTest {

	@Test
	public void startShowsTheMenuAndEachButtonStartsItsScreen() throws Exception {
		MenuActivity menu = launchMenu();
		for (int id : new int[] {R.id.buttonSteps, R.id.buttonRun, R.id.imageMenuScore, R.id.imageMenuAuthVK, R.id.imageMenuAuthFB}) {
			assertTrue(visible(menu, id));
		}
		// The order matters: the i-th button must start MainActivity with a mode whose
		// getResultInt is i, so time, steps and run map to 0, 1 and 2.
		int[] buttons = {R.id.buttonTime, R.id.buttonSteps, R.id.buttonRun};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own intent.
			Intent game = shadowOf(menu).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
			ModeGame mode = (ModeGame) game.getSerializableExtra("MODE");
			assertEquals(i, mode.getResultInt());
			assertTrue(mode.isTimeAttack() || mode.isLongRun() || mode.isShopingJust());
		}
		menu.findViewById(R.id.imageMenuScore).performClick();
		assertEquals(ResultDialog.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isFinishing());
		ResultsTest.assertBanner(menu, R.id.menu);
		assertEquals("appview", sentHit(menu).get("&t"));
		assertEquals("Home Screen", sentHit(menu).get("&cd"));
	}

	/** The last hit that the app's tracker sent. */
	private static Map<String, String> sentHit(MenuActivity menu) {
		// GoogleAnalytics hands out one Tracker per id, so asking with the app's tracking id
		// reaches the tracker the app used, as long as it asked with the same id. An empty hit
		// list makes the next line throw.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(menu).getTracker(menu.getString(R.string.ga_trackingId)).getHits();
		return hits.get(hits.size() - 1);
	}

	@Test
	public void campaignDataComesFromTheLaunchUri() {
		Uri campaign = Uri.parse("dontfall://open?utm_source=news&utm_medium=email&utm_campaign=winter");
		MenuActivity menu = start(MenuActivity.class, new Intent(Intent.ACTION_VIEW, campaign));
		assertEquals("news", sentHit(menu).get("&cs"));
		// With utm_source=news, utm_medium=email and utm_campaign=winter, the keys &cs, &cm and
		// &cn carry news, email and winter. A plain http link gives the medium referral and its
		// host as the source, and a null URI gives an empty map.
		Map<String, String> map = menu.getReferrerMapFromUri(menu.getIntent().getData());
		assertEquals("news", map.get("&cs"));
		assertEquals("email", map.get("&cm"));
		assertEquals("winter", map.get("&cn"));
		map = menu.getReferrerMapFromUri(Uri.parse("http://example.org/page"));
		assertEquals("referral", map.get("&cm"));
		assertEquals("example.org", map.get("&cs"));
		assertTrue(menu.getReferrerMapFromUri(null).isEmpty());
	}
}
