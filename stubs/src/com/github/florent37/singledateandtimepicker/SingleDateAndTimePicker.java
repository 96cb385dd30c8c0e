// Stand-in for SingleDateAndTimePicker (not in any registry here): holds the date a picker dialog starts at.
package com.github.florent37.singledateandtimepicker;

import java.util.Date;

public class SingleDateAndTimePicker {
    private Date date = new Date();

    public void setDefaultDate(Date date) {
        this.date = new Date(date.getTime());
    }

    public Date getDate() {
        return new Date(date.getTime());
    }
}
