// Stand-in for the Places SDK for Android (not in any registry here): an autocomplete query.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public final class FindAutocompletePredictionsRequest {
    final String country;
    final AutocompleteSessionToken sessionToken;
    final String query;

    private FindAutocompletePredictionsRequest(String country, AutocompleteSessionToken sessionToken, String query) {
        this.country = country;
        this.sessionToken = sessionToken;
        this.query = query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String country;
        private AutocompleteSessionToken sessionToken;
        private String query;

        private Builder() {
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(country, sessionToken, query);
        }
    }
}
