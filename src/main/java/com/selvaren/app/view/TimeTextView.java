package com.selvaren.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down once a second, shown as "HH:mm:ss".
 */
public class TimeTextView extends TextView {
	private long seconds;
	private boolean running;
	private OnTimeStopListener listener;
	/** Ticks even while the view is not attached, as in a popup that is not showing. */
	private final Handler handler = new Handler();

	public interface OnTimeStopListener {
		void onTimeStop();
	}

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the remaining time from {hours, minutes, seconds} and shows it. A running countdown
	 * goes on from the new time.
	 */
	public void setTimes(long[] times) {
		// E.g. {1, 2, 3} gives 3723 s. Parts are not range-checked, so {0, 90, 0} equals {1, 30,
		// 0}.
		seconds = times[0] * 3600 + times[1] * 60 + times[2];
		showTime();
	}

	/**
	 * Starts the countdown; does nothing while one is already running.
	 */
	public void beginRun() {
		if (!running) {
			running = true;
			// The first step comes a second later, so the time just set shows for a full second.
			handler.postDelayed(tick, 1000);
		}
	}

	public void setOnTimeStopListener(OnTimeStopListener listener) {
		this.listener = listener;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Stays at 0, so a countdown begun at 0 ends on its first tick and still calls
			// onTimeStop.
			if (seconds > 0) {
				seconds--;
			}
			showTime();
			if (seconds > 0) {
				handler.postDelayed(this, 1000);
			} else {
				running = false;
				if (listener != null) {
					listener.onTimeStop();
				}
			}
		}
	};

	private void showTime() {
		// Hours are not capped at 24, e.g. 90000 s shows as "25:00:00".
		setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
				seconds % 60));
	}
}
