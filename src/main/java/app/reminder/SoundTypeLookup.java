package app.reminder;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a stored integer code back to its AlertSoundType by matching its value.
 */
public final class SoundTypeLookup {

    @NotNull
    public final ReminderItem.AlertSoundType findByCode(int code) {
        ReminderItem.AlertSoundType[] types = ReminderItem.AlertSoundType.values();

        for (int index = 0; index < types.length; index++) {
            ReminderItem.AlertSoundType type = types[index];
            if (type.value == code) {
                return type;
            }
        }

        // Unknown codes throw and never fall back to a default type, so callers must pass only
        // codes taken from value.
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
}
