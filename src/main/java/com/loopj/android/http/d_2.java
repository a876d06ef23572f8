package com.loopj.android.http;

public interface d_2
{
	/**
	 * Implementations pick the level; c_2 logs this one at 6 and b at 2.
	 */
	void a(String s, String msg, Throwable throwable);
	void b(String s, String msg);
}
