package com.elnezo.passenger.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnezo.passenger.FullScreenMapActivity;
import com.elnezo.passenger.R;

import java.util.List;

/**
 * Lists plain history strings. Tapping a row passes its string to the hosting
 * FullScreenMapActivity; elsewhere the tap does nothing.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private List<String> mDataset;
    Activity context;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView txtViaAddress;
        public ImageView imgCancel, imgViaAddress;


        public ViewHolder(View v) {
            super(v);


            txtViaAddress = (TextView) v.findViewById(R.id.txtViaAddress);
            imgCancel = (ImageView) v.findViewById(R.id.imgCancel);
            imgViaAddress = (ImageView) v.findViewById(R.id.imgViaAddress);
            // This list never shows the via icon, so it is hidden once per inflated row.
            imgViaAddress.setVisibility(View.GONE);
        }
    }



    // Provide a suitable constructor (depends on the kind of dataset)
    public HistoryAdapter(Activity context, List<String> myDataset) {
        mDataset = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_via_address, parent, false);
        HistoryAdapter.ViewHolder vh = new HistoryAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final HistoryAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.txtViaAddress.setText(mDataset.get(position).toString());
        // History rows cannot be removed here, so the cancel icon stays hidden.
        holder.imgCancel.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bind-time index against the list held at the moment of the tap.
                if (context instanceof FullScreenMapActivity)
                    ((FullScreenMapActivity) context).setSelectedAddress(mDataset.get(position));
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Keeps the given list reference without copying it, then rebinds every row.
     */
    public void notifyData(List<String> myDataset) {
        Log.d("notifyData ", "" + myDataset.size());
        mDataset = myDataset;
        notifyDataSetChanged();
    }

    /**
     * Signals only an insertion at the last index. The argument must be the list already held,
     * with its new item appended.
     */
    public void refreshAdapter(List<String> myDataset) {
        notifyItemInserted(myDataset.size() - 1);

    }
}
