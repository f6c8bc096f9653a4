/*
 * The SDK's GraphObject is an interface made through its Factory; here it is a class over a
 * JSONObject.
 */
package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Graph object, over its JSON. */
public class GraphObject {
	protected final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
