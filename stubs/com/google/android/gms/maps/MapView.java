// Stand-in for the Google Maps SDK's MapView: an empty view (no tiles are drawn here) that, once its
// host has forwarded onCreate, hands its map to a callback on the main thread; callbacks asked for
// before that wait for onCreate, as with the SDK.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public final class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) getMapAsync(callback);
        waiting.clear();
    }

    /** Nothing is drawn here, so resuming has nothing to start. */
    public void onResume() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (!created) {
            waiting.add(callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
