/*
 * String constants for ad placement ids, app ids, and the "vk" and "fb" tags that name the two
 * social logins.
 */
package ru.brasatia.dontfall.utils;

public class Constants {
	public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
	public static final String ADPLACEID_DEFAULT = "default";
	public static final String ADPLACEID_CUSTOM = "custom";
	public static final String ADPLACEID_WITHADTEXT = "default_ad";
	public static final String FB_APP_ID="YOUR_FB_APP_ID";
	public static final String VK_SOC="vk";
	public static final String FB_SOC="fb";
	
}
