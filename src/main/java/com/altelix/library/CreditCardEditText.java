/*
 * Keeps the field formatted on every edit: a CreditCardTextWatcher reports each change, and the
 * listener strips everything but digits and rebuilds the text with a space before every fourth
 * digit. It writes the result back only if it differs from what is shown. getCreditCardNumber
 * strips the spaces again when the number is read.
 */
package com.altelix.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card number field: keeps the typed number in groups of four digits ("1234 5678 ...") and gives
 * back the digits alone.
 */
public class CreditCardEditText extends EditText {
    /**
     * Set only while the listener writes its own formatted text, so the change that this setText
     * triggers returns at once instead of being formatted a second time.
     */
    private boolean mFormatting = false;

    public CreditCardEditText(Context context) {
        super(context);
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new CreditCardTextWatcher(this, new CreditCardTextWatcher.TextWatcherListener() {
            @Override
            public void onTextChanged(EditText editText, String s) {
                if (mFormatting) {
                    return;
                }
                String digits = s.replaceAll("[^0-9]", "");
                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // For digits "123456789" this gives "1234 5678 9": spaces go before indexes 4
                    // and 8, and never before the first digit.
                    if (i > 0 && i % 4 == 0) {
                        formatted.append(' ');
                    }
                    formatted.append(digits.charAt(i));
                }
                // Text that is already formatted is left alone, which ends the loop of setText and
                // change events. After a rewrite, the cursor is put at the end of the new text.
                if (!s.equals(formatted.toString())) {
                    mFormatting = true;
                    editText.setText(formatted.toString());
                    editText.setSelection(formatted.length());
                    mFormatting = false;
                }
            }
        }));
    }

    /** The number without spaces or other separators; "" when nothing is typed. */
    public String getCreditCardNumber() {
        return getText().toString().replaceAll("[^0-9]", "");
    }
}
