// Stand-in for the Places SDK for Android (not in any registry here): one place suggested for a query, read from
// an entry of the place autocomplete web service's "predictions".
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final JSONArray fullTextMatches;
    private final String primaryText;
    private final JSONArray primaryTextMatches;

    public AutocompletePrediction(JSONObject prediction) throws JSONException {
        placeId = prediction.getString("place_id");
        fullText = prediction.getString("description");
        fullTextMatches = prediction.optJSONArray("matched_substrings");
        JSONObject formatting = prediction.optJSONObject("structured_formatting");
        primaryText = formatting != null ? formatting.optString("main_text", fullText) : fullText;
        primaryTextMatches = formatting != null ? formatting.optJSONArray("main_text_matched_substrings") : null;
    }

    public String getPlaceId() {
        return placeId;
    }

    // style, when not null, marks the parts of the text that match the query.
    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, primaryTextMatches, style);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(fullText, fullTextMatches, style);
    }

    private static SpannableString styled(String text, JSONArray matches, CharacterStyle style) {
        SpannableString styled = new SpannableString(text);
        if (style == null || matches == null) {
            return styled;
        }
        for (int i = 0; i < matches.length(); i++) {
            JSONObject match = matches.optJSONObject(i);
            if (match == null) {
                continue;
            }
            int start = Math.min(match.optInt("offset"), text.length());
            int end = Math.min(start + match.optInt("length"), text.length());
            styled.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
