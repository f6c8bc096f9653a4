/*
 * Plays each mode through the real MainActivity under Robolectric. play opens the game from the
 * menu, and step finds the player's row from the marked cells and taps a stone or an empty cell in
 * the row above. Advancing the main looper's clock runs the game's 100 ms and 500 ms ticks. The
 * mode handed to the next activity is read back to check counts, times and whether the result is
 * kept.
 */
package ru.brasatia.dontfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToneGenerator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.game.Step;

public class GameTest extends AppTest {

	private static MainActivity play(int button) throws Exception {
		MenuActivity menu = launchMenu();
		// A player's tap puts the screens in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		menu.findViewById(button).performClick();
		return startNext(menu);
	}

	/** Taps the stone of the row above the player, or an empty cell of it. */
	private static void step(MainActivity game, boolean onStone) {
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) game.findViewById(R.id.grid);
		ListAdapter cells = grid.getAdapter();
		// With nothing marked the player is on the last row: 53 for a grid of 216 cells.
		int row = cells.getCount() / 4 - 1;
		for (int position = 0; position < cells.getCount(); position++) {
			// Each step marks a cell one row higher, so the smallest marked row is where the
			// player stands.
			if (((Step) cells.getItem(position)).isSelected()) {
				row = Math.min(row, position / 4);
			}
		}
		// Starts at the first cell of the row above and moves right until the cell's kind matches.
		int position = (row - 1) * 4;
		while (((Step) cells.getItem(position)).isActive() != onStone) {
			position++;
		}
		tap(grid, position);
		// 100 ms lets the scroll finish and one short tick run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void tap(GridView grid, int position) {
		// The grid has child views only for visible positions, so the child index is counted from
		// the first visible one.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
	}

	private static ModeGame endOf(MainActivity game) {
		return (ModeGame) shadowOf(game).getNextStartedActivity().getSerializableExtra("MODE");
	}

	private static String bar(MainActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void timeAttackCountsStepsForTenSeconds() throws Exception {
		MainActivity game = play(R.id.buttonTime);
		assertEquals("10.0", bar(game, R.id.textTime));
		for (int i = 0; i < 3; i++) {
			step(game, true);
		}
		assertEquals("3", bar(game, R.id.textCount));
		assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
		// Twelve seconds is past the ten-second clock, so time attack must have ended at zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("0.0", bar(game, R.id.textTime));
		ModeGame end = endOf(game);
		assertEquals(3, end.getCount());
		assertTrue(end.isAddResult());
	}

	@Test
	public void longRunEndsAtTheFiftiethStepWithItsTime() throws Exception {
		MainActivity game = play(R.id.buttonSteps);
		for (int i = 0; i < 49; i++) {
			step(game, true);
		}
		assertNull(shadowOf(game).getNextStartedActivity());
		step(game, true);
		ModeGame end = endOf(game);
		assertEquals(50, end.getCount());
		// Each of the 50 steps idles 100 ms, so at least 50 tenths (5.0 s) have passed.
		assertTrue(end.getLongRunTime() >= 50);
		assertEquals(end.getLongRunTime() / 10 + "." + end.getLongRunTime() % 10, bar(game, R.id.textTime));
		assertTrue(end.isAddResult());
	}

	@Test
	public void cloudCatchesUpAfterTheStepsPushedItBackOnANewGrid() throws Exception {
		MainActivity game = play(R.id.buttonRun);
		ListAdapter first = ((GridView) game.findViewById(R.id.grid)).getAdapter();
		// The first 50 steps reach row 3 and lay a new grid; the last 2 are on the new one.
		for (int i = 0; i < 52; i++) {
			step(game, true);
		}
		assertNotSame(first, ((GridView) game.findViewById(R.id.grid)).getAdapter());
		assertEquals("52", bar(game, R.id.textCount));
		// A minute without steps lets the cloud catch up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		ModeGame end = endOf(game);
		assertEquals(52, end.getCount());
		assertEquals(52, end.getShopingJustCount());
		assertTrue(end.getShowCloud());
	}

	@Test
	public void aTapOnAnEmptyCellIsAFallWithoutAResult() throws Exception {
		MainActivity game = play(R.id.buttonTime);
		step(game, true);
		// After one step the player is on row 52, so a tap on row 50, two rows up, must be
		// ignored.
		tap((GridView) game.findViewById(R.id.grid), 50 * 4);
		assertNull(shadowOf(game).getNextStartedActivity());
		step(game, false);
		assertFalse(endOf(game).isAddResult());
	}

	@Test
	public void theEndScreenAnswersAgainOrMenuAndTheExitIconAsks() throws Exception {
		MainActivity game = play(R.id.buttonTime);
		step(game, false);
		// "what" 0 asks for another game of the same mode.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("what", 0));
		// The replay starts the count again from zero.
		assertEquals("0", bar(game, R.id.textCount));
		step(game, true);
		assertEquals("1", bar(game, R.id.textCount));

		game.findViewById(R.id.imageExit).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertFalse(game.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted click handling so the positive button's finish takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());

		game = play(R.id.buttonSteps);
		step(game, false);
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("what", 1));
		assertTrue(game.isFinishing());
	}
}
