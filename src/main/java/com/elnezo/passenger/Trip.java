/*
 * Holds one job from customer_mybooking for display. Fare, date and time are kept as text exactly
 * as set, and jobId as an int. Only the fields with getters can be read back out of the object.
 */
package com.elnezo.passenger;

/**
 * A booked job as customer_mybooking lists it.
 */
public class Trip {
    /**
     * Kept as an int, so MyAdapter turns it back into text with String.valueOf before passing it
     * to the track callback.
     */
    private int jobId;
    private String photo, pickup, via_address, destination, jobDate, jobTime, vehicle_type, fare, flightNo, notes,
            payment_type, status;
    private boolean tripCompleted;

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public void setVia_address(String via_address) {
        this.via_address = via_address;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getJobTime() {
        return jobTime;
    }

    public void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTripCompleted(boolean tripCompleted) {
        this.tripCompleted = tripCompleted;
    }
}
