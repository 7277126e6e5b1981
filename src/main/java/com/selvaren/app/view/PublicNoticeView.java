package com.selvaren.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvaren.app.bean.WelfareNewsDetail;

import java.util.LinkedList;

/**
 * Shows the news items one at a time, moving to the next every 3 s.
 */
public class PublicNoticeView extends LinearLayout {
	private LinkedList<WelfareNewsDetail> news;
	private TextView textView;
	private int index;

	public PublicNoticeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Replaces the shown items and restarts the cycle at the first one. A null or empty list
	 * shows nothing.
	 */
	public void setData(LinkedList<WelfareNewsDetail> news) {
		// Drops the pending step first; otherwise it would run on the new list with an old index,
		// and a second cycle would start beside the new one.
		removeCallbacks(cycle);
		removeAllViews();
		this.news = news;
		index = 0;
		if (news == null || news.isEmpty()) {
			return;
		}
		textView = new TextView(getContext());
		addView(textView);
		// Shows item 0 at once; later items come from postDelayed.
		cycle.run();
	}

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			textView.setText(news.get(index).getContent());
			// Wraps around: with 3 items the index goes 0, 1, 2, 0.
			index = (index + 1) % news.size();
			// A single item is shown once and never reposted.
			if (news.size() > 1) {
				postDelayed(this, 3000);
			}
		}
	};
}
