/*
 * Shows the signed-in user's profile details, read from the default SharedPreferences, and offers
 * links to password reset, profile editing and logout, plus a country-code spinner. onCreateView
 * binds every view first, then calls setValues, setListener and fetchCountryCodes in that order,
 * because each needs the fields bound before it. setValues runs again in onResume and whenever the
 * page becomes visible, so details changed on the UpdateProfile screen appear on return. The
 * country list lives in the shared static Constant.countryCodes. It is parsed from a raw JSON
 * resource only when empty and then reused, and the spinner's adapter and its selection listener
 * both index into that same list.
 */
package com.elnezo.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elnezo.passenger.HelperClasses.Constant;
import com.elnezo.passenger.HelperClasses.Util;
import com.elnezo.passenger.adapter.CountryAdapter;
import com.elnezo.passenger.data.CountryCode;

import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment{
    Toolbar toolbar;
    EditText ediTextStreet, ediTextpostcode, ediTextCity;
    EditText name, email, mobile_no;
    Button btnSave, btnLogout, btnChangePwd;
    SharedPreferences prefs;
    View v;
    CountryAdapter countryAdapter;

    Spinner mSpinner;
    int phone_code_position = 0;
    String c_code = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the root view is kept in v so the lookups
        // below and the return value all use the same tree.
        v = inflater.inflate(R.layout.profile_fragment, null);
        mSpinner = (Spinner) v.findViewById(R.id.spinner_profile);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        ediTextStreet = v.findViewById(R.id.ediTextStreet);
        ediTextpostcode = v.findViewById(R.id.ediTextpostcode);
        ediTextCity = v.findViewById(R.id.ediTextCity);
        name = (EditText) v.findViewById(R.id.editText_name);
        email = (EditText) v.findViewById(R.id.edit_text_email);
        mobile_no = (EditText) v.findViewById(R.id.editText_phone_number);
        btnSave = (Button) v.findViewById(R.id.btnSave);
        btnLogout = (Button) v.findViewById(R.id.btnLogout);
        btnChangePwd = v.findViewById(R.id.btnChangePwd);
        // setValues must follow the lookups above, since it writes into every EditText and reads
        // prefs.
        setValues();
        setListener();

        // The selection listener is attached before the adapter and the saved selection are set,
        // so choosing the saved country here also updates c_code.
        fetchCountryCodes();

        return v;
    }

    void setListener() {
        btnChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Forgot.class));
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is not done here; the button opens UpdateProfile, and onResume reloads
                // the fields when that screen returns.
                startActivity(new Intent(getActivity(), UpdateProfile.class));
            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The spinner position is used directly as an index into Constant.countryCodes,
                // which holds only because the adapter is built over that exact list in the same
                // order.
                c_code = Constant.countryCodes.get(position).getCode();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Clears all stored preferences, then starts Login in a new task with CLEAR_TOP.
     * finishAffinity closes this activity and those below it, so Back cannot return to a signed-in
     * screen.
     */
    private void logout() {
        Util.clearPreferences(prefs);
        Intent i = new Intent(getActivity(), Login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().setResult(Activity.RESULT_CANCELED);
        startActivity(i);
        getActivity().finishAffinity();
        getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Refreshing only when already resumed ensures the views and prefs from onCreateView
        // exist; a page that is not resumed gets refreshed by onResume instead.
        if (isVisibleToUser) {
            if (isResumed()){
                setValues();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setValues();
    }

    private void setValues() {
        // Any missing key shows as an empty field, because each lookup defaults to an empty
        // string.
        name.setText(prefs.getString("usernamenamet", ""));
        email.setText(prefs.getString("usermailt", ""));
        mobile_no.setText(prefs.getString("MOBILE_NOt", ""));
        ediTextCity.setText(prefs.getString(Constants.CITY,""));
        ediTextpostcode.setText(prefs.getString(Constants.POSTCODE,""));
        ediTextStreet.setText(prefs.getString("useradresst",""));

    }

    /**
     * Empties the shared list and then appends one CountryCode per entry of the "countries" array,
     * returning the shared list itself. For example, {"countries":[{"code":"+1","name":"X"}]}
     * yields a single CountryCode("+1","X"), and a missing field becomes an empty string through
     * optString. If parsing fails after the clear, the list stays empty and null is returned.
     */
    public ArrayList<CountryCode> readCodes() {
        try {
            ArrayList<CountryCode> phoneCodesModal = new ArrayList<>();
            JSONObject obj = new JSONObject(readFile());
            Constant.countryCodes.clear();
            JSONArray m_jArry = obj.getJSONArray("countries");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = (JSONObject) m_jArry.get(i);
                String code = jo_inside.optString("code");
                String phn_code = code;
                String name = jo_inside.optString("name");
                String code_name = name;

                Constant.countryCodes.add(new CountryCode(phn_code, code_name));

            }
            return Constant.countryCodes;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String readFile() {
        // Reads the raw resource line by line and rejoins the lines with newlines, giving the
        // whole file as one string for the JSON parser.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.countries_codes));
        String data = "";
        while (scanner.hasNextLine()) {
            data += scanner.nextLine() + "\n";
        }
        scanner.close();
        return data;
    }

    void fetchCountryCodes() {
        // Parsing happens only on the first use; later fragments reuse the list filled by an
        // earlier readCodes call.
        if(Constant.countryCodes.isEmpty())
            readCodes();
        countryAdapter = new CountryAdapter(getActivity(), R.layout.list_country_code, Constant.countryCodes);
        mSpinner.setAdapter(countryAdapter);
        // The stored country value is matched case-insensitively against each entry's name, and
        // the first match wins. With no match, phone_code_position stays 0 and the spinner keeps
        // its default first item.
        if (Constant.countryCodes != null && Constant.countryCodes.size() > 0) {
            for (int i = 0; i < Constant.countryCodes.size(); i++) {
                if (Constant.countryCodes.get(i).getName().equalsIgnoreCase(Util.getCountryCodeValue(getActivity()))) {
                    phone_code_position = i;
                    //in this loop we find that phone code which selected by user
                    mSpinner.setSelection(phone_code_position);
                    return;
                }
            }
        }
    }
}
