/*
 * Opens a dialog that lists the device's notification sounds when clicked. The sounds are read
 * from RingtoneManager into an insertion-ordered title-to-uri map. A RingtoneAdapter with deleting
 * turned off shows them, seeded with the activity's current soundUri and soundTitle. When that
 * dialog closes, whatever the adapter then holds as its selection is written back into the
 * activity.
 */
package app.reminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbetro.customtodoremindernotificationandalarm.NewReminderActivity;
import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.textview.MaterialTextView;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public  final class RingtonePickerClickListener implements View.OnClickListener {
   public final NewReminderActivity activity;
   /**
    * Both are passed on unchanged to the adapter.
    */
   public final MaterialTextView soundTextView;
   public final AlertDialog alertDialog;

   public RingtonePickerClickListener(NewReminderActivity activity, MaterialTextView view, AlertDialog alertDialog){
      this.activity = activity;
      this.soundTextView = view;
      this.alertDialog = alertDialog;
   }

   @Override
   public final void onClick(View it) {
      AlertDialog alertDialogDeviceRingtones = (new AlertDialog.Builder(activity)).setView(activity.getLayoutInflater().inflate(R.layout.device_ringtones_alert, null)).show();
      View ringtonesView = alertDialogDeviceRingtones.findViewById(R.id.recycler_view_ringtones);
      Intrinsics.checkNotNullExpressionValue(ringtonesView, "alertDialogDeviceRington….recycler_view_ringtones)");
      RecyclerView recyclerViewRingtones = (RecyclerView)ringtonesView;

      RingtoneManager manager = new RingtoneManager(activity);
      // Only notification sounds are listed, the same type the adapter's preview player starts
      // with.
      manager.setType(RingtoneManager.TYPE_NOTIFICATION);
      Cursor cursor = manager.getCursor();
      Intrinsics.checkNotNullExpressionValue(cursor, "manager.cursor");

      // Device notification sounds, title to uri
      LinkedHashMap<String, String> ringtones = new LinkedHashMap<>();
      // The cursor starts before its first row, so moveToNext visits every row, and its position
      // is the index getRingtoneUri expects.
      while (cursor.moveToNext()) {
         String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
         Intrinsics.checkNotNullExpressionValue(title, "cursor.getString(Rington…nager.TITLE_COLUMN_INDEX)");
         Uri ringtoneUri = manager.getRingtoneUri(cursor.getPosition());
         Intrinsics.checkNotNullExpressionValue(ringtoneUri, "manager.getRingtoneUri(cursor.position)");
         String uri = ringtoneUri.toString();
         // Two sounds with the same title share one key: the later uri replaces the earlier one,
         // but the row keeps the first one's place.
         ringtones.put(title, uri);
      }

      // A Ref box so that the dismiss listener below can reach the adapter.
      final Ref.ObjectRef<RingtoneAdapter> adapter = new Ref.ObjectRef<>();
      MaterialTextView soundView = this.soundTextView;
      Intrinsics.checkNotNullExpressionValue(alertDialogDeviceRingtones, "alertDialogDeviceRingtones");
      AlertDialog soundDialog = alertDialog;
      Intrinsics.checkNotNullExpressionValue(soundDialog, "alertDialog");
      // false keeps delete buttons hidden for these rows.
      adapter.element = new RingtoneAdapter(activity, soundView, alertDialogDeviceRingtones, soundDialog, activity.soundUri, activity.soundTitle, false);
      recyclerViewRingtones.setItemAnimator(new DefaultItemAnimator());
      recyclerViewRingtones.setAdapter(adapter.element);
      recyclerViewRingtones.setLayoutManager(new LinearLayoutManager(activity));
      // Filled after the adapter is attached; notifyDataSetChanged then lays out the rows.
      adapter.element.setRingtones(ringtones);
      // This is set on the ringtone list, so the selection is copied into the activity when the
      // list closes, and a later choice in the sound dialog is not overwritten.
      alertDialogDeviceRingtones.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public final void onDismiss(DialogInterface dialogInterface) {
             activity.soundUri = adapter.element.selectedUri;
             activity.soundTitle = adapter.element.selectedTitle;
         }
      });

   }
}
