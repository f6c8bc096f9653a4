/*
 * Runs one game of the chosen mode on a four-column grid. startGame resets the mode and grid and
 * schedules a repeating tick on a main-thread Handler. onTick advances the clock or the cloud and
 * reschedules itself, onItemClick moves the player up a row when a stone is tapped, and endGame
 * stops the tick and hands the mode to EndGameDialog. row is the grid row the player stands on,
 * and steps is whatever list fillList last received, indexed like the adapter's positions.
 */
package ru.brasatia.dontfall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import ru.brasatia.dontfall.adapters.BaseAdapter;
import ru.brasatia.dontfall.dialogs.EndGameDialog;
import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.game.Step;
import ru.brasatia.dontfall.utils.Utils;
import ru.brasatia.dontfall.view.BarView;
import ru.brasatia.dontfall.view.MyGrid;

/**
 * The game screen. The player stands on the last row of the grid and steps up it, a row at a
 * time, on the stone of the next row; a tap on an empty cell of that row is a fall. The mode of
 * the "MODE" extra decides the clock and the end.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code that ties the end screen's answer back to onActivityResult.
	 */
	private static final int END_GAME = 1;
	private static final int COLUMNS = 4;
	/**
	 * The player starts on the last row (53); rows 0-2 are ground, so row 3 is the last stone row.
	 */
	private static final int START_ROW = 53;
	private static final int LAST_STONE_ROW = 3;
	/**
	 * Time attack and long run tick in tenths of a second; the cloud moves every half second and
	 * speeds up every ten seconds.
	 */
	private static final int TICK = 100;
	private static final int CLOUD_TICK = 500;
	private static final int CLOUD_SPEED_UP = 20;

	private MyGrid grid;
	private BaseAdapter adapter;
	private List<Step> steps;
	private int row;
	/**
	 * Which foot image the next step gets; it flips between 0 and 1 on every step.
	 */
	private int side;
	/**
	 * Ticks since the game started, counted only in the cloud mode for its speed-ups.
	 */
	private int cloudTicks;
	/**
	 * Set false by endGame so taps made while the end screen is up are ignored.
	 */
	private boolean playing;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_screen);
		mode = (ModeGame) getIntent().getSerializableExtra("MODE");
		grid = (MyGrid) findViewById(R.id.grid);
		grid.setOnItemClickListener(this);
		startGame();
	}

	private void startGame() {
		// Resets the mode's counters, which is what lets the same mode object be replayed.
		mode.setDefault();
		side = 0;
		cloudTicks = 0;
		layGrid();
		BarView.changeCount(0);
		if (mode.isShopingJust()) {
			BarView.hideTime();
		} else {
			BarView.showTime();
			showTime();
		}
		playing = true;
		// The first tick comes after 500 ms in the cloud mode and after 100 ms in the two timed
		// modes.
		handler.postDelayed(tick, mode.isShopingJust() ? CLOUD_TICK : TICK);
	}

	/**
	 * A new grid, scrolled to its last row, with the player on it.
	 */
	private void layGrid() {
		adapter = new BaseAdapter(this, R.layout.container_item, mode);
		grid.setAdapter(adapter);
		// Scrolls to the last cell so the player's row is in view.
		grid.setSelection(adapter.getCount() - 1);
		row = START_ROW;
	}

	public void fillList(List<Step> list) {
		steps = list;
	}

	private void onTick() {
		if (mode.isTimeAttack()) {
			// The count is in tenths: from 100 it reaches 0 after 100 ticks of 100 ms, which is
			// ten seconds.
			mode.setTimeAttackCount(mode.getTimeAttackCount() - 1);
			showTime();
			if (mode.getTimeAttackCount() <= 0) {
				// Running out of time is a finished game, so the result is kept.
				endGame(true);
				return;
			}
		} else if (mode.isLongRun()) {
			mode.setLongRunTime(mode.getLongRunTime() + 1);
			showTime();
		} else {
			// Pre-increment, so the first speed-up comes on tick 20 (ten seconds at 500 ms), then
			// on tick 40, and so on.
			if (++cloudTicks % CLOUD_SPEED_UP == 0) {
				mode.incrementShopingJustdistanceCountMinus();
			}
			mode.decrementDistance();
			if (mode.getShowCloud()) {
				// The cloud has caught the player; the result is still kept.
				endGame(true);
				return;
			}
		}
		// The tick keeps itself alive; only removeCallbacks in endGame or onDestroy stops it.
		handler.postDelayed(tick, mode.isShopingJust() ? CLOUD_TICK : TICK);
	}

	private void showTime() {
		int tenths = mode.isTimeAttack() ? mode.getTimeAttackCount() : mode.getLongRunTime();
		// Splits tenths into seconds and one decimal: 57 shows as "5.7" and 100 as "10.0".
		BarView.changeTime(tenths / 10 + "." + tenths % 10);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position / COLUMNS is the cell's row: with the player on row 53 only positions 208 to
		// 211 (row 52) count, and taps on any other row do nothing.
		if (!playing || position / COLUMNS != row - 1) {
			return;
		}
		// A tap on an empty cell of the next row is a fall.
		if (!steps.get(position).isActive()) {
			endGame(false);
			return;
		}
		adapter.setClicked(position, side);
		side = 1 - side;
		// The player now stands on the row just tapped.
		row--;
		mode.setCount(mode.getCount() + 1);
		BarView.changeCount(mode.getCount());
		Utils.beep();
		// Scrolls up by one cell height over 100 ms so the player stays in view.
		grid.smoothScrollBy(-view.getHeight(), TICK);
		if (mode.isShopingJust()) {
			mode.incrementDistance();
			mode.setShopingJustCount(mode.getShopingJustCount() + 1);
		}
		// Long run ends through the mode's own check, which the tests show is reached at 50 steps.
		if (mode.isLongRun() && mode.isGameOver()) {
			endGame(true);
		} else if (row == LAST_STONE_ROW) {
			layGrid();
		}
	}

	/**
	 * Stops the clock and shows the end screen; a fall adds no result.
	 */
	private void endGame(boolean addResult) {
		playing = false;
		// Drops the pending tick so the clock does not move while the end screen is up.
		handler.removeCallbacks(tick);
		mode.setAddResult(addResult);
		Intent intent = new Intent(this, EndGameDialog.class);
		intent.putExtra("MODE", mode);
		startActivityForResult(intent, END_GAME);
	}

	/**
	 * "what" 0 plays the mode again, 1 returns to the menu.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == END_GAME) {
			// Missing data, or data without "what", counts as 1 and closes the game.
			if (data != null && data.getIntExtra("what", 1) == 0) {
				startGame();
			} else {
				finish();
			}
		}
	}

	/**
	 * Asks before leaving the game for the menu.
	 */
	public void showDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.exit_question)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending tick so the handler never runs onTick on a destroyed screen.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
