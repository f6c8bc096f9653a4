package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import social.SocialNetwork;

/**
 * Stand-in for the VK SDK's entry point: authorize signs the device's account of
 * SocialNetwork.VK in and answers the listener given to initialize, on the main thread.
 */
public class VKSdk {
	private static VKSdkListener sdkListener;

	public static void initialize(VKSdkListener listener, String appId) {
		sdkListener = listener;
	}

	/**
	 * scope, revoke and forceOAuth are ignored and no login screen appears, unlike the SDK's
	 * authorize.
	 */
	public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
		final VKSdkListener listener = sdkListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String token = SocialNetwork.VK.login();
				if (token == null) {
					listener.onAccessDenied(new VKError("no account on this device"));
				} else {
					listener.onReceiveNewToken(new VKAccessToken(token, SocialNetwork.VK.getAccount()));
				}
			}
		});
	}
}
