package com.elnezo.passenger.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.elnezo.passenger.data.PlaceData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Drop-down adapter whose rows are Places autocomplete predictions limited to country "GB". The
 * list passed to the superclass stays empty; dataList holds the rows.
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter {
    public static final String TAG = "CustomAutoCompAdapter";
    // The adapter needs a Context to get our inflater.
    private Context mContext;

    // These are our classes for holding our predictions when we
    // get results from the Places API.
    private List<PlaceData> dataList;

    private TextView country;

    // This is how we talk to the Places API.
    private PlacesClient placesClient;

    /**
     * When Places is already initialised, autoApiKey is ignored and the earlier key stays in use.
     */
    public CustomAutoCompleteAdapter(Context mContext, String autoApiKey) {
        super(mContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        this.mContext = mContext;
        // Initialize Places if needed, then retrieve the PlacesClient
        if (!Places.isInitialized()) {
            Places.initialize(this.mContext, autoApiKey);
        }

        placesClient = Places.createClient(mContext);
    }

    // Returns the size of the list of predictions from the Places API.
    @Override
    public int getCount() {
        // Valid only after the filter has run once; dataList is null until then.
        return dataList.size();
    }

    // Gets the item at the given position in the list.
    @Override
    public PlaceData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(dataList.get(position).getPlaceText());
        return convertView;
    }
    // Makes a call to the Places API and adds the predictions
    // to the ArrayList to be returned.
    private ArrayList<PlaceData> getPredictions(CharSequence constraint) {
        // Always returns a list, which is empty after a failure, timeout or interrupt.
        ArrayList<PlaceData> resultList = new ArrayList<>();
        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry("GB")
                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build();

        Task<FindAutocompletePredictionsResponse> autocompletePredictions = placesClient.findAutocompletePredictions(request);

        // This method should have been called off the main UI thread. Block and wait for at most 60s
        // for a result from the API.
        try {
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        // A timed-out, interrupted or failed task is not successful, so nothing is added.
        if (autocompletePredictions.isSuccessful()) {
            FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = autocompletePredictions.getResult();
            if (findAutocompletePredictionsResponse != null) {
                for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                    Log.i(TAG, prediction.getPlaceId());
                    // A null style argument makes the texts come back without spans.
                    Log.i(TAG, prediction.getPrimaryText(null).toString());
                    resultList.add(
                            new PlaceData(prediction.getPlaceId(), prediction.getFullText(null).toString())
                    );
                }
            }
        }
        return resultList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    Log.d(TAG, "Before Prediction");
                    // Query the autocomplete API for the entered constraint
                    List<PlaceData> predictions = getPredictions(constraint);
                    Log.d(TAG, "After Prediction");
                    if (predictions != null) {
                        // Results
                        filterResults.values = predictions;
                        filterResults.count = predictions.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // dataList changes here, on the UI thread, together with the notification.
                if (results != null && results.values != null) {
                    dataList = (List<PlaceData>) results.values;
                }
                // Zero results invalidate the data set. Otherwise views are refreshed from the new
                // dataList.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
