/*
 * Behaves as LinearLayoutManager with the same constructor arguments, except that it always
 * reports predictive item animations as unsupported.
 */
package com.elnezo.passenger.services;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager without predictive item animations, so rows removed and added in quick
 * succession do not upset the RecyclerView.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView runs no predictive pre-layout pass when rows change.
        return false;
    }
}
