package com.loopj.android.http;

/**
 * Holds the shared logger reference, which is a {@link LogHandler} by default.
 */
public abstract class AsyncHttpClient
{
	/**
	 * Public and non-final, so any caller can replace the shared logger with another LogInterface
	 * implementation.
	 */
	public static LogInterface log = new LogHandler();
}
