/*
 * Takes an autocomplete-predictions result and fills up to five suggestion views, storing the
 * place id of each shown prediction and setting a has-flag on the activity for it. All five flags
 * are cleared first, so after a call only the slots filled by this response are marked true, while
 * views of unfilled slots keep their old text. Predictions beyond the fifth are still iterated but
 * change nothing. The flag for the fifth slot is the activity's hasAlarmSet field, not a fifth
 * has-prediction field.
 */
package app.reminder;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.material.textview.MaterialTextView;

import kotlin.jvm.internal.Intrinsics;

public final class PredictionsSuccessListener<TResult> implements com.google.android.gms.tasks.OnSuccessListener<TResult> {

  /**
   * Activity that receives the place ids and flags; the listener writes its fields directly.
   */
  public final NewReminderActivity activity;

  /**
   * Suggestion views in slot order: firstPrediction takes index 0 and fifthPrediction takes index
   * 4.
   */
  public final MaterialTextView firstPrediction;

  public final MaterialTextView secondPrediction;

  public final MaterialTextView thirdPrediction;

  public final MaterialTextView fourthPrediction;

  public final MaterialTextView fifthPrediction;

  public PredictionsSuccessListener(NewReminderActivity activity, MaterialTextView firstPrediction, MaterialTextView secondPrediction, MaterialTextView thirdPrediction, MaterialTextView fourthPrediction, MaterialTextView fifthPrediction) {

    this.activity = activity;

    this.firstPrediction = firstPrediction;

    this.secondPrediction = secondPrediction;

    this.thirdPrediction = thirdPrediction;

    this.fourthPrediction = fourthPrediction;

    this.fifthPrediction = fifthPrediction;

  }


  @Override
  public void onSuccess(Object o) {

    FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = (FindAutocompletePredictionsResponse) o;

    // The flags are reset before the loop, so a shorter response marks the later slots empty. For
    // example, two predictions after an earlier five leave slots three to five false even though
    // their views still show old text.
    this.activity.hasFirstPrediction = false;

    this.activity.hasSecondPrediction = false;

    this.activity.hasThirdPrediction = false;

    this.activity.hasFourthPrediction = false;

    this.activity.hasAlarmSet = false;

    // Zero-based position of the current prediction; it picks the slot in the nested checks below.
    int index = 0;

    Intrinsics.checkNotNullExpressionValue(findAutocompletePredictionsResponse, "response");

    Iterable<AutocompletePrediction> autocompletePredictions = findAutocompletePredictionsResponse.getAutocompletePredictions();

    Intrinsics.checkNotNullExpressionValue(autocompletePredictions, "response.autocompletePredictions");

    // the first five predictions fill the five suggestion views in order
    for (AutocompletePrediction prediction : autocompletePredictions) {

      // The nested tests act as a switch on index. For example, index 2 passes index != 0 and
      // index != 1, then fails index != 2, so the third slot's else branch runs.
      if (index != 0) {

        if (index != 1) {

          if (index != 2) {

            if (index != 3) {

              // An index of 5 or more matches none of the tests, so the sixth and later
              // predictions are dropped.
              if (index == 4) {

                // Fifth slot: its place id goes to fifthPlaceId and its flag is hasAlarmSet.
                this.fifthPrediction.setText(prediction.getFullText(null));

                Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

                String placeId = prediction.getPlaceId();

                Intrinsics.checkNotNullExpressionValue(placeId, "prediction.placeId");

                // getFullText(null) passes no character style, so each view shows the prediction's
                // plain full text.
                this.activity.fifthPlaceId = placeId;

                this.activity.hasAlarmSet = true;

              }

            } else {

              // Fourth slot: its place id goes to fourthPlaceId, flagged by hasFourthPrediction.
              this.fourthPrediction.setText(prediction.getFullText(null));

              Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

              String placeId = prediction.getPlaceId();

              Intrinsics.checkNotNullExpressionValue(placeId, "prediction.placeId");

              this.activity.fourthPlaceId = placeId;

              this.activity.hasFourthPrediction = true;

            }

          } else {

            // Third slot: its place id goes to thirdPlaceId, flagged by hasThirdPrediction.
            this.thirdPrediction.setText(prediction.getFullText(null));

            Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

            String placeId = prediction.getPlaceId();

            Intrinsics.checkNotNullExpressionValue(placeId, "prediction.placeId");

            this.activity.thirdPlaceId = placeId;

            this.activity.hasThirdPrediction = true;

          }

        } else {

          // Second slot: its place id goes to secondPlaceId, flagged by hasSecondPrediction.
          this.secondPrediction.setText(prediction.getFullText(null));

          Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

          String placeId = prediction.getPlaceId();

          Intrinsics.checkNotNullExpressionValue(placeId, "prediction.placeId");

          this.activity.secondPlaceId = placeId;

          this.activity.hasSecondPrediction = true;

        }

      } else {

        // First slot: its place id goes to firstPlaceId, flagged by hasFirstPrediction.
        this.firstPrediction.setText(prediction.getFullText(null));

        Intrinsics.checkNotNullExpressionValue(prediction, "prediction");

        String placeId = prediction.getPlaceId();

        Intrinsics.checkNotNullExpressionValue(placeId, "prediction.placeId");

        this.activity.firstPlaceId = placeId;

        this.activity.hasFirstPrediction = true;

      }

      // index counts every prediction, including those past the fifth, so it can grow beyond 4.
      index++;

    }


  }

}
