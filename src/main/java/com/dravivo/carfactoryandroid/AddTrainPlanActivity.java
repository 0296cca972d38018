/*
 * Shows a list of training plans and, in editable mode, lets a tapped plan be submitted for the
 * current application. An int extra picks the mode, which sets the title, whether rows react to
 * taps, and which service loads the list. Each service reply comes back through dataCallBack, told
 * apart by the integer tag given to the service: 41 and 53 are loads, 51 is a submit. On a
 * successful submit the screen fires REFRESH_DATA through the app-wide KVO and closes. It also
 * registers for that event in onCreate and removes itself in onDestroy.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.adapter.TrainPlanAdapter;
import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.entity.TrainPlanCallbackEntity;
import com.dorverix.geonlinelearning.entity.TrainPlanEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.AddTrainPlanService;
import com.dorverix.geonlinelearning.services.LookTrainPlanService;
import com.dorverix.geonlinelearning.services.UpdatePlanService;
import com.dorverix.geonlinelearning.utils.KVO;
import com.dorverix.geonlinelearning.utils.StringUtil;

import java.util.ArrayList;

/**
 * 
 *@Description: 培训安排
 */
public class AddTrainPlanActivity extends BaseActivity implements
		HttpAysnResultInterface, View.OnClickListener, AdapterView.OnItemClickListener,KVO.Observer {

	/**
	 * The adapter is built on this same list; the load callbacks clear and refill it in place, and
	 * commit reads the tapped row from it, so adapter rows and list positions stay aligned.
	 */
	private ArrayList<TrainPlanEntity> data = new ArrayList<TrainPlanEntity>();
	private ProgressDialog mProgressDialog;
	// 判断是否可修改
	public static final String IS_MODIFT = "modifyvalue";
	public static final int MODYFY_NO = 0;
	/**
	 * Equal to MODYFY_YES means editable; any other value, including 0 when the extra is absent,
	 * means view-only.
	 */
	private int isCanModify;

	public static final int MODYFY_YES = 1;

	public static final String APPLYPREPAREID = "applyPrepareId";
	public static final String APPLYID = "applyId";
	public static final String PLANID = "palnId";

	public static final String PROGRAMNAME = "programName";
	private String applyId;
	private String programName;
	private String palnId;
	private String applyPrepareId;
	
	private ListView lvContent;
	private TrainPlanAdapter mAdapter;
	private View status_image_view;
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				// Any existing dialog is dismissed and dropped before a new one is built, so
				// repeated submits leave a single dialog on screen.
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(AddTrainPlanActivity.this);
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
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().getKvo().registerObserver("REFRESH_DATA", this);
		// If the intent has no extras bundle, getInt throws here and the catch skips the rest,
		// leaving isCanModify at 0 and the ids null, so the screen opens view-only.
		try {
			isCanModify = this.getIntent().getExtras().getInt(IS_MODIFT);
			applyId = this.getIntent().getStringExtra(APPLYID);
			applyPrepareId = this.getIntent().getStringExtra(APPLYPREPAREID);
			programName = this.getIntent().getStringExtra(PROGRAMNAME);
			palnId = this.getIntent().getStringExtra(PLANID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.add_train_plan_activity);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getKvo().removeObserver("REFRESH_DATA", this);
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		status_image_view = findViewById(R.id.status_image_view);
		lvContent = (ListView) findViewById(R.id.lvContent);
		// Only editable mode gets the item listener, so taps in view mode never submit.
		if (isCanModify == MODYFY_YES) {
			tvTitle.setText("培训详情");
			lvContent.setOnItemClickListener(this);
		} else {
			tvTitle.setText("查看安排");
		}
		lvContent.setDividerHeight(0);
		mAdapter =new TrainPlanAdapter(this, data,isCanModify);
		lvContent.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		User u = User.getInstance();
		if (u != null) {
			// The tag chosen here picks the dataCallBack branch: 41 loads by application for the
			// current person, 53 loads by plan id; nothing loads when there is no user instance.
			if (isCanModify == MODYFY_YES) {
				new AddTrainPlanService(AddTrainPlanActivity.this, 41,
						AddTrainPlanActivity.this).get(applyId, applyPrepareId,
						programName, u.getPersonId());
			} else {
				new LookTrainPlanService(AddTrainPlanActivity.this, 53,
						AddTrainPlanActivity.this).get(palnId);
			}

		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			// The tag must be an Integer; a failed cast or any other exception is caught and
			// printed, so a bad reply leaves the screen unchanged.
			switch ((Integer) tag) {
			case 41:
				// The loading image is hidden even when the result is null, and in that case the
				// list keeps its old rows.
				status_image_view.setVisibility(View.GONE);
				if (result != null) {
					data.clear();
					TrainPlanCallbackEntity mEntity = (TrainPlanCallbackEntity) result;
					if (mEntity != null && mEntity.getData() != null) {
						data.addAll(mEntity.getData());
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 53:
				status_image_view.setVisibility(View.GONE);
				if (result != null) {
					data.clear();
					TrainPlanCallbackEntity mEntity = (TrainPlanCallbackEntity) result;
					if (mEntity != null && mEntity.getData() != null) {
						data.addAll(mEntity.getData());
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 51://提交安排结果
				// Dismissed before the result is checked, so a null reply does not leave the
				// non-cancelable dialog on screen.
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				if (result != null) {
					BaseCallbackEntity mEntity = (BaseCallbackEntity) result;
					Toast.makeText(this,
							StringUtil.formatString(mEntity.getResult()),
							Toast.LENGTH_SHORT).show();
					//code 0:成功
					if (mEntity.getCode()==0) {
						MyApplication.getInstance().getKvo().fire("REFRESH_DATA", 0);
						finish();
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}
	/**
	 * 安排提交
	 * @param position
	 */
	private void commit(int position) {
		//提交操作，弹出提交框
		Message msg = new Message();
		// The dialog goes up before the request starts, and the tag 51 reply takes it down;
		// tapping the third row, for example, sends applyPrepareId with data.get(2).getPlanId().
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在提交...";
		myHandler.sendMessage(msg);
		new UpdatePlanService(AddTrainPlanActivity.this, 51,
				AddTrainPlanActivity.this).commit(applyPrepareId,data.get(position).getPlanId());

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap submits at once, with no confirmation step.
		commit(position);
		
	}

	/**
	 * REFRESH_DATA events arrive here and are ignored, including the one this screen fires before
	 * it closes.
	 */
	@Override
	public void onEvent(String eventType, Object... params) {
		
	}
}
