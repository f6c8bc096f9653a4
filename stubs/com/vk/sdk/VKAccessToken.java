package com.vk.sdk;

/** Stand-in for the VK SDK's access token. */
public class VKAccessToken {
	public final String accessToken;
	public final String userId;

	public VKAccessToken(String accessToken, String userId) {
		this.accessToken = accessToken;
		this.userId = userId;
	}
}
