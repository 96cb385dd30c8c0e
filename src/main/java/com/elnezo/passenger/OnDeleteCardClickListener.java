/*
 * Handlers tell the two kinds of tap apart by whether progressBar is null, and use position to
 * find the card.
 */
package com.elnezo.passenger;

import android.view.View;

/**
 * Taps on a card row: the delete icon (with its progress bar) or the card itself (progress bar null).
 */
public interface OnDeleteCardClickListener {
    void onClick(int position, View view, View progressBar);
}
