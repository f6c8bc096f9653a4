/*
 * Stores and reads the FB and VK access tokens in a private SharedPreferences file named
 * "my_pref", under the keys "fb" and "vk".
 */
package ru.brasatia.dontfall.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	
	//Set the mode
	private static  int MODE_PRIVATE = Context.MODE_PRIVATE;
	private static String MY_PREF = "my_pref";
	private static String TOKEN_FB = "fb";
	private static String TOKEN_VK = "vk";
	  
	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(MY_PREF, MODE_PRIVATE);
	}
	
	
	public static void setFBAccessToken(String accessToken,Context context){
		SharedPreferences.Editor ed = getPrefs(context).edit();
		ed.putString(TOKEN_FB, accessToken);
		// commit writes to storage before returning rather than in the background.
		ed.commit();
	}
	
	public static void setVKAccessToken(String accessToken,Context context){
		SharedPreferences.Editor ed = getPrefs(context).edit();
		ed.putString(TOKEN_VK, accessToken);
		ed.commit();
	}
	
	 public static String getFBAccessToken(Context context){
		 // Returns an empty string as the default when no token has been stored yet.
		 return getPrefs(context).getString(TOKEN_FB, "");
	 }
	 
	 public static String getVKAccessToken(Context context){
		 return getPrefs(context).getString(TOKEN_VK, "");
	 }
	
	
}
