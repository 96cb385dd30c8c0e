// Stand-in for SingleDateAndTimePicker (not in any registry here): a date then a time chosen with Android's own
// picker dialogs.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {
    private SingleDateAndTimePickerDialog() {
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private int minutesStep = 1;
        private String title;
        private boolean displayAmPm;
        private DisplayListener displayListener;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = Math.max(1, minutesStep);
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        // Android's pickers have one look, so the curved wheels are not drawn.
        public Builder curved() {
            return this;
        }

        // Android's pickers open as dialogs, not as a bottom sheet.
        public Builder bottomSheet() {
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public Builder displayAmPm(boolean displayAmPm) {
            this.displayAmPm = displayAmPm;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        // Opens the date picker at the picker's default date; a chosen date opens the time picker; a chosen time,
        // rounded down to the minutes step, goes to the listener.
        public void display() {
            SingleDateAndTimePicker picker = new SingleDateAndTimePicker();
            if (displayListener != null) {
                displayListener.onDisplayed(picker);
            }
            final Calendar chosen = Calendar.getInstance();
            chosen.setTime(picker.getDate());
            DatePickerDialog dateDialog = new DatePickerDialog(context, (dateView, year, month, day) -> {
                chosen.set(year, month, day);
                TimePickerDialog timeDialog = new TimePickerDialog(context, (timeView, hour, minute) -> {
                    chosen.set(Calendar.HOUR_OF_DAY, hour);
                    chosen.set(Calendar.MINUTE, minute - minute % minutesStep);
                    chosen.set(Calendar.SECOND, 0);
                    chosen.set(Calendar.MILLISECOND, 0);
                    if (listener != null) {
                        listener.onDateSelected(chosen.getTime());
                    }
                }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), !displayAmPm);
                timeDialog.show();
            }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
            if (title != null) {
                dateDialog.setTitle(title);
            }
            dateDialog.show();
        }
    }
}
