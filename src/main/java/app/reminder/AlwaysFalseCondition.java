/*
 * Navigate-up listener for an AppBarConfiguration whose onNavigateUp always returns false, so it
 * never reports the up action as handled.
 */
package app.reminder;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AlwaysFalseCondition implements AppBarConfiguration.OnNavigateUpListener {
    public AlwaysFalseCondition(Function0 function) {}

    @Override
    public final boolean onNavigateUp() {
        Boolean invoke = Boolean.FALSE;
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
        return invoke;
    }

}
