package com.loopj.android.http;

import android.os.Build;
import android.util.Log;

public class c_2 implements d_2 {

    /**
     * Master switch read by d(); when false, nothing is logged at any level.
     */
    boolean a;
    /**
     * Lowest level that gets logged; the default 2 lets every handled level through.
     */
    int b;

    public c_2() {
        a = true;
        b = 2;
    }

    private void c(String s, String s1, Throwable throwable) {
        Log.wtf(s, s1, throwable);
    }

    @Override
    public void a(String s, String s1, Throwable throwable) {

        // Routed as level 6, which f maps to Log.e.
        f(6, s, s1, throwable);

    }

    @Override
    public void b(String s, String s1) {

        e(2, s, s1);

    }

    public boolean d() {

        return a;

    }

    public void e(int level, String s, String s1) {

        f(level, s, s1, null);

    }

    public void f(int level, String s, String s1, Throwable throwable) {

        // Both checks must pass; for example with b = 4, level 3 is dropped and level 5 is logged.
        if (d() && g(level)) {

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
                        c(s, s1, throwable);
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

    public boolean g(int priority) {

        return priority >= b;

    }

}
