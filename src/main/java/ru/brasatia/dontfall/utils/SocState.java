/*
 * Keeps the active social network, fb or vk, in one static field; it is null until set.
 */
package ru.brasatia.dontfall.utils;

public class SocState {

    public enum SState {
        fb, vk
    };
    private static SState state;

    public static SState getState() {
        return state;
    }

    public static void setState(SState state) {
        SocState.state = state;
    }

}
