/*
 * Shows a title-to-uri map of sounds in a RecyclerView, one card per entry, with any trailing .3gp
 * cut from the title. Each bound row passes this adapter to its click and long-click listeners,
 * and to a delete listener when deletable is set. Through it they reach the shared state: the
 * single preview MediaPlayer, created lazily and read through requireMediaPlayer, and the
 * selectedUri and selectedTitle pair. The map starts empty; setRingtones fills it and rebinds the
 * list.
 */
package app.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solbetro.customtodoremindernotificationandalarm.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;

public final class RingtoneAdapter extends RecyclerView.Adapter {
    /**
     * Maps title to uri; insertion order gives each entry's row position, and setRingtones
     * replaces the whole map.
     */
    public LinkedHashMap<String, String> ringtones;
    /**
     * One preview player for all rows, created by the first onCreateViewHolder call.
     */
    public MediaPlayer mediaPlayer;
    public final LayoutInflater inflater;
    public final MaterialTextView soundTextView;
    public final AlertDialog alertDialog;
    public final AlertDialog alertDialogDeviceRingtones;
    /**
     * Both start as the current choice from the constructor; RingtonePickerClickListener copies
     * them into the activity when its dialog closes.
     */
    public String selectedUri;
    public String selectedTitle;
    public boolean deletable;
    public Context context;
    public StyleSpan boldSpan;
    public StyleSpan normalSpan;

    public final void setRingtones(@NotNull LinkedHashMap<String, String> ringtones) {
        Intrinsics.checkNotNullParameter(ringtones, "ringtones");
        this.ringtones = ringtones;
        // Rebinds every row, since the new map may differ in size and order.
        this.notifyDataSetChanged();
    }

    // Returns the preview player, failing if no view holder has created it yet
    public static final MediaPlayer requireMediaPlayer(RingtoneAdapter adapter) {
        MediaPlayer player = adapter.mediaPlayer;
        if (player == null) {
            // Throws UninitializedPropertyAccessException naming mediaPlayer; the throw null after
            // it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("mediaPlayer");
            throw null;
        }
        return player;
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View itemView = this.inflater.inflate(R.layout.device_ringtones_recycler_view_item, parent, false);
        // The first view holder creates the shared player; later ones use the same one.
        if (this.mediaPlayer == null) {
            // Starts on the default notification sound; MediaPlayer.create returns null on
            // failure, which makes the check below throw.
            MediaPlayer player = MediaPlayer.create(this.context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Intrinsics.checkNotNullExpressionValue(player, "MediaPlayer.create(conte…nager.TYPE_NOTIFICATION))");
            this.mediaPlayer = player;
            // Reset to the idle state, so the loaded sound is dropped and a data source must be
            // set again before any playback.
            player.reset();
        }
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new RingtoneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // Boxed so that the delete and long-click listeners hold this row's uri.
        Ref.ObjectRef<String> rowUri = new Ref.ObjectRef<>();

        // Keys and values are copied to lists and read at the same index. A LinkedHashMap keeps
        // them in step, so position 2 gives the third title and its own uri.
        Object uriValue = (new ArrayList<>(ringtones.values())).get(position);
        Intrinsics.checkNotNullExpressionValue(uriValue, "ArrayList<String>(ringtones.values)[position]");
        rowUri.element = (String) uriValue;

        Object titleValue = (new ArrayList<>(ringtones.keySet())).get(position);
        Intrinsics.checkNotNullExpressionValue(titleValue, "ArrayList<String>(ringtones.keys)[position]");
        String title = (String) titleValue;

        // Only a recording's ".3gp" file suffix is removed: "voice.3gp" becomes "voice".
        Pattern suffixPattern = Pattern.compile("(\\.3gp)$");
        Intrinsics.checkNotNullExpressionValue(suffixPattern, "Pattern.compile(pattern)");
        title = suffixPattern.matcher(title).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(title, "nativePattern.matcher(in…).replaceAll(replacement)");
        (viewHolder.titleText).setText(title);
        // Only deletable lists show the delete button, which is bound to this row's uri.
        if (this.deletable) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setOnClickListener( new DeleteRingtoneClickListener(this, rowUri));
        }

        // The click listener gets the holder instead of the uri.
        viewHolder.card.setOnClickListener( new RingtoneItemClickListener( this,  viewHolder));
        viewHolder.card.setOnLongClickListener( new RingtoneItemLongClickListener( this,  rowUri));
    }

    @Override
    public int getItemCount() {
        return this.ringtones.size();
    }

    /**
     * uri and soundTitle seed the selection; the list stays empty until setRingtones is called.
     */
    public RingtoneAdapter(@NotNull Context context, @NotNull MaterialTextView soundTextView, @NotNull AlertDialog alertDialogDeviceRingtones, @NotNull AlertDialog alertDialog, @NotNull String uri, @NotNull String soundTitle, boolean deletable) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(soundTextView, "soundTextView");
        Intrinsics.checkNotNullParameter(alertDialogDeviceRingtones, "alertDialogDeviceRingtones");
        Intrinsics.checkNotNullParameter(alertDialog, "alertDialog");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(soundTitle, "soundTitle");
        this.deletable = deletable;
        this.selectedUri = uri;
        this.selectedTitle = soundTitle;
        this.soundTextView = soundTextView;
        this.alertDialog = alertDialog;
        this.alertDialogDeviceRingtones = alertDialogDeviceRingtones;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.ringtones = new LinkedHashMap<>();
        this.context = context;
        this.boldSpan = new StyleSpan(Typeface.BOLD);
        this.normalSpan = new StyleSpan(Typeface.NORMAL);
    }
    /**
     * Caches the card, title text and delete button of one row layout.
     */
    public final class RingtoneViewHolder extends RecyclerView.ViewHolder {
        public final MaterialCardView card;
        public final MaterialTextView titleText;
        public final MaterialButton deleteButton;

        public RingtoneViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View foundView = itemView.findViewById(R.id.deviceSoundItem);
            Intrinsics.checkNotNullExpressionValue(foundView, "itemView.findViewById(R.id.deviceSoundItem)");
            this.card = (MaterialCardView)foundView;
            foundView = itemView.findViewById(R.id.deviceSoundItemTextView);
            Intrinsics.checkNotNullExpressionValue(foundView, "itemView.findViewById(R.….deviceSoundItemTextView)");
            this.titleText = (MaterialTextView)foundView;
            foundView = itemView.findViewById(R.id.deleteButton);
            Intrinsics.checkNotNullExpressionValue(foundView, "itemView.findViewById(R.id.deleteButton)");
            this.deleteButton = (MaterialButton)foundView;
        }
    }
}
