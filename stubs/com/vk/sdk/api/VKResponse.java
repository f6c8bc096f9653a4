package com.vk.sdk.api;

import org.json.JSONObject;

/** Stand-in for the VK SDK's answer to a request. */
public class VKResponse {
	public JSONObject json;
}
