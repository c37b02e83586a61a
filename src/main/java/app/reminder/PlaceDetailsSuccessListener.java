package app.reminder;

import a.c.b.a.c.a_2;

import android.widget.EditText;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

/**
 * On a fetched place, copies its coordinates into the activity and both fields, then moves the map
 * marker there.
 */
public final class PlaceDetailsSuccessListener<TResult> implements a.c.b.a.o.g_2 {

  public final NewReminderActivity activity;

  public final EditText latitudeEdit;

  public final EditText longitudeEdit;

  public PlaceDetailsSuccessListener(NewReminderActivity newReminderActivity, EditText editText, EditText editText2) {

    this.activity = newReminderActivity;

    this.latitudeEdit = editText;

    this.longitudeEdit = editText2;

  }


  @Override
  public void a(Object o) {

    FetchPlaceResponse fetchPlaceResponse = (FetchPlaceResponse) o;

    j.p.c.g_2.b(fetchPlaceResponse, "response");

    Place place = fetchPlaceResponse.getPlace();

    j.p.c.g_2.b(place, "response.place");

    // A place with no coordinates changes nothing, leaving earlier values in place.
    if (place.getLatLng() != null) {

      LatLng latLng = place.getLatLng();

      if (latLng == null) {

        j.p.c.g_2.i();

        throw null;

      }

      // The coordinates are kept as strings, e.g. 51.5 becomes "51.5", and parsed back below for
      // the marker and camera.
      this.activity.setLatitude(String.valueOf(latLng.latitude));

      this.activity.setLongitude(String.valueOf(latLng.longitude));

      this.latitudeEdit.setText(this.activity.latitude);

      this.longitudeEdit.setText(this.activity.longitude);

      a.c.b.a.k.b googleMap = NewReminderActivity.getGoogleMap(this.activity);

      // The map's c() runs before the marker is moved and passed to a(), then the camera moves to
      // the point at the activity's zoom.
      googleMap.c();

      a.c.b.a.k.g.d marker = NewReminderActivity.getMarker(this.activity);

      marker.c(new LatLng(Double.parseDouble(this.activity.latitude), Double.parseDouble(this.activity.longitude)));

      a.c.b.a.k.b googleMap2 = NewReminderActivity.getGoogleMap(this.activity);

      a.c.b.a.k.g.d marker2 = NewReminderActivity.getMarker(this.activity);

      googleMap2.a(marker2);

      a.c.b.a.k.b googleMap3 = NewReminderActivity.getGoogleMap(this.activity);

      googleMap3.b(a_2.M(new LatLng(Double.parseDouble(this.activity.latitude), Double.parseDouble(this.activity.longitude)), this.activity.mapZoom));

    }

  }

}
