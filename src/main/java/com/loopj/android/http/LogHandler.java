package com.loopj.android.http;

import android.os.Build;
import android.util.Log;

public class LogHandler implements LogInterface {

    /**
     * Master switch read by isLoggingEnabled(); when false, nothing is logged at any level.
     */
    boolean mLoggingEnabled;
    /**
     * Lowest level that gets logged; the default 2 lets every handled level through.
     */
    int mLoggingLevel;

    public LogHandler() {
        mLoggingEnabled = true;
        mLoggingLevel = 2;
    }

    private void checkedWtf(String s, String s1, Throwable throwable) {
        Log.wtf(s, s1, throwable);
    }

    @Override
    public void e(String s, String s1, Throwable throwable) {

        // Routed as level 6, which logWithThrowable maps to Log.e.
        logWithThrowable(6, s, s1, throwable);

    }

    @Override
    public void v(String s, String s1) {

        log(2, s, s1);

    }

    public boolean isLoggingEnabled() {

        return mLoggingEnabled;

    }

    public void log(int level, String s, String s1) {

        logWithThrowable(level, s, s1, null);

    }

    public void logWithThrowable(int level, String s, String s1, Throwable throwable) {

        // Both checks must pass; for example with mLoggingLevel = 4, level 3 is dropped and level 5 is logged.
        if (isLoggingEnabled() && shouldLog(level)) {

            switch (level) {

                case 2:
                    Log.v(s, s1, throwable);
                    break;

                case 3:
                    Log.d(s, s1, throwable);
                    break;

                case 4:
                    Log.i(s, s1, throwable);
                    break;

                case 5:
                    Log.w(s, s1, throwable);
                    break;

                case 6:
                    Log.e(s, s1, throwable);
                    break;

                case 8:
                    // Log.wtf is only used above API level 8, otherwise it is logged as an error
                    if (Integer.valueOf(Build.VERSION.SDK).intValue() > 8) {
                        checkedWtf(s, s1, throwable);
                    } else {
                        Log.e(s, s1, throwable);
                    }
                    break;

                // Levels other than 2 to 6 and 8 log nothing.
                default:
                    break;

            }

        }

    }

    public boolean shouldLog(int priority) {

        return priority >= mLoggingLevel;

    }

}
