/*
 * Stand-in for Google Play services' ConnectionResult (an ad/services SDK that no registry here
 * serves): only the result codes this app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
