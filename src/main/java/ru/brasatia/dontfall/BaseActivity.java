/*
 * Gives every screen one login flow. login picks VK or Facebook, and the SDK callback hands the
 * token either to the screen's own listener or to auth. auth posts the token to the game server on
 * a worker thread, stores the returned user and the network's token through setSocState, then
 * reports to the OnLoginCompleteListener. VK callbacks are bound in onResume, so the screen
 * resumed last receives them. A subclass sets its listeners before calling login; without them the
 * default server path runs.
 */
package ru.brasatia.dontfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;

import java.util.Timer;

import ru.brasatia.dontfall.game.ModeGame;
import ru.brasatia.dontfall.interfaces.OnLoginCompleteListener;
import ru.brasatia.dontfall.interfaces.OnLoginFbListener;
import ru.brasatia.dontfall.interfaces.OnLoginVkListener;
import ru.brasatia.dontfall.utils.AuthFbBean;
import ru.brasatia.dontfall.utils.Constants;
import ru.brasatia.dontfall.utils.LazyLoader;
import ru.brasatia.dontfall.utils.Prefs;
import ru.brasatia.dontfall.utils.ServiceProvider;
import ru.brasatia.dontfall.utils.SocState;
import ru.brasatia.dontfall.utils.ToastAdListener;

/**
 * Base of every screen: login with VK or Facebook against the game server, the social state,
 * the banner and sharing.
 */
public class BaseActivity extends Activity {
	/**
	 * VK permissions: the friends list and messages for invites.
	 */
	protected static final String[] sMyScope = new String[] {"friends", "messages"};

	protected Timer timer;
	protected ServiceProvider sp;
	/**
	 * createShareIntent reads this, so a subclass must set it before sharing.
	 */
	protected ModeGame mode;

	/**
	 * Gets true on any failure and false on success; auth calls it from its worker thread, so an
	 * implementation that touches views must post to the UI thread itself.
	 */
	private OnLoginCompleteListener loginListener;
	private OnLoginVkListener vkListener;
	private OnLoginFbListener fbListener;

	/**
	 * A VK token goes to the registered OnLoginVkListener, else straight to the server.
	 */
	private final VKSdkListener vkSdkListener = new VKSdkListener() {
		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {
			if (vkListener != null) {
				// The listener takes the token first and the user id second, the reverse of auth's
				// order.
				vkListener.OnLoginVK(newToken.accessToken, newToken.userId);
			} else {
				auth(newToken.userId, newToken.accessToken, Constants.VK_SOC);
			}
		}

		@Override
		public void onAccessDenied(VKError authorizationError) {
			loginFailed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One shared ServiceProvider, obtained with the application context so it does not hold
		// this activity.
		sp = ServiceProvider.getInstance(getApplicationContext());
		// Every screen's onCreate points the image loader at an images folder inside the cache
		// directory.
		LazyLoader.getInstance().init(getCacheDir() + "/images");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen in front answers VK logins.
		VKSdk.initialize(vkSdkListener, Constants.APPLICATION_ID);
	}

	public void setLoginListener(OnLoginCompleteListener listener) {
		loginListener = listener;
	}

	public void setVkListener(OnLoginVkListener listener) {
		vkListener = listener;
	}

	public void setFbListener(OnLoginFbListener listener) {
		fbListener = listener;
	}

	/**
	 * 0 logs in with Facebook, 1 with VK.
	 */
	public void login(int social) {
		// Any value other than 1 takes the Facebook path, not only 0.
		if (social == 1) {
			// The answer arrives through vkSdkListener, which is only registered once onResume has
			// run.
			VKSdk.authorize(sMyScope, true, false);
			return;
		}
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// A state that is not opened and has no exception, such as a session still
				// opening, does nothing here.
				if (state.isOpened()) {
					if (fbListener != null) {
						fbListener.OnLoginFB(session.getAccessToken());
					} else {
						// Facebook passes an empty user id; only the VK path supplies one.
						auth("", session.getAccessToken(), Constants.FB_SOC);
					}
				} else if (exception != null) {
					loginFailed();
				}
			}
		});
	}

	private void loginFailed() {
		// Reports error true, the same flag that a refused server answer gives.
		showToast(getString(R.string.auth_error));
		if (loginListener != null) {
			loginListener.OnLoginComplete(true);
		}
	}

	/**
	 * Registers the token with the game server off the UI thread, stores the user and tells the
	 * login listener: false when logged in.
	 */
	protected void auth(final String userId, final String accessToken, final String func) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking network call, which is why auth runs it on its own thread.
				AuthFbBean bean = sp.authFb(userId, accessToken, func);
				// A null answer and an answer without user data both count as a failed login.
				boolean error = bean == null || !bean.isUser();
				if (error) {
					// showToast posts to the UI thread, so this worker thread may call it.
					showToast(getString(R.string.auth_error));
				} else {
					// The shared user is replaced before the listener runs, so the listener
					// already sees the new login.
					AuthFbBean.setUser(bean);
					setSocState(func, accessToken);
				}
				if (loginListener != null) {
					loginListener.OnLoginComplete(error);
				}
			}
		}).start();
	}

	/**
	 * Sets the network of the stored user and keeps its token; a null token keeps the stored one.
	 * A Facebook user gets its cached session back after a new start.
	 */
	protected void setSocState(String social, String token) {
		// func must equal an SState constant name, or valueOf throws IllegalArgumentException.
		SocState.setState(SocState.SState.valueOf(social));
		if (token != null) {
			// Every network other than vk stores its token as the Facebook one.
			if (SocState.getState() == SocState.SState.vk) {
				Prefs.setVKAccessToken(token, this);
			} else {
				Prefs.setFBAccessToken(token, this);
			}
		}
		// After a restart there is no active session, so the one cached by the Facebook SDK is
		// reopened.
		if (SocState.getState() == SocState.SState.fb && Session.getActiveSession() == null) {
			Session.openActiveSessionFromCache(this);
		}
	}

	public void showToast(final String text) {
		// Posting to the UI thread lets worker threads show a toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A banner at the bottom of the layout.
	 */
	protected void addBannerStartAD(RelativeLayout layout) {
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new ToastAdListener(this));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, params);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Offers the post of the mode to a share chooser.
	 */
	protected void createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, mode.getPost(this));
		// A null title leaves the chooser with its default heading.
		startActivity(Intent.createChooser(intent, null));
	}
}
