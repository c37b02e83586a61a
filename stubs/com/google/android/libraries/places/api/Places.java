// Stand-in for the Google Places SDK's entry point: each app gets one PlacesClient, whose place
// directory lives in memory and is filled by tests (PlacesClient.addPlaceForTest).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class Places {
    private static final Map<Context, PlacesClient> CLIENTS = new WeakHashMap<>();

    private Places() {
    }

    public static synchronized PlacesClient createClient(Context context) {
        Context app = context.getApplicationContext();
        PlacesClient client = CLIENTS.get(app);
        if (client == null) {
            client = new PlacesClient();
            CLIENTS.put(app, client);
        }
        return client;
    }
}
