/*
 * Preference keys for the call and message flash switches.
 */
package com.galrolio.myflash;

public class Constants {
    public static final String KEY_CALL = "key_call";
    public static final String KEY_MESSAGE = "key_message";
}
