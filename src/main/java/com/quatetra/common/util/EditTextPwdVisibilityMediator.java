/*
 * Ties a password field's visibility to a check box. The box's current state is applied once right
 * away, then applied again through apply on every change of the box.
 */
package com.quatetra.common.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Shows the password in the field while the box is checked, hides it otherwise.
 */
public class EditTextPwdVisibilityMediator {

    public static void mediate(final EditText editText, CheckBox checkBox) {
        // Applied before the listener is set, so a box that starts checked already shows the text.
        apply(editText, checkBox.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                apply(editText, isChecked);
            }
        });
    }

    static void apply(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Moves the cursor after the last character, so typing goes on at the end; for a
        // 6-character text the selection is set to 6.
        editText.setSelection(editText.getText().length());
    }
}
