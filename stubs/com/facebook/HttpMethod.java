package com.facebook;

/** Stand-in for the Facebook SDK's request method. */
public enum HttpMethod {
	/**
	 * The SDK's HttpMethod also has DELETE, which this stub lacks.
	 */
	GET, POST
}
