package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import social.SocialNetwork;

/**
 * Stand-in for the VK SDK's API request: friends.get and messages.send, answered from
 * SocialNetwork.VK on the main thread. A message is recorded there when its token is valid.
 */
public class VKRequest {
	public enum VKProgressType {
		Download, Upload
	}

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}

		public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
		}
	}

	private final String method;
	private final VKParameters parameters;

	public VKRequest(String method, VKParameters parameters) {
		this.method = method;
		this.parameters = parameters;
	}

	/** The SDK keeps requests for a screen that is rebuilt; nothing here is kept. */
	public void unregisterObject() {
	}

	/**
	 * Only onComplete or onError is ever called, once per request; attemptFailed and onProgress,
	 * which the SDK may call, never are.
	 */
	public void executeWithListener(final VKRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = answer();
					if (answer == null) {
						listener.onError(new VKError(method + " refused"));
					} else {
						VKResponse response = new VKResponse();
						response.json = answer;
						listener.onComplete(response);
					}
				} catch (JSONException e) {
					listener.onError(new VKError(e.getMessage()));
				}
			}
		});
	}

	private JSONObject answer() throws JSONException {
		SocialNetwork vk = SocialNetwork.VK;
		JSONObject answer = new JSONObject();
		if (method.equals("friends.get") && String.valueOf(parameters.get("user_id")).equals(vk.getAccount())) {
			JSONArray items = new JSONArray();
			for (SocialNetwork.Friend friend : vk.friends) {
				items.put(new JSONObject().put("id", (int) friend.id).put("first_name", friend.firstName).put("photo_100", friend.photoUrl));
			}
			return answer.put("response", new JSONObject().put("count", items.length()).put("items", items));
		} else if (method.equals("messages.send") && vk.isToken(String.valueOf(parameters.get("access_token")))) {
			vk.sent.add(parameters);
			return answer.put("response", 1);
		}
		return null;
	}
}
