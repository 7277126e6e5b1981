/*
 * Binds a list of task items to album rows, reusing recycled row views through a holder of their
 * four child views. The adapter reads the caller's list directly, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.selvaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvaren.app.R;
import com.selvaren.app.bean.TaskListItem;

import java.util.LinkedList;

/**
 * Rows for the album's task list. A task whose main status is "0" is shown as done.
 */
public class TaskAlbumAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private LinkedList<TaskListItem> mItems;

	public TaskAlbumAdapter(Context context, LinkedList<TaskListItem> items) {
		mInflater = LayoutInflater.from(context);
		// Kept by reference, not copied; a null list would fail in getCount.
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position serves as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating with parent but attachToRoot false keeps the layout params while letting the
		// list add the view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_task_album, parent, false);
			holder.iv_task_icon = (ImageView) convertView.findViewById(R.id.iv_task_icon);
			holder.tv_task_title = (TextView) convertView.findViewById(R.id.tv_task_title);
			holder.tv_task_price = (TextView) convertView.findViewById(R.id.tv_task_price);
			holder.tv_task_status = (TextView) convertView.findViewById(R.id.tv_task_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call because a recycled row still holds the last item's
		// values.
		TaskListItem item = mItems.get(position);
		ImageLoader.getInstance().displayImage(item.getIcon(), holder.iv_task_icon);
		holder.tv_task_title.setText(item.getTitle());
		holder.tv_task_price.setText(item.getTotalpricetip());
		// Only the exact string "0" shows the done label; null, empty or any other status shows
		// not done.
		holder.tv_task_status.setText("0".equals(item.getMainstatus()) ? "已完成" : "未完成");
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_task_icon;
		public TextView tv_task_title, tv_task_price, tv_task_status;
	}
}
