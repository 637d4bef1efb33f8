package com.obvotec.house.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Payee account field. Format 1 Alipay account (mail or phone), 2 bank card shown in groups of
 * four digits split by spaces, 4 corporate account. Readers strip the spaces.
 */
public class BankFormatEditText extends EditText implements TextWatcher {

	private int bankFormat;
	private boolean formatting;

	public BankFormatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
		// The order screen starts on the bank card type without calling setBankFormat.
		setBankFormat(2);
	}

	public void setBankFormat(int bankFormat) {
		this.bankFormat = bankFormat;
		if (bankFormat == 1) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (bankFormat == 2) {
			// The phone keys accept the spaces that group the digits.
			setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// formatting stops the replace below from running this watcher again.
		if (bankFormat != 2 || formatting)
			return;
		// Spaces are stripped and regrouped, so typed or deleted spaces are undone, e.g.
		// "12345678" becomes "1234 5678".
		String digits = s.toString().replace(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0)
				grouped.append(' ');
			grouped.append(digits.charAt(i));
		}
		// Already grouped text is left alone, so plain typing does not move the cursor.
		if (!grouped.toString().equals(s.toString())) {
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
			// After a regroup the cursor goes to the end, also when the edit was in the middle.
			setSelection(s.length());
		}
	}
}
