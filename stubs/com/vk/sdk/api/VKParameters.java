package com.vk.sdk.api;

import java.util.HashMap;

/** Stand-in for the VK SDK's request parameters. */
public class VKParameters extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/** Takes names and values in turn. */
	public static VKParameters from(Object... namesAndValues) {
		VKParameters parameters = new VKParameters();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			parameters.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
		}
		return parameters;
	}
}
