/*
 * Lists training sign-ups on two swipeable pages and filters them with a collapsible search form.
 * The role flag from the launching intent is handed to both page fragments, and the radio group
 * and ViewPager keep each other in step by index. Start and end times are picked through a date
 * dialog that chains into a time dialog, and the result is written into the two time labels.
 * Search reads the form, turns untouched hint text into empty filters, shows a progress dialog and
 * asks only the visible page's fragment to reload; dialogDismiss later hides the dialog and resets
 * the form.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.fragments.SignAllFrag;
import com.dorverix.geonlinelearning.fragments.SignHistoryFrag;
import com.dorverix.geonlinelearning.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 功能: 实训申请
 */
public class TrainSignListActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Intent extra key for a boolean; when it is absent, getBoolean yields false, so the screen
     * runs as non-manager.
     */
    public static final String ROLE_CLIENT = "role";
    /**
     * Read once in onCreate and passed to both fragments when they are created.
     */
    private boolean isManagerRole;

    private View searchContentContainer;
    private View ivRightTriangle;
    private EditText etTrainName;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private ViewPager viewPager;
    private RadioGroup rgTrain;
    private View lineContent;
    private View lineDescribe;

    private MyFragmentPagerAdapter viewPagerAdapter;
    /**
     * Page order matters: index 0 is signAllFrag and index 1 is signHistoryFrag, matching the
     * radio button order and the page check in onClick.
     */
    private ArrayList<Fragment> frags = new ArrayList<Fragment>();
    private DatePickerDialog dateDialogStart;
    private TimePickerDialog timeDialogStart;
    private DatePickerDialog dateDialogEnd;
    private TimePickerDialog timeDialogEnd;

    /**
     * Shown in the time labels until a time is picked; onClick compares the label text to these
     * strings to tell that a bound was not set.
     */
    private String startDateHint = "请选择开始时间";
    private String endDateHint = "请选择结束时间";
    /**
     * Date part set by a date dialog and read by the matching time dialog, which appends the time
     * before writing the label.
     */
    private String startStr;
    private String endStr;
    private SignAllFrag signAllFrag;
    private SignHistoryFrag signHistoryFrag;

    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    /**
     * Only one progress dialog is held at a time; a new show request replaces it.
     */
    private ProgressDialog mProgressDialog;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // Any previous dialog is dismissed and dropped first, so repeated searches do
                    // not stack dialogs.
                    try {
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = new ProgressDialog(TrainSignListActivity.this);
                        mProgressDialog.setIndeterminate(true);
                        // Cancelable, so the user can leave the wait with the back key.
                        mProgressDialog.setCancelable(true);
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
            }
        }
    };

	/* ============================== 系统覆写方法（系统入口） ==============================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with an extras bundle.
        isManagerRole = bundle.getBoolean(ROLE_CLIENT);
        setContentView(R.layout.training_application_activity);

        initView();
    }

	/* ============================== 界面加载方法 ==============================*/

    /**
     * 方法功能:初始化控件
     */
    private void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivHistory).setOnClickListener(this);

        searchContentContainer = findViewById(R.id.searchContentContainer);
        ivRightTriangle = findViewById(R.id.ivRightTriangle);
        findViewById(R.id.searchHeadContainer).setOnClickListener(this);
        etTrainName = (EditText) findViewById(R.id.etTrainName);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);

        tvStartTime.setText(startDateHint);
        tvEndTime.setText(endDateHint);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);

        lineContent = findViewById(R.id.lineContent);
        lineDescribe = findViewById(R.id.lineDescribe);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        rgTrain = (RadioGroup) findViewById(R.id.rgTrain);
        // The listener reads the viewPager field when a check changes, not when it is registered,
        // so the assignment below is in place by then.
        rgTrain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        lineContent.setVisibility(View.VISIBLE);
                        lineDescribe.setVisibility(View.INVISIBLE);
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radio1:
                        lineContent.setVisibility(View.INVISIBLE);
                        lineDescribe.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Uses the page index directly as the radio group's child index, so the group's
                // children must be RadioButtons in the same order as frags. Checking the button
                // fires onCheckedChanged, which sets the already current page again.
                RadioButton radio = (RadioButton) rgTrain.getChildAt(i);
                radio.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        signAllFrag = SignAllFrag.getInstance(isManagerRole);
        signHistoryFrag = SignHistoryFrag.getInstance(isManagerRole);
        frags.add(signAllFrag);
        frags.add(signHistoryFrag);
        viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), frags);
        viewPager.setAdapter(viewPagerAdapter);

        initDialog();
    }

    private void initDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Both time dialogs open at the current hour with the minutes at zero.
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);

        dateDialogStart = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added: picking the first month yields month
                // 1.
                startStr = year + "-" + StringUtil.addZero(monthOfYear + 1) + "-" + StringUtil.addZero(dayOfMonth);

                // The label changes only after a time is set, so cancelling the time dialog leaves
                // the label as it was while startStr already holds the new date.
                timeDialogStart.show();
            }
        }, year, month, day);
        dateDialogEnd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                endStr = year + "-" + StringUtil.addZero(monthOfYear + 1) + "-" + StringUtil.addZero(dayOfMonth);
                timeDialogEnd.show();
            }
        }, year, month, day);

        timeDialogStart = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // The leading space separates the time from the date in startStr, giving date,
                // space, hour, colon, minute.
                String startTimeStr = " " + StringUtil.addZero(i) + ":" + StringUtil.addZero(i1);
                tvStartTime.setText(StringUtil.formatString(startStr + startTimeStr));
            }
        }, startHour, 0, true);
        timeDialogEnd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                String endTimeStr = " " + StringUtil.addZero(i) + ":" + StringUtil.addZero(i1);
                tvEndTime.setText(StringUtil.formatString(endStr + endTimeStr));
            }
        }, startHour, 0, true);

    }


	/* ============================== 界面触发方法 ==============================*/

    /**
     * 方法功能:点击触发事件
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivHistory:
                intent = new Intent(this, TrainHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.searchHeadContainer:
                // Toggles the search form; the triangle's selected state mirrors whether the form
                // is open.
                if (searchContentContainer.getVisibility() == View.VISIBLE) {
                    searchContentContainer.setVisibility(View.GONE);
                    ivRightTriangle.setSelected(false);
                } else {
                    searchContentContainer.setVisibility(View.VISIBLE);
                    ivRightTriangle.setSelected(true);
                }
                break;
            case R.id.tvStartTime:
                dateDialogStart.show();
                break;
            case R.id.tvEndTime:
                dateDialogEnd.show();
                break;
            case R.id.tvSearch://搜索按钮
                // Shown before the form is read; it stays up until dialogDismiss is called.
                showDialog();
                String apply = StringUtil.formatString(etTrainName.getText().toString());
                String startTime = StringUtil.formatString(tvStartTime.getText().toString());
                String endTime = StringUtil.formatString(tvEndTime.getText().toString());
                // A label still showing its hint means no bound was chosen, so an empty string is
                // sent instead.
                startTime = startDateHint.equals(startTime) ? "" : startTime;
                endTime = endDateHint.equals(endTime) ? "" : endTime;
                // Only the page in view reloads; the other keeps its list until a search runs
                // while it is shown.
                if (viewPager.getCurrentItem() == 0) {
                    // initSkip is called on the same fragment right before loadData.
                    signAllFrag.initSkip();
                    signAllFrag.loadData(apply, startTime, endTime);
                } else {
                    signHistoryFrag.initSkip();
                    signHistoryFrag.loadData(apply, startTime, endTime);
                }
                break;

        }
    }

    public void showDialog() {
        // Posted through myHandler rather than shown directly, so callers off the main thread can
        // use it.
        Message msg = new Message();
        msg.what = SHOW_PROGRESS_DIALOG;
        msg.obj = "正在获取数据...";
        myHandler.sendMessage(msg);
    }

    public void dialogDismiss() {
        // Besides hiding the dialog, this collapses the search form and restores the hints and an
        // empty name, so the next search sends no filters unless they are entered again.
        myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

        searchContentContainer.setVisibility(View.GONE);
        tvStartTime.setText(startDateHint);
        tvEndTime.setText(endDateHint);
        etTrainName.setText("");
    }
}
