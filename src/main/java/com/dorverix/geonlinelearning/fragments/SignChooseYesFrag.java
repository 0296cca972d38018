/*
 * Shows sign-status entries pushed in by the host through setData, using SignPrepareAdapter, and
 * loads nothing on its own. A pull-down calls TrainSignActivity.loadData, and the spinner stays
 * until the host calls refreshComplete.
 */
package com.dorverix.geonlinelearning.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorverix.geonlinelearning.adapter.SignPrepareAdapter;
import com.dorverix.geonlinelearning.entity.SignStatusEntity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.TrainSignActivity;

import java.util.ArrayList;

public class SignChooseYesFrag extends Fragment {

    private PullToRefreshListView pull_refresh_list;
    private ListView realListView;
    private SignPrepareAdapter mAdapter;
    /**
     * Holds a copy of the entries last passed to setData; the first adapter is built on this list.
     */
    private ArrayList<SignStatusEntity> data = new ArrayList<>();

    /**
     * Works only after onCreateView, because realListView must exist. Every call creates a new
     * SignPrepareAdapter over the list argument and sets its applyId.
     */
    public void setData(ArrayList<SignStatusEntity> originalData, String applyId) {
        data.clear();
        if (originalData != null) {
            data.addAll(originalData);
        }
        mAdapter = new SignPrepareAdapter(getActivity(), originalData);
        mAdapter.setApplyId(applyId);
        realListView.setAdapter(mAdapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_status_frag, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Pull-down from the start is the only gesture; there is no loading of further pages.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The host must be a TrainSignActivity or the cast fails.
                TrainSignActivity activity = (TrainSignActivity) getActivity();
                activity.loadData();
            }
        });
        realListView = pull_refresh_list.getRefreshableView();
        // Transparent selector and no dividers, so rows look only as the adapter draws them.
        realListView.setSelector(new ColorDrawable(0));
        mAdapter = new SignPrepareAdapter(getActivity(), data);
        realListView.setDividerHeight(0);
        realListView.setAdapter(mAdapter);
    }

    /**
     * Called by the host when its reload ends, to stop the refresh spinner.
     */
    public void refreshComplete() {
        pull_refresh_list.onRefreshComplete();
    }
}
