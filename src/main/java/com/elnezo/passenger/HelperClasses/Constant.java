/*
 * Shared static state: one mutable list of country codes and one preferences key name used
 * elsewhere.
 */
package com.elnezo.passenger.HelperClasses;

import com.elnezo.passenger.data.CountryCode;

import java.util.ArrayList;

public class Constant {
    public static ArrayList<CountryCode> countryCodes = new ArrayList<>();

    public static String SharedPreferences_PassgengerName = "SharedPreferences_PassgengerName";

}
