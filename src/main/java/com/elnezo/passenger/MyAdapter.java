/*
 * Binds trips to item_trip rows showing pickup, destination, date and time, vehicle and fare. The
 * type given to the constructor applies to every row: only "upcoming" shows the track button. A
 * tap on that button passes the trip's job id, as text, to the trackDriver listener. The list is
 * used as given, so changes to it appear after the owner notifies the adapter.
 */
package com.elnezo.passenger;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Trip rows; upcoming trips also get a button that tracks their driver.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * Implemented by the adapter's owner, which decides what tracking a job's driver does.
     */
    public interface trackDriver {
        void track(String orderId);
    }

    private ArrayList<Trip> trips;
    private String type;
    private trackDriver listener;

    public MyAdapter(ArrayList<Trip> trips, String type, trackDriver listener) {
        this.trips = trips;
        this.type = type;
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView pickup, destination, dateTime, vehicle, fare;
        Button track;

        ViewHolder(View v) {
            super(v);
            pickup = v.findViewById(R.id.trip_pickup);
            destination = v.findViewById(R.id.trip_destination);
            dateTime = v.findViewById(R.id.trip_date_time);
            vehicle = v.findViewById(R.id.trip_vehicle);
            fare = v.findViewById(R.id.trip_fare);
            track = v.findViewById(R.id.trip_track);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Trip trip = trips.get(position);
        holder.pickup.setText(trip.getPickup());
        holder.destination.setText(trip.getDestination());
        // Date and time are joined with " , "; a null part shows as the text null.
        holder.dateTime.setText(trip.getJobDate() + " , " + trip.getJobTime());
        holder.vehicle.setText(trip.getVehicle_type());
        holder.fare.setText(trip.getFare());
        // The comparison is exact, so any type other than "upcoming", including one that differs
        // only in case, hides the button.
        holder.track.setVisibility(type.equals("upcoming") ? View.VISIBLE : View.GONE);
        // Set on every bind, even when the button is hidden. It captures this bind's trip, so a
        // recycled row reports the job it currently shows.
        holder.track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.track(String.valueOf(trip.getJobId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }
}
