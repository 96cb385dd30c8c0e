/*
 * Offers two buttons that open the phone's dialer with an office number filled in; the user still
 * has to place the call.
 */
package com.elnezo.passenger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Support tab: calls the office on its UK or US number.
 */
public class SupportFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.support_fragment, container, false);
        v.findViewById(R.id.support_call_uk).setOnClickListener(this);
        v.findViewById(R.id.support_call_us).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Only the two call buttons use this listener, so any view other than the UK button gets
        // the US number.
        String number = view.getId() == R.id.support_call_uk ? "01632 960111" : "+1 (555)0100123";
        // ACTION_DIAL only opens the dialer, so it needs no call permission.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
