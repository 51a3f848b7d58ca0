/*
 * Defines named int constants for drawable images: one common phone image and one services icon,
 * sign-in button icon and text variants for each state and light or dark theme, a launcher icon,
 * four plus-one icon sizes and two powered-by images.
 */
package com.belvavex.sdk;

/**
 * Final and holding only static constants, so it is used by reading fields, never by making an
 * instance; callers keep the values they were built with, so changing one needs those callers
 * rebuilt.
 */
public final class DrawableIds {
    /**
     * From here through the last sign-in text constant the values rise by exactly one per line, so
     * the icon and text groups each cover both themes across disabled, disabled-focus, focus,
     * normal and pressed states, plus a plain dark and light entry.
     */
    public static final int common_full_open_on_phone = 2130837607;
    public static final int common_ic_googleplayservices = 2130837608;
    public static final int common_signin_btn_icon_dark = 2130837609;
    public static final int common_signin_btn_icon_disabled_dark = 2130837610;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837611;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837612;
    public static final int common_signin_btn_icon_disabled_light = 2130837613;
    public static final int common_signin_btn_icon_focus_dark = 2130837614;
    public static final int common_signin_btn_icon_focus_light = 2130837615;
    public static final int common_signin_btn_icon_light = 2130837616;
    public static final int common_signin_btn_icon_normal_dark = 2130837617;
    public static final int common_signin_btn_icon_normal_light = 2130837618;
    public static final int common_signin_btn_icon_pressed_dark = 2130837619;
    public static final int common_signin_btn_icon_pressed_light = 2130837620;
    public static final int common_signin_btn_text_dark = 2130837621;
    public static final int common_signin_btn_text_disabled_dark = 2130837622;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837623;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837624;
    public static final int common_signin_btn_text_disabled_light = 2130837625;
    public static final int common_signin_btn_text_focus_dark = 2130837626;
    public static final int common_signin_btn_text_focus_light = 2130837627;
    public static final int common_signin_btn_text_light = 2130837628;
    public static final int common_signin_btn_text_normal_dark = 2130837629;
    public static final int common_signin_btn_text_normal_light = 2130837630;
    public static final int common_signin_btn_text_pressed_dark = 2130837631;
    public static final int common_signin_btn_text_pressed_light = 2130837632;
    /**
     * The value jumps ahead here; the four plus-one constants that follow run consecutively apart
     * from the step after ic_launcher, as do the two powered-by constants.
     */
    public static final int ic_launcher = 2130838504;
    public static final int ic_plusone_medium_off_client = 2130838507;
    public static final int ic_plusone_small_off_client = 2130838508;
    public static final int ic_plusone_standard_off_client = 2130838509;
    public static final int ic_plusone_tall_off_client = 2130838510;
    public static final int powered_by_google_dark = 2130838616;
    public static final int powered_by_google_light = 2130838617;
}
