/*
 * Pairs a place prediction's id with the text shown for it; both are fixed at construction, and
 * toString returns only the text, never the id.
 */
package com.elnezo.passenger.data;

/**
 * One place prediction: its id and the text shown.
 */
public class PlaceData {
    private String placeId, placeText;

    public PlaceData(String placeId, String placeText) {
        this.placeId = placeId;
        this.placeText = placeText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceText() {
        return placeText;
    }

    // The drop-down's completion shows this.
    @Override
    public String toString() {
        return placeText;
    }
}
