/*
 * A global on/off switch, true by default, readable and writable from anywhere.
 */
package com.dradevik.skinsforminecraft.util;

public class AppFlags {

    public static boolean enabled = true;
}
