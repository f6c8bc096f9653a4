/*
 * Gson fills both fields from the answer; a missing field leaves error false and data null.
 */
package ru.brasatia.dontfall.utils;

/**
 * The server's answer to getFriendsRating and getRating: the score tables.
 */
public class FriendsBean {
	private boolean error;
	private Data data;

	public boolean isError() {
		return error;
	}

	public Data getData() {
		return data;
	}
}
