/*
 * Keeps one process-wide user. It starts as an empty bean without data, setUser replaces it after
 * a login, and getUser reloads it from ServiceProvider's stored file. Gson fills data and the User
 * fields by reflection from the server's answer, which is why they have no setters.
 */
package ru.brasatia.dontfall.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The logged-in user, as the server's AuthHandler answers it. ServiceProvider caches that answer
 * in user.txt, from which getUser restores it at the app's start.
 */
public class AuthFbBean {
	private static AuthFbBean instance = new AuthFbBean();

	private User data;

	public static AuthFbBean getInstance() {
		return instance;
	}

	public static void setUser(AuthFbBean user) {
		instance = user;
	}

	public static AuthFbBean getUser(Context context) {
		// When Gson yields null, the current instance is kept and returned.
		AuthFbBean stored = new Gson().fromJson(ServiceProvider.getInstance(context).getFile(ServiceProvider.USER), AuthFbBean.class);
		if (stored != null) {
			instance = stored;
		}
		return instance;
	}

	/**
	 * An error answer carries no user.
	 */
	public boolean isUser() {
		return data != null;
	}

	public User getData() {
		return data;
	}

	public static class User {
		private String id;
		private String social;
		private String session;

		public String getId() {
			return id;
		}

		/**
		 * "vk" or "fb", as Constants names them.
		 */
		public String getSocial() {
			return social;
		}

		/**
		 * The session that every UserHandler call sends.
		 */
		public HashMap<String, String> toHashMap() {
			// Built again on every call, so a caller may change the map freely.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("social", social);
			map.put("session", session);
			return map;
		}
	}
}
