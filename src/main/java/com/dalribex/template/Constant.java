/*
 * Fixes the app-wide theme at compile time: MAIN_THEME picks NEW of the two values.
 */
package com.dalribex.template;

public class Constant {

    public enum THEME {
        OLD, NEW,
    }
    public static final THEME MAIN_THEME = THEME.NEW;

}
