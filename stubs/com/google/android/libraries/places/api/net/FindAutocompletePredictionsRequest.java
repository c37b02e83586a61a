// Stand-in for the Google Places SDK's FindAutocompletePredictionsRequest: the text to search places for.
package com.google.android.libraries.places.api.net;

public final class FindAutocompletePredictionsRequest {
    final String query;

    private FindAutocompletePredictionsRequest(String query) {
        this.query = query;
    }

    public static FindAutocompletePredictionsRequest newInstance(String query) {
        return new FindAutocompletePredictionsRequest(query);
    }
}
