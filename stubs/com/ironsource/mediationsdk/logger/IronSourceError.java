// Stand-in for the IronSource SDK (not served): nothing loads or shows, and no callback comes.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
