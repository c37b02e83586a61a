// Stand-in for the Google Places SDK's PlacesClient: searches and fetches from an in-memory directory
// of places that a test fills (addPlaceForTest). Predictions are the places whose name contains the
// query, ignoring case; fetching an unknown id fails with an ApiException.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PlacesClient {
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, LatLng> positions = new LinkedHashMap<>();

    public PlacesClient() {
    }

    public synchronized Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        String query = request.query.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Map.Entry<String, String> place : names.entrySet()) {
            int start = place.getValue().toLowerCase(Locale.ROOT).indexOf(query);
            if (start >= 0) {
                predictions.add(new AutocompletePrediction(place.getKey(), place.getValue(), start, query.length()));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public synchronized Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        if (!positions.containsKey(request.placeId)) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.ERROR, "no place with id " + request.placeId)));
        }
        LatLng latLng = request.placeFields.contains(Place.Field.LAT_LNG) ? positions.get(request.placeId) : null;
        return Tasks.forResult(new FetchPlaceResponse(new Place(latLng)));
    }

    /** Test only: puts a place into this app's directory. */
    public synchronized void addPlaceForTest(String placeId, String name, LatLng latLng) {
        names.put(placeId, name);
        positions.put(placeId, latLng);
    }
}
