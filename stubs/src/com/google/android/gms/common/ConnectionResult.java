// Stand-in for Google Play services (needs the Play services app on a device): why a connection failed. The
// stand-in client always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
