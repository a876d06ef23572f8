package com.loopj.android.http;

public interface LogInterface
{
	/**
	 * Implementations pick the level; LogHandler logs this one at 6 and v at 2.
	 */
	void e(String s, String msg, Throwable throwable);
	void v(String s, String msg);
}
