/*
 * Shows a list of TrainPlanEntity rows and reuses row views through a ViewHolder stored as each
 * view's tag. The isCanModify flag picks one of two row layouts. With 1 the row shows the dealer
 * counts and an entered/total applicant count and hides the plan name block. With any other value
 * the row shows only the plan name. Name, address and start date appear in both layouts.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TrainPlanEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class TrainPlanAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<TrainPlanEntity> data;
	/**是否可以修改   1:可以修改    0:不可修改*/
	private int isCanModify;
	
	public TrainPlanAdapter(Context context,ArrayList<TrainPlanEntity> data,int isCanModify){
		this.context = context;
		this.data = data;
		this.isCanModify = isCanModify;
	}

	@Override
	public int getCount() {
		// A null list yields no rows, so getItem and getView are not asked for any position.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainPlanEntity entity = data.get(position);
		ViewHolder hodler;
		if(convertView == null){
			// A new row is inflated only when there is no view to reuse; its ViewHolder is stored
			// as the tag so later reuses skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.trainee_plan_item, null);
			hodler = new ViewHolder(convertView);
			convertView.setTag(hodler);
		}
		else{
			hodler = (ViewHolder)convertView.getTag();
		}
		// Only the value 1 selects the editable layout; 0 or any other value falls to the else
		// branch.
		if(isCanModify==1){  //可以修改
			hodler.allDealContainer.setVisibility(View.VISIBLE);
			hodler.tvAllDealerNumber.setText(StringUtil.formatString(entity.getAllDealerNumber()));
			hodler.entryDealContainer.setVisibility(View.VISIBLE);
			hodler.tvEntryDealerNumber.setText(entity.getEntryDealerNumber()+"");
			hodler.numContainer.setVisibility(View.VISIBLE);
			// For example, 12 entered out of 30 shows as 12/30.
			hodler.tvApplyNum.setText(entity.getEntryNumber()+"/"+entity.getAllNumber()); //分子是已成功报名人数, 分母是总人数
			// Each branch sets all four containers, because a reused row may still carry the
			// visibility set for the other mode.
			hodler.contentContainer.setVisibility(View.GONE);
		}
		else{  //不可修改
			hodler.allDealContainer.setVisibility(View.GONE);
			hodler.entryDealContainer.setVisibility(View.GONE);
			hodler.numContainer.setVisibility(View.GONE);
			hodler.contentContainer.setVisibility(View.VISIBLE);
			hodler.tvContent.setText(StringUtil.formatString(entity.getPlanName())); //计划
		}
		// These three fields are shown in both modes.
		hodler.tvScheduleName.setText(StringUtil.formatString(entity.getName())); //名称
		hodler.tvPlanAddress.setText(StringUtil.formatString(entity.getPlanAddress())); //地址
		hodler.tvStartDate.setText(StringUtil.formatString(entity.getStartDate())); //时间
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvScheduleName,tvContent,tvPlanAddress,tvStartDate,tvApplyNum,tvAllDealerNumber,tvEntryDealerNumber;
		View allDealContainer,entryDealContainer,numContainer,contentContainer;
		public ViewHolder(View convertView) {
			tvScheduleName = (TextView) convertView.findViewById(R.id.tvScheduleName);
			tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			tvPlanAddress = (TextView) convertView.findViewById(R.id.tvPlanAddress);
			tvStartDate = (TextView) convertView.findViewById(R.id.tvStartDate);
			tvApplyNum = (TextView) convertView.findViewById(R.id.tvApplyNum);
			tvAllDealerNumber = (TextView) convertView.findViewById(R.id.tvAllDealerNumber);
			tvEntryDealerNumber = (TextView) convertView.findViewById(R.id.tvEntryDealerNumber);
			allDealContainer = convertView.findViewById(R.id.allDealContainer);
			entryDealContainer = convertView.findViewById(R.id.entryDealContainer);
			numContainer = convertView.findViewById(R.id.numContainer);
			contentContainer = convertView.findViewById(R.id.contentContainer);
		}
	}

}
