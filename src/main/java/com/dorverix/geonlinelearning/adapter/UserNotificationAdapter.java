/*
 * Binds notification messages to rows with an icon, the message text and an unread dot. When the
 * adapter is built with swipe set to true, each row's right pane is shown at rightWidth pixels,
 * and a tap on it passes the row position to the listener from setOnRightItemClickListener. The
 * icon comes from Picasso when the message has a non-blank URL, and otherwise it is the default
 * message drawable.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.model.UserNotificationMessage;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The user's notification messages: icon, content and an unread dot. With swipe on, each row has
 * a right-hand delete pane of rightWidth pixels for a SwipeListView to reveal; a tap on it goes to
 * the onRightItemClickListener.
 */
public class UserNotificationAdapter extends BaseAdapter {

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private Context context;
	private List<UserNotificationMessage> data;
	/**
	 * The width in pixels written to each row's right pane; it is used only when swipe is true.
	 */
	private int rightWidth;
	/**
	 * Fixed at construction; it decides on every bind whether the right pane is shown.
	 */
	private boolean swipe;
	/**
	 * Optional; while it is null, taps on the right pane do nothing.
	 */
	private onRightItemClickListener listener;

	public UserNotificationAdapter(Context context, List<UserNotificationMessage> data, int rightWidth, boolean swipe) {
		this.context = context;
		this.data = data;
		this.rightWidth = rightWidth;
		this.swipe = swipe;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty list.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserNotificationMessage message = data.get(position);
		ViewHolder holder;
		// Inflates only when there is no recycled row; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_sgm_home_user_notification, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (swipe) {
			// VISIBLE is set on each bind, because a recycled row may have been bound while the
			// pane was GONE.
			holder.itemRight.setVisibility(View.VISIBLE);
			// Writes the width into the pane's existing layout params before the row is returned
			// for layout.
			holder.itemRight.getLayoutParams().width = rightWidth;
			// A new listener on each bind captures this row's position.
			holder.itemRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRightItemClick(v, position);
					}
				}
			});
		} else {
			// GONE takes the pane out of the layout, so the content fills the row.
			holder.itemRight.setVisibility(View.GONE);
		}
		holder.tvMsg.setText(StringUtil.formatString(message.getContent()));
		// The dot shows only for unread messages; INVISIBLE for read ones keeps the text aligned.
		holder.newIndicator.setVisibility(message.isHasRead() ? View.INVISIBLE : View.VISIBLE);
		// Before setting the default icon, cancels any pending load for this recycled view, so an
		// earlier row's URL cannot replace it.
		if (StringUtil.isBlank(message.getIconUrl())) {
			Picasso.with(context).cancelRequest(holder.ivIcon);
			holder.ivIcon.setImageResource(R.drawable.notification_icon_message);
		} else {
			// Shows the default message icon while the URL loads and keeps it if loading fails.
			Picasso.with(context).load(message.getIconUrl())
					.placeholder(R.drawable.notification_icon_message).into(holder.ivIcon);
		}
		return convertView;
	}

	class ViewHolder {
		View itemRight;
		ImageView ivIcon, newIndicator;
		TextView tvMsg;

		public ViewHolder(View convertView) {
			itemRight = convertView.findViewById(R.id.item_right);
			ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			newIndicator = (ImageView) convertView.findViewById(R.id.new_indicator);
			tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
		}
	}
}
