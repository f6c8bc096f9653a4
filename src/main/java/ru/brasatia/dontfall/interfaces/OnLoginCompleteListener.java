package ru.brasatia.dontfall.interfaces;

public interface OnLoginCompleteListener {
	/**
	 * Called when a login attempt ends. complete is a boxed Boolean.
	 */
	void OnLoginComplete(Boolean complete);
}
