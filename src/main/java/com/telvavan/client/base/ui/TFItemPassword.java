package com.telvavan.client.base.ui;

import android.content.Context;
import android.text.InputType;

/**
 * Text input item whose text is shown as password.
 */
public class TFItemPassword extends TFItemTextInput {

    public TFItemPassword(Context context, String label, String hint, String name) {
        super(context, label, hint, name);

        // Both flags are needed: the variation alone does not make a text field.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
