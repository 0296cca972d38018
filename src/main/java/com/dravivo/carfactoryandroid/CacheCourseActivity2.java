/*
 * Shows the app's cached course programs in two tabs, one for finished programs and one for
 * programs still in progress, built from a program cache table and a per-file cache table.
 * Background threads read the database and post messages to a main-thread handler. The handler
 * first runs any Runnable a message carries, which is the only place mListProgram changes, then
 * redraws the list and the tab counts. A program counts as finished when its integer percent,
 * downloaded size times 100 divided by file size, is exactly 100. Download broadcasts trigger a
 * fresh size total for one program, and a row's delete area starts removal of its tasks, files and
 * rows.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.download.DownloadManager;
import com.dorverix.geonlinelearning.download.utils.StorageUtils;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;
import com.dravivo.carfactoryandroid.view.SwipeListView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity that owns the list, the tab state and the handler. The adapter and the worker threads
 * read and change this state through the handler, and the activity also handles row clicks by
 * opening the detail screen.
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class CacheCourseActivity2 extends BaseActivity implements AdapterView.OnItemClickListener {
	// Message codes for myHandler. A sender that needs a list change passes it as a Runnable in
	// the message's obj.
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int DEAL_INTENT_TYPE_ADD = 7;
	private static final int DEAL_INTENT_TYPE_COMPLETE = 8;
	private static final int DEAL_INTENT_TYPE_PROCESS = 9;

	private DownloadManager downloadManager;

	// True when the finished tab is shown. getCount, getProgram and the empty-image check all read
	// it, so it must be set before a refresh is posted.
	private boolean downloadedTabSelected;
	private TextView mDownloadedTab, mDownloadingTab;
	// Set only by updateTabCount, which recomputes both counts from mListProgram on every call.
	private int mDownloadedCount;
	private int mDownloadingCount;

	// Read by the adapter on the main thread. Worker threads never change it directly; they post a
	// Runnable through myHandler.
	private List<Program> mListProgram = new ArrayList<Program>();

	private MyReceiver mReceiver;
	private DownloadListAdapter downloadListAdapter;

	// Shared by the load and delete threads for their queries, and closed in onDestroy if it is
	// still open.
	private Cursor cursor;
	private DatabaseHelper databaseHelper;
	private ImageView mImageViewListviewEmpty;

	private SwipeListView downloadList;

	// Recreated for each show request, so at most one dialog is kept in the field.
	private ProgressDialog mProgressDialog;

	// Worker threads post their results here, so all view and dialog work happens on the main
	// thread. A worker's change to mListProgram comes with its message and is made here, right
	// before the adapter is told. Each case catches its own exceptions, so a failed update cannot
	// crash the activity.
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// The carried change runs before the switch, so the redraw below already sees the
				// updated list. A String obj, as used for dialog and toast text, is skipped here.
				if (msg.obj instanceof Runnable) {
					((Runnable) msg.obj).run();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates the adapter and attaches it, so later refreshes
					// only need to notify it.
					if (downloadListAdapter != null) {
						downloadListAdapter.notifyDataSetChanged();
					} else {
						downloadListAdapter = new DownloadListAdapter(
								CacheCourseActivity2.this);
						downloadList.setAdapter(downloadListAdapter);
					}

					// The empty image follows the count of the selected tab, not the size of the
					// whole list.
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
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(
							CacheCourseActivity2.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					// The message text is the obj, so a sender must put a String there.
					mProgressDialog.setMessage((String)msg.obj);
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
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(CacheCourseActivity2.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Unlike REFRESH_VIEW, these three cases check the whole list for emptiness. A list
			// with only finished programs keeps the image hidden even while the in-progress tab is
			// shown.
			case DEAL_INTENT_TYPE_COMPLETE:
				try {
					if (downloadListAdapter != null) {
						downloadListAdapter.notifyDataSetChanged();
					} else {
						downloadListAdapter = new DownloadListAdapter(
								CacheCourseActivity2.this);
						downloadList.setAdapter(downloadListAdapter);
					}
					if (mListProgram == null || mListProgram.size() < 1) {
						mImageViewListviewEmpty.setVisibility(View.VISIBLE);
					}else {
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
								CacheCourseActivity2.this);
						downloadList.setAdapter(downloadListAdapter);
					}
					if (mListProgram == null || mListProgram.size() < 1) {
						mImageViewListviewEmpty.setVisibility(View.VISIBLE);
					}else {
						mImageViewListviewEmpty.setVisibility(View.GONE);
					}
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
								CacheCourseActivity2.this);
						downloadList.setAdapter(downloadListAdapter);
					}
					if (mListProgram == null || mListProgram.size() < 1) {
						mImageViewListviewEmpty.setVisibility(View.VISIBLE);
					}else {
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
	
	// Sets up views and the broadcast receiver only when external storage is present and writable.
	// Otherwise it shows a long toast and leaves the views and receiver unset.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_course_activity);

		databaseHelper = new DatabaseHelper(this);
		downloadManager = DownloadManager.getInstance(this);
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(this, "未发现SD卡", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(this, "SD卡不能读写", Toast.LENGTH_LONG).show();
		} else {
			try {
				// Creates the storage folders. A failure is only logged, and setup goes on.
				StorageUtils.mkdir();
			} catch (IOException e) {
				e.printStackTrace();
			}

			initViews();

			mReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			// Listens for the download component's broadcast action. handleIntent checks the same
			// string before acting.
			filter.addAction("com.dorverix.geonlinelearning.download.activities.DownloadListActivity");
			registerReceiver(mReceiver, filter);
		}
	}

	// Reloads the whole list on every resume, so changes made on other screens show up here.
	protected void onResume() {
		super.onResume();
		new GetDownloadListThread().start();
	}

	private void initViews() {
		downloadList = (SwipeListView) findViewById(R.id.swipe_list_view);
		mImageViewListviewEmpty = (ImageView) findViewById(R.id.status_image_view);
		mDownloadedTab = (TextView) findViewById(R.id.downloaded_textview);
		mDownloadingTab = (TextView) findViewById(R.id.downloading_textview);
		View backButton = findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		downloadList.setOnItemClickListener(this);

		// Starts on the finished tab, which also posts the first refresh that creates the adapter.
		selectTab(true);
		mDownloadedTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(true);
			}
		});

		mDownloadingTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(false);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Exceptions are caught so that super.onDestroy always runs.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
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

	// Shows only the programs of the selected tab. Positions are mapped to list entries by
	// getProgram, so the adapter keeps no list of its own.
	public class DownloadListAdapter extends BaseAdapter {
		private Context mContext;

		public DownloadListAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Recounts both tabs on each call, which also rewrites the tab labels. For example, with
		 * three finished and two unfinished programs, it returns 3 on the finished tab and 2 on
		 * the other.
		 */
		public int getCount() {
			if (mListProgram == null) {
				return 0;
			} else {
				updateTabCount();
				return downloadedTabSelected ? mDownloadedCount
						: mDownloadingCount;
			}
		}

		/**
		 * Returns the program at this position among the selected tab's programs, not at the raw
		 * list index.
		 */
		public Object getItem(int position) {
			return getProgram(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's holder when a recycled view is passed in. It then sets the layout, the
		 * cover image, the state text, the sizes and the delete handler.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(CacheCourseActivity2.this)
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

			// The left part fills the row; the right part, the delete area, is 200 pixels wide.
			// Both are set again on every bind.
			android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
					android.support.v4.widget.DrawerLayout.LayoutParams.MATCH_PARENT,
					android.support.v4.widget.DrawerLayout.LayoutParams.MATCH_PARENT);
			holderView.item_left.setLayoutParams(lp1);
			android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
					200,
					android.support.v4.widget.DrawerLayout.LayoutParams.MATCH_PARENT);
			holderView.item_right.setLayoutParams(lp2);

			final Program program = getProgram(position);

			holderView.mTextViewName.setText(StringUtil.formatString(program
					.getName()));

			// A full http address is passed through formatString; anything else is built into an
			// address by formatHorizonImageUrlString. Both show the default cover while loading.
			if (program.getImage1() != null
					&& program.getImage1().startsWith("http")) {
				Picasso.with(CacheCourseActivity2.this)
						.load(StringUtil.formatString(program.getImage1()))
						.placeholder(R.drawable.default_cover)
						.into(holderView.mImageViewIcon);
			} else {
				Picasso.with(CacheCourseActivity2.this)
						.load(StringUtil.formatHorizonImageUrlString(program
								.getImage1()))
						.placeholder(R.drawable.default_cover)
						.into(holderView.mImageViewIcon);
			}

			// A file size of 0 or less leaves the percent at 0, so such a program is shown as
			// unfinished. For example, 512 of 1024 bytes gives 50, and 1023 of 1024 gives 99 by
			// integer division.
			int progress = 0;
			if (program.getFileSize() > 0) {
				progress = (int) ((program.getDownloadedSize() * 100) / program
						.getFileSize());
			}
			// A program at 100 gets a fixed finished label. Below 100, the percent shows alone
			// while downloading, and with a paused suffix otherwise.
			if (progress == 100) {
				holderView.mTextViewState.setText("已缓存");
			} else if (1 == program.getDownloadState()) {
				// download state 1: currently downloading
				holderView.mTextViewState.setText(progress + "%");
			} else {
				holderView.mTextViewState.setText(progress + "%(已暂停)");
			}

			// Bytes are divided by 1024 twice to get MB. For example, 5242880 downloaded of
			// 10485760 shows "5.0MB/10.0MB".
			float mbSize = (float) program.getDownloadedSize() / 1024 / 1024;
			float totalMbSize = (float) program.getFileSize() / 1024 / 1024;
			holderView.mTextViewSize.setText(String.format("%.1fMB/%.1fMB",
					mbSize, totalMbSize));
			// Tapping the delete area removes the whole program, using the id captured for this
			// bind.
			holderView.item_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new DeleteThread(program.getProgramId()).start();
				}
			});

			return convertView;
		}

	}

	// Holds the child views of one row, so getView skips findViewById when a row view is reused.
	public class HolderView {
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewState;
		public TextView mTextViewSize;

		LinearLayout item_left;
		RelativeLayout item_right;
	}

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
		 * Acts only on the download action. The type extra defaults to -1 and the url may be null.
		 * Every matching broadcast starts its own DealBroadcastThread, so handling for several
		 * broadcasts can overlap.
		 */
		private void handleIntent(Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"com.dorverix.geonlinelearning.download.activities.DownloadListActivity")) {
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
		 * Shows a titled message dialog whose single button only dismisses it.
		 */
		private void showAlert(String title, String msg) {
			new AlertDialog.Builder(CacheCourseActivity2.this)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	// Sums file_size and download_size over every cache row of the program. It returns {total
	// size, downloaded size, state}, where state is 1 if the download manager reports any of the
	// program's urls as downloading. For example, rows ("100","40") and ("","") give {100, 40,
	// state}.
	private long[] totalFileDownloadedSize(String programId) {
		long totalFileSize = 0;
		long totalDownloadedSize = 0;
		// 0: paused, 1: at least one file of the program is downloading
		int downloadState = 0;
		Utils.logDebug("*****total file download size program id=" + programId);
		Cursor cursor = null;
		try {
			cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE, null,
					"program_id = ? ", new String[] { programId }, null);
			// With no rows, or a failed query, the result is {0, 0, 0}, and the program is then
			// shown as unfinished at 0%.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					try {
						String fileSize = cursor.getString(cursor
								.getColumnIndex("file_size"));
						String downloadedSize = cursor.getString(cursor
								.getColumnIndex("download_size"));
						cursor.getInt(cursor
								.getColumnIndex("download_sate"));
						String url = cursor.getString(cursor
								.getColumnIndex("url"));
						Utils.logDebug("&&&&&&&&filesize=" + fileSize
								+ ",downloadsize=" + downloadedSize + ","
								+ cursor.getString(cursor.getColumnIndex("name")));
						// Empty or missing sizes add nothing. A value that does not parse throws
						// into the inner catch, which skips the rest of that row, but the loop
						// still moves to the next one.
						if (fileSize != null && !"".equals(fileSize)) {
							totalFileSize += Long.parseLong(fileSize);
						}
						if (downloadedSize != null && !"".equals(downloadedSize)) {
							totalDownloadedSize += Long.parseLong(downloadedSize);
						}
						// Once one downloading url is found, the check stops calling the download
						// manager for the remaining rows.
						if (downloadState == 0
								&& downloadManager.hasDownloading(url)) {
							downloadState = 1;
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
		if (cursor != null) {
			cursor.close();
		}
		Utils.logDebug("****total file size=" + totalFileSize
				+ ",total download size=" + totalDownloadedSize);
		// The state is stored as a long in the array, so callers cast it back to int.
		return new long[] { totalFileSize, totalDownloadedSize, downloadState };

	}

	// Opens the detail screen for the program at this position within the selected tab.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ScheduleDetailActivity.class);
		intent.putExtra("programId", getProgram(position).getProgramId());
		startActivity(intent);
	}

	// Marks exactly one tab as selected and posts a refresh, so the counts, rows and empty image
	// follow the new tab.
	protected void selectTab(boolean isDownloadedTab) {
		downloadedTabSelected = isDownloadedTab;
		if (downloadedTabSelected) {
			mDownloadedTab.setSelected(true);
			mDownloadingTab.setSelected(false);
		} else {
			mDownloadingTab.setSelected(true);
			mDownloadedTab.setSelected(false);
		}
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	// Walks the list keeping one counter per tab and returns the entry where the selected tab's
	// counter reaches the position. For example, with [finished, unfinished, finished] on the
	// finished tab, position 1 returns list index 2. If the position is past the end, it returns
	// null.
	protected Program getProgram(int position) {

		int downloadingIndex = -1;
		int downloadedIndex = -1;

		int programIndex = 0;

		// The percent here must match updateTabCount and getView, or the tab counts and the rows
		// would disagree.
		Iterator<Program> it = mListProgram.iterator();
		while (it.hasNext()) {
			Program p = it.next();
			int progress = 0;
			if (p.getFileSize() > 0) {
				progress = (int) ((p.getDownloadedSize() * 100) / p
						.getFileSize());
			}

			if (progress == 100) {
				downloadedIndex++;
			} else {
				downloadingIndex++;
			}

			if (downloadedTabSelected) {
				if (downloadedIndex == position) {
					return mListProgram.get(programIndex);
				}
			} else {
				if (downloadingIndex == position) {
					return mListProgram.get(programIndex);
				}
			}

			programIndex = programIndex + 1;
		}
		return null;
	}

	// Recounts both tabs from the current list and rewrites the tab labels with the counts. It
	// touches views, so it must run on the main thread.
	private void updateTabCount() {
		int downloadingCount = 0;
		int downloadedCount = 0;

		Iterator<Program> it = mListProgram.iterator();
		while (it.hasNext()) {
			Program p = it.next();
			int progress = 0;
			if (p.getFileSize() > 0) {
				progress = (int) ((p.getDownloadedSize() * 100) / p
						.getFileSize());
			}

			if (progress == 100) {
				downloadedCount++;
			} else {
				downloadingCount++;
			}

		}

		mDownloadedCount = downloadedCount;
		mDownloadingCount = downloadingCount;

		// Each label shows its tab's count in full-width parentheses.
		mDownloadedTab.setText("已下载（" + mDownloadedCount + "）");
		mDownloadingTab.setText("下载中（" + mDownloadingCount + "）");
	}

	// Applies one download broadcast to mListProgram: the sizes are read on a background thread,
	// and the list is changed on the main thread, by the complete message. The program is found
	// through the first cache row whose url matches. Type 6 updates the program if it is already
	// listed and adds it otherwise. Types 0 and 1 only update a listed program; an unknown program
	// is ignored. If no row has the url, nothing changes and only the dialog dismiss is posted.
	private class DealBroadcastThread extends Thread {
		private int intentType;
		private String url;

		public DealBroadcastThread(int intentType, String url) {
			this.intentType = intentType;
			this.url = url;
		}

		public void run() {
			super.run();
			// Each broadcast has a thread of its own, so each keeps its own cursor.
			Cursor cursor = null;
			Runnable change = null;
			try {
				cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE,
						null, "url = ? ", new String[] { url }, null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String programId = cursor.getString(cursor
							.getColumnIndex("program_id"));
					if (6 == intentType) {
						// The sizes, and the program's row in case the list lacks it, are read
						// here. The list is searched and changed on the UI thread, by the message
						// that redraws it.
						final long[] size = totalFileDownloadedSize(programId);
						// name, image1, image2 and info are columns of the program table.
						cursor.close();
						// The program's name, images and info come from the program table, while
						// the sizes come from the per-file rows summed above.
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
						program1.setDownloadState((int) size[2]);
						change = new Runnable() {
							public void run() {
								boolean isProgramExit = false;
								int position = 0;
								int i = 0;
								Program program = null;
								for (i = 0; i < mListProgram.size(); i++) {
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
									program.setDownloadState((int) size[2]);
									mListProgram.set(position, program);
								} else {
									mListProgram.add(program1);
								}
							}
						};

						// This message carries no change of its own; the list update arrives with
						// the complete message posted after it.
						myHandler.sendEmptyMessage(DEAL_INTENT_TYPE_ADD);
					} else if (intentType == 0) {
						final long[] size = totalFileDownloadedSize(programId);
						change = new Runnable() {
							public void run() {
								boolean isProgramExit = false;
								int position = 0;
								int i = 0;
								Program program = null;
								for (i = 0; i < mListProgram.size(); i++) {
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
									program.setDownloadState((int) size[2]);
									mListProgram.set(position, program);
								}
							}
						};
						// As with type 6, this redraw runs before the complete message that
						// carries the change.
						myHandler.sendEmptyMessage(DEAL_INTENT_TYPE_PROCESS);
					} else if (1 == intentType) {
						final long[] size = totalFileDownloadedSize(programId);
						change = new Runnable() {
							public void run() {
								boolean isProgramExit = false;
								int position = 0;
								int i = 0;
								Program program = null;
								for (i = 0; i < mListProgram.size(); i++) {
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
									program.setDownloadState((int) size[2]);
									mListProgram.set(position, program);
								}
							}
						};
					}
					// This is posted for every type once a matching row is found, so the view also
					// refreshes for types that posted nothing of their own. It carries the change.
					myHandler.obtainMessage(DEAL_INTENT_TYPE_COMPLETE, change).sendToTarget();
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// Rebuilds the whole program list from the program cache table each time the activity resumes.
	// The rows are read into a list of their own, which the refresh puts in place of mListProgram,
	// so the rows are never duplicated across resumes. Sizes and state come from the per-file table
	// for each program.
	private class GetDownloadListThread extends Thread {
		public GetDownloadListThread() {
		}

		public void run() {
			super.run();
			final List<Program> programs = new ArrayList<Program>();
			try {

				// Loads every program row, with no filter, and totals each program's files through
				// totalFileDownloadedSize on this thread.
				cursor = databaseHelper.query(
						DataType.COURSE_PROGRAM_CACHE, null, null, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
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
							long[] size = totalFileDownloadedSize(program
									.getProgramId());
							program.setFileSize(size[0]);
							program.setDownloadedSize(size[1]);
							program.setDownloadState((int) size[2]);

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
				String message = "数据获取失败，请重试！";
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			// The list is replaced even after an exception, with whatever rows were read before
			// it, so a failed load can empty the list.
			myHandler.obtainMessage(REFRESH_VIEW, new Runnable() {
				public void run() {
					mListProgram.clear();
					mListProgram.addAll(programs);
				}
			}).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	// Deletes one program completely. For each of its files it asks the download service to drop
	// the task, then removes both the finished media file and its ".download" partial file. After
	// that it deletes the database rows, and the refresh drops the in-memory entry.
	private class DeleteThread extends Thread {
		private String programId;

		public DeleteThread(String programId) {

			this.programId = programId;
		}

		public void run() {
			super.run();
			Runnable change = null;
			try {
				// Closes any cursor left in the shared field before this thread reuses it for the
				// program's file rows.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

				cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE,
						null, "program_id = ? ",
						new String[] { programId }, null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {

						String url = cursor.getString(cursor
								.getColumnIndex("url"));
						// For each file, it asks the download service, restricted to this app's
						// package, to drop the task with type 4.
						Intent downloadIntent = new Intent(
								"com.dorverix.geonlinelearning.download.services.IDownloadService2");
						downloadIntent.setPackage(getPackageName());
						// type 4: delete the download
						downloadIntent
								.putExtra(
										"type",
										4);
						downloadIntent.putExtra("url", url);
						startService(downloadIntent);

						// The local name is the last path part of the url. For example, a url
						// ending in "/v/a.mp4" removes "a.mp4" and "a.mp4.download" under the
						// offline medias folder.
						String fileName = new File(new URL(url).getFile())
								.getName();
						File file = new File(Utils
								.getDiskOfflineCacheDir(CacheCourseActivity2.this)
								.toString()
								+ "/offline/" + "medias/", fileName);
						if (file.exists()) {
							file.delete();
						}
						file = new File(Utils.getDiskOfflineCacheDir(
								CacheCourseActivity2.this).toString()
								+ "/offline/" + "medias/", fileName + ".download");
						if (file.exists()) {
							file.delete();
						}
						cursor.moveToNext();
					}
				}

				// The file rows are deleted first and then the program row. Both deletions run
				// even when the program had no file rows.
				databaseHelper.delete(DataType.COURSE_SCHEDULE_CACHE, "program_id = ? ",
						new String[] { programId });
				databaseHelper.delete(DataType.COURSE_PROGRAM_CACHE,
						"program_id = ? ", new String[] { programId });

				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

				// The in-memory entry is removed only on the main thread. On an exception the
				// change stays null, so the refresh redraws without removing anything.
				change = new Runnable() {
					public void run() {
						Iterator<Program> it = mListProgram.iterator();
						while (it.hasNext()) {
							Program p = it.next();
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
			// The refresh is posted in all cases, carrying the removal when the deletion
			// succeeded.
			myHandler.obtainMessage(REFRESH_VIEW, change).sendToTarget();
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
