// Stand-in for ShareSDK's OnekeyShare share panel (no registry serves it).
// There are no share platforms on this host: show() opens a simple dialog listing the custom
// items set with setCustomerLogo, whose listeners run when clicked; finish() closes it.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class OnekeyShare {

	private static final String TAG = "OnekeyShare";

	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private ArrayList<Bitmap> logos = new ArrayList<Bitmap>();
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();
	private AlertDialog dialog;

	/**
	 * These values are only stored and never read here, unlike ShareSDK's panel, which uses them
	 * for the notification it shows while sharing.
	 */
	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCustomerLogo(Bitmap logo, String label, OnClickListener listener) {
		logos.add(logo);
		labels.add(label);
		listeners.add(listener);
	}

	public void show(Context context) {
		Log.d(TAG, "show title=" + title + " text=" + text + " url=" + url + " imageUrl=" + imageUrl);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < labels.size(); i++) {
			TextView item = new TextView(context);
			item.setText(labels.get(i));
			item.setTextSize(16);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(padding, padding / 2, padding, padding / 2);
			item.setCompoundDrawablePadding(padding / 2);
			if (logos.get(i) != null) {
				item.setCompoundDrawablesWithIntrinsicBounds(
						new BitmapDrawable(context.getResources(), logos.get(i)), null, null, null);
			}
			item.setOnClickListener(listeners.get(i));
			list.addView(item);
		}
		dialog = new AlertDialog.Builder(context)
				.setTitle(title != null ? title : "分享")
				.setView(list)
				.setNegativeButton("取消", null)
				.show();
	}

	public void finish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
