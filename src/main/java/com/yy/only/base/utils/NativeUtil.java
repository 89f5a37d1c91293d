/*
 * Loads the native library "only" on first use and exposes its byte-array encrypt call.
 */
package com.yy.only.base.utils;

public class NativeUtil {
	static {
		System.loadLibrary("only");
	}

	public static native byte[] encrypt(byte[] channel);
}
