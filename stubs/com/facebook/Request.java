/*
 * Nothing goes over the network here. The Bundle parameters and HTTP method given to the
 * constructor are dropped, unlike the SDK, which sends them with the request.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import social.SocialNetwork;

/**
 * Stand-in for the Facebook SDK's Graph request: "me/friends" and a friend's id, answered from
 * SocialNetwork.FACEBOOK on the main thread for an open session whose token the network issued.
 * Friends of the account are the app's users, so each is marked installed.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static final String MY_FRIENDS = "me/friends";
	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, MY_FRIENDS, null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = new ArrayList<GraphUser>();
				JSONArray data = response.getGraphObject() == null ? new JSONArray() : (JSONArray) response.getGraphObject().getProperty("data");
				for (int i = 0; i < data.length(); i++) {
					users.add(new GraphUser(data.optJSONObject(i)));
				}
				callback.onCompleted(users, response);
			}
		});
	}

	/** Every field that the app reads is answered. */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onCompleted(new Response(answer()));
				} catch (JSONException e) {
					// A JSON failure gives a Response with no graph object and no error, whereas
					// the SDK's Response would carry the error.
					callback.onCompleted(new Response(null));
				}
			}
		});
	}

	private GraphObject answer() throws JSONException {
		SocialNetwork facebook = SocialNetwork.FACEBOOK;
		if (session == null || !session.getState().isOpened() || !facebook.isToken(session.getAccessToken())) {
			return null;
		}
		if (graphPath.equals(MY_FRIENDS)) {
			JSONArray data = new JSONArray();
			for (SocialNetwork.Friend friend : facebook.friends) {
				data.put(user(friend).put("name", friend.firstName).put("installed", "true"));
			}
			return new GraphObject(new JSONObject().put("data", data));
		}
		SocialNetwork.Friend friend = facebook.findFriend(graphPath);
		return friend == null ? null : new GraphObject(user(friend).put("first_name", friend.firstName));
	}

	private static JSONObject user(SocialNetwork.Friend friend) throws JSONException {
		JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", friend.photoUrl));
		return new JSONObject().put("id", String.valueOf(friend.id)).put("picture", picture);
	}
}
