/*
 * Binds a list of saved cards to rows that show only the last four digits and the card type. Every
 * row sends taps to one OnDeleteCardClickListener with the row's adapter position and the tapped
 * view. A tap on the delete icon also passes the row's progress bar, so the caller can show
 * progress while it removes the card. A tap on the card body passes null in its place, which is
 * how the caller can tell the two apart.
 */
package com.elnezo.passenger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnezo.passenger.HelperClasses.Card;

import java.util.ArrayList;

public class RecyclerAdapterPaymentmethod extends RecyclerView.Adapter<RecyclerAdapterPaymentmethod.RecyclerViewHolder> {

    private ArrayList<Card> data;
    Context context;
    private OnDeleteCardClickListener itemClickListener;

    /**
     * Must be set before any row can be tapped, because both click handlers call it without
     * checking it first.
     */
    public void setOnItemClickListener(OnDeleteCardClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public RecyclerAdapterPaymentmethod(ArrayList<Card> data, Context context) {
        // The list is held by reference, so the caller changes it and then notifies this adapter;
        // getItemCount always reflects its current size.
        this.data = data;
        this.context = context;
    }


    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_card_instance,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        String cardnumber = data.get(position).getCard_number();
        // Keeps the last four characters, so "4111111111111111" shows as "1111". The stored number
        // must have at least four characters.
        String last4 = cardnumber.substring(cardnumber.length() - 4);
        holder.card_no.setText(last4);
        holder.card_type.setText(data.get(position).getCard_type());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView card_no;
        TextView card_type;
        CardView mBtn_payment;
        ImageView btn_delete_card;
        ProgressBar mProgressBar;
        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            card_no=(TextView)itemView.findViewById(R.id.textView_card_number);
            card_type = (TextView) itemView.findViewById(R.id.textView_card_type);
            btn_delete_card = (ImageView) itemView.findViewById(R.id.btn_delete_card);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_delete_card);
            mBtn_payment = (CardView) itemView.findViewById(R.id.btn_payment);

            btn_delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at tap time rather than at bind time, so it stays correct
                    // after rows move. NO_POSITION means the row is being removed or is not yet
                    // laid out, and the tap is ignored.
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        itemClickListener.onClick(position, btn_delete_card,mProgressBar);
                    }
                }
            });

            mBtn_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        itemClickListener.onClick(position, mBtn_payment, null);
                    }
                }
            });
        }
    }
}
