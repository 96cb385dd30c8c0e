// Stand-in for the Braintree Drop-in UI (a billing service, not rebuilt here): the one-time token of a payment
// method.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
