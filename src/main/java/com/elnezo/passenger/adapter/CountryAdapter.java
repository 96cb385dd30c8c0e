/*
 * Spinner adapter whose collapsed view and drop-down rows are the same layout, each showing only a
 * country entry's code text. Rows come from the list passed in, which is also handed to
 * ArrayAdapter.
 */
package com.elnezo.passenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnezo.passenger.R;
import com.elnezo.passenger.data.CountryCode;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<CountryCode> {
    /**
     * Same reference given to the superclass, so getCount and getItem see the same entries.
     */
    List<CountryCode> list;
    Activity activity;
    int resId;
    LayoutInflater flater;

    public CountryAdapter(Activity activity, int resource, List<CountryCode> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.list = objects;
        this.resId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    private class viewHolder {
        TextView txtTitle;

    }

    /**
     * Reuses a recycled row and its holder from the view tag when one is given. Otherwise it
     * inflates a new row with no parent and caches the text view in the tag, so only the text is
     * rebound on each call.
     */
    private View rowview(View convertView, int position) {

        CountryCode rowItem = getItem(position);

        viewHolder holder;
        View rowview = convertView;

        if (rowview == null) {

            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.list_country_code, null, false);

            holder.txtTitle = (TextView) rowview.findViewById(R.id.txtCountryCode);


            rowview.setTag(holder);
        } else {
            holder = (viewHolder) rowview.getTag();
        }


        holder.txtTitle.setText(rowItem.getCode());


        return rowview;
    }
}
