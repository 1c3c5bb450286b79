/*
 * Returns how many characters an EditText currently holds.
 */
package app.ui;

import android.widget.EditText;

public final class EditTextUtil {

    public static int textLength(EditText editText) {
        return editText.getText().toString().length();
    }

}
