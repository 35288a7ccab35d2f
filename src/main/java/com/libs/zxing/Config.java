/*
 * Keeps scanner settings as static boolean flags. Each is a compile-time constant except
 * KEY_FRONT_LIGHT, which is not final and can change at run time.
 */
package com.libs.zxing;

public class Config {
	public final static boolean KEY_DECODE_1D = false;
	public final static boolean KEY_DECODE_QR = false;
	public final static boolean KEY_DECODE_DATA_MATRIX = false;
	public final static boolean KEY_DISABLE_CONTINUOUS_FOCUS = true;
	public final static boolean KEY_PLAY_BEEP = false;
	public final static boolean KEY_VIBRATE = false;
	public static boolean KEY_FRONT_LIGHT = false;
	
	public final static boolean AOTO_FOCUS = true;
}
