package app.reminder;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.material.textview.MaterialTextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills up to five suggestion views from an autocomplete response and stores each prediction's
 * place id on the activity.
 */
public final class PredictionsSuccessListener<TResult> implements com.google.android.gms.tasks.OnSuccessListener<TResult> {

  public final NewReminderActivity activity;

  public final MaterialTextView firstPrediction;

  public final MaterialTextView secondPrediction;

  public final MaterialTextView thirdPrediction;

  public final MaterialTextView fourthPrediction;

  public final MaterialTextView fifthPrediction;

  public PredictionsSuccessListener(NewReminderActivity newReminderActivity, MaterialTextView textView, MaterialTextView textView2, MaterialTextView textView3, MaterialTextView textView4, MaterialTextView textView5) {

    this.activity = newReminderActivity;

    this.firstPrediction = textView;

    this.secondPrediction = textView2;

    this.thirdPrediction = textView3;

    this.fourthPrediction = textView4;

    this.fifthPrediction = textView5;

  }


  @Override
  public void onSuccess(Object o) {

    FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = (FindAutocompletePredictionsResponse) o;

    // All five slot flags are reset first, so a slot with no prediction in this response reads
    // false. With three predictions, only the first three flags end true.
    this.activity.isFirstLoad = false;

    this.activity.isKeyboardShown = false;

    this.activity.isMapVisible = false;

    this.activity.isLocationSet = false;

    this.activity.hasAlarmSet = false;

    // Counts predictions to pick the slot; from the sixth on, no branch matches and they are
    // ignored.
    int i2 = 0;

    Intrinsics.checkNotNullExpressionValue(findAutocompletePredictionsResponse, "response");

    Iterable autocompletePredictions = findAutocompletePredictionsResponse.getAutocompletePredictions();

    Intrinsics.checkNotNullExpressionValue(autocompletePredictions, "response.autocompletePredictions");

    // the first five predictions fill the five suggestion views in order
    for (AutocompletePrediction prediction : (Iterable<AutocompletePrediction>) autocompletePredictions) {

      if (i2 != 0) {

        if (i2 != 1) {

          if (i2 != 2) {

            if (i2 != 3) {

              if (i2 == 4) {

                // Fifth slot: its place id goes to locationLabel and its flag is hasAlarmSet.
                this.fifthPrediction.setText(prediction.getFullText(null));

                Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

                String placeId = prediction.getPlaceId();

                Intrinsics.checkNotNullExpressionValue(placeId, "prediction.placeId");

                this.activity.locationLabel = placeId;

                this.activity.hasAlarmSet = true;

              }

            } else {

              // Fourth slot: its place id goes to soundLabel, flagged by isLocationSet.
              this.fourthPrediction.setText(prediction.getFullText(null));

              Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

              String placeId2 = prediction.getPlaceId();

              Intrinsics.checkNotNullExpressionValue(placeId2, "prediction.placeId");

              this.activity.soundLabel = placeId2;

              this.activity.isLocationSet = true;

            }

          } else {

            // Third slot: its place id goes to typeLabel, flagged by isMapVisible.
            this.thirdPrediction.setText(prediction.getFullText(null));

            Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

            String placeId3 = prediction.getPlaceId();

            Intrinsics.checkNotNullExpressionValue(placeId3, "prediction.placeId");

            this.activity.typeLabel = placeId3;

            this.activity.isMapVisible = true;

          }

        } else {

          // Second slot: its place id goes to timeLabel, flagged by isKeyboardShown.
          this.secondPrediction.setText(prediction.getFullText(null));

          Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

          String placeId4 = prediction.getPlaceId();

          Intrinsics.checkNotNullExpressionValue(placeId4, "prediction.placeId");

          this.activity.timeLabel = placeId4;

          this.activity.isKeyboardShown = true;

        }

      } else {

        // First slot: its place id goes to dateLabel, flagged by isFirstLoad.
        this.firstPrediction.setText(prediction.getFullText(null));

        Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

        String placeId5 = prediction.getPlaceId();

        Intrinsics.checkNotNullExpressionValue(placeId5, "prediction.placeId");

        this.activity.dateLabel = placeId5;

        this.activity.isFirstLoad = true;

      }

      i2++;

    }


  }

}
