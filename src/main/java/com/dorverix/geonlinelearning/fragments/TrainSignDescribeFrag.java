/*
 * Displays a remark string as HTML in a single TextView, after StringUtil.formatString processes
 * it. The string is passed in through getInstance's arguments and read in onCreate.
 */
package com.dorverix.geonlinelearning.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

public class TrainSignDescribeFrag extends Fragment {
    private String remark;
    private TextView tvRemark;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_describe_frag, null);
        tvRemark = (TextView) view.findViewById(R.id.tvRemark);
        tvRemark.setText(Html.fromHtml(StringUtil.formatString(remark)));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so remark is set before it is rendered.
        // getArguments() must come from getInstance, because it is not null-checked.
        remark = getArguments().getString("remark");
    }

    public static TrainSignDescribeFrag getInstance(String remark) {
        TrainSignDescribeFrag fragment = new TrainSignDescribeFrag();
        Bundle data = new Bundle();
        data.putString("remark", remark);
        fragment.setArguments(data);
        return fragment;
    }
}
