/*
 * Shows the courses cached on the device in two tabs, fully downloaded and still downloading, and
 * lets the user delete a course and its files. Worker threads read the program and schedule tables
 * through DatabaseHelper and sum each program's file and downloaded sizes. They post the result to
 * myHandler, which applies the change to mListProgram on the UI thread and then redraws.
 * Broadcasts from the download service start a DealBroadcastThread that refreshes one program. The
 * adapter keeps no list of its own: getProgram and updateTabCount sort mListProgram into the two
 * tabs by progress each time they are called. onResume reloads the whole list, and onDestroy
 * releases the receiver, the shared cursor and the database.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.download.DownloadManager;
import com.dorverix.geonlinelearning.download.utils.StorageUtils;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;
import com.dravivo.carfactoryandroid.view.SwipeListView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak covers the anonymous Handler subclass in myHandler, and DefaultLocale covers the
 * String.format call in getView, which passes no explicit Locale.
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class CacheCourseActivity extends BaseActivity implements
		OnItemClickListener {

	private ProgressDialog mProgressDialog;
	private SwipeListView downloadList;
	private ImageView mImageViewListviewEmpty;
	private TextView mDownloadedTab;
	private TextView mDownloadingTab;
	// True shows programs at exactly 100% progress and false shows all the others. getProgram,
	// getCount and the REFRESH_VIEW case all read it, so it must be set before a redraw is posted.
	private boolean downloadedTabSelected;
	private DownloadListAdapter downloadListAdapter;
	// Every change to this list is made inside a Runnable that runs in myHandler.handleMessage, so
	// the adapter only ever sees it change on the handler's thread.
	private List<Program> mListProgram = new ArrayList<Program>();
	// Values for Message.what that are sent to myHandler; each one is handled by one case of its
	// switch.
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int DEAL_INTENT_TYPE_ADD = 7;
	private static final int DEAL_INTENT_TYPE_COMPLETE = 8;
	private static final int DEAL_INTENT_TYPE_PROCESS = 9;
	// Recomputed by updateTabCount on every getCount call and every REFRESH_VIEW. These counts are
	// what getCount returns for the selected tab.
	private int mDownloadingCount;
	private int mDownloadedCount;
	// Kept in a field so onDestroy can close a cursor that a worker is still holding.
	// GetDownloadListThread and DeleteThread both use it, and DeleteThread closes whatever is left
	// in it before opening its own.
	private Cursor cursor;
	private DownloadManager downloadManager;
	private DatabaseHelper databaseHelper;
	// Only created when the storage checks pass, so onDestroy has to check it for null before
	// unregistering.
	private MyReceiver mReceiver;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cache_course_activity);
		databaseHelper = new DatabaseHelper(this);
		downloadManager = DownloadManager.getInstance(this);
		// If either check fails, only a toast is shown: the views are not wired and no download
		// broadcasts are received.
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(this, "未发现SD卡", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(this, "SD卡不能读写", Toast.LENGTH_LONG).show();
		} else {
			try {
				// A failure here is only printed, and setup continues.
				StorageUtils.mkdir();
			} catch (IOException e) {
				e.printStackTrace();
			}
			initViews();
			mReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			// handleIntent compares against the same action string, so the two must change
			// together.
			filter.addAction("com.dorverix.geonlinelearning.download.activities.DownloadListActivity");
			this.registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from CourseDetailActivity shows current sizes and
		// states.
		new GetDownloadListThread().start();
	}

	private void initViews() {
		downloadList = (SwipeListView) findViewById(R.id.swipe_list_view);
		mImageViewListviewEmpty = (ImageView) findViewById(R.id.status_image_view);
		mDownloadedTab = (TextView) findViewById(R.id.downloaded_textview);
		mDownloadingTab = (TextView) findViewById(R.id.downloading_textview);
		View backButton = (View) findViewById(R.id.textview_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheCourseActivity.this.finish();
			}
		});
		downloadList.setOnItemClickListener(this);
		// The screen starts on the downloaded tab. The REFRESH_VIEW that this call posts is what
		// first creates and attaches the adapter.
		selectTab(true);
		mDownloadedTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(true);
			}
		});
		mDownloadingTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(false);
			}
		});
	}

	// All three releases share one try block, and super.onDestroy runs whether or not it throws.
	// The fields are nulled so they cannot be closed twice.
	protected void onDestroy() {
		try {
			if (mReceiver != null) {
				this.unregisterReceiver(mReceiver);
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (databaseHelper != null) {
				databaseHelper.close();
				databaseHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Returns {sum of file_size, sum of download_size, state} over the program's schedule rows.
	// State is 1 if downloadManager reports any of their urls as downloading, and 0 otherwise. For
	// example, rows 100/100 and 300/50 give {400, 150, state}. Callers cast the state back to int.
	private long[] totalFileDownloadedSize(String programId) {
		long totalFileSize = 0;
		long totalDownloadedSize = 0;
		int downloadState = 0;
		Utils.logDebug("*****total file download size program id=" + programId);
		Cursor cursor = null;
		try {
			cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE,
					null, "program_id = ? ", new String[] { programId }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					try {
						String fileSize = cursor.getString(cursor
								.getColumnIndex("file_size"));
						String downloadedSize = cursor.getString(cursor
								.getColumnIndex("download_size"));
						cursor.getInt(cursor.getColumnIndex("download_sate"));
						String url = cursor.getString(cursor
								.getColumnIndex("url"));
						Utils.logDebug("&&&&&&&&filesize=" + fileSize
								+ ",downloadsize=" + downloadedSize + ","
								+ cursor.getString(cursor.getColumnIndex("name")));
						// A null or empty size is skipped instead of parsed. A row whose size
						// fails to parse is abandoned by the inner catch, and the loop moves on to
						// the next row.
						if (fileSize != null && !"".equals(fileSize)) {
							totalFileSize += Long.parseLong(fileSize);
						}
						if (downloadedSize != null && !"".equals(downloadedSize)) {
							totalDownloadedSize += Long.parseLong(downloadedSize);
						}
						// After one url is found downloading, hasDownloading is not asked again
						// for the remaining rows.
						if (downloadState == 0) {
							if(downloadManager.hasDownloading(url)){
								downloadState = 1;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This closes the local cursor, which hides the field of the same name.
		if (cursor != null) {
			cursor.close();
		}
		Utils.logDebug("****total file size=" + totalFileSize
				+ ",total download size=" + totalDownloadedSize);
		return new long[] { totalFileSize, totalDownloadedSize, downloadState };
	}

	// Reads the programs of COURSE_PROGRAM_CACHE off the UI thread, then hands them to the handler,
	// which puts them in mListProgram as it redraws. REFRESH_VIEW and DISMISS_PROGRESS_DIALOG are
	// sent even after a failure, so the list always shows whatever was loaded and no dialog stays
	// open.
	private class GetDownloadListThread extends Thread {
		public void run() {
			super.run();
			// Rows are gathered into a local list, so mListProgram is never touched from this
			// thread.
			final List<Program> programs = new ArrayList<Program>();
			try {
				cursor = databaseHelper.query(
						DataType.COURSE_PROGRAM_CACHE, null, null,
						null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						try {
							Utils.logDebug("***program id="
									+ cursor.getString(cursor
											.getColumnIndex("program_id")));
							Program program = new Program();
							program.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							program.setProgramId(cursor.getString(cursor
									.getColumnIndex("program_id")));
							program.setImage1(cursor.getString(cursor
									.getColumnIndex("image1")));
							program.setImage2(cursor.getString(cursor
									.getColumnIndex("image2")));
							program.setIntro(cursor.getString(cursor
									.getColumnIndex("info")));
							// Runs one extra schedule query per program to fill in its sizes and
							// state.
							long[] size = totalFileDownloadedSize(program
									.getProgramId());
							program.setFileSize(size[0]);
							program.setDownloadedSize(size[1]);
							program.setDownloadState((int)size[2]);
							programs.add(program);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure a toast is queued, but the refresh below still runs with whatever
				// programs were collected.
				String message = "数据获取失败，请重试！";
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			// The Runnable travels as msg.obj. handleMessage runs it before the REFRESH_VIEW case,
			// so the adapter is notified after the list has been replaced.
			myHandler.obtainMessage(REFRESH_VIEW, new Runnable() {
				public void run() {
					mListProgram.clear();
					mListProgram.addAll(programs);
				}
			}).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Here position counts within the selected tab, not within mListProgram; getProgram maps
		// it back to the program.
		Intent intent = new Intent();
		intent.setClass(this, CourseDetailActivity.class);
		intent.putExtra(CourseDetailActivity.INTENT_KEY_PROGRAM,
				getProgram(position));
		startActivity(intent);
	}

	// Only recolors the tabs and posts a redraw. The adapter then picks up the new tab through
	// downloadedTabSelected.
	protected void selectTab(boolean isDownloadedTab) {
		downloadedTabSelected = isDownloadedTab;
		if (downloadedTabSelected) {
			mDownloadedTab.setTextColor(Color.WHITE);
			mDownloadingTab.setTextColor(Color.parseColor("#858585"));
		} else {
			mDownloadingTab.setTextColor(Color.WHITE);
			mDownloadedTab.setTextColor(Color.parseColor("#858585"));
		}
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	// Walks mListProgram and keeps a separate running index for each tab. It returns the program
	// whose index in the selected tab equals position, or null if there is none. For example, with
	// progresses [100, 40, 100, 0], downloaded position 1 gives list index 2 and downloading
	// position 1 gives list index 3.
	protected Program getProgram(int position) {
		int downloadingIndex = -1;
		int downloadedIndex = -1;
		int index = 0;
		for (Program p : mListProgram) {
			int progress = 0;
			if (p.getFileSize() > 0) {
				// The multiplication comes first, in long arithmetic, before the cast. 999 of 1000
				// bytes gives 99, so only a full download counts as downloaded. A file size of 0
				// leaves progress at 0, which puts the program in the downloading tab.
				progress = (int) (100 * p.getDownloadedSize() / p.getFileSize());
			}
			if (progress == 100) {
				downloadedIndex++;
			} else {
				downloadingIndex++;
			}
			if (downloadedTabSelected) {
				if (downloadedIndex == position) {
					return mListProgram.get(index);
				}
			} else {
				if (downloadingIndex == position) {
					return mListProgram.get(index);
				}
			}
			index++;
		}
		return null;
	}

	// Uses the same 100% rule as getProgram. If the two ever differ, getCount and getProgram
	// disagree and getView can receive null.
	private void updateTabCount() {
		int downloadingCount = 0;
		int downloadedCount = 0;
		for (Program p : mListProgram) {
			int progress = 0;
			if (p.getFileSize() > 0) {
				progress = (int) (100 * p.getDownloadedSize() / p.getFileSize());
			}
			if (progress == 100) {
				downloadedCount++;
			} else {
				downloadingCount++;
			}
		}
		mDownloadedCount = downloadedCount;
		mDownloadingCount = downloadingCount;
		// The tab labels show the count in parentheses after each tab's name.
		mDownloadedTab.setText("已下载（" + mDownloadedCount + "）");
		mDownloadingTab.setText("下载中（" + mDownloadingCount + "）");
	}

	// Reads mListProgram and the tab state of the enclosing activity directly, so
	// notifyDataSetChanged is enough to show any change.
	public class DownloadListAdapter extends BaseAdapter {

		private Context mContext;

		public DownloadListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			if (mListProgram == null) {
				return 0;
			} else {
				updateTabCount();
				return downloadedTabSelected ? mDownloadedCount
						: mDownloadingCount;
			}
		}

		@Override
		public Object getItem(int position) {
			return getProgram(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(CacheCourseActivity.this)
						.inflate(R.layout.list_item_cache_course, parent, false);

				holderView = new HolderView();

				holderView.item_left = (LinearLayout) convertView
						.findViewById(R.id.item_left);
				holderView.item_right = (RelativeLayout) convertView
						.findViewById(R.id.item_right);
				holderView.mTextViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				holderView.mImageViewIcon = (ImageView) convertView
						.findViewById(R.id.imageViewIcon);
				holderView.mTextViewState = (TextView) convertView
						.findViewById(R.id.textViewState);
				holderView.mTextViewSize = (TextView) convertView
						.findViewById(R.id.textViewSize);
				convertView.setTag(holderView);

			} else {
				holderView = (HolderView) convertView.getTag();
			}
			
			// Both panes' layout params are reset on every bind, whether the row is new or
			// recycled. The left pane fills the row and the right pane gets a fixed width of 200
			// pixels.
			LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			holderView.item_left.setLayoutParams(lp1);
			
			LayoutParams lp2 = new LayoutParams(200, LayoutParams.MATCH_PARENT);
			holderView.item_right.setLayoutParams(lp2);
			
			final Program program = getProgram(position);
			holderView.mTextViewName.setText(program.getName());
			// Picasso loads image2 into the icon and shows default_cover until it arrives.
			Picasso.with(CacheCourseActivity.this)
					.load(program.getImage2())
					.placeholder(R.drawable.default_cover)
					.into(holderView.mImageViewIcon);
			
			int progress = 0;
			if (program.getFileSize() > 0) {
				progress = (int)(100 * program.getDownloadedSize() / program.getFileSize());
			}
			// At 100% the row shows the cached label. Below 100% it shows the percentage, and adds
			// the paused label when the download state is not 1, meaning no schedule url was
			// reported as downloading.
			if (progress == 100) {
				holderView.mTextViewState.setText("已缓存");
			} else {
				if (1 == program.getDownloadState()) {
					holderView.mTextViewState.setText(progress + "%");
				} else {
					holderView.mTextViewState.setText(progress + "%(已暂停)");
				}
			}

			// Converts bytes to megabytes by dividing by 1024 twice; for example, 1572864 bytes is
			// shown as 1.5MB.
			float mbSize = (float) program.getDownloadedSize()
					/ (float) 1024 / (float) 1024;
			float totalMbSize = (float) program.getFileSize()
					/ (float) 1024 / (float) 1024;
			holderView.mTextViewSize.setText(String
					.format("%.1fMB/%.1fMB", mbSize,
							totalMbSize));

			// The listener is set again on every bind, so a recycled row deletes the program it
			// currently shows.
			holderView.item_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new DeleteThread(program.getProgramId()).start();
				}
			});
			
			return convertView;
		}
	}

	private class DealBroadcastThread extends Thread {

		private int intentType;
		private String url;

		public DealBroadcastThread(int intentType, String url) {
			this.intentType = intentType;
			this.url = url;
		}

		/**
		 * Finds the schedule row for the broadcast url and takes its program_id, then recomputes
		 * that program's sizes and builds a list change for the UI thread. Type 6 may also add the
		 * program, while types 0 and 1 only update a program already in the list. Any other type
		 * leaves change null and posts only the dialog dismissal.
		 */
		public void run() {
			super.run();
			// Each broadcast has a thread of its own, so each keeps its own cursor.
			Cursor cursor = null;
			Runnable change = null;
			try {
				cursor = databaseHelper.query(
						DataType.COURSE_SCHEDULE_CACHE, null,
						"url = ? ", new String[] { url }, null);
				// Only the first schedule row matching the url is used to find the program.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String programId = cursor.getString(cursor
							.getColumnIndex("program_id"));
					// type codes as broadcast by the download service
					if (6 == intentType) {
						// The sizes, and the program's row in case the list lacks it, are read
						// here. The list is searched and changed on the UI thread, by the message
						// that redraws it.
						final long[] size = totalFileDownloadedSize(programId);
						// name, image1, image2 and info are columns of the program table.
						cursor.close();
						cursor = databaseHelper.query(DataType.COURSE_PROGRAM_CACHE, null, "program_id = ? ", new String[] { programId }, null);
						cursor.moveToFirst();
						final Program program1 = new Program();
						program1.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						program1.setProgramId(cursor.getString(cursor
								.getColumnIndex("program_id")));
						program1.setImage1(cursor.getString(cursor
								.getColumnIndex("image1")));
						program1.setImage2(cursor.getString(cursor
								.getColumnIndex("image2")));
						program1.setIntro(cursor.getString(cursor
								.getColumnIndex("info")));
						program1.setFileSize(size[0]);
						program1.setDownloadedSize(size[1]);
						program1.setDownloadState((int)size[2]);
						// Looks up the program by id. If it is found, its sizes and state are
						// updated in place; otherwise program1, built from its program row, is
						// appended.
						change = new Runnable() {
							public void run() {
								boolean isProgramExit = false;
								int position = 0;
								Program program = null;
								for (int i = 0; i < mListProgram.size(); i++) {
									program = mListProgram.get(i);
									if (programId.equals(program.getProgramId())) {
										position = i;
										isProgramExit = true;
										break;
									}
								}
								if (isProgramExit) {
									program.setFileSize(size[0]);
									program.setDownloadedSize(size[1]);
									program.setDownloadState((int)size[2]);
									mListProgram.set(position, program);
								} else {
									mListProgram.add(program1);
								}
							}
						};
					} else if (intentType == 0) {
						final long[] size = totalFileDownloadedSize(programId);
						change = new Runnable() {
							public void run() {
								boolean isProgramExit = false;
								int position = 0;
								Program program = null;
								for (int i = 0; i < mListProgram.size(); i++) {
									program = mListProgram.get(i);
									if (programId.equals(program.getProgramId())) {
										position = i;
										isProgramExit = true;
										break;
									}
								}
								if (isProgramExit) {
									program.setFileSize(size[0]);
									program.setDownloadedSize(size[1]);
									program.setDownloadState((int)size[2]);
									mListProgram.set(position, program);
								}
							}
						};
					} else if (1 == intentType) {
						final long[] size = totalFileDownloadedSize(programId);
						change = new Runnable() {
							public void run() {
								boolean isProgramExit = false;
								int position = 0;
								Program program = null;
								for (int i = 0; i < mListProgram.size(); i++) {
									program = mListProgram.get(i);
									if (programId.equals(program.getProgramId())) {
										position = i;
										isProgramExit = true;
										break;
									}
								}
								if (isProgramExit) {
									program.setFileSize(size[0]);
									program.setDownloadedSize(size[1]);
									program.setDownloadState((int)size[2]);
									mListProgram.set(position, program);
								}
							}
						};
					}
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each handled type posts its own handler message, with the change to the list. All three
			// redraw the adapter and set the empty image from the total list size, not from the
			// selected tab's count.
			if (6 == intentType) {
				myHandler.obtainMessage(DEAL_INTENT_TYPE_ADD, change).sendToTarget();
			} else if (intentType == 0) {
				myHandler.obtainMessage(DEAL_INTENT_TYPE_PROCESS, change).sendToTarget();
			} else if (1 == intentType) {
				myHandler.obtainMessage(DEAL_INTENT_TYPE_COMPLETE, change).sendToTarget();
			}
			// Posted for every broadcast, including types that built no change.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// Removes every trace of one program. For each of its schedule urls, it sends a type 4 request
	// to the download service, then deletes both the finished media file and its ".download"
	// partial file. After that it deletes the schedule and program rows, and has the handler drop
	// the program from mListProgram as it redraws.
	private class DeleteThread extends Thread {

		private String programId;

		public DeleteThread(String programId) {
			this.programId = programId;
		}

		public void run() {
			super.run();
			Runnable change = null;
			try {
				// Closes any cursor a previous worker left in the shared field before reusing it.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				cursor = databaseHelper.query(
						DataType.COURSE_SCHEDULE_CACHE, null,
						"program_id = ? ", new String[] { programId }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						String url = cursor.getString(cursor
								.getColumnIndex("url"));
						Intent downloadIntent = new Intent(
								"com.dorverix.geonlinelearning.download.services.IDownloadService");
						// setPackage keeps the service intent inside this app's package, since
						// implicit service intents are rejected from Android 5.0 on.
						downloadIntent.setPackage(getPackageName());
						downloadIntent.putExtra("type", 4);
						downloadIntent.putExtra("url", url);
						CacheCourseActivity.this.startService(downloadIntent);
						// delete file
						String fileName = new File(new URL(url).getFile())
								.getName();
						File file = new File(
								Utils.getDiskOfflineCacheDir(
										CacheCourseActivity.this)
										.toString() + "/offline/medias/",
								fileName);
						if (file.exists()) {
							file.delete();
						}
						file = new File(
								Utils.getDiskOfflineCacheDir(
										CacheCourseActivity.this)
										.toString() + "/offline/medias/",
								fileName + ".download");
						if (file.exists()) {
							file.delete();
						}
						cursor.moveToNext();
					}
				}
				// The files are removed first and the rows after. If anything throws during the
				// file loop, the rows stay, change stays null, and only a toast and a redraw are
				// posted.
				databaseHelper.delete(DataType.COURSE_SCHEDULE_CACHE,
						"program_id = ? ", new String[] { programId });
				databaseHelper.delete(DataType.COURSE_PROGRAM_CACHE,
						"program_id = ? ", new String[] { programId });
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				change = new Runnable() {
					public void run() {
						// The break right after remove ends the for-each loop before the modified
						// list is iterated again, which avoids a ConcurrentModificationException.
						for (Program p : mListProgram) {
							if (p.getProgramId().equals(programId)) {
								mListProgram.remove(p);
								break;
							}
						}
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
				String message = "失败，请重试！";
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			// Sent even after a failure. With a null obj, the redraw leaves the list as it is.
			myHandler.obtainMessage(REFRESH_VIEW, change).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// One instance per row view, stored with setTag so a recycled row skips its findViewById
	// calls.
	public class HolderView {
		LinearLayout item_left;
		RelativeLayout item_right;
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewState;
		public TextView mTextViewSize;
	}

	// All view updates are posted here from the worker threads, so the adapter and views are only
	// touched on the thread that owns this handler. A worker's change to mListProgram comes with
	// its message and is made here, right before the adapter is told.
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failing Runnable is only printed; the switch below still redraws or dismisses.
			try {
				if (msg.obj instanceof Runnable) {
					((Runnable) msg.obj).run();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (msg.what) {
			// The adapter is created and attached on the first refresh and only notified after
			// that. The empty image follows the selected tab's count.
			case REFRESH_VIEW:
				try {
					if (downloadListAdapter != null) {
						downloadListAdapter.notifyDataSetChanged();
					} else {
						downloadListAdapter = new DownloadListAdapter(
								CacheCourseActivity.this);
						downloadList.setAdapter(downloadListAdapter);
					}
					updateTabCount();
					if (downloadedTabSelected) {
						if (mDownloadedCount == 0) {
							mImageViewListviewEmpty.setVisibility(View.VISIBLE);
						} else {
							mImageViewListviewEmpty.setVisibility(View.GONE);
						}
					} else {
						if (mDownloadingCount == 0) {
							mImageViewListviewEmpty.setVisibility(View.VISIBLE);
						} else {
							mImageViewListviewEmpty.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Any dialog already showing is dismissed and replaced. The text comes from msg.obj,
			// which must be a String here.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(CacheCourseActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// msg.obj is the toast text; both worker threads send a String.
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(CacheCourseActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DEAL_INTENT_TYPE_ADD:
				try {
					if (downloadListAdapter != null) {
						downloadListAdapter.notifyDataSetChanged();
					} else {
						downloadListAdapter = new DownloadListAdapter(
								CacheCourseActivity.this);
						downloadList.setAdapter(downloadListAdapter);
					}
					if (mListProgram == null || mListProgram.size() < 1) {
						mImageViewListviewEmpty.setVisibility(View.VISIBLE);
					} else {
						mImageViewListviewEmpty.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DEAL_INTENT_TYPE_COMPLETE:
				try {
					if (downloadListAdapter != null) {
						downloadListAdapter.notifyDataSetChanged();
					} else {
						downloadListAdapter = new DownloadListAdapter(
								CacheCourseActivity.this);
						downloadList.setAdapter(downloadListAdapter);
					}
					if (mListProgram == null || mListProgram.size() < 1) {
						mImageViewListviewEmpty.setVisibility(View.VISIBLE);
					} else {
						mImageViewListviewEmpty.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DEAL_INTENT_TYPE_PROCESS:
				try {
					if (downloadListAdapter != null) {
						downloadListAdapter.notifyDataSetChanged();
					} else {
						downloadListAdapter = new DownloadListAdapter(
								CacheCourseActivity.this);
						downloadList.setAdapter(downloadListAdapter);
					}
					if (mListProgram == null || mListProgram.size() < 1) {
						mImageViewListviewEmpty.setVisibility(View.VISIBLE);
					} else {
						mImageViewListviewEmpty.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	};

	// Registered in onCreate and unregistered in onDestroy. It hands each broadcast to a
	// DealBroadcastThread so no database work runs on the receiver's thread.
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				handleIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A missing type extra becomes -1, which matches no branch in DealBroadcastThread, so only
		 * a dialog dismissal is posted.
		 */
		private void handleIntent(Intent intent) {
			if (intent != null
					&& intent
							.getAction()
							.equals("com.dorverix.geonlinelearning.download.activities.DownloadListActivity")) {
				int type = intent.getIntExtra("type", -1);
				String url = intent.getStringExtra("url");
				Utils.logDebug("****deal program changed broadcast receiver");
				new DealBroadcastThread(type, url).start();
				switch (type) {
				default:
					break;
				}
			}
		}

		/**
		 * Builds and shows a dialog with a title, a message and one OK button that only dismisses
		 * it.
		 */
		private void showAlert(String title, String msg) {
			new AlertDialog.Builder(CacheCourseActivity.this).setTitle(title)
					.setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		}
	}
}
