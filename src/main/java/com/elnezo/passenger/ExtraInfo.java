/*
 * Collects the optional booking details (pickup sign, flight number, notes, reference, luggage and
 * passenger counts) and passes them to BookingFinal. The continue button and the Yes/No radio
 * group each join the filled fields into one "<br/>"-separated summary string. They also rebuild
 * Constants.notes and set Constants.OtherRef. Where the values go depends on the "returnYes"
 * preference: on a return trip they go into Constants.bundleReturn, otherwise into the default
 * SharedPreferences. Choosing Yes saves the outbound values and finishes with RESULT_OK, while No
 * and the continue button start BookingFinal.
 */
package com.elnezo.passenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnezo.passenger.HelperClasses.Constant;

public class ExtraInfo extends AppCompatActivity {
    EditText edit_text_flight_no,notes, refrence,pickupSign,EDITnoOfPeople,
editnl,editLuggage;

    Button toLayout;

    LinearLayout linearReturn;

    RadioButton radioYes,radioNo;
    /**
     * Default SharedPreferences; holds the "asap" and "returnYes" flags that steer every branch
     * below, and receives the saved booking fields.
     */
    SharedPreferences prefs;
    /**
     * Reassigned from prefs.edit() in each handler before use, so no handler depends on an editor
     * left over from another.
     */
    SharedPreferences.Editor editor ;
    RadioGroup rgGrp;

    @Override
     protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Add Option Info");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        setContentView(R.layout.extra_info);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        linearReturn = (LinearLayout) findViewById(R.id.linearReturn);
        EDITnoOfPeople = (EditText) findViewById(R.id.noOfPeople);
        editnl = (EditText) findViewById(R.id.handLuggage);
        editLuggage = (EditText) findViewById(R.id.Luggage);
        rgGrp = (RadioGroup) findViewById(R.id.rgGrp);
        radioYes =  (RadioButton) findViewById(R.id.radioYes);
        radioNo =  (RadioButton) findViewById(R.id.radioNo);

        // "returnYes" set to "Y" (any case) hides the return section; a missing key reads as ""
        // and shows it.
        if(prefs.getString("returnYes","").equalsIgnoreCase("Y"))
        {
            linearReturn.setVisibility(View.GONE);
        }
        else
        {
            linearReturn.setVisibility(View.VISIBLE);
        }

        toLayout = (Button) findViewById(R.id.layout_cont);

        pickupSign = (EditText) findViewById(R.id.extra_pickup_sign);
        edit_text_flight_no = (EditText) findViewById(R.id.edit_text_flight_no);
        notes = (EditText) findViewById(R.id.extra_notes);
        refrence = (EditText) findViewById(R.id.extra_refrence_number);


        // Pre-fills the pickup sign with the stored passenger name, but only when one was saved
        // before.
        if(prefs.getString(Constant.SharedPreferences_PassgengerName,"").length()>0)
        {
            pickupSign.setText(prefs.getString(Constant.SharedPreferences_PassgengerName,""));
        }
        toLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each non-empty field is appended with a trailing "<br/>". For example, sign "S",
                // no notes and reference "R1" give "S<br/>R1<br/>".
                String optional="";
                if(!pickupSign.getText().toString().isEmpty())
                    optional = optional + pickupSign.getText().toString() + "<br/>";
                if(!notes.getText().toString().isEmpty())
                {
                    // When the "asap" preference is "Y", the notes line in the summary is prefixed
                    // with "ASAP ".
                    if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                    optional =optional +  "ASAP "  +  notes.getText().toString() + "<br/>";
                    else
                        optional =optional +  notes.getText().toString() + "<br/>";
                }
                if(!refrence.getText().toString().isEmpty())
                    optional = optional + refrence.getText().toString() + "<br/>";
                // Set even when the reference is empty, so an earlier value is always overwritten.
                Constants.OtherRef = refrence.getText().toString();

                // The passenger name is committed at once, before the branch below; the else
                // branch reuses the same editor and commits again.
                editor = prefs.edit();
                editor.putString(Constant.SharedPreferences_PassgengerName, pickupSign.getText().toString().trim());
                editor.commit();

