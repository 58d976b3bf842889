/*
 * Forwards every text change of one EditText to a listener, passing that EditText and its whole
 * new text as a String. The before and after callbacks do nothing, and the listener interface is
 * nested here and supplied to the constructor.
 */
package com.altelix.library;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CreditCardTextWatcher implements TextWatcher{
    private final EditText mEditText;
    private final CreditCardTextWatcher.TextWatcherListener mListener;

    public CreditCardTextWatcher(EditText editText, TextWatcherListener listener) {
        this.mEditText = editText;
        this.mListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The full current text is sent, not only the changed range described by start, before and
        // count.
        mListener.onTextChanged(mEditText, s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface TextWatcherListener {
        public void onTextChanged(EditText editText, String s);
    }
}
