/*
 * Callback that receives the token and the user's id after a VK login.
 */
package ru.brasatia.dontfall.interfaces;

public interface OnLoginVkListener {
	void OnLoginVK(String token,String vkId);
}
