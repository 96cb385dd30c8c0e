// Stand-in for the Worldpay Android SDK (not in any registry here): why saving a card failed, as its result
// carries it.
package com.worldpay;

import java.io.Serializable;

public class ResponseError implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String message;

    public ResponseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