                // Reset before rebuilding so repeated clicks don't accumulate text. The result is
                // the notes (optionally prefixed "ASAP "), then ", ", then
                // Constants.EXTRA_WAN_INFO, and the ", " is present even when the notes are empty.
                Constants.notes = "";

                if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                Constants.notes = Constants.notes+"ASAP "+notes.getText().toString()+", " +Constants.EXTRA_WAN_INFO;
                else
                    Constants.notes = Constants.notes+notes.getText().toString()+", " +Constants.EXTRA_WAN_INFO;
                // Strips the final "<br/>" (5 characters), so "S<br/>R1<br/>" becomes "S<br/>R1".
                // The isEmpty guard keeps the substring from failing on an empty string.
                if(!optional.isEmpty())
                optional = optional.substring(0,optional.length()-5).trim();

                // On a return trip the values go into Constants.bundleReturn instead of
                // preferences, so the outbound values saved earlier under the same keys are left
                // untouched.
                if(prefs.getString("returnYes","").equalsIgnoreCase("Y"))
                {

                    Constants.bundleReturn.putString("pickupsignt",pickupSign.getText().toString());
                    Constants.bundleReturn.putString("flightt",edit_text_flight_no.getText().toString());

                    Constants.bundleReturn.putString("luggage",editLuggage.getText().toString().trim());
                    Constants.bundleReturn.putString("handluggage",editnl.getText().toString().trim());
                    Constants.bundleReturn.putString("noofpeople",EDITnoOfPeople.getText().toString().trim());
                    Constants.bundleReturn.putString("optionalinfot",optional);


                    startActivity(new Intent(ExtraInfo.this, BookingFinal.class));
                    overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                }
                else {

                    // On an outbound trip every field is written to preferences, together with
                    // Constants.IMAGE_INDEX under "pos". Unlike the "notes" value stored by the
                    // radio handlers, the notes here carry no ASAP prefix.
                    editor.putString("pickupsignt",pickupSign.getText().toString());
                    editor.putString("flightt",edit_text_flight_no.getText().toString());
                    editor.putString("luggage",editLuggage.getText().toString().trim());
                    editor.putString("handluggage",editnl.getText().toString().trim());
                    editor.putString("noofpeople",EDITnoOfPeople.getText().toString().trim());
                    editor.putInt("pos",Constants.IMAGE_INDEX);
                    editor.putString("notes",notes.getText().toString().trim());
                    editor.putString("ref",refrence.getText().toString());
                    editor.putString("optionalinfot",optional);

                    editor.commit();
                    startActivity(new Intent(ExtraInfo.this, BookingFinal.class));
                    overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                }
            }
        });

      // Selecting a radio button saves the current fields at once, so the user can leave this
      // screen without pressing continue.
      rgGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
              // id of the RadioButton now selected in the group
              int checkedRadioButtonId = group.getCheckedRadioButtonId();
              if (checkedRadioButtonId == R.id.radioYes) {
                  // Yes resets Constants.IMAGE_INDEX to 0 before the outbound fields are stored.
                  Constants.IMAGE_INDEX = 0;

                  editor = prefs.edit();

                  // Marks the booking as having a return leg. When the screen is next created, the
                  // check in onCreate reads this and hides linearReturn.
                  editor.putString("returnYes", "Y");

                  if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                  {
                      editor.putString("notes","ASAP "+notes.getText().toString().trim());

                  }else
                  {
                      editor.putString("notes",notes.getText().toString().trim());

                  }

                  editor.putString("ref",refrence.getText().toString());
                  editor.putString(Constant.SharedPreferences_PassgengerName, pickupSign.getText().toString().trim());
                  editor.putString("pickupsignt",pickupSign.getText().toString());
                  editor.putString("flightt",edit_text_flight_no.getText().toString());

                  // Builds the same "<br/>" summary as the continue button, so both paths store an
                  // identical "optionalinfot".
                  String optional="";
                  if(!pickupSign.getText().toString().isEmpty())
                      optional = optional + pickupSign.getText().toString() + "<br/>";
                  if(!notes.getText().toString().isEmpty())
                  {
                      if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                      optional =optional +  "ASAP "  + notes.getText().toString() + "<br/>";
                      else
                          optional =optional +  notes.getText().toString() + "<br/>";
                  }
                  if(!refrence.getText().toString().isEmpty())
                      optional = optional + refrence.getText().toString() + "<br/>";
                 Constants.OtherRef = refrence.getText().toString();


                  Constants.notes = "";

                  if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                  Constants.notes = Constants.notes+"ASAP "+notes.getText().toString()+", " +Constants.EXTRA_WAN_INFO;
                  else
                      Constants.notes = Constants.notes+notes.getText().toString()+", " +Constants.EXTRA_WAN_INFO;

                  if(!optional.isEmpty())
                      optional = optional.substring(0,optional.length()-5).trim();



                  editor.putString("optionalinfot",optional);
                  editor.commit();

                  // Yes does not open BookingFinal. It finishes with RESULT_OK and an empty
                  // intent, returning to whichever activity started this one.
                  Intent resultIntent = new Intent();

                  setResult(RESULT_OK, resultIntent);
                  finish();




              }
              // No clears the return flag and then saves and navigates the same way as the
              // outbound path of the continue button.
              if (checkedRadioButtonId == R.id.radioNo) {
                  String optional="";
                  if(!pickupSign.getText().toString().isEmpty())
                      optional = optional + pickupSign.getText().toString() + "<br/>";
                  if(!notes.getText().toString().isEmpty())
                  {
                      if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                      optional =optional +  "ASAP "  + notes.getText().toString() + "<br/>";
                      else
                          optional =optional +  notes.getText().toString() + "<br/>";
                  }
                  if(!refrence.getText().toString().isEmpty())
                      optional = optional + refrence.getText().toString() + "<br/>";
                  Constants.OtherRef = refrence.getText().toString();

                  editor = prefs.edit();
                  // Stored as "N", not removed. The check in onCreate only tests for "Y", so
                  // either way the return section is shown.
                  editor.putString("returnYes","N");

                  editor.putString(Constant.SharedPreferences_PassgengerName, pickupSign.getText().toString().trim());
                  Constants.notes = "";

                  if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                  Constants.notes = Constants.notes+"ASAP "+notes.getText().toString()+", " +Constants.EXTRA_WAN_INFO;
                  else
                      Constants.notes = Constants.notes+notes.getText().toString()+", " +Constants.EXTRA_WAN_INFO;

                  if(!optional.isEmpty())
                      optional = optional.substring(0,optional.length()-5).trim();

                    editor.putString("pickupsignt",pickupSign.getText().toString());
                  editor.putString("flightt",edit_text_flight_no.getText().toString());


                  // The stored "notes" carries the ASAP prefix when "asap" is "Y", the same as in
                  // the Yes branch.
                  if(prefs.getString("asap","").equalsIgnoreCase("Y"))
                  {
                      editor.putString("notes","ASAP "+notes.getText().toString().trim());
                  }
                  else {
                      editor.putString("notes", notes.getText().toString().trim());

                  }
                  editor.putString("ref",refrence.getText().toString());
                  editor.putString("optionalinfot",optional);
                  editor.commit();
                  // Unlike Yes, this activity stays on the back stack, so pressing back from
                  // BookingFinal returns here.
                  startActivity(new Intent(ExtraInfo.this, BookingFinal.class));
                  overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);


              }
          }
      });
        // Runs once at the end of onCreate and only acts when some view already has focus.
        hideSoftKeyboard();
    }

    /**
     * Every menu item, including the Up arrow enabled above, is treated as back, so the reverse
     * slide animation is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * hideSoftInputFromWindow needs a window token, so nothing is done when no view has focus.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Swaps the slide animations used when moving forward, so leaving this screen plays the
        // reverse transition.
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }
}
