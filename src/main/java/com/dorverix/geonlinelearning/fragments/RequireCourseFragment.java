/*
 * Shows one page of up to three required courses, each with a cover image, a name and a progress
 * badge. getInstance stores the full list and the page index; onCreate keeps only that page's
 * slice, sized by pageNum, in realData. initView sizes the covers and fills them through setValue
 * and setItem. Tapping a cover opens ScheduleDetailActivity with the program id of the entry at
 * the same realData position.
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

import com.dorverix.geonlinelearning.entity.PathDetailEntity;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravivo.carfactoryandroid.MyApplication;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScheduleDetailActivity;

import java.util.ArrayList;

public class RequireCourseFragment extends Fragment implements View.OnClickListener{

    private ArrayList<PathDetailEntity> data;
    private int page;
    /**
     * Slice for this page, at most pageNum entries, indexed by tile.
     */
    private ArrayList<PathDetailEntity> realData = new ArrayList<>();

    private ImageView ivImage1;
    private ImageView ivImage2;
    private ImageView ivImage3;

    private ImageView ivProgress1;
    private ImageView ivProgress2;
    private ImageView ivProgress3;

    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;

    /**
     * Items per page; it sets the slice bounds in onCreate and matches the three tiles.
     */
    private static final int pageNum = 3;

    /**
     * The whole list travels in the arguments, and each page instance cuts its own slice.
     */
    public static RequireCourseFragment getInstance(ArrayList<PathDetailEntity> data, int page) {
        RequireCourseFragment frag = new RequireCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("optionals", data);
        bundle.putInt("page", page);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        data = bundle.getParcelableArrayList("optionals");
        page = bundle.getInt("page");
        realData.clear();
        int endIndex;
        // Example: 7 items and page 2 give start 6 and end min(9, 7) = 7, so only item 6 is shown.
        if((page + 1) * pageNum > data.size()) {
            endIndex = data.size();
        } else {
            endIndex = (page + 1) *pageNum;
        }
        for (int j = page * pageNum; j < endIndex; j++) {
            realData.add(data.get(j));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivImage1 = (ImageView) view.findViewById(R.id.ivImage1);
        ivImage2 = (ImageView) view.findViewById(R.id.ivImage2);
        ivImage3 = (ImageView) view.findViewById(R.id.ivImage3);
        ivProgress1 = (ImageView) view.findViewById(R.id.ivProgress1);
        ivProgress2 = (ImageView) view.findViewById(R.id.ivProgress2);
        ivProgress3 = (ImageView) view.findViewById(R.id.ivProgress3);
        ivImage1.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
        ivImage3.setOnClickListener(this);
        setLayoutParams(ivImage1);
        setLayoutParams(ivImage2);
        setLayoutParams(ivImage3);
        tvName1 = (TextView) view.findViewById(R.id.tvName1);
        tvName2 = (TextView) view.findViewById(R.id.tvName2);
        tvName3 = (TextView) view.findViewById(R.id.tvName3);
        setValue();
    }

    private void setValue() {
        if(realData == null || realData.isEmpty()) return;
        // Tiles beyond realData's size are left untouched, so a short page fills only the leading
        // ones.
        if(realData.size() > 0) {
            setItem(ivImage1, ivProgress1, tvName1, 0);
        }
        if(realData.size() > 1) {
            setItem(ivImage2, ivProgress2, tvName2, 1);
        }
        if(realData.size() > 2) {
            setItem(ivImage3, ivProgress3, tvName3, 2);
        }
    }

    private void setItem(ImageView iv, ImageView ivProgress, TextView tv, int position) {
        iv.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        PathDetailEntity entity = realData.get(position);
        // A rate of zero hides the badge but keeps its space, since INVISIBLE views still take
        // part in layout.
        if(entity.getTaskFinishRate() == 0) {
            ivProgress.setVisibility(View.INVISIBLE);
        } else {
            ivProgress.setVisibility(View.VISIBLE);
            // The badge drawable is found by name, so the rate must match an existing resource: a
            // rate of 40 looks up drawable program_progress40. getIdentifier returns 0 when no
            // resource has that name.
            ivProgress.setImageResource(getActivity().getResources().getIdentifier("program_progress"
                    + entity.getTaskFinishRate(), "drawable", getActivity().getPackageName()));
        }
        tv.setText(StringUtil.formatString(entity.getStudyingProgramName()));
        ImageLoader.getInstance().displayImage(StringUtil.formatVerticalImageUrlString(StringUtil.formatString(entity.getStudyingProgramPath())),
                iv, PhotoUtils.verticalImageOptions);
    }

    private void setLayoutParams(ImageView iv) {
        // The cast requires the cover's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
        // Three covers per row from the screen width minus 60 dp, with height in a 130:165 ratio.
        // Example: 1080 px and a 180 px margin give 300 wide and 300*165/130 = 380 high after
        // integer division.
        params.width = (MyApplication.screenSize.x - DensityUtil.dip2px(getActivity(), 60)) / 3;
        params.height = params.width *  165 / 130;
        iv.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // The program id comes from getStudyIngProgramId of the entry behind the tapped tile.
        Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
        switch (v.getId()) {
            case R.id.ivImage1:
                intent.putExtra("programId", realData.get(0).getStudyIngProgramId());
                startActivity(intent);
                break;
            case R.id.ivImage2:
                intent.putExtra("programId", realData.get(1).getStudyIngProgramId());
                startActivity(intent);
                break;
            case R.id.ivImage3:
                intent.putExtra("programId", realData.get(2).getStudyIngProgramId());
                startActivity(intent);
                break;
        }
    }
}
