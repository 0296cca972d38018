/*
 * Shows the user's training records in a paged pull-to-refresh list and opens a record's detail
 * screen on tap. It works like MyDoingTrainFrag, except that it passes true as the last service
 * argument, shows no progress dialog and does not depend on the host activity's type. initView
 * wires the adapter over the shared data list and requests page 1. The pull handlers set skip and
 * request again, and dataCallBack alone changes data: it clears it for page 1, appends every page,
 * and notifies the adapter.
 */
package com.dorverix.geonlinelearning.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorverix.geonlinelearning.adapter.MyDoingTrainAdapter;
import com.dorverix.geonlinelearning.entity.MyTrainCalbackEntity;
import com.dorverix.geonlinelearning.entity.MyTrainEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetTrainHistoryService;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dravivo.carfactoryandroid.MyTrainDetailActivity;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class MyOverTrainFrag extends Fragment implements HttpAysnResultInterface, PullToRefreshBase.OnRefreshListener2<ListView> {
    private ImageView status_image_view_exam;
    private PullToRefreshListView pull_refresh_list;
    private MyDoingTrainAdapter mAdapter;
    private ListView realListView;
    /**
     * Page size and 1-based page number sent with every request; the callback treats skip == 1 as
     * a fresh first page.
     */
    private int limit = 5;//每页多少条
    private int skip = 1;//分页
    private ArrayList<MyTrainEntity> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_status_frag, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setOnRefreshListener(this);
        status_image_view_exam = (ImageView) view.findViewById(R.id.status_image_view_exam);
        realListView = pull_refresh_list.getRefreshableView();
        realListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //设置分界线的高度
        realListView.setDividerHeight(DensityUtil.dip2px(getActivity(), 10));
        mAdapter = new MyDoingTrainAdapter(getActivity(), data);
        realListView.setAdapter(mAdapter);
        realListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count turns the list position into an index into data,
                // since the pull-to-refresh list may add header views.
                MyTrainEntity entity = data.get(position - realListView.getHeaderViewsCount());
                Intent intent = new Intent(getActivity(), MyTrainDetailActivity.class);
                intent.putExtra("data_info", entity);
                startActivity(intent);
            }
        });
        loadData();
    }

    private void loadData() {
        User user = User.getInstance();
        if (user != null) {
            // Nothing is requested when there is no User instance. Tag 81 is what dataCallBack
            // matches the reply on.
            new GetTrainHistoryService(getActivity(), 81, this).get(limit, skip, user.getPersonId(), true);
        }
    }


    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            switch ((Integer) tag) {
                case 81:
                    // The refresh indicator is stopped before any result check, so it also ends
                    // for null replies.
                    pull_refresh_list.onRefreshComplete();
                    // Rollback runs before the result is read. Example: skip goes from 1 to 2 on
                    // pull-up, the reply is null, skip returns to 1, and the next pull-up asks for
                    // page 2 again.
                    if (result == null && skip > 1) {
                        skip--;
                    }
                    if (result != null) {
                        MyTrainCalbackEntity entity = (MyTrainCalbackEntity) result;
                        if (entity != null) {
                            if (skip ==1) {//当第一面的时候，需要在加载前首先清空数据源
                                data.clear();
                            }
                            if (entity.getData() != null&&!entity.getData().isEmpty()) {
                                data.addAll(entity.getData());
                            }
                            // The placeholder depends on all loaded rows, not on this reply. If
                            // rows exist and a later page comes back empty, the rows stay and only
                            // a no-more-content toast is shown.
                            if (data == null || data.isEmpty()) {
                                status_image_view_exam.setVisibility(View.VISIBLE);
                                status_image_view_exam.setImageResource(R.drawable.empty_list);
                            } else {
                                status_image_view_exam.setVisibility(View.GONE);
                                if (entity.getData() == null || entity.getData().isEmpty()) {
                                    if (skip != 1) {
                                        Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // The adapter was built over this same data list, so a notify is
                            // enough to redraw it.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any error in the handler, including a non-Integer tag, is only printed, and the list
            // keeps its previous rows.
            e.printStackTrace();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(
                getActivity().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Back to page 1, so the reply clears data before adding rows and replaces the list.
        skip = 1;
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page number goes up before the request and is rolled back only if the request fails;
        // an empty page keeps it.
        skip++;
        loadData();
    }
}
