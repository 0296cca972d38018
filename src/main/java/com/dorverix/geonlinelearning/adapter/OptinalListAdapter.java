/*
 * List adapter that shows one row per SingleScheduleEntity, with its name, a fixed introduction
 * text and an image. Rows are inflated from optional_item only when no recycled view is offered,
 * and a ViewHolder stored in the view's tag avoids repeated findViewById calls. The list is held
 * by reference as passed in.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.SingleScheduleEntity;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class OptinalListAdapter extends BaseAdapter{
    private ArrayList<SingleScheduleEntity> optionalData;
    private Context context;

    public OptinalListAdapter(Context context,ArrayList<SingleScheduleEntity> optionalData){
        this.context = context;
        this.optionalData = optionalData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a list view requests no rows.
        return optionalData == null ? 0 : optionalData.size();
    }

    @Override
    public Object getItem(int position) {
        return optionalData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so an ID follows the row position rather than the
        // entity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SingleScheduleEntity optionalEntity = optionalData.get(position);

        ViewHolder holder;
        // A recycled row reuses the ViewHolder in its tag; every field is rewritten below, so
        // nothing from the previous entry remains.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.optional_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(StringUtil.formatString(optionalEntity.getName()));
        // Every row gets the same fixed text; the entity is not read for it.
        holder.tvIntroduce.setText("接口暂无选修课简介数据，待调整");

        ImageLoader.getInstance().displayImage(StringUtil.formatVerticalImageUrlString(optionalEntity.getImagePath()), holder.ivImage, PhotoUtils.horizonImageOptions);

        return convertView;
    }

     /**
      * Holds the three child views of one row, looked up once when the row is inflated.
      */
     class ViewHolder{
        TextView tvName,tvIntroduce;
        ImageView ivImage;

        public ViewHolder(View convertView){
            ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvIntroduce = (TextView) convertView.findViewById(R.id.tvIntroduce);
        }
    }
}
