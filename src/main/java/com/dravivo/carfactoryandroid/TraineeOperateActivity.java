/*
 * Shows one trainee's name and a menu of operations on that trainee. Five menu items open an
 * in-app browser on a server page whose query string carries the logged-in user's person ID and
 * the trainee's student ID; two of them use the same lock page and differ only in the status
 * parameter. The reset item shows a non-cancelable progress dialog and starts
 * ResetPasswordService. When the tagged reply arrives, dataCallBack closes the dialog and shows
 * the server's message in a toast. Showing and dismissing the dialog goes through a handler bound
 * to the main thread.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.entity.TraineeEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.ResetPasswordService;
import com.dorverix.geonlinelearning.utils.StringUtil;

/**
 * 功能:学员操作页
 */
public class TraineeOperateActivity extends BaseActivity implements View.OnClickListener, HttpAysnResultInterface {
    /**
     * Intent extra key; the value stored under it is the serialized TraineeEntity, not an ID.
     */
    public static final String APPLY_PERSON_ID = "applyPersonId";
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    /**
     * Set once in onCreate; the click cases read its student ID to address the server pages and
     * the reset call.
     */
    private TraineeEntity traineeEntity;

    private ProgressDialog mProgressDialog;
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Drops any earlier dialog first, so only one is held.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = new ProgressDialog(TraineeOperateActivity.this);
                        mProgressDialog.setIndeterminate(true);
                        // Not cancelable: during a reset the dialog stays until dataCallBack posts
                        // the dismiss message.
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
            }
        }
    };

	/* ============================== 系统覆写方法（系统入口） ==============================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializable returns null when the key is absent; initView then leaves the name label
        // unset.
        traineeEntity = (TraineeEntity) getIntent().getExtras().getSerializable(APPLY_PERSON_ID);
        setContentView(R.layout.trainee_operate_activity);
        initView();
    }

	/* ============================== 界面加载方法 ==============================*/

    /**
     * 方法功能:初始化控件
     */
    private void initView() {
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("学员操作");
        TextView tvStudentName = (TextView) findViewById(R.id.tvStudentName);
        // This check guards only the name label.
        if (traineeEntity != null) {
            tvStudentName.setText(StringUtil.formatString(traineeEntity.getStudentName()));
        }
        findViewById(R.id.linearLayout1).setOnClickListener(this);
        findViewById(R.id.linearLayout2).setOnClickListener(this);
        findViewById(R.id.linearLayout3).setOnClickListener(this);
        findViewById(R.id.linearLayout4).setOnClickListener(this);
        findViewById(R.id.linearLayout5).setOnClickListener(this);
        findViewById(R.id.linearLayout6).setOnClickListener(this);
        findViewById(R.id.linearLayout7).setOnClickListener(this);
    }

	/* ============================== 界面触发方法 ==============================*/

    /**
     * 方法功能:点击触发事件（跳转页面）
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.linearLayout1:
                intent = new Intent(this, MyBrowserActivity.class);
                // User.getInstance() supplies the operator's person ID; the page title travels in
                // a separate extra.
                intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/interface/studentApplication/queryStudentInfo.jsp?personId=" + User.getInstance().getPersonId() + "&applyPersonId=" + traineeEntity.getStudentId());
                intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "查看学员信息");
                startActivity(intent);
                break;
            case R.id.linearLayout2:
                intent = new Intent(this, MyBrowserActivity.class);
                intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/interface/studentApplication/settingsApplication.jsp?applyPersonId=" + traineeEntity.getStudentId() + "&personId=" + User.getInstance().getPersonId());
                intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "修改学员信息");
                startActivity(intent);
                break;
            case R.id.linearLayout3:
                intent = new Intent(this, MyBrowserActivity.class);
                intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/interface/studentApplication/settingsPosition.jsp?applyPersonId=" + traineeEntity.getStudentId() + "&personId=" + User.getInstance().getPersonId());
                intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "修改学员第二第三岗位信息");
                startActivity(intent);
                break;
            case R.id.linearLayout4:
                intent = new Intent(this, MyBrowserActivity.class);
                // Same page as the unlock item below; status=lock versus status=unlock selects the
                // action.
                intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/interface/studentApplication/lockApplication.jsp?applyPersonId=" + traineeEntity.getStudentId() + "&personId=" + User.getInstance().getPersonId() + "&status=lock");
                intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "锁定学员账号");
                startActivity(intent);
                break;
            case R.id.linearLayout5:
                intent = new Intent(this, MyBrowserActivity.class);
                intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/interface/studentApplication/lockApplication.jsp?applyPersonId=" + traineeEntity.getStudentId() + "&personId=" + User.getInstance().getPersonId() + "&status=unlock");
                intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "解锁学员账号");
                startActivity(intent);
                break;
            case R.id.linearLayout6:
                reset();
                break;
        }
    }

    /**
     * 重置
     */
    private void reset() {
        Message msg = new Message();
        msg.what = SHOW_PROGRESS_DIALOG;
        msg.obj = "正在重置...";
        // The show request is queued before the reset request is issued.
        myHandler.sendMessage(msg);
        // 67: request tag of the reset call, matched in dataCallBack
        new ResetPasswordService(this, 67, this).reset(User.getInstance().getPersonId(), traineeEntity.getStudentId());
    }

    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            // The tag is unboxed from Integer; a tag of another type throws ClassCastException,
            // which the catch below prints and swallows.
            switch ((Integer) tag) {
                case 67:
                    // Dismissed before the result check, so the dialog closes even when result is
                    // null and no toast appears.
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    if (result != null) {
                        // The result must be a BaseCallbackEntity; its getResult text, passed
                        // through formatString, becomes the toast.
                        BaseCallbackEntity passwordEntity = (BaseCallbackEntity) result;
                        Toast.makeText(this, StringUtil.formatString(passwordEntity.getResult()), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
