/*
 * Checks how game results are stored, ranked and shown: the end-of-game screen with its record
 * label, share and navigation controls; the results pager opened from the menu or from the end
 * screen; and the top-ten lists in ResultsSaveJson. Most tests add a result through endGame, which
 * builds a finished game of either mode and opens its end screen. The helpers text, page and
 * assertBanner read what those screens show. Results added before restartApp must still be listed
 * after it.
 */
package ru.brasatia.dontfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;

import ru.brasatia.dontfall.dialogs.EndGameDialog;
import ru.brasatia.dontfall.dialogs.ResultDialog;
import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.utils.ResultsSaveJson;
import ru.brasatia.dontfall.utils.ToastAdListener;

public class ResultsTest extends AppTest {

	/**
	 * Mode 0 is time attack and any other value is a long run. The result is written both as the
	 * count and as the long-run time, so one number works for either mode.
	 */
	static EndGameDialog endGame(int mode, int result) {
		ModeGame game = new ModeGame();
		if (mode == 0) {
			game.setTimeAttack(true);
		} else {
			game.setLongRun(true);
		}
		game.setCount(result);
		game.setLongRunTime(result);
		game.setAddResult(true);
		return start(EndGameDialog.class, new Intent().putExtra("MODE", game));
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The banner at the bottom of the screen, with the app's listener. */
	static void assertBanner(Activity screen, int container) {
		ViewGroup root = (ViewGroup) screen.findViewById(container);
		// The banner is expected as the last child of the given container, with the app's
		// ToastAdListener set on it.
		AdView banner = (AdView) root.getChildAt(root.getChildCount() - 1);
		assertTrue(banner.getAdListener() instanceof ToastAdListener);
	}

	private static View page(ResultDialog results, String title) {
		ViewPager pager = (ViewPager) results.findViewById(R.id.pager);
		// Pages are found by the title in their textResult view, not by index, and a missing title
		// fails with that title as the message.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.textResult).equals(title)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void savedResultsSurviveANewStartAndShowInOrderOnTheirPage() throws Exception {
		// Time results 5, 9 and 7 are added out of order and must be shown highest first: 9, 7, 5.
		for (int points : new int[] {5, 9, 7}) {
			endGame(0, points);
		}
		endGame(1, 345);
		restartApp();
		MenuActivity menu = launchMenu();
		menu.findViewById(R.id.imageMenuScore).performClick();
		ResultDialog results = startNext(menu);
		// Opened from the menu, the pager starts on page 0; opened from a run's end screen, it
		// starts on page 1.
		assertEquals(0, ((ViewPager) results.findViewById(R.id.pager)).getCurrentItem());
		View times = page(results, results.getString(R.string.result_time));
		assertEquals("1.  9", text(times, R.id.textResult1));
		assertEquals("2.  7", text(times, R.id.textResult2));
		assertEquals("3.  5", text(times, R.id.textResult3));
		// The run result 345 is expected as 34:05 on the run page.
		assertEquals("1.  34:05", text(page(results, results.getString(R.string.result_run)), R.id.textResult1));
		assertBanner(results, R.id.resultContainerMain);
		results.findViewById(R.id.closeResults).performClick();
		assertTrue(results.isFinishing());
	}

	@Test
	public void onlyANewBestShowsTheRecordLabel() {
		EndGameDialog first = endGame(0, 5);
		assertEquals("5", text(first.getWindow().getDecorView(), R.id.textDialogPoints));
		// The first time result, 5, is a record and a later 3 is not. For runs, 1500 after 1234 is
		// no record, so the lower run value is the better one, as the top-ten test also shows.
		assertTrue(visible(first, R.id.textRecord));
		assertFalse(visible(endGame(0, 3), R.id.textRecord));
		EndGameDialog run = endGame(1, 1234);
		assertEquals("02:03", text(run.getWindow().getDecorView(), R.id.textDialogPoints));
		assertEquals(run.getString(R.string.time), text(run.getWindow().getDecorView(), R.id.textTimeText));
		assertFalse(visible(endGame(1, 1500), R.id.textRecord));
	}

	@Test
	public void theEndScreenSharesOpensTheTopAndAnswersAgainOrMenu() throws Exception {
		EndGameDialog end = endGame(1, 345);
		assertBanner(end, R.id.endGameContainer);
		// The share icon is clicked again on each poll until some activity is started, so the test
		// does not depend on when the click first takes effect.
		waitFor(() -> { end.findViewById(R.id.imageSoc).performClick(); return shadowOf(end).peekNextStartedActivity() != null; });
		Intent share = shadowOf(end).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent post = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text holds the raw result 345, not the formatted time.
		assertEquals(end.getString(R.string.run_50_steps, "345"), post.getStringExtra(Intent.EXTRA_TEXT));

		end.findViewById(R.id.imageTop).performClick();
		ResultDialog top = startNext(end);
		assertEquals(1, ((ViewPager) top.findViewById(R.id.pager)).getCurrentItem());

		// 0 marks the back key. Again must answer what=0, while menu and back both answer what=1,
		// which Math.min(i, 1) gives for i = 0, 1, 2.
		int[] controls = {R.id.buttonMenuAgain, R.id.buttonMenuDialog, 0};
		for (int i = 0; i < controls.length; i++) {
			EndGameDialog screen = endGame(0, 1);
			// Clicks wait until the again button has a listener, taken as the sign that the dialog
			// has set up its controls.
			waitFor(() -> screen.findViewById(R.id.buttonMenuAgain).hasOnClickListeners());
			if (controls[i] == 0) {
				screen.onBackPressed();
			} else {
				screen.findViewById(controls[i]).performClick();
			}
			assertEquals(Math.min(i, 1), shadowOf(screen).getResultIntent().getIntExtra("what", -1));
		}
	}

	@Test
	public void anEleventhResultKeepsTheTopTenInOrder() {
		// Eleven results, 1 to 11, go into each list. Time and cloud keep the ten highest in
		// descending order, dropping 1. Runs get 10 to 110 and then 5, and keep the ten lowest in
		// ascending order, so 5 goes first and 100 and 110 are dropped.
		ResultsSaveJson results = ResultsSaveJson.getInstance();
		for (int i = 1; i <= 11; i++) {
			results.addResultTime(i);
			results.addResultRun(i * 10);
			results.addResultCloud(i);
		}
		results.addResultRun(5);
		assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 3, 2), results.getResultTime());
		assertEquals(results.getResultTime(), results.getResultCloud());
		assertEquals(Arrays.asList(5, 10, 20, 30, 40, 50, 60, 70, 80, 90), results.getResultRun());
	}
}
