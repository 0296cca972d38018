/*
 * Shows the prepared sign-up entries of one training application, where each row expands to reveal
 * feedback text, commit time and a nested list of the trainee's plans. The constructor casts the
 * context to TrainSignActivity, and delete uses that activity to show progress and reload. applyId
 * comes from setApplyId and is read only when a click happens, so it must be set before rows are
 * tapped. Delete and commit requests remove the row's entity from the shared list when the reply's
 * code is 0. Tapping a plan row in the nested adapter opens AddTrainPlanActivity with both the
 * outer applyId and the row's applyPrepareId.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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

public class SignOtherAdapter extends BaseAdapter {
	private ArrayList<SignStatusEntity> data;
	private Context context;
	/**
	 * Read at click time by the questionnaire link and by the plan rows of the nested adapter.
	 */
	private String applyId;
	private TrainSignActivity activity;
	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	public SignOtherAdapter(Context context ,ArrayList<SignStatusEntity> data) {
		this.context = context;
		// Throws ClassCastException if the adapter is created from any other context.
		activity = (TrainSignActivity)context;
		this.data =data;
	}
	@Override
	public int getCount() {
		
		return data==null?0:data.size();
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
		SignStatusEntity entity = data.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.sign_prepare_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The expanded flag is kept on the entity, so a recycled row shows the same open or closed
		// state after scrolling.
		if(entity.isExpand()){
			holder.infoContainer.setVisibility(View.VISIBLE);
			holder.ivRightTriangle.setVisibility(View.GONE);
			holder.nameContainer.setSelected(true);
		}else{
			holder.infoContainer.setVisibility(View.GONE);
			holder.ivRightTriangle.setVisibility(View.VISIBLE);
			holder.nameContainer.setSelected(false);
			
		}
		// Four new handlers are made per bind, each holding this position and holder so they act
		// on the current row.
		holder.nameContainer.setOnClickListener(new ClickHandler(position,holder));
		holder.feedBackContainer.setOnClickListener(new ClickHandler(position,holder));
		holder.tvDelete.setOnClickListener(new ClickHandler(position, holder));
		holder.tvCommit.setOnClickListener(new ClickHandler(position, holder));
		// Delete and commit controls are hidden on every bind, though their listeners are still
		// attached above.
		holder.tvDelete.setVisibility(View.GONE);
		holder.tvCommit.setVisibility(View.GONE);
		holder.tvFeedback.setText(StringUtil.formatString(entity.getSurveyText()));
		holder.tvName.setText(StringUtil.formatString(entity.getpStudentName()));
		holder.tvCommitTime.setText(StringUtil.formatString(entity.getApplyDate()));
		holder.tvCommitTime.setText(StringUtil.formatString(entity.getApplyDate()));
		// A new nested adapter is built each bind from this row's plans and its applyPrepareId.
		holder.lvStudy.setAdapter(new studyAdapter(context, data.get(position).getStudentPlan(), data.get(position).getApplyPrepareId()));
		// Called after setAdapter so the height is worked out from the plans just set.
		ListViewUtil.setListViewHeightBasedOnChildren(holder.lvStudy);
		return convertView;
	}
	
	
	class ClickHandler implements View.OnClickListener{
		private int position;
		private ViewHolder holder;

		public ClickHandler(int position,ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggling updates the entity and the holder's views directly, so no
			// notifyDataSetChanged is needed. For example, a collapsed row becomes expanded, its
			// arrow hides and the name container is marked selected.
			case R.id.nameContainer:
				if(data.get(position).isExpand()){
					data.get(position).setExpand(false);
					holder.infoContainer.setVisibility(View.GONE);
					holder.ivRightTriangle.setVisibility(View.VISIBLE);
					holder.nameContainer.setSelected(false);
				}else{
					data.get(position).setExpand(true);
					holder.infoContainer.setVisibility(View.VISIBLE);
					holder.ivRightTriangle.setVisibility(View.GONE);
					holder.nameContainer.setSelected(true);
				}
				
				
				break;
			case R.id.feedBackContainer:

				// The address is the base URL plus the path, the applyId and the row's question
				// id. For applyId "A1" and question id "Q7" it ends in
				// "questionView.jsp?applyId=A1&questionId=Q7".
				String baseUrl = context.getResources().getString(R.string.app_base_url);
				String url = baseUrl + "/interface/apply/questionView.jsp?applyId=";
			    String extra = "&questionId=";
			    Intent intent = new Intent(context, MyBrowserActivity.class);
			    intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, url+applyId+extra+data.get(position).getpQuestionId());
			    intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "查看问卷");
			    context.startActivity(intent);
				
				break;
			case R.id.tvDelete://删除
				delete();
				break;
			case R.id.tvCommit://提交
				commit();
				break;
			default:
				break;
			}
		}
		
		private void commit() {
			// The entity is captured now so the callback removes this exact object, not whatever
			// sits at the position later.
			final SignStatusEntity statusEntity = data.get(position);
			new CommitPrepareApplyService(context, 37, new HttpAysnResultInterface() {
				
				@Override
				public void dataCallBack(Object Tag, int AysnCode, Object obj) {
					if(obj!=null){
						try{
							BaseCallbackEntity entity = (BaseCallbackEntity)obj;
							// The server's result text is toasted whether or not the code is 0.
							Toast.makeText(context, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
							if(entity.getCode()==0){
								// The entry taken when the request was sent is removed, even if
								// rows were removed before the reply arrives.
								data.remove(statusEntity);
								notifyDataSetChanged();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}).commit(data.get(position).getApplyPrepareId(), applyId, User.getInstance().getPersonId());
		}
		private void delete() {
			// activity.delete() is called before the request goes out. On failure or a failed request
			// the dialog is dismissed, and on success the activity reloads its data.
			activity.delete();
			final SignStatusEntity statusEntity = data.get(position);
			new DeletePrepareApplyService(context, 35, new HttpAysnResultInterface() {
				
				@Override
				public void dataCallBack(Object Tag, int AysnCode, Object obj) {
					if(obj!=null){
						try{
							BaseCallbackEntity entity = (BaseCallbackEntity)obj;
							if(entity.getCode()==0){
								// On success the entity is removed locally, then the activity
								// reloads its own data.
								data.remove(statusEntity);
								notifyDataSetChanged();
								activity.loadData();
							}else{
								Toast.makeText(context, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
								activity.dialogDismiss();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						activity.dialogDismiss();
					}
				}
			}).delete(data.get(position).getApplyPrepareId());
			
			
		}
	
	}
	/**
	 * Holds the row's views found once at inflation.
	 */
	class ViewHolder{
		View ivRightTriangle;
		View nameContainer;
		View infoContainer;
		View feedBackContainer;
		TextView tvFeedback;
		TextView tvCommitTime;
		View tvDelete;
		View tvCommit;
		TextView tvName;
		ListView lvStudy;
		public ViewHolder(View convertView) {
			ivRightTriangle = convertView.findViewById(R.id.ivRightTriangle);
			nameContainer = convertView.findViewById(R.id.nameContainer);
			infoContainer = convertView.findViewById(R.id.infoContainer);
			feedBackContainer = convertView.findViewById(R.id.feedBackContainer);
			tvFeedback = (TextView) convertView.findViewById(R.id.tvFeedback);
			tvCommitTime = (TextView) convertView.findViewById(R.id.tvCommitTime);
			tvDelete = convertView.findViewById(R.id.tvDelete);
			tvCommit = convertView.findViewById(R.id.tvCommit);
			tvName = (TextView)convertView.findViewById(R.id.tvName);
			lvStudy = (ListView) convertView.findViewById(R.id.lvStudy);
			// Zero divider height keeps the nested plan rows flush with each other.
			lvStudy.setDividerHeight(0);
		}
		
	}
	class StudyHolder{
		View planContainer;
		TextView tvNameKey;
		TextView tvNameValue;
		public StudyHolder(View covertView) {
			planContainer = covertView.findViewById(R.id.planContainer);
			tvNameKey = (TextView) covertView.findViewById(R.id.tvNameKey);
			tvNameValue = (TextView)covertView.findViewById(R.id.tvNameValue);
		}
	}
	/**
	 * One instance is made per outer row; it reads the outer adapter's applyId when a plan row is
	 * clicked.
	 */
	class studyAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<TraineePlanEntity> studentPlan;
		private String applyPrepareId;
		public studyAdapter(Context context,
				ArrayList<TraineePlanEntity> studentPlan,String applyPrepareId) {
			this.context = context;
			this.studentPlan = studentPlan;
			this.applyPrepareId = applyPrepareId;
		}

		@Override
		public int getCount() {
			
			return studentPlan==null?0:studentPlan.size();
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
			// Final so the click listener below can read this plan.
			final TraineePlanEntity entity = studentPlan.get(position);
			StudyHolder holder; 
			if(covertView == null){
				covertView = LayoutInflater.from(context).inflate(R.layout.train_study_item, null);
				holder = new StudyHolder(covertView);
				covertView.setTag(holder);
			}else{
				holder = (StudyHolder)covertView.getTag();
			}
			holder.tvNameValue.setText(StringUtil.formatString(entity.getPlanName()));
			holder.tvNameKey.setText(StringUtil.formatString(	entity.getProgramName()));
			// Rebuilt on each bind so a recycled row opens the plan it now shows.
			holder.planContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddTrainPlanActivity.class);
					intent.putExtra("applyId", applyId);
					intent.putExtra("applyPrepareId", applyPrepareId);
					intent.putExtra("programName",entity.getProgramName());
					intent.putExtra("modifyvalue",0);
					// The plan id is formatted before being put under the key "palnId", kept as it
					// is spelled.
					intent.putExtra("palnId",  StringUtil.formatString(entity.getPlanId()));
					context.startActivity(intent);
				}
			});
			return covertView;
		}
		
	}
}
