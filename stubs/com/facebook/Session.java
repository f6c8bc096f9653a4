package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import social.SocialNetwork;

/**
 * Stand-in for the Facebook SDK's session: opening it signs the device's account of
 * SocialNetwork.FACEBOOK in, on the main thread, and caches the token for a later start.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String CACHE = "facebook_session";
	private static Session activeSession;
	private SessionState state = SessionState.OPENING;
	private String accessToken;

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * allowLoginUI is ignored and the account is always signed in, unlike the SDK, which opens no
	 * login screen when it is false.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session();
		final SharedPreferences cache = activity.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		activeSession = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.accessToken = SocialNetwork.FACEBOOK.login();
				if (session.accessToken == null) {
					session.state = SessionState.CLOSED_LOGIN_FAILED;
					callback.call(session, session.state, new FacebookException("no account on this device"));
				} else {
					session.state = SessionState.OPENED;
					cache.edit().putString(CACHE, session.accessToken).commit();
					callback.call(session, session.state, null);
				}
			}
		});
		return session;
	}

	/** Opens the session of the cached token, or answers null when none is cached. */
	public static Session openActiveSessionFromCache(Context context) {
		String token = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString(CACHE, null);
		if (token == null) {
			return null;
		}
		activeSession = new Session();
		activeSession.accessToken = token;
		activeSession.state = SessionState.OPENED;
		return activeSession;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
