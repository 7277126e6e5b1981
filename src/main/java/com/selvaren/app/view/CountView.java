package com.selvaren.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows a number that counts up from 0 when set.
 */
public class CountView extends TextView {
	/**
	 * Always two decimals, e.g. 2 shows as "2.00" and 0.5 as "0.50".
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("0.00");
	private ValueAnimator animator;

	public CountView(Context context) {
		super(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Counts the text up from 0 to number over 1 s. A running count is cancelled first, so only
	 * the latest number is shown. The last frame's value is exactly number.
	 */
	public void showNumberWithAnimation(float number) {
		if (animator != null) {
			// Without this, the old and new animators would write the text in turn.
			animator.cancel();
		}
		// ofFloat yields Float values, which the update listener casts.
		animator = ValueAnimator.ofFloat(0f, number);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(FORMAT.format((Float) animation.getAnimatedValue()));
			}
		});
		animator.start();
	}
}
