// Stand-in for the QuickAction library's QuickAction popup (londatiga; no registry serves it).
// A popup list of the added items shown under an anchor view; a click closes it and reports the
// item's position and action id to the listener. Items are always listed vertically.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickAction {

	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow popup;

	public QuickAction(Context context, int orientation) {
		this.context = context;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.parseColor("#333333"));
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		for (int i = 0; i < items.size(); i++) {
			final int pos = i;
			final ActionItem item = items.get(i);
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setTextColor(Color.WHITE);
			row.setTextSize(16);
			row.setPadding((int) (20 * density), (int) (12 * density), (int) (20 * density), (int) (12 * density));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos, item.getActionId());
					}
				}
			});
			list.addView(row);
		}
		// Always opens below the anchor; the library's QuickAction opens above it when there is
		// more room above.
		popup.showAsDropDown(anchor);
	}
}
