/*
 * Rewrites an expiry date field after each edit into at most four digits, adding a slash once a
 * third digit is typed.
 */
package tw.dorlenor.com.a703.tool;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shapes a card expiry field as "MM/YY": digits only, at most four, with "/" after the first two.
 */
public class TwoDigitsCardTextWatcher implements TextWatcher {
	private final EditText mEditText;
	private boolean mFormatting = false;

	public TwoDigitsCardTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// s.replace below fires afterTextChanged again; this flag makes that nested call return at
		// once.
		if (mFormatting) {
			return;
		}
		String digits = s.toString().replaceAll("[^0-9]", "");
		if (digits.length() > 4) {
			digits = digits.substring(0, 4);
		}
		// Examples: "1" stays "1", "123" becomes "12/3", and a pasted "12/345" becomes "12/34".
		String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
		if (!formatted.equals(s.toString())) {
			mFormatting = true;
			s.replace(0, s.length(), formatted);
			mFormatting = false;
			// Moves the cursor to the end, so typing continues after the inserted slash.
			mEditText.setSelection(mEditText.getText().length());
		}
	}
}
