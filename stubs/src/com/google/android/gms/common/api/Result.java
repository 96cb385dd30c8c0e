// Stand-in for Google Play services (needs the Play services app on a device): the answer of a call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
