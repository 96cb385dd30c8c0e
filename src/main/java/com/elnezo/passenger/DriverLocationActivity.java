/*
 * Puts a driver marker at the latitude and longitude passed in the intent and centres the map on
 * it. onCreate only asks the map fragment for its map; the marker is added in onMapReady once
 * Google Maps supplies the map.
 */
package com.elnezo.passenger;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the driver's position (extras latitude and longitude) on a map.
 */
public class DriverLocationActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady has run.
     */
    Marker driver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Your Driver");
        setContentView(R.layout.activity_driver_location);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A missing extra defaults to 0.0, so without both extras the marker is placed at 0,0.
        LatLng position = new LatLng(getIntent().getDoubleExtra("latitude", 0.0), getIntent().getDoubleExtra("longitude", 0.0));
        driver = googleMap.addMarker(new MarkerOptions().position(position).title("Driver")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_a)));
        // Zoom 15 is street level, and moveCamera jumps there with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
    }
}
