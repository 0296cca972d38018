/*
 * Shows one page of up to three schedule entries as tappable covers, each with a name and a
 * progress image, and opens the schedule detail screen for the tapped entry. getInstance packs the
 * full list and a page index into the fragment arguments, and onCreate copies that page's slice
 * into realData. initView then binds and sizes the covers and fills them through setValue and
 * setItem, while onClick reads realData by slot index. The order of realData therefore decides
 * which cover shows, and opens, which entry.
 */
package com.dorverix.geonlinelearning.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.SingleScheduleEntity;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravivo.carfactoryandroid.MyApplication;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScheduleDetailActivity;

import java.util.ArrayList;

public class CourseFragment extends Fragment implements View.OnClickListener {
    private ArrayList<SingleScheduleEntity> data;
    private ArrayList<SingleScheduleEntity> realData=new ArrayList<>();
    /**
     * Items per page, matching the three cover slots in the layout, so a page never shows more
     * than three.
     */
    private static final int pageNum = 3;//每页item数目
    private int page;
    private ImageView ivImage1,ivImage2,ivImage3,
            ivProgress1,ivProgress2,ivProgress3;
    private TextView tvName1,tvName2,tvName3;

    /**
     * The whole list travels in the arguments and onCreate cuts the slice. Arguments must be built
     * this way because onCreate reads both keys with no fallback.
     */
    public static CourseFragment getInstance(ArrayList<SingleScheduleEntity> data, int pageIndex) {
        CourseFragment sf = new CourseFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList("optionals", data);
        b.putInt("page", pageIndex);
        sf.setArguments(b);
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        data = bundle.getParcelableArrayList("optionals");
        page = bundle.getInt("page");
        // Clearing first means realData holds only this page's slice, even if onCreate runs again
        // on the same instance.
        realData.clear();
        // The end index is the smaller of (page+1)*3 and the list size. Example: with 7 entries,
        // page 2 gives min(9, 7) = 7, so only index 6 is copied. A page whose start index is at or
        // past the size copies nothing.
        int size = (page+1) * pageNum > data.size() ? data.size() : (page+1) * pageNum;
        for (int i = page * pageNum; i < size; i++) {
            realData.add(data.get(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View v){
        ivProgress1 = (ImageView) v.findViewById(R.id.ivProgress1);
        ivProgress2 = (ImageView) v.findViewById(R.id.ivProgress2);
        ivProgress3 = (ImageView) v.findViewById(R.id.ivProgress3);
        ivImage1 = (ImageView) v.findViewById(R.id.ivImage1);
        ivImage2 = (ImageView) v.findViewById(R.id.ivImage2);
        ivImage3 = (ImageView) v.findViewById(R.id.ivImage3);
        ivImage1.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
        ivImage3.setOnClickListener(this);
        setLayoutParams(ivImage1);
        setLayoutParams(ivImage2);
        setLayoutParams(ivImage3);

        tvName1 = (TextView) v.findViewById(R.id.tvName1);
        tvName2 = (TextView) v.findViewById(R.id.tvName2);
        tvName3 = (TextView) v.findViewById(R.id.tvName3);
        setValue();
    }

    private void setValue(){
        // Slots are filled in order from index 0; slots beyond realData's size keep whatever the
        // layout defines.
        if(realData==null||realData.isEmpty()){
            return;
        }else {
            if(realData.size()>0){
                setItem(ivImage1,ivProgress1,tvName1,0);
            }
            if(realData.size()>1){
                setItem(ivImage2,ivProgress2,tvName2,1);
            }
            if(realData.size()>2){
                setItem(ivImage3,ivProgress3,tvName3,2);
            }
        }
    }

    private void setItem(ImageView iv,ImageView ivProgress,TextView tv,int position){
        iv.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        SingleScheduleEntity entity=realData.get(position);

        // A rate of 0 hides the progress image with INVISIBLE, so it still takes up its space. Any
        // other rate picks a drawable by name, e.g. 40 gives program_progress40, so a drawable
        // must exist for each rate that can arrive.
        if (entity.getTaskFinishRate() == 0) {
            ivProgress.setVisibility(View.INVISIBLE);
        } else {
            ivProgress.setVisibility(View.VISIBLE);
            ivProgress.setImageResource(getActivity().getResources().getIdentifier(
                    "program_progress" + entity.getTaskFinishRate(),
                    "drawable", getActivity().getPackageName()));
        }
        tv.setText(StringUtil.formatString(entity.getName()));
        ImageLoader.getInstance()
                .displayImage(
                        StringUtil
                                .formatVerticalImageUrlString(StringUtil
                                        .formatString(entity.getImagePath())),
                        iv, PhotoUtils.verticalImageOptions);
    }


    private void setLayoutParams(ImageView iv){
        // The cast requires each cover to sit directly inside a FrameLayout in course_fragment.
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)iv.getLayoutParams();
        // The three covers share the screen width minus 60 dp, and the height keeps a 130:165
        // ratio using integer math. Example: 1080 px wide with 60 dp = 180 px gives (1080-180)/3 =
        // 300 px wide and 300*165/130 = 380 px high, with the fraction dropped.
        params.width=(MyApplication.screenSize.x-DensityUtil.dip2px(getActivity(),60))/3;
        params.height=params.width*165/130;
        iv.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(getActivity(),ScheduleDetailActivity.class);
        // Each cover maps to the realData index it was filled from in setValue, and that entry's
        // programId goes to the detail screen.
        switch (v.getId()){
            case R.id.ivImage1:
                intent.putExtra("programId", realData.get(0).getProgramId());
                startActivity(intent);
                break;
            case R.id.ivImage2:
                intent.putExtra("programId", realData.get(1).getProgramId());
                startActivity(intent);
                break;
            case R.id.ivImage3:
                intent.putExtra("programId", realData.get(2).getProgramId());
                startActivity(intent);
                break;
        }
    }
}
