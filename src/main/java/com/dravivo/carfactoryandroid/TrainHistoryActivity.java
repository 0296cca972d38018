/*
 * Hosts two fragment pages in a ViewPager, kept in step with a two-button RadioGroup and a pair of
 * indicator lines, and offers a non-cancelable progress dialog. Choosing a radio button moves the
 * pager and swaps which indicator line is visible. Swiping the pager checks the matching radio
 * button, which fires the radio listener again for the same page. dialogShow and dialogDismiss
 * only post messages, so the dialog is always created and closed inside myHandler.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.fragments.MyDoingTrainFrag;
import com.dorverix.geonlinelearning.fragments.MyOverTrainFrag;

import java.util.ArrayList;

public class TrainHistoryActivity extends FragmentActivity implements
		View.OnClickListener {
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private ProgressDialog mProgressDialog;

	private View lineContent, lineDescribe;
	private RadioGroup rgTrain;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter viewPagerAdapter;
	private ArrayList<Fragment> frags = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.train_history_activity);

		initView();
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText("我的培训");

		lineContent = findViewById(R.id.lineContent);
		lineDescribe = findViewById(R.id.lineDescribe);

		rgTrain = (RadioGroup) findViewById(R.id.rgTrain);
		rgTrain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					lineContent.setVisibility(View.VISIBLE);
					lineDescribe.setVisibility(View.INVISIBLE);

					// viewPager is assigned later in initView. This listener runs only on a later
					// check change, by which time viewPager is set.
					viewPager.setCurrentItem(0);
					break;

				case R.id.radio1:
					lineContent.setVisibility(View.INVISIBLE);
					lineDescribe.setVisibility(View.VISIBLE);

					viewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Assumes the RadioGroup's children are RadioButtons in page order, with child 0 for
			// page 0 and child 1 for page 1.
			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) rgTrain.getChildAt(arg0)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		// Page 0 shows MyDoingTrainFrag and page 1 shows MyOverTrainFrag, matching radio0 and
		// radio1.
		frags.add(new MyDoingTrainFrag());
		frags.add(new MyOverTrainFrag());

		viewPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), frags);
		viewPager.setAdapter(viewPagerAdapter);
	}

	public void dialogShow() {
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在获取数据...";

		// Posting to myHandler, which was created on the activity's thread, lets this method be
		// called from any thread.
		myHandler.sendMessage(msg);
	}

	public void dialogDismiss() {
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// An existing dialog is closed and replaced, so repeated show requests leave
					// only one dialog open.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					mProgressDialog = new ProgressDialog(TrainHistoryActivity.this);
					mProgressDialog.setIndeterminate(true);
					// The user cannot cancel it; only a DISMISS_PROGRESS_DIALOG message closes it.
					mProgressDialog.setCancelable(false);

					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case DISMISS_PROGRESS_DIALOG:
				try {
					// The reference is kept after dismissal; the next show request clears it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}
}
