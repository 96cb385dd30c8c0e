/*
 * Shows vehicles with an image, details and a fare prefixed by currencySign, and keeps a single
 * selection. A tap gives the tapped row the accent colour, turns the previously tapped row back to
 * white, and records the vehicle in veh. It also records the vehicle's image row in
 * Constants.IMAGE_INDEX for the later booking screen. The owner reads veh once the user has
 * chosen; it is null before any tap.
 */
package com.elnezo.passenger;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Vehicle rows with their fares; a tap selects one row.
 */
public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {
    // same order as BookingFinal's images
    private final int[] images = {R.drawable.saloon, R.drawable.estate, R.drawable.mpv, R.drawable.executive};
    private Context context;
    private ArrayList<Vehicle> vehicles;
    private String currencySign;
    // the chosen vehicle and its row; prev stays null until a row is tapped
    public Vehicle veh;
    public View prev;

    public VehicleAdapter(Context context, ArrayList<Vehicle> vehicles, String currencySign) {
        this.context = context;
        this.vehicles = vehicles;
        this.currencySign = currencySign;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView type, description, seats, luggage, smallLuggage, price;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.vehicle_image);
            type = v.findViewById(R.id.vehicle_type);
            description = v.findViewById(R.id.vehicle_description);
            seats = v.findViewById(R.id.vehicle_seats);
            luggage = v.findViewById(R.id.vehicle_luggage);
            smallLuggage = v.findViewById(R.id.vehicle_small_luggage);
            price = v.findViewById(R.id.vehicle_price);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Vehicle vehicle = vehicles.get(position);
        // Images repeat after the fourth vehicle: position 5 uses 5 % 4 = 1, the estate image.
        holder.image.setImageResource(images[position % images.length]);
        holder.type.setText(vehicle.getType());
        holder.description.setText(vehicle.getDescription());
        holder.seats.setText("Seats: " + vehicle.getSeats());
        holder.luggage.setText("Luggage: " + vehicle.getLuggage());
        holder.smallLuggage.setText("Small luggage: " + vehicle.getSmall_luggage());
        // For example, sign "£" and price "25.00" show as "£ 25.00".
        holder.price.setText(currencySign + " " + vehicle.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one row is highlighted at a time; on the first tap there is no earlier row
                // to reset.
                if (prev != null) {
                    prev.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                prev = view;
                veh = vehicle;
                // Uses the row's position at tap time, wrapped like the image: the row at position
                // 6 stores 6 % 4 = 2, the mpv.
                Constants.IMAGE_INDEX = holder.getAdapterPosition() % images.length;
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }
}
