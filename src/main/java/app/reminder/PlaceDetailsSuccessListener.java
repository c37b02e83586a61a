/*
 * Takes a place-details fetch result and, when the place has coordinates, writes them to the
 * activity's latitude and longitude, to two text fields and to the activity's map as a single
 * marker with the camera centred on it. The fields, the marker and the camera all read the
 * activity's stored strings back, so the two setters must run before them. A place without
 * coordinates changes nothing.
 */
package app.reminder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import android.widget.EditText;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceDetailsSuccessListener<TResult> implements com.google.android.gms.tasks.OnSuccessListener<TResult> {

  public final NewReminderActivity activity;

  public final EditText latitudeEdit;

  public final EditText longitudeEdit;

  public PlaceDetailsSuccessListener(NewReminderActivity activity, EditText latitudeEdit, EditText longitudeEdit) {

    this.activity = activity;

    this.latitudeEdit = latitudeEdit;

    this.longitudeEdit = longitudeEdit;

  }


  @Override
  public void onSuccess(Object o) {

    // The cast assumes the task produced a FetchPlaceResponse; any other result type throws
    // ClassCastException here.
    FetchPlaceResponse fetchPlaceResponse = (FetchPlaceResponse) o;

    Intrinsics.checkNotNullExpressionValue(fetchPlaceResponse, "response");

    Place place = fetchPlaceResponse.getPlace();

    Intrinsics.checkNotNullExpressionValue(place, "response.place");

    if (place.getLatLng() != null) {

      LatLng latLng = place.getLatLng();

      // getLatLng is called again and checked again; a null on this second read throws
      // NullPointerException.
      if (latLng == null) {

        Intrinsics.throwNpe();

        throw null;

      }

      this.activity.setLatitude(String.valueOf(latLng.latitude));

      this.activity.setLongitude(String.valueOf(latLng.longitude));

      this.latitudeEdit.setText(this.activity.getLatitude());

      this.longitudeEdit.setText(this.activity.getLongitude());

      GoogleMap googleMap = this.activity.map;

      // The map is cleared before the marker is moved and added again, then the camera moves to
      // the point at the activity's zoom.
      googleMap.clear();

      MarkerOptions marker = this.activity.marker;

      // The coordinates make a round trip through String.valueOf and parseDouble, so the marker
      // uses exactly what the fields show; for example, 51.5 becomes "51.5" and parses back to
      // 51.5.
      marker.position(new LatLng(Double.parseDouble(this.activity.getLatitude()), Double.parseDouble(this.activity.getLongitude())));

      googleMap.addMarker(marker);

      // The zoom comes from the activity's mapZoom field, so every successful fetch recentres at
      // the same zoom level.
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(this.activity.getLatitude()), Double.parseDouble(this.activity.getLongitude())), this.activity.mapZoom));

    }

  }

}
