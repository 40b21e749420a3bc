/*
 * Asks the system InputMethodManager to show the soft keyboard for the given EditText with no
 * flags; the field usually needs focus for this to take effect.
 */
package com.edu.android.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }
}
