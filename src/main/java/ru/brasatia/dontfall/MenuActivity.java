/*
 * Main menu screen for choosing a game mode. On creation it lays out the menu, prepares one shared
 * ModeGame, and either runs InitTask in the background when AuthFbBean already reports a user or
 * starts the reveal timer at once. Two seconds after the timer starts, a message on updateLabel
 * cancels the timer and fades in the mode buttons, the score icon and, when there is no user, the
 * two social login icons. A mode click sets a flag on the shared ModeGame and passes it as the
 * "MODE" extra to MainActivity; the score icon passes it to ResultDialog. onStart sends an
 * analytics screen view tagged with campaign data read from the launching intent's URI.
 */
package ru.brasatia.dontfall;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.brasatia.dontfall.dialogs.ResultDialog;
import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.interfaces.OnLoginCompleteListener;
import ru.brasatia.dontfall.utils.AuthFbBean;
import ru.brasatia.dontfall.utils.InitBean;
import ru.brasatia.dontfall.utils.Utils;

/**
 * Listens for its own view clicks, Google API connection callbacks and login completion, all
 * handled on this activity.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnLoginCompleteListener {
	private int REQUEST_LEADERBOARD = 0;
	private int AUTH_DIALOG = 1;
	private Button seconds, steps, run;
	private ModeGame mode;
	private AuthFbBean bean = null;

	// Google analitics
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	private static final String SCREEN_LABEL = "Home Screen";
	private Tracker mTracker;
	// end analitics

	final Handler updateLabel = new Handler() {
		// Runs on the thread that created updateLabel, the main thread for a field initialised in
		// the activity, so touching views here is allowed even though the message starts on the
		// Timer thread.
		@Override
		public void handleMessage(Message msg) {
			// The timer repeats every second, so cancelling on the first message keeps the reveal
			// from running again.
			timer.cancel();
			// One AlphaAnimation instance, 0 to 1 over 1000 ms, is attached to every view so they
			// all fade in together.
			Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
			alphaAnim.setDuration(1000);
			findViewById(R.id.buttonTime).setAnimation(alphaAnim);
			findViewById(R.id.buttonSteps).setAnimation(alphaAnim);
			findViewById(R.id.buttonRun).setAnimation(alphaAnim);
			// The VK and FB login icons are revealed only for a visitor with no stored user.
			if (!AuthFbBean.getInstance().isUser()) {
				findViewById(R.id.imageMenuAuthVK).setAnimation(alphaAnim);
				findViewById(R.id.imageMenuAuthFB).setAnimation(alphaAnim);
				findViewById(R.id.imageMenuAuthVK).setVisibility(View.VISIBLE);
				findViewById(R.id.imageMenuAuthFB).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.imageMenuScore).setAnimation(alphaAnim);
			findViewById(R.id.buttonTime).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonSteps).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonRun).setVisibility(View.VISIBLE);
			findViewById(R.id.imageMenuScore).setVisibility(View.VISIBLE);
			addBannerStartAD((RelativeLayout)findViewById(R.id.menu));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.getFBKeyHash(this);
		// Singleton
		mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
		setContentView(R.layout.menu_screen);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// "&cd" is the screen name; set on the tracker, it also applies to hits sent after this
		// one.
		mTracker.set("&cd", SCREEN_LABEL);
		Intent intent = getIntent();
		Uri referringUri = intent.getData();
	    // Yields an empty map when the intent has no data URI, so the view is still sent, just
	    // without campaign fields.
	    Map<String, String> referrerParams = getReferrerMapFromUri(referringUri);
		mTracker.send(MapBuilder.createAppView().setAll(referrerParams).build());
	}
	
   	/*
   	 * Returns a Map of campaign data based on the structure of the passed in Uri,
   	 * which varies depending on the source of the traffic.
   	 */
   	Map<String, String> getReferrerMapFromUri(Uri referringUri) {
   	  // Example: a URI carrying a utm_source query parameter is parsed in full as campaign data; a
   	  // URI without it but with an authority becomes a referral whose source is that authority;
   	  // anything else gives an empty map.
   	  MapBuilder paramsMap = new MapBuilder();

   	  if (referringUri == null) {
   	    return paramsMap.build();
   	  } 

   	  if (referringUri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
   	    //  Campaign data sent with this intent.
   	    paramsMap.setCampaignParamsFromUrl(referringUri.toString());
   	    return paramsMap.build();
   	  } else if (referringUri.getAuthority() != null) {
   	    // Use the intent's authority as the referral source.
   	    paramsMap.set("&cm", "referral");
   	    paramsMap.set("&cs", referringUri.getAuthority());
   	    return paramsMap.build();
   	  }

   	  // If the none of the previous cases are true, there is insufficient
   	  // campaign data to set.
   	  return paramsMap.build();
   	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void init() {
		// Registers this activity so OnLoginComplete is called when a social login finishes.
		setLoginListener(this);
		Utils.getFile(this);
		AuthFbBean.getUser(this);
		// With a user, InitTask starts the timer itself once it finishes, or closes the screen if
		// the user is banned; otherwise the reveal timer starts at once.
		if (AuthFbBean.getInstance().isUser()) {
			new InitTask().execute();
		} else {
			startTimer();
		}
		// This single ModeGame is reused by every click, so each click only sets its own mode flag
		// before sending it; time attack is the starting flag.
		mode = new ModeGame();
		mode.setTimeAttackCount(100);
		mode.setLongRunCount(50);
		mode.setTimeAttack(true);
		seconds = (Button) findViewById(R.id.buttonTime);
		seconds.setTypeface(Utils.getFont(this));
		steps = (Button) findViewById(R.id.buttonSteps);
		steps.setTypeface(Utils.getFont(this));
		run = (Button) findViewById(R.id.buttonRun);
		run.setTypeface(Utils.getFont(this));
		seconds.setOnClickListener(this);
		steps.setOnClickListener(this);
		run.setOnClickListener(this);
		findViewById(R.id.imageMenuScore).setOnClickListener(this);
		findViewById(R.id.imageMenuShare).setOnClickListener(this);
		findViewById(R.id.imageMenuAuthVK).setOnClickListener(this);
		findViewById(R.id.imageMenuAuthFB).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Resetting the three colours undoes the highlight applied in onClick before a game was
		// launched, so a returning user sees no button still marked.
		if (AuthFbBean.getInstance().isUser()) {
			findViewById(R.id.imageMenuAuthVK).setVisibility(View.INVISIBLE);
			findViewById(R.id.imageMenuAuthFB).setVisibility(View.INVISIBLE);
		}
		seconds.setTextColor(getResources().getColor(R.color.menu_text));
		steps.setTextColor(getResources().getColor(R.color.menu_text));
		run.setTextColor(getResources().getColor(R.color.menu_text));
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Built for MainActivity up front; the score case redirects it to ResultDialog, and the
		// share and login cases never start it.
		Intent intent = new Intent(this, MainActivity.class);
		switch (v.getId()) {
		case R.id.buttonTime:
			seconds.setTextColor(getResources().getColor(R.color.menu_text_clicked));
			steps.setTextColor(getResources().getColor(R.color.menu_text));
			run.setTextColor(getResources().getColor(R.color.menu_text));
			mode.setTimeAttack(true);
			intent.putExtra("MODE", mode);
			startActivity(intent);
			break;
		case R.id.buttonSteps:
			steps.setTextColor(getResources().getColor(R.color.menu_text_clicked));
			run.setTextColor(getResources().getColor(R.color.menu_text));
			seconds.setTextColor(getResources().getColor(R.color.menu_text));
			mode.setLongRun(true);
			intent.putExtra("MODE", mode);
			startActivity(intent);
			break;
		case R.id.buttonRun:
			run.setTextColor(getResources().getColor(R.color.menu_text_clicked));
			seconds.setTextColor(getResources().getColor(R.color.menu_text));
			steps.setTextColor(getResources().getColor(R.color.menu_text));
			mode.setShopingJust(true);
			intent.putExtra("MODE", mode);
			startActivity(intent);
			break;
		case R.id.imageMenuScore:
			run.setTextColor(getResources().getColor(R.color.menu_text));
			seconds.setTextColor(getResources().getColor(R.color.menu_text));
			steps.setTextColor(getResources().getColor(R.color.menu_text));
			intent.setClass(this, ResultDialog.class);
			intent.putExtra("MODE", mode);
			startActivity(intent);
			break;
		case R.id.imageMenuShare:
			run.setTextColor(getResources().getColor(R.color.menu_text));
			seconds.setTextColor(getResources().getColor(R.color.menu_text));
			steps.setTextColor(getResources().getColor(R.color.menu_text));
			break;
		// VK uses login code 1 and FB uses code 0.
		case R.id.imageMenuAuthVK:
			login(1);
			break;
		case R.id.imageMenuAuthFB:
			login(0);
			break;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startTimer() {
		// The social state is restored only for a known user; the null second argument is passed
		// as is.
		if (AuthFbBean.getInstance().isUser()) {
			setSocState(AuthFbBean.getInstance().getData().getSocial(), null);
		}
		// First run after 2000 ms, then every 1000 ms until handleMessage cancels it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer thread, so the work is handed to updateLabel, whose
				// message then runs handleMessage on the handler's thread.
				updateLabel.post(new Runnable() {
					@Override
					public void run() {
						updateLabel.sendEmptyMessage(0);
					}
				});
			}
		}, 2000, 1000);
	}
	
	/**
	 * Runs sp.init() off the main thread and decides in onPostExecute whether the menu is
	 * revealed.
	 */
	class InitTask extends AsyncTask<Void,Void,InitBean> {
		@Override
		protected InitBean doInBackground(Void... params) {
			return sp.init();
		}
		
		@Override
		protected void onPostExecute(InitBean result) {
			super.onPostExecute(result);
			// A null result still reveals the menu; only a result whose data reports a ban closes
			// the activity, and the menu is then never shown.
			if (result == null) {
				startTimer();
			} else {
				if (result.getData().isBan()) {
					MenuActivity.this.finish();
				} else {
					startTimer();
				}
			}
		}
	}

	private void hideSocButton() {
		// Posted to the UI thread so the icons can be hidden whichever thread delivers the login
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.imageMenuAuthVK).setVisibility(View.INVISIBLE);
				findViewById(R.id.imageMenuAuthFB).setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public void OnLoginComplete(Boolean error) {
		// The icons are hidden only on success; after a failed login they stay visible for another
		// try.
		if (!error) {
			hideSocButton();
		}
	}
	
}
