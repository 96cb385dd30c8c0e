// Stand-in for Google Play services (needs the Play services app on a device): names a service a client uses.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
