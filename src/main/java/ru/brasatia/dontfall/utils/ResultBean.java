/*
 * Gson sets error from the answer; a missing field reads as false.
 */
package ru.brasatia.dontfall.utils;

/**
 * The server's answer to update.
 */
public class ResultBean {
	private boolean error;

	public boolean isError() {
		return error;
	}
}
