/*
 * Appends a resource string and then the given text to a StringBuilder, in that order.
 */
package app.ui;

import android.content.res.Resources;

public final class ResourceStringAppender {

    public static void appendResourceString(Resources resources, int resId, StringBuilder builder, String text) {
        builder.append(resources.getString(resId));
        builder.append(text);
    }

}
