package com.vk.sdk;

import com.vk.sdk.api.VKError;

/** Stand-in for the VK SDK's login listener. */
public abstract class VKSdkListener {
	public abstract void onAccessDenied(VKError authorizationError);

	public abstract void onReceiveNewToken(VKAccessToken newToken);
}
