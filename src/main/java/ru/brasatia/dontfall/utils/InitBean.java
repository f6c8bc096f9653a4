/*
 * Gson keeps the preset empty Init when the answer lacks a data field, so getData is then not
 * null.
 */
package ru.brasatia.dontfall.utils;

/**
 * The server's answer to init. An answer without data leaves the user unbanned.
 */
public class InitBean {
	private Init data = new Init();

	public Init getData() {
		return data;
	}

	public static class Init {
		private boolean ban;

		public boolean isBan() {
			return ban;
		}
	}
}
