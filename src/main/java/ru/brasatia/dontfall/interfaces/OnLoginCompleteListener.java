package ru.brasatia.dontfall.interfaces;

public interface OnLoginCompleteListener {
	/**
	 * Called when a login attempt ends. error is false when the user logged in.
	 */
	void OnLoginComplete(Boolean error);
}
