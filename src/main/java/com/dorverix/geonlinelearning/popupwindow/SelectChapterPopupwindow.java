/*
 * Shows a popup listing chapters and reports the tapped row's index to a listener. The constructor
 * only stores the listener and the list. The first show() inflates the layout, sizes the
 * PopupWindow to the activity's visible display frame and wires the row and container clicks.
 * Later calls reuse that same window. destroy() only drops the window and listener references.
 */
package com.dorverix.geonlinelearning.popupwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorverix.geonlinelearning.adapter.WebChapterAdapter;
import com.dorverix.geonlinelearning.entity.ScormChapterEntity;
import com.umeng.common.Log;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class SelectChapterPopupwindow {
	/**
	 * Chapters shown in the list; the adapter gets this same list when the first show() builds the
	 * popup.
	 */
	private ArrayList<ScormChapterEntity> data;
	private PopupWindow popuWindow;
	private ListView lvChapter;
	private OnChooseListener onChooseListener;

	public SelectChapterPopupwindow(OnChooseListener onChooseListener,
			ArrayList<ScormChapterEntity> data) {
		this.onChooseListener = onChooseListener;
		this.data = data;
	}

	public void show(Activity context) {
		// The popup is built once, so later calls keep the size and views taken from the first
		// activity passed in.
		if (popuWindow == null) {
			//获取窗口显示区域
			Rect frame = new Rect();
			context.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			// The popup fills the visible frame, e.g. a 1080x1920 screen with a 63px status bar
			// gives a 1080x1857 popup.
			int width = frame.width();
			int height = frame.height();
			//初始化PopupWindowView
			View view = LayoutInflater.from(context).inflate(
					R.layout.select_chapter_popouwindow, null);
			//初始化ListView
			lvChapter = (ListView) view.findViewById(R.id.lvChapter);
			WebChapterAdapter mAdapter=new WebChapterAdapter(context, data);
			lvChapter.setAdapter(mAdapter);
			lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Log.e("SelectChapterPopupwindow", "======点击Item:"+position);
					// Only the row position is passed, so the listener maps it back into its own
					// chapter list. The popup stays open after a choice.
					onChooseListener.choose(position);
				}
			});

			// A tap on the outer container closes the popup, while taps on list rows go to the
			// item listener instead.
			view.findViewById(R.id.wholeContainer).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Log.e("SelectChapterPopupwindow", "======wholeContainer点击dismiss():");
							dismiss();
						}
					});
			
			//配置popupWindow
			popuWindow = new PopupWindow(view, width, height);
			popuWindow.setOutsideTouchable(true);
			lvChapter.setFocusable(true);
		}
		//显示为悬浮
		View rootView = context.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// The popup is anchored at the bottom of the content view with no offset, and is as tall
		// as the visible frame.
		popuWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		// Does nothing if the popup was never built or is already hidden, so repeated calls are
		// harmless.
		if (popuWindow != null && popuWindow.isShowing()) {
			popuWindow.dismiss();
		}
	}
	
	/**
	 * Clears references without dismissing, so a popup that is still showing stays on screen.
	 */
	public void destroy(){
		popuWindow = null;
		onChooseListener = null;
	}

	/**
	 * choose receives the zero-based position of the tapped row.
	 */
	public interface OnChooseListener {
		public void choose(int position);
		
		public void onCancleChoose();
	}
}
