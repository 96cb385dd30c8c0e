/*
 * An immutable vehicle offer: the constructor sets every field, and only getters follow. It is
 * Serializable, so it can travel in an Intent or Bundle as one value. All counts and the price
 * stay strings as received.
 */
package com.elnezo.passenger;

import java.io.Serializable;

/**
 * A vehicle class with its fare for the booked journey, as all_vehicle_prices_miles gives it.
 */
public class Vehicle implements Serializable {
    private int id;
    private String type, seats, description, luggage, price, small_luggage;

    public Vehicle(int id, String type, String seats, String description, String luggage, String price, String small_luggage) {
        this.id = id;
        this.type = type;
        this.seats = seats;
        this.description = description;
        this.luggage = luggage;
        this.price = price;
        this.small_luggage = small_luggage;
    }

    public String getType() {
        return type;
    }

    public String getSeats() {
        return seats;
    }

    public String getDescription() {
        return description;
    }

    public String getLuggage() {
        return luggage;
    }

    public String getPrice() {
        return price;
    }

    public String getSmall_luggage() {
        return small_luggage;
    }

    // the booking requests send the vehicle itself as vehicle_type
    @Override
    public String toString() {
        // id is left out, so two vehicles with the same type give the same text.
        return type;
    }
}
