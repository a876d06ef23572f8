package com.loopj.android.http;

/**
 * Holds the shared logger reference, which is a {@link c_2} by default.
 */
public abstract class a_2
{
	/**
	 * Public and non-final, so any caller can replace the shared logger with another d_2
	 * implementation.
	 */
	public static d_2 a = new c_2();
}
