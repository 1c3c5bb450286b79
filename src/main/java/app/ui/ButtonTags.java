/*
 * Stores a timestamp on a button as a boxed Long tag; the formatter is only null-checked.
 */
package app.ui;

import android.widget.Button;

import core.AppPreferences;

public final class ButtonTags {

    public static void setTimeTag(AppPreferences formatter, long timestamp, Button button) {
        formatter.getClass();
        button.setTag(Long.valueOf(timestamp));
    }
}
