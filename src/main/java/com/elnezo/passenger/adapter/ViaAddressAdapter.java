package com.elnezo.passenger.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnezo.passenger.R;
import com.elnezo.passenger.SelectLocation;

import java.util.List;

/**
 * Rows of via points for SelectLocation. Each row forwards cancel and label taps to that activity
 * by adapter position.
 */
public class ViaAddressAdapter extends RecyclerView.Adapter<ViaAddressAdapter.ViewHolder> {
    private List<String> mDataset;
    SelectLocation context;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView txtViaAddress;
        public ImageView imgCancel;


        public ViewHolder(View v) {
            super(v);


            txtViaAddress = (TextView) v.findViewById(R.id.txtViaAddress);
            imgCancel = (ImageView) v.findViewById(R.id.imgCancel);
        }
    }



    // Provide a suitable constructor (depends on the kind of dataset)
    public ViaAddressAdapter(SelectLocation context, List<String> myDataset) {
        mDataset = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViaAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_via_address, parent, false);
        ViaAddressAdapter.ViewHolder vh = new ViaAddressAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViaAddressAdapter.ViewHolder holder, int position) {
        // Each row shows its own number, e.g. with 3 via points the rows read "Via Address 1" to
        // "Via Address 3".
        holder.txtViaAddress.setText("Via Address "+(position+1));
        // getAdapterPosition is read at click time, so the index follows rows removed above. It is
        // -1 while a layout update is still pending.
        holder.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.removeMarker(holder.getAdapterPosition());
            }
        });
        holder.txtViaAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also passes the tapped label so the activity can act on that view.
                context.wayPointsStart(holder.getAdapterPosition(),holder.txtViaAddress);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Stores the given list reference without copying it and rebinds every row, which also
     * renumbers each row's label.
     */
    public void notifyData(List<String> myDataset) {
        Log.d("notifyData ", "" + myDataset.size());
        mDataset = myDataset;
        notifyDataSetChanged();
    }

    /**
     * Signals one insertion at the last index only; the rows before it keep their numbers.
     */
    public void refreshAdapter(List<String> myDataset) {
        notifyItemInserted(myDataset.size() - 1);

    }
}
