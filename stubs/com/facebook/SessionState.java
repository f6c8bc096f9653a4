package com.facebook;

/** Stand-in for the Facebook SDK's session state. */
public enum SessionState {
	/**
	 * Only three states exist here, so isOpened holds for OPENED alone; the SDK also counts
	 * OPENED_TOKEN_UPDATED as opened.
	 */
	OPENING, OPENED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
