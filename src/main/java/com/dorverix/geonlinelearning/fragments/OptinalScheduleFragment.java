/*
 * Shows one page of up to six schedule tiles cut from a larger list. getInstance packs the full
 * list and a zero-based page index into the arguments. onCreate copies that page's slice into
 * realData, and onCreateView inflates the layout, sizes each image, then fills the tiles through
 * setValue and setItem. A tap looks up the same realData index and opens ScheduleDetailActivity
 * with that entry's program id, so tile number and list position must stay in step.
 */
package com.dorverix.geonlinelearning.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class OptinalScheduleFragment extends Fragment implements View.OnClickListener{

    /**
     * Full list as passed in; only the slice kept in realData is shown.
     */
    private ArrayList<SingleScheduleEntity> data;
    private int page;
    /**
     * Entries shown on this page, at most six; index i feeds the i-th tile and its click handler.
     */
    private ArrayList<SingleScheduleEntity> realData = new ArrayList<>();

    private ImageView ivImage1;
    private ImageView ivImage2;
    private ImageView ivImage3;
    private ImageView ivImage4;
    private ImageView ivImage5;
    private ImageView ivImage6;

    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;
    private TextView tvName4;
    private TextView tvName5;
    private TextView tvName6;

    /**
     * Each page fragment receives the whole list, not a slice; the slice is cut in onCreate from
     * the page number.
     */
    public static OptinalScheduleFragment getInstance(ArrayList<SingleScheduleEntity> data, int page) {
        OptinalScheduleFragment frag = new OptinalScheduleFragment();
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
        // Cleared first so that running onCreate again on the same instance does not append the
        // slice twice.
        realData.clear();
        int endIndex;
        // End index is capped at the list size. Example: 14 items and page 2 give start 12 and end
        // min(18, 14) = 14, so realData holds items 12 and 13; a page past the end runs the loop
        // zero times.
        if((page + 1) * 6 > data.size()) {
            endIndex = data.size();
        } else {
            endIndex = (page + 1) * 6;
        }
        for (int j = page * 6; j < endIndex; j++) {
            realData.add(data.get(j));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_learning_view, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivImage1 = (ImageView) view.findViewById(R.id.ivImage1);
        ivImage2 = (ImageView) view.findViewById(R.id.ivImage2);
        ivImage3 = (ImageView) view.findViewById(R.id.ivImage3);
        ivImage4 = (ImageView) view.findViewById(R.id.ivImage4);
        ivImage5 = (ImageView) view.findViewById(R.id.ivImage5);
        ivImage6 = (ImageView) view.findViewById(R.id.ivImage6);
        ivImage1.setOnClickListener(this);
        ivImage2.setOnClickListener(this);
        ivImage3.setOnClickListener(this);
        ivImage4.setOnClickListener(this);
        ivImage5.setOnClickListener(this);
        ivImage6.setOnClickListener(this);
        setLayoutParams(ivImage1);
        setLayoutParams(ivImage2);
        setLayoutParams(ivImage3);
        setLayoutParams(ivImage4);
        setLayoutParams(ivImage5);
        setLayoutParams(ivImage6);
        tvName1 = (TextView) view.findViewById(R.id.tvName1);
        tvName2 = (TextView) view.findViewById(R.id.tvName2);
        tvName3 = (TextView) view.findViewById(R.id.tvName3);
        tvName4 = (TextView) view.findViewById(R.id.tvName4);
        tvName5 = (TextView) view.findViewById(R.id.tvName5);
        tvName6 = (TextView) view.findViewById(R.id.tvName6);
        // Filling runs only after every view field has been found, since setItem writes to them.
        setValue();
    }

    private void setValue() {
        // An empty page leaves every tile as the layout defines it.
        if(realData == null || realData.isEmpty()) return;
        // Each tile is filled only when realData reaches its index, so a short last page fills
        // only the leading tiles.
        if(realData.size() > 0) {
            setItem(ivImage1, tvName1, 0);
        }
        if(realData.size() > 1) {
            setItem(ivImage2, tvName2, 1);
        }
        if(realData.size() > 2) {
            setItem(ivImage3, tvName3, 2);
        }
        if(realData.size() > 3) {
            setItem(ivImage4, tvName4, 3);
        }
        if(realData.size() > 4) {
            setItem(ivImage5, tvName5, 4);
        }
        if(realData.size() > 5) {
            setItem(ivImage6, tvName6, 5);
        }
    }

    private void setItem(ImageView iv, TextView tv, int position) {
        // Made visible here, so a tile this method never reaches keeps the visibility set in the
        // layout.
        iv.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        SingleScheduleEntity entity = realData.get(position);
        tv.setText(StringUtil.formatString(entity.getName()));
        // Path is normalised by formatString, turned into a URL by formatVerticalImageUrlString,
        // then loaded by the shared ImageLoader with the vertical-image options.
        ImageLoader.getInstance().displayImage(StringUtil.formatVerticalImageUrlString(StringUtil.formatString(entity.getImagePath())),
                iv, PhotoUtils.verticalImageOptions);
    }

    private void setLayoutParams(ImageView iv) {
        // The cast requires the image's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // Three tiles share a row: screen width less 70 dp, split in three, with a 3:4 portrait
        // height. Example: a 1080 px screen and a 210 px margin give width 290 and height 290*4/3
        // = 386, multiplying first so integer division loses less.
        params.width = (MyApplication.screenSize.x - DensityUtil.dip2px(getActivity(), 70)) / 3;
        params.height = params.width *  4 / 3;
        iv.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // One intent serves every tile; only the extra differs, taken from the tapped tile's fixed
        // position in realData.
        Intent intent = new Intent(getActivity(), ScheduleDetailActivity.class);
        switch (v.getId()) {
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
            case R.id.ivImage4:
                intent.putExtra("programId", realData.get(3).getProgramId());
                startActivity(intent);
                break;
            case R.id.ivImage5:
                intent.putExtra("programId", realData.get(4).getProgramId());
                startActivity(intent);
                break;
            case R.id.ivImage6:
                intent.putExtra("programId", realData.get(5).getProgramId());
                startActivity(intent);
                break;
        }
    }
}
