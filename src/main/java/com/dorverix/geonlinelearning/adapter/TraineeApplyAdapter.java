/*
 * Lists trainee applications. Each row has actions to submit, view, modify, delete or cancel. View
 * and modify open pages in MyBrowserActivity, using server URLs built from the current user's
 * person id and the application id. Submit, delete and cancel send requests through service
 * classes. Each clears the entity's clickable flag before sending and sets it again in the
 * callback, so repeated taps send only one request. On success, the callback updates the captured
 * entity: a delete removes it from the shared list and refreshes the adapter, and a submit updates
 * the status text.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.entity.TraineeApplyEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.TraineeApplyCancleService;
import com.dorverix.geonlinelearning.services.TraineeApplyDeleteService;
import com.dorverix.geonlinelearning.services.TraineeApplySubmitService;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.MyBrowserActivity;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class TraineeApplyAdapter extends BaseAdapter{
	/**
	 * The caller's list is used as is. The delete callback removes entries from it, so the caller
	 * sees those removals.
	 */
	private ArrayList<TraineeApplyEntity> data ;
	private Context context;
	public TraineeApplyAdapter(Context context ,ArrayList<TraineeApplyEntity> data){
		this.context = context;
		this.data = data;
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
		TraineeApplyEntity entity = data.get(position);
		ViewHolder hodler ;
		// The row is inflated only when no recycled view is given; otherwise the holder stored in
		// the tag is reused.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.trainee_apply_item, null);
			hodler = new ViewHolder(convertView);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHolder) convertView.getTag();
		}
		hodler.tvStudentName.setText(StringUtil.formatString(entity.getStudentName()));
		hodler.tvUserName.setText(StringUtil.formatString(entity.getUsername()));
		hodler.tvType.setText(StringUtil.formatString(entity.getType()));
		hodler.tvStatus.setText(StringUtil.formatString(entity.getStatus()));
		hodler.tvStartDate.setText(StringUtil.formatString(entity.getStartDate()));
		// Each action view gets a new handler for this position, so taps on a recycled row act on
		// the entity now shown in it.
		hodler.tvCommit.setOnClickListener(new ClickHandler(position,hodler));
		hodler.tvLook.setOnClickListener(new ClickHandler(position,hodler));
		hodler.tvModify.setOnClickListener(new ClickHandler(position,hodler));
		hodler.tvDelete.setOnClickListener(new ClickHandler(position,hodler));
		hodler.tvCancle.setOnClickListener(new ClickHandler(position,hodler));
		return convertView;
	}
	/**
	 * Sends each tap to an action based on the id of the tapped view. Navigation actions act at
	 * once; network actions go through the clickable guard.
	 */
	class ClickHandler implements View.OnClickListener{
		private int position;
		private ViewHolder holder;
		public ClickHandler(int position ,ViewHolder holder){
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tvCommit:
				// The clickable flag blocks a second submit while a request is running. It is set
				// again only in the service callback, whatever the result.
				if(data.get(position).isClickable()){
					data.get(position).setClickable(false);
					submit();
				}
				break;
			case R.id.tvLook:
				Intent intent1 = new Intent(context,MyBrowserActivity.class);
				// Builds the view-page URL from SERVER_URL plus the current user's person id and
				// this application's id, and passes a page title as an extra.
				intent1.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL+ "/interface/studentApplication/queryStudentInfo.jsp?personId="+User.getInstance().getPersonId()+"&applyPersonId="+data.get(position).getStudentAppId());
				intent1.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "查看信息");
				context.startActivity(intent1);
				break;
			case R.id.tvModify:
				// Editing is refused when the English status is "Submit" or "Pass". Any other
				// value, null included, opens the edit page.
				if("Submit".equals(data.get(position).getStatusEN())||"Pass".equals(data.get(position).getStatusEN())){
					Toast.makeText(context, "该状态下不可修改", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context,MyBrowserActivity.class);
					intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL+ "/interface/studentApplication/updateApplication.jsp?personId="+User.getInstance().getPersonId()+"&id="+data.get(position).getStudentAppId());
					intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "修改信息");
					context.startActivity(intent);
				}
				break;
			case R.id.tvDelete:
				// Same guard as submit: the flag stays false until the delete callback runs.
				if(data.get(position).isClickable()){
					data.get(position).setClickable(false);
					delete();
				}
				break;
			case R.id.tvCancle:
				if(data.get(position).isClickable()){
					data.get(position).setClickable(false);
					cancle();
				}
				break;
			}
		}
		private void cancle(){
			// Keeps the entity itself so the callback sets the flag on the right item even if the
			// list has changed since.
			final TraineeApplyEntity applyEntity = data.get(position);
			TraineeApplyCancleService applycancleService = new TraineeApplyCancleService(context, 69, new HttpAysnResultInterface() {
				@Override
				public void dataCallBack(Object requestCode, int type, Object result) {
					// The flag is set again first, so a failed or null response still makes the
					// row tappable again.
					applyEntity.setClickable(true);
					if(result!=null){
						BaseCallbackEntity entity = (BaseCallbackEntity)result;
						Toast.makeText(context, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
						switch(entity.getCode()){
						}
					}
				}
			});
			// Sends the application id and the current user's person id; the reply comes back
			// through dataCallBack above.
			applycancleService.submit(data.get(position).getStudentAppId(), User.getInstance().getPersonId());
		}
		private void delete(){
			final TraineeApplyEntity applyEntity = data.get(position);
			TraineeApplyDeleteService applydeleteService = new TraineeApplyDeleteService(context, 71, new HttpAysnResultInterface() {
				@Override
				public void dataCallBack(Object requestCode, int type, Object result) {
					// Uses the item captured when the request was sent, not its position.
					applyEntity.setClickable(true);
					if(result!=null){
						// A non-null result is cast to BaseCallbackEntity. Its message text is
						// always shown, and its code decides any follow-up action.
						BaseCallbackEntity entity = (BaseCallbackEntity)result;
						Toast.makeText(context, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
						switch(entity.getCode()){
						case 1:
							//删除
							data.remove(applyEntity);
							TraineeApplyAdapter.this.notifyDataSetChanged();
							break;
						}
					}
				}
			});
			applydeleteService.submit(data.get(position).getStudentAppId(), User.getInstance().getPersonId());
		}
		private void submit(){
			final TraineeApplyEntity applyEntity = data.get(position);
			TraineeApplySubmitService applysubmitService = new TraineeApplySubmitService(context, 69, new HttpAysnResultInterface() {
				@Override
				public void dataCallBack(Object requestCode, int type, Object result) {
					// Sets the flag again before looking at the result, as the cancel and delete
					// callbacks do.
					applyEntity.setClickable(true);
					if(result!=null){
						BaseCallbackEntity entity = (BaseCallbackEntity)result;
						Toast.makeText(context, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
						switch(entity.getCode()){
						case 1:
							// On code 1 the status is written both to this holder and to the
							// entity, so a later getView shows the same text.
							holder.tvStatus.setText("已提交");
							applyEntity.setStatus("已提交");
							break;
						}
					}
				}
			});
			applysubmitService.submit(data.get(position).getStudentAppId(), User.getInstance().getPersonId());
		}
	}
	/**
	 * Keeps the text fields and action views of one inflated row.
	 */
	class ViewHolder{
		TextView tvStudentName;
		TextView tvUserName;
		TextView tvType;
		TextView tvStatus;
		TextView tvStartDate;
		View tvCommit;
		View tvLook;
		View tvModify;
		View tvDelete;
		View tvCancle;
		public ViewHolder(View convertView){
			tvStudentName = (TextView)convertView.findViewById(R.id.tvStudentName);
			tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
			tvType = (TextView)convertView.findViewById(R.id.tvType);
			tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
			tvStartDate = (TextView)convertView.findViewById(R.id.tvStartDate);
			tvCommit = convertView.findViewById(R.id.tvCommit);
			tvLook = convertView.findViewById(R.id.tvLook);
			tvModify = convertView.findViewById(R.id.tvModify);
			tvDelete = convertView.findViewById(R.id.tvDelete);
			tvCancle =convertView.findViewById(R.id.tvCancle);
		}
	}
}
