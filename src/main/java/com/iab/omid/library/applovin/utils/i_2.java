/*
 * Instance wrappers that pass a WebView and script, optionally with allowed origins and a
 * listener, unchanged to the static N1.f_2 methods l and b.
 */
package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

public class i_2
{
    public void a( @NonNull WebView webView, @NonNull String script )
    {
        N1.f_2.l( webView, script );
    }

    public void a( @NonNull WebView webView, @NonNull String script, @NonNull Set<String> allowedOrigins, @NonNull N1.f_2.a_2 listener )
    {
        N1.f_2.b( webView, script, allowedOrigins, listener );
    }
}
