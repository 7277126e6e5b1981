package com.selvaren.app.view;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvaren.app.R;

/**
 * Shows every "{...}" part of its text without the braces, in R.color.txt_rich.
 */
public class RichTextView extends TextView {

	public RichTextView(Context context) {
		super(context);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// TextView's constructor calls this before any field of this class is set, so it uses none.
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Text without a '{' passes through unchanged, keeping its spans and type.
		if (text == null || TextUtils.indexOf(text, '{') < 0) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int start;
		while ((start = TextUtils.indexOf(builder, '{')) >= 0) {
			int end = TextUtils.indexOf(builder, '}', start);
			// An unclosed '{' stops the loop; it and everything after it stay as they are.
			if (end < 0) {
				break;
			}
			// The '}' goes first, so deleting it does not shift start.
			builder.delete(end, end + 1);
			builder.delete(start, start + 1);
			// After both deletes the inner text runs from start to end - 1, e.g. "a{bc}d" becomes
			// "abcd" with "bc" at 1 to 3.
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_rich)),
					start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(builder, type);
	}
}
