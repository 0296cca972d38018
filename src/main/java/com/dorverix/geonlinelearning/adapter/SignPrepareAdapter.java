/*
 * Binds the rows of a list of sign-up preparation entries, each with a collapsible info panel, a
 * nested list of study plans, a questionnaire link and delete and commit actions. The expanded
 * state lives on each SignStatusEntity, so it survives view recycling; getView applies it, and
 * ClickHandler flips it and updates the same views. Delete and commit send a request through a
 * service, and the entity's clickable flag blocks repeat taps until the callback arrives. A
 * response code of 0 removes the entity from the shared list and asks the hosting
 * TrainSignActivity to refresh. The applyId given through setApplyId is read when a click happens,
 * for the questionnaire URL, the commit request and the study-plan intents.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.entity.SignStatusEntity;
import com.dorverix.geonlinelearning.entity.TraineePlanEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.CommitPrepareApplyService;
import com.dorverix.geonlinelearning.services.DeletePrepareApplyService;
import com.dorverix.geonlinelearning.utils.ListViewUtil;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.AddTrainPlanActivity;
import com.dravivo.carfactoryandroid.MyBrowserActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.TrainSignActivity;

import java.util.ArrayList;

/**
 * “报名准备中”adapter
 *
 */
public class SignPrepareAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SignStatusEntity> data;
	/**
	 * Holds the same object as context, cast once, so callbacks can call refresh, delete and
	 * dialogDismiss on the host screen.
	 */
	private TrainSignActivity activity;
	/**
	 * Stays null until setApplyId is called, and a null here is concatenated into the
	 * questionnaire URL as the text "null".
	 */
	private String applyId;

	
	/**
	 * The context must be a TrainSignActivity, or the cast throws ClassCastException. The list
	 * reference is kept rather than copied, so removals made in callbacks also change the caller's
	 * list.
	 */
	public SignPrepareAdapter(Context context, ArrayList<SignStatusEntity> data) {
		this.context = context;
		activity = (TrainSignActivity) context;
		this.data = data;
	}
	
	public void setApplyId(String applyId){
		this.applyId = applyId;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem and getView still index it directly.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SignStatusEntity entity = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sign_prepare_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The expand flag comes from the entity, not the holder, because a recycled convertView
		// still carries the visibility of whatever row it showed before.
		if (entity.isExpand()) {
			holder.infoContainer.setVisibility(View.VISIBLE);
			holder.ivRightTriangle.setVisibility(View.GONE);
			holder.nameContainer.setSelected(true);
		} else {
			holder.infoContainer.setVisibility(View.GONE);
			holder.ivRightTriangle.setVisibility(View.VISIBLE);
			holder.nameContainer.setSelected(false);
		}
		
		// New listeners are attached on every bind because a recycled row now stands for a
		// different position.
		holder.nameContainer.setOnClickListener(new ClickHandler(position, holder));
		holder.feedBackContainer.setOnClickListener(new ClickHandler(position, holder));
		holder.tvDelete.setOnClickListener(new ClickHandler(position, holder));
		holder.tvCommit.setOnClickListener(new ClickHandler(position, holder));
		holder.tvFeedback.setText(StringUtil.formatString(entity.getSurveyText()));
		holder.tvName.setText(StringUtil.formatString(entity.getpStudentName()));
		holder.tvCommitTime.setText(StringUtil.formatString(entity.getApplyDate()));
		holder.tvCommitTime.setText(StringUtil.formatString(entity.getApplyDate()));
		// A fresh nested adapter is built on each bind from this entry's plans and prepare id.
		StudyAdapter adapter = new StudyAdapter(context, data.get(position).getStudentPlan(), data.get(position).getApplyPrepareId());
		holder.lvStudy.setAdapter(adapter);
		// This runs after setAdapter, so the height is worked out from the rows of the new
		// adapter.
		ListViewUtil.setListViewHeightBasedOnChildren(holder.lvStudy);
		return convertView;
	}
	
	/**
	 * One handler serves four views and picks the action by the clicked view's id. The position is
	 * fixed when the row is bound.
	 */
	class ClickHandler implements OnClickListener {

		private int position;
		private ViewHolder holder;
		
		public ClickHandler(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nameContainer:
				// This toggles the entity flag and the bound views directly, with no
				// notifyDataSetChanged, so the list does not rebind.
				if (data.get(position).isExpand()){
					data.get(position).setExpand(false);
					holder.infoContainer.setVisibility(View.GONE);
					holder.ivRightTriangle.setVisibility(View.VISIBLE);
					holder.nameContainer.setSelected(false);
				} else {
					data.get(position).setExpand(true);
					holder.infoContainer.setVisibility(View.VISIBLE);
					holder.ivRightTriangle.setVisibility(View.GONE);
					holder.nameContainer.setSelected(true);
				}
				break;
			case R.id.feedBackContainer:
				
				// For applyId "A" and prepare id "P", the result is base +
				// "/interface/apply/question.jsp?applyId=A&applyPrepareId=P".
				String baseUrl = context.getResources().getString(R.string.app_base_url) + "/interface/apply/question.jsp?applyId=";
				String applyPrepareParam = "&applyPrepareId=";
				Intent intent = new Intent(context, MyBrowserActivity.class);
				intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, baseUrl + applyId + applyPrepareParam + data.get(position).getApplyPrepareId());
				intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "提交问卷");
				context.startActivity(intent);
				break;
			case R.id.tvDelete:
				// Clearing clickable before the request makes a second tap a no-op until the
				// callback sets it back to true.
				if (data.get(position).isClickable()){
					data.get(position).setClickable(false);
					delete();
				}
				break;
			case R.id.tvCommit:
				if (data.get(position).isClickable()){
					data.get(position).setClickable(false);
					commit();
				}
				break;
			default:
				break;
			}
			
		}

		private void commit() {
			// The entity is captured by reference, so the callback removes the right object even
			// if positions have shifted meanwhile.
			final SignStatusEntity statusEntity = data.get(position);
			CommitPrepareApplyService servcie = new CommitPrepareApplyService(context, 37, new HttpAysnResultInterface() {
				
				@Override
				public void dataCallBack(Object tag, int errorMode, Object OBJ) {
					try {
						// Clickable is reset first, so the buttons work again after any callback,
						// including one with a null result.
						statusEntity.setClickable(true);
						if (OBJ != null){
							BaseCallbackEntity callBackEntity = (BaseCallbackEntity) OBJ;
							Toast.makeText(context, StringUtil.formatString(callBackEntity.getResult()), Toast.LENGTH_SHORT).show();
							// Only code 0 removes the entry. The server's result text is shown as
							// a toast either way.
							if (callBackEntity.getCode() == 0){
								data.remove(statusEntity);
								notifyDataSetChanged();
								activity.refresh();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The request carries the prepare id, the adapter's applyId and the current user's
			// person id.
			servcie.commit(data.get(position).getApplyPrepareId(), applyId, User.getInstance().getPersonId());
		}

		private void delete() {
			// The activity is told first, and on a non-zero code or a failed request dialogDismiss is
			// called, so the activity's dialog closes on failure; on success activity.refresh runs instead.
			activity.delete();
			final SignStatusEntity statusEntity = data.get(position);
			DeletePrepareApplyService service = new DeletePrepareApplyService(
					context, 35, new HttpAysnResultInterface() {

						@Override
						public void dataCallBack(Object tag, int errorMode,
								Object OBJ) {
							try {
								statusEntity.setClickable(true);
								if (OBJ != null) {
									BaseCallbackEntity callBackEntity = (BaseCallbackEntity) OBJ;
									if (callBackEntity.getCode() == 0) {
										// Removal is by object, not by index, for the same reason
										// as in commit.
										data.remove(statusEntity);
										notifyDataSetChanged();
										activity.refresh();
									} else {
										Toast.makeText(context, StringUtil.formatString(callBackEntity.getResult()), Toast.LENGTH_SHORT).show();
										activity.dialogDismiss();
									}
								} else {
									// A null result means the request gave no parsed response. The
									// activity's dialog is still dismissed so the screen is not
									// left waiting.
									Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
									activity.dialogDismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			service.delete(data.get(position).getApplyPrepareId());
		}
	}
	
	/**
	 * Caches the row's views once per inflated layout so rebinding does not repeat findViewById.
	 */
	class ViewHolder {
		private View ivRightTriangle;
		private View nameContainer;
		private View infoContainer;
		private View feedBackContainer;
		private TextView tvFeedback;
		private TextView tvCommitTime;
		private View tvDelete;
		private View tvCommit;
		private TextView tvName;
		private ListView lvStudy;

		public ViewHolder(View view) {
			ivRightTriangle = view.findViewById(R.id.ivRightTriangle);
			nameContainer = view.findViewById(R.id.nameContainer);
			infoContainer = view.findViewById(R.id.infoContainer);
			feedBackContainer = view.findViewById(R.id.feedBackContainer);
			tvFeedback = (TextView) view.findViewById(R.id.tvFeedback);
			tvCommitTime = (TextView) view.findViewById(R.id.tvCommitTime);
			tvDelete = view.findViewById(R.id.tvDelete);
			tvCommit = view.findViewById(R.id.tvCommit);
			tvName = (TextView) view.findViewById(R.id.tvName);
			lvStudy = (ListView) view.findViewById(R.id.lvStudy);
			// Dividers are turned off on the nested plan list.
			lvStudy.setDividerHeight(0);
		}

	}
	
	/**
	 * Lists the study plans of one preparation entry. Each plan row opens AddTrainPlanActivity for
	 * that plan.
	 */
	class StudyAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<TraineePlanEntity> studentPlan;
		private String applyPrepareId;
		
		public StudyAdapter(Context context, ArrayList<TraineePlanEntity> studentPlan, String applyPrepareId) {
			this.context = context;
			this.studentPlan = studentPlan;
			this.applyPrepareId = applyPrepareId;
		}

		@Override
		public int getCount() {
			// A null plan list gives an empty nested list.
			return studentPlan == null ? 0 : studentPlan.size();
		}

		@Override
		public Object getItem(int position) {
			return studentPlan.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View covertView, ViewGroup parent) {
			final TraineePlanEntity entity = studentPlan.get(position);
			StudyHolder holder = null;
			if (covertView == null){
				covertView = LayoutInflater.from(context).inflate(R.layout.train_study_item, null);
				holder = new StudyHolder(covertView);
				covertView.setTag(holder);
			} else {
				holder = (StudyHolder) covertView.getTag();
			}
			holder.tvNameValue.setText(StringUtil.formatString(entity.getPlanName()));
			holder.tvNameKey.setText(StringUtil.formatString(entity.getProgramName()));
			// The outer applyId is read when the tap happens, so a later setApplyId call affects
			// rows that are already bound.
			holder.planContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddTrainPlanActivity.class);
					intent.putExtra("applyId", applyId);
					intent.putExtra("applyPrepareId", applyPrepareId);
					intent.putExtra("programName", entity.getProgramName());
					intent.putExtra("modifyvalue", 1);
					// The plan id goes through formatString before it is sent, unlike applyId and
					// applyPrepareId.
					intent.putExtra("palnId", StringUtil.formatString(entity.getPlanId()));
					context.startActivity(intent);
				}
			});
			return covertView;
		}
		

	}
	
	/**
	 * Holds the views of one plan row.
	 */
	class StudyHolder {
		private View planContainer;
		private TextView tvNameKey;
		private TextView tvNameValue;

		public StudyHolder(View covertView) {
			planContainer = covertView.findViewById(R.id.planContainer);
			tvNameKey = (TextView) covertView.findViewById(R.id.tvNameKey);
			tvNameValue = (TextView) covertView.findViewById(R.id.tvNameValue);
		}
		
	}

}
