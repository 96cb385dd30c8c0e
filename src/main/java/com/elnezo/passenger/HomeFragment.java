/*
 * Shows the home tab with a single book button. Pressing it clears stored booking data and the
 * return-trip state. It then opens SelectLocation if the login flag is set, or starts Login for a
 * result if not. A successful login result repeats the same check and continues to SelectLocation.
 */
package com.elnezo.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnezo.passenger.HelperClasses.Util;

public class HomeFragment extends Fragment  implements View.OnClickListener {
    View v;
    Button bookBtn;
    SharedPreferences prefs;
    private final int LOGG_ACTIVITY =999;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.home_fragment,null);
        bookBtn=(Button)v.findViewById(R.id.home_book_btn);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        bookBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_book_btn:
                // The reset happens before the login check, so even a user sent to Login begins
                // the booking with cleared data and returnYes set to "N".
                Util.clearBookingData(prefs);
                Constants.bundleReturn=new Bundle();
                SharedPreferences.Editor editor=prefs.edit();
                editor.putString("returnYes","N");
                editor.commit();
                startActivity();
                break;
            default:break;
        }
    }
    private void startActivity(){
        // Reads the same "loggedt" flag that Home uses for its gated tabs.
        if(prefs.getBoolean("loggedt",false)){
            startActivity(new Intent(getContext(),SelectLocation.class));
            getActivity().overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
        }else {
            startActivityForResult(new Intent(getContext(),Login.class),LOGG_ACTIVITY);
            getActivity().overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==LOGG_ACTIVITY && resultCode==Activity.RESULT_OK){
            // Re-checks the flag instead of assuming success, so if Login returns OK without
            // setting it, Login opens again.
            startActivity();
        }
    }
}
