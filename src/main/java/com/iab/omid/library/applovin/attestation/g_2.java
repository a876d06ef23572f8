/*
 * Performs one guarded WebView setup step and reports whether it happened. Only when N1.g_2.a
 * accepts the string and c_2 returns true for the context from the internal g_2.b() is f_2.a
 * applied to the view and true returned.
 */
package com.iab.omid.library.applovin.attestation;

import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public class g_2
{
    // Registers the attestation message listener when web message listeners are supported and attestation is available
    public static boolean a( @NonNull final WebView webView )
    {
        boolean attestationListenerInitialized = false;

        try
        {
            if ( N1.g_2.a( "WEB_MESSAGE_LISTENER" ) )
            {
                final com.iab.omid.library.applovin.internal.g_2 sdkSettings = com.iab.omid.library.applovin.internal.g_2.b();
                final Context context = sdkSettings.a();

                final boolean attestationSupported = c_2.a( context ).b();
                if ( attestationSupported )
                {
                    f_2.a( webView );

                    attestationListenerInitialized = true;
                }
            }
        }
        catch ( NoClassDefFoundError e )
        {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to
            // keep it inside this method; either failure leaves the result false.
            com.iab.omid.library.applovin.utils.d_2.a( "androidx.webkit not available, skipping attestation listener initialization" );
        }
        catch ( Exception e )
        {
            com.iab.omid.library.applovin.utils.d_2.a( "Error during initialization of AttestationMessageListener", e );
        }

        return attestationListenerInitialized;
    }
}
