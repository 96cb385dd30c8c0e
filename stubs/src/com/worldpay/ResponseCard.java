// Stand-in for the Worldpay Android SDK (not in any registry here): a card the SDK saved, as its result carries it.
package com.worldpay;

import java.io.Serializable;

public class ResponseCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String token;
    private final String name;
    private final String cardIssuer;
    private final String countryCode;

    public ResponseCard(String token, String name, String cardIssuer, String countryCode) {
        this.token = token;
        this.name = name;
        this.cardIssuer = cardIssuer;
        this.countryCode = countryCode;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
