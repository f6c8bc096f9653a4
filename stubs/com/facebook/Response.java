/*
 * Unlike the SDK's Response, this one has no error to read.
 */
package com.facebook;

import com.facebook.model.GraphObject;

/** Stand-in for the Facebook SDK's answer to a Graph request. */
public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
