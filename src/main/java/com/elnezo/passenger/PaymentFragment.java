/*
 * Shows the signed-in customer's saved payment cards, fetched from the backend, and lets the user
 * add or delete them. getCards fills the shared list data_arr, builds a fresh adapter over that
 * same list and re-attaches the delete handler, which removes rows from that list in place. The
 * list is fetched when the view is created and again whenever the add-card dialog closes with
 * CollectCardInfoActivity.cardAdded set. After every fetch or delete the screen switches between
 * the card list and the empty-state add-card panel, depending on whether any cards remain.
 */
package com.elnezo.passenger;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elnezo.passenger.HelperClasses.Card;
import com.elnezo.passenger.HelperClasses.Util;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment {
    View rootView;
    RecyclerView mRecyclerView_payment;
    ProgressBar mProgressBar;
    LinearLayout linearAddCard;
    Button btnAddCard;
    ImageView imgAddCard;
    RecyclerAdapterPaymentmethod mAdapterPaymentmethod;
    ArrayList<String[]> data = new ArrayList<>();
    /**
     * Backing list for the adapter: the adapter is built over this same instance, so removing an
     * entry here and then notifying the adapter keeps the rows in step without rebuilding it.
     */
    ArrayList<Card> data_arr = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's own root layout parameters are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.payment_fragment, null);

        imgAddCard = (ImageView) rootView.findViewById(R.id.imgAddCard);
        mRecyclerView_payment = (RecyclerView) rootView.findViewById(R.id.recyclerView_payment_fragment);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);
        linearAddCard = (LinearLayout) rootView.findViewById(R.id.linearAddCard);
        btnAddCard = (Button) rootView.findViewById(R.id.btnAddCard);

        mRecyclerView_payment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // With no connection the list is simply never fetched, but the add-card listeners below
        // are still wired, so the empty screen stays usable.
        if (Util.checkInternetConnection(getActivity()))
            getCards();
        setListener();
        return rootView;
    }

    void setListener() {
        // The image and the button below open the same add-card dialog; both are kept so the
        // action stays reachable from either view.
        imgAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectCardInfoActivity mCollectCardDialog = new CollectCardInfoActivity(getActivity());

                mCollectCardDialog.show();
                // The window background is made transparent after show(), so the dialog's own
                // layout provides the visible frame.
                mCollectCardDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);

                mCollectCardDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface arg0)
                            {
                                // Reads a static flag on the dialog class rather than a result
                                // from this instance, so a refresh happens only if a card was
                                // added.
                                if (CollectCardInfoActivity.cardAdded) {
                                    if (Util.checkInternetConnection(getActivity()))
                                        getCards();
                                }
                            }
                        });
            }
        });

        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectCardInfoActivity mCollectCardDialog = new CollectCardInfoActivity(getActivity());

                mCollectCardDialog.show();
                mCollectCardDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);

                mCollectCardDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface arg0)
                            {
                                if (CollectCardInfoActivity.cardAdded) {
                                    if (Util.checkInternetConnection(getActivity()))
                                        getCards();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Requests the customer's card list; the spinner shown here is hidden in both onFinish and
     * onSuccess, so it disappears whether the call succeeds or fails.
     */
    private void getCards() {
        mProgressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // The customer id comes from the default shared preferences and falls back to an empty
        // string when it has not been stored.
        String URL = "https://taxi-backend.example/taxi_app/WebServices/custapp.php?type=card_list&customer_id=" + PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("customer_id", "") + "&office_name=demooffice";
        Log.d("getCards", "requesting card list");
        client.get(URL, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("data", "response length: " + (response != null ? response.length : 0));
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // The old entries are cleared before the response is checked, so a repeated
                    // fetch never duplicates cards; only a response carrying DATA rebuilds the
                    // adapter and updates which view is visible.
                    data_arr.clear();
                    if (jsonObject.has("DATA")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("DATA");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Card mCard = new Card();
                            // getString throws JSONException for any missing key, which aborts the
                            // loop; the catch below only logs it and leaves the current adapter
                            // and views as they were.
                            mCard.setCard_id(jsonArray.getJSONObject(i).getString("card_id"));
                            mCard.setCard_number(jsonArray.getJSONObject(i).getString("cardnumber"));
                            mCard.setExp_month(jsonArray.getJSONObject(i).getString("exp_month"));
                            mCard.setExp_year(jsonArray.getJSONObject(i).getString("exp_year"));
                            mCard.setCvc(jsonArray.getJSONObject(i).getString("cvc"));
                            mCard.setCard_type(jsonArray.getJSONObject(i).getString("cardtype"));
                            data_arr.add(mCard);
                        }
                        // A new adapter is built on every successful fetch, which is why the click
                        // listeners must be attached again right after; the old adapter's listener
                        // does not carry over.
                        mAdapterPaymentmethod = new RecyclerAdapterPaymentmethod(data_arr, getActivity());
                        mRecyclerView_payment.setAdapter(mAdapterPaymentmethod);
                        setAdapterClickListeners(mAdapterPaymentmethod);
                        // An empty list hides the RecyclerView and shows the add-card panel; for
                        // example, a DATA array of length 0 lands in the else branch.
                        if (!data_arr.isEmpty()) {
                            mRecyclerView_payment.setVisibility(View.VISIBLE);
                            linearAddCard.setVisibility(View.GONE);
                        } else {
                            mRecyclerView_payment.setVisibility(View.GONE);
                            linearAddCard.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("", "Error: " + e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed fetch only hides the spinner; no message is shown and the list keeps
                // whatever it showed before.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles row clicks from the adapter, acting only on the delete button; each click sends its
     * own request, and the clicked button and that row's own spinner are swapped while the request
     * runs.
     */
    private void setAdapterClickListeners(final RecyclerAdapterPaymentmethod adapter) {
        adapter.setOnItemClickListener(new OnDeleteCardClickListener() {
            @Override
            public void onClick(final int position, final View view, final View progress_bar) {
                if (view.getId() == R.id.btn_delete_card) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // the row may have moved by the time the answer comes
                    final Card card = data_arr.get(position);
                    String URl = "https://taxi-backend.example/taxi_app/WebServices/custapp.php?type=card_delete&card_id=" + card.getCard_id() + "&cardnumber=" + card.getCard_number()+"&office_name=demooffice";
                    Log.d("URLS", "requesting card delete");
                    client.get(URl, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // While the request runs, the delete button is hidden and the row's
                            // spinner is shown; onFinish reverses both whatever the outcome.
                            view.setVisibility(View.INVISIBLE);
                            progress_bar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            view.setVisibility(View.VISIBLE);
                            progress_bar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            Log.d("Success", "onSuccess: response length " + (response != null ? response.length : 0));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response));
                                if (jsonObject.has("message")) {
                                    // Only a message of exactly "success" removes the row; any
                                    // other message, or a body without the key, leaves the list
                                    // untouched and shows nothing.
                                    if (jsonObject.getString("message").equals("success")) {
                                        // the user may have left the screen by now
                                        if (getActivity() != null)
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), "Card deleted successfully", Snackbar.LENGTH_LONG).show();
                                        // The index is looked up afresh so notifyItemRemoved names
                                        // the row the card occupies now, which keeps the
                                        // RecyclerView animation aligned with data_arr.
                                        int removed = data_arr.indexOf(card);
                                        data_arr.remove(removed);
                                        synchronized (adapter) {
                                            adapter.notifyItemRemoved(removed);
                                        }

                                        // Same list-or-empty-panel switch as after a fetch, so
                                        // deleting the last card brings back the add-card panel.
                                        if (!data_arr.isEmpty()) {
                                            mRecyclerView_payment.setVisibility(View.VISIBLE);
                                            linearAddCard.setVisibility(View.GONE);
                                        } else {
                                            mRecyclerView_payment.setVisibility(View.GONE);
                                            linearAddCard.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // The failure path restores the row itself and then reports the
                            // exception text in a Snackbar, provided the fragment is still
                            // attached.
                            view.setVisibility(View.VISIBLE);
                            progress_bar.setVisibility(View.INVISIBLE);
                            if (getActivity() != null)
                                Snackbar.make(getActivity().findViewById(android.R.id.content), e.toString(), Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
