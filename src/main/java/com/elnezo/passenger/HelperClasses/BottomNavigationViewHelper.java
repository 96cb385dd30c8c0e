/*
 * Applies two settings to a bottom navigation view: every item shows its label, not only the
 * selected one, and items do not slide sideways when the selection changes.
 */
package com.elnezo.passenger.HelperClasses;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Keeps every tab's label shown and stops the tabs from shifting.
 */
public class BottomNavigationViewHelper {
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
