/*
 * Callback that receives the token produced by an FB login.
 */
package ru.brasatia.dontfall.interfaces;

public interface OnLoginFbListener {
	void OnLoginFB(String token);
}
