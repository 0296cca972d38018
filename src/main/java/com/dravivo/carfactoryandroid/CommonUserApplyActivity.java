/*
 * Shows one training application's details and the current user's sign-up state for it. From here
 * the user can sign up, submit or delete that sign-up, and open its questionnaire. The static
 * details come from the serialized "info" extra and are drawn once in setValue. The per-user state
 * is fetched with tag 86 on each onResume and drawn in dataCallBack. Sign-up, submit and delete
 * use tags 49, 37 and 35. Success on sign-up or submit reloads through tag 86, and a successful
 * delete closes the screen. applyPrepareId, questionId and isPrepareDuration are filled only by
 * the tag-86 reply, and they decide what later clicks do.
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

import com.dorverix.geonlinelearning.adapter.CommonApplyStudyAdapter;
import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.entity.CommonApplyCallbackEntity;
import com.dorverix.geonlinelearning.entity.CommonApplyEntity;
import com.dorverix.geonlinelearning.entity.SignStatusEntity;
import com.dorverix.geonlinelearning.entity.TrainSignListEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.CommitPrepareApplyService;
import com.dorverix.geonlinelearning.services.DeletePrepareApplyService;
import com.dorverix.geonlinelearning.services.GetCommonUserApplyService;
import com.dorverix.geonlinelearning.services.ToPrepareService;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.view.ListViewForScrollView;

import java.util.ArrayList;

public class CommonUserApplyActivity extends BaseActivity implements View.OnClickListener, HttpAysnResultInterface {

	/**
	 * setCancelable(false) means the user can't close the dialog, so the reply branches in
	 * dataCallBack are what dismiss it. A SHOW message first dismisses and drops any earlier
	 * dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = new ProgressDialog(
							CommonUserApplyActivity.this);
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
			}
		}
	};
	private static final int SHOW_PROGRESS_DIALOG = 0x2;
	private static final int DISMISS_PROGRESS_DIALOG = 0x3;
	private ProgressDialog mProgressDialog;

	private TrainSignListEntity detailEntity; // 培训详情列表信息
	private User user;

	private TextView tvTrainName;
	private TextView tvProgramName;
	private TextView tvProgramNumber;
	private TextView tvEntryCondition;
	private TextView tvBeforEntryCondition;
	private TextView tvApplyTime;
	private TextView tvTrainTime;
	private TextView tvTrainInfo;
	private View viewApplyContainer;
	private TextView tvApplyStatus;

	private View nameContainer;
	private TextView tvName;
	private View feedBackContainer;
	private TextView tvFeedback;
	private TextView tvCommitTime;
	private View tvDelete;
	private View tvCommit;

	private View applyInfoContainer;
	private ListViewForScrollView lvStudy;

	private CommonApplyEntity commonApplyEntity; // 中间实体
	private CommonApplyStudyAdapter mAdapter;

	/**
	 * Holds the id of the first prepare record in the tag-86 reply. It stays null until such a
	 * record exists, and while it is null, commit, delete and the feedback click do nothing.
	 */
	private String applyPrepareId;
	private String questionId;
	/**
	 * Set from ifShowBtn in the tag-86 reply; it picks which questionnaire page the feedback click
	 * opens.
	 */
	private boolean isPrepareDuration; // 是否处于问卷填写过程中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// user may be null; loadData and the request methods then send nothing.
		user = Utils.getMyUser(this);
		// This may be null when the extra is absent; setValue, loadData and the request methods
		// check for that.
		detailEntity = (TrainSignListEntity) getIntent().getSerializableExtra("info");
		setContentView(R.layout.common_user_apply_activity);
		initView();

	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle)).setText("报名");

		tvTrainName = (TextView) findViewById(R.id.tvTrainName);
		tvProgramName = (TextView) findViewById(R.id.tvProgramName);
		tvProgramNumber = (TextView) findViewById(R.id.tvProgramNumber);
		tvEntryCondition = (TextView) findViewById(R.id.tvEntryCondition);
		tvBeforEntryCondition = (TextView) findViewById(R.id.tvBeforEntryCondition);
		tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);
		tvTrainTime = (TextView) findViewById(R.id.tvTrainTime);
		tvTrainInfo = (TextView) findViewById(R.id.tvTrainInfo);

		// Needs the TextViews found just above, so it must stay after those lookups.
		setValue();

		findViewById(R.id.viewLookDetail).setOnClickListener(this);
		viewApplyContainer = findViewById(R.id.viewApplyContainer);
		viewApplyContainer.setOnClickListener(this);
		nameContainer = findViewById(R.id.nameContainer);
		nameContainer.setSelected(true);
		tvName = (TextView) findViewById(R.id.tvName);
		feedBackContainer = findViewById(R.id.feedBackContainer);
		feedBackContainer.setOnClickListener(this);
		tvFeedback = (TextView) findViewById(R.id.tvFeedback);
		tvCommitTime = (TextView) findViewById(R.id.tvCommitTime);
		tvDelete = findViewById(R.id.tvDelete);
		tvCommit = findViewById(R.id.tvCommit);
		applyInfoContainer = findViewById(R.id.applyInfoContainer);
		tvApplyStatus = (TextView) findViewById(R.id.tvApplyStatus);

		lvStudy = (ListViewForScrollView) findViewById(R.id.lvStudy);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the detail or questionnaire screens refetches
		// the sign-up state.
		dialogShow("获取数据中...");
		loadData();
	}

	private void setValue() {
		if (detailEntity != null) {
			tvTrainName.setText(StringUtil.formatString(detailEntity.getApplyName()));
			tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));
			tvProgramNumber.setText(StringUtil.formatString(detailEntity.getProgramNumber()));
			tvEntryCondition.setText(StringUtil.formatString(detailEntity.getEntryCondition()));
			tvBeforEntryCondition.setText(StringUtil.formatString(detailEntity.getBeforEntryCondition()));
			tvApplyTime.setText(StringUtil.formatString(detailEntity.getStartDate()) + "至"
					+ StringUtil.formatString(detailEntity.getEndDate()));
			tvTrainTime.setText(StringUtil.formatString(detailEntity.getStartTrainDate()) + "至"
					+ StringUtil.formatString(detailEntity.getEndTrainDate()));
			tvTrainInfo.setText(StringUtil.formatString(detailEntity.getProgramContentVal()));

		}
	}

	private void loadData() {
		if (user != null && detailEntity != null) {
			// Tag 86 routes the reply to the branch that draws the sign-up state.
			new GetCommonUserApplyService(this, 86, this).get(
					user.getPersonId(), detailEntity.getApplyId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCommit: // 提交
			dialogShow("正在提交...");
			// The button stays unclickable until the tag-37 reply turns it back on, so repeated
			// taps can't start a second request.
			tvCommit.setClickable(false);
			commit();
			break;
		case R.id.tvDelete: // 删除
			dialogShow("正在删除...");
			tvDelete.setClickable(false);
			delete();
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.viewLookDetail: // 报名详情
			if (detailEntity != null) {
				Intent intent = new Intent(this, TrainSignDetailActivity.class);
				intent.putExtra("applyId", detailEntity.getApplyId());
				startActivity(intent);
			}
			break;
		case R.id.viewApplyContainer: // 是否报名
			// The selected state mirrors ifEntryByStudent == 1 from the last tag-86 reply, and
			// only then does a tap send the sign-up request.
			if (viewApplyContainer.isSelected()) {
				dialogShow("正在提交...");
				toPrepare();
			}
			break;
		case R.id.feedBackContainer: // 回访
			// Nothing opens until a prepare record has been loaded.
			if (detailEntity == null || applyPrepareId == null) {
				return;
			}
			if (isPrepareDuration) { // 处于填写问卷期间
				// Example: with applyId A1 and applyPrepareId P9, the page is the app_base_url
				// resource followed by /interface/apply/question.jsp?applyId=A1&applyPrepareId=P9.
				String url = getResources().getString(R.string.app_base_url) + "/interface/apply/question.jsp?applyId=";
				String str = "&applyPrepareId=";
				Intent intent = new Intent(this, MyBrowserActivity.class);
				intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, url + detailEntity.getApplyId() + str + applyPrepareId);
				intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "提交问卷");
				startActivity(intent);
			} else { // 过去查看问卷
				// Viewing needs a questionId; a null or empty one stops here.
				if (questionId == null || "".equals(questionId)) {
					return;
				}
				String url = getResources().getString(R.string.app_base_url) + "/interface/apply/questionView.jsp?applyId=";
				String str = "&questionId=";
				Intent it = new Intent(this, MyBrowserActivity.class);
				it.putExtra(MyBrowserActivity.INTENT_KEY_URL, url + detailEntity.getApplyId() + str + questionId);
				it.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "查看问卷");
				startActivity(it);
			}
			break;
		}

	}

	/**
	 * Posts to myHandler, so the dialog is created and shown in handleMessage.
	 */
	public void dialogShow(String msg) {
		Message _dataMsg = new Message();
		_dataMsg.what = SHOW_PROGRESS_DIALOG;
		_dataMsg.obj = msg;
		myHandler.sendMessage(_dataMsg);
	}

	public void dialogDismiss() {
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	private void toPrepare() {
		if (detailEntity != null && user != null) {
			// The person id is passed twice, as both the second and third arguments.
			new ToPrepareService(this, 49, this).commit(detailEntity.getApplyId(), user.getPersonId(), user.getPersonId());
		}
	}

	private void commit() {
		if (detailEntity != null && user != null && applyPrepareId != null) {
			// Tag 37 routes the reply to the submit branch of dataCallBack.
			new CommitPrepareApplyService(this, 37, this).commit(applyPrepareId, detailEntity.getApplyId(), User.getInstance().getPersonId());
		}
	}

	private void delete() {
		if (detailEntity != null && user != null && applyPrepareId != null) {
			// Tag 35 routes the reply to the delete branch; only the prepare id is sent.
			new DeletePrepareApplyService(this, 35, this).delete(applyPrepareId);
		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			switch ((Integer) tag) {
			// Success closes the screen directly. Failure, or an empty reply, dismisses the
			// dialog, and a failure also toasts the server text.
			case 35: // 删除
				tvDelete.setClickable(true);
				if (result != null) {
					BaseCallbackEntity entity = (BaseCallbackEntity) result;
					if (entity.getCode() == 0) {
						finish();
					} else {
						dialogDismiss();
						Toast.makeText(this, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
					}
				} else {
					dialogDismiss();
				}
				break;
			case 37: // 提交
				// Re-enabled first, so a failed or empty reply still lets the user try again.
				tvCommit.setClickable(true);
				if (result != null) {
					BaseCallbackEntity entity = (BaseCallbackEntity) result;
					Toast.makeText(this, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
					// On success the dialog stays up while loadData refetches, and the tag-86
					// reply dismisses it.
					if (entity.getCode() == 0) {
						loadData();
					} else {
						dialogDismiss();
					}
				} else {
					dialogDismiss();
				}
				break;
			case 49: // 是否报名
				if (result != null) {
					BaseCallbackEntity entity = (BaseCallbackEntity) result;
					if (entity.getCode() == 0) {
						// Same pattern as submit: success keeps the dialog until the tag-86 reload
						// finishes.
						loadData();
					} else {
						dialogDismiss();
						Toast.makeText(this, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
					}
				} else {
					dialogDismiss();
				}
				break;
			case 86: // 报名信息
				// Dismissed first, so the dialog from onResume or an earlier action ends here even
				// when the reply is empty.
				dialogDismiss();
				if (result != null) {
					CommonApplyCallbackEntity entity = (CommonApplyCallbackEntity) result;
					if (entity != null) {
						commonApplyEntity = entity.getData();
						if (commonApplyEntity != null) {
							// Example: a value of 1 selects the container so the next tap signs
							// up; any other value deselects it and taps are ignored.
							if (commonApplyEntity.getIfEntryByStudent() == 1) { // 是否报名
								viewApplyContainer.setSelected(true);
							} else {
								viewApplyContainer.setSelected(false);
							}

							ArrayList<SignStatusEntity> list = commonApplyEntity.getApplyPrepare();
							// Only the first prepare record is shown and its ids kept. With no
							// record, the info block hides, and any applyPrepareId and questionId
							// from an earlier reply stay as they were.
							if (list != null && !list.isEmpty()) {// 已填写
								applyPrepareId = list.get(0).getApplyPrepareId();
								questionId = list.get(0).getpQuestionId();
								applyInfoContainer.setVisibility(View.VISIBLE);
								tvName.setText(StringUtil.formatString(list.get(0).getpStudentName()));
								tvApplyStatus.setText(StringUtil.formatString(commonApplyEntity.getNowStatue()));
								tvFeedback.setText(StringUtil.formatString(list.get(0).getSurveyText()));
								tvCommitTime.setText(StringUtil.formatString(list.get(0).getApplyDate()));
								// The click listeners are attached only here, so submit and delete
								// respond only after a reply in which ifShowBtn is 1.
								if (commonApplyEntity.getIfShowBtn() == 1) {// 处于问卷填写阶段，需显示提交和删除按钮
									isPrepareDuration = true;
									tvCommit.setVisibility(View.VISIBLE);
									tvDelete.setVisibility(View.VISIBLE);
									tvCommit.setOnClickListener(this);
									tvDelete.setOnClickListener(this);
								} else {
									isPrepareDuration = false;
									tvCommit.setVisibility(View.GONE);
									tvDelete.setVisibility(View.GONE);
								}

								// A new adapter is built on every such reply, using that record's
								// study plan and both ids.
								mAdapter = new CommonApplyStudyAdapter(this, list.get(0).getStudentPlan(), applyPrepareId, detailEntity.getApplyId());
								lvStudy.setAdapter(mAdapter);
							} else {
								applyInfoContainer.setVisibility(View.GONE);
							}

						}
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
