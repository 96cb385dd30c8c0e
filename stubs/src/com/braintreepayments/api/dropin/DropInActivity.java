// Stand-in for the Braintree Drop-in UI (a billing service, not rebuilt here): the payment screen. No payment can
// be made, so it ends at once, unpaid, as if the user had cancelled.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
