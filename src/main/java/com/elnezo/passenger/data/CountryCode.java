/*
 * Holds one dialling code with its country name; both are set only by the constructor and read
 * through the getters.
 */
package com.elnezo.passenger.data;

/**
 * A dialling code and its country, from raw/countries_codes.
 */
public class CountryCode {
    private String code, name;

    public CountryCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
