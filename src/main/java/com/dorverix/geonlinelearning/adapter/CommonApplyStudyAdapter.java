/*
 * Shows a list of trainee plan entries, one row each with the program name and the plan name, and
 * starts AddTrainPlanActivity when a row is tapped. The two apply identifiers given to the
 * constructor are shared by every row. They go into each click intent together with that row's own
 * plan id and program name. Rows are recycled through a StudyHolder kept in the view tag, so the
 * view lookups run once per inflated row.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TraineePlanEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.AddTrainPlanActivity;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class CommonApplyStudyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TraineePlanEntity> studentPlan;
    /**
     * Forwarded unchanged in every row's click intent; the constructor takes applyPrepareId before
     * applyId, so callers must keep that argument order.
     */
    private String applyId;
    private String applyPrepareId;

    public CommonApplyStudyAdapter(Context context, ArrayList<TraineePlanEntity> studentPlan, String applyPrepareId, String applyId) {
        this.context = context;
        this.studentPlan = studentPlan;
        this.applyPrepareId = applyPrepareId;
        this.applyId = applyId;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return studentPlan == null ? 0 : studentPlan.size();
    }

    @Override
    public Object getItem(int i) {
        return studentPlan.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final TraineePlanEntity entity = studentPlan.get(i);
        StudyHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder stored in its tag here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.train_study_item, parent, false);
            holder = new StudyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StudyHolder) convertView.getTag();
        }
        holder.tvNameValue.setText(StringUtil.formatString(entity.getPlanName()));
        holder.tvNameKey.setText(StringUtil.formatString(entity.getProgramName()));
        // A new listener is set on every bind so a recycled row captures the entity for its
        // current position, not the one it was first built for.
        holder.planContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddTrainPlanActivity.class);
                // Extras are looked up by exact key, so spellings such as palnId and modifyvalue
                // have to stay in step with the receiving activity.
                intent.putExtra("applyId", applyId);
                intent.putExtra("applyPrepareId", applyPrepareId);
                intent.putExtra("programName", entity.getProgramName());
                intent.putExtra("modifyvalue", 1);
                intent.putExtra("palnId", StringUtil.formatString(entity.getPlanId()));
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Caches the row's three views found once at inflation; planContainer is the tap target and
     * the two text views take program and plan names.
     */
    class StudyHolder {
        View planContainer;
        TextView tvNameKey;
        TextView tvNameValue;

        public StudyHolder(View itemView) {
            planContainer = itemView.findViewById(R.id.planContainer);
            tvNameKey = (TextView) itemView.findViewById(R.id.tvNameKey);
            tvNameValue = (TextView) itemView.findViewById(R.id.tvNameValue);
        }
    }
}
