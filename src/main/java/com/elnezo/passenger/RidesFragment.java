package com.elnezo.passenger;

/**
 * The Rides tab: the customer's upcoming trips.
 */
public class RidesFragment extends UpcomingsFragment {
}
