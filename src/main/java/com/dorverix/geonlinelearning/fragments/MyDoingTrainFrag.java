/*
 * Lists the signed-in user's training records page by page in a pull-to-refresh list, and opens a
 * record's detail screen on tap. initView wires the adapter over the shared data list, shows the
 * host activity's dialog and requests the first page. The pull handlers move the page counter skip
 * and request again. dataCallBack is the only place data changes: it clears data for page 1,
 * otherwise appends, and then notifies the adapter. Because skip is shared by request and reply,
 * each reply is handled against the page most recently asked for.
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
import com.dravivo.carfactoryandroid.TrainHistoryActivity;

import java.util.ArrayList;

public class MyDoingTrainFrag extends Fragment implements HttpAysnResultInterface, PullToRefreshBase.OnRefreshListener2<ListView> {
    private ImageView status_image_view_exam;
    private PullToRefreshListView pull_refresh_list;
    private MyDoingTrainAdapter mAdapter;
    private ListView realListView;
    /**
     * limit and skip go to the service as page size and page number. Pages start at 1, not 0, and
     * the callback treats skip == 1 as the first page.
     */
    private int limit = 5;//每页多少条
    private int skip = 1;//分页
    private ArrayList<MyTrainEntity> data = new ArrayList<>();
    private TrainHistoryActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TrainHistoryActivity; its dialogShow and dialogDismiss bracket the
        // first load.
        activity = (TrainHistoryActivity) getActivity();
    }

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
                // List positions count any header views the pull-to-refresh list adds, so the
                // header count is subtracted to get the index into data.
                MyTrainEntity entity = data.get(position - realListView.getHeaderViewsCount());
                Intent intent = new Intent(getActivity(), MyTrainDetailActivity.class);
                intent.putExtra("data_info", entity);
                startActivity(intent);
            }
        });
        // The dialog is dismissed in dataCallBack when the reply tagged 81 arrives.
        activity.dialogShow();
        loadData();
    }

    private void loadData() {
        User user = User.getInstance();
        if (user != null) {
            // The tag 81 given here is the value dataCallBack switches on. The final argument is
            // false here, where MyOverTrainFrag passes true.
            new GetTrainHistoryService(getActivity(), 81, this).get(limit, skip, user.getPersonId(), false);
        }
    }


    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            // The cast and any other error inside the handler are caught and only printed, so a
            // reply that fails partway leaves the list as it was.
            switch ((Integer) tag) {
                case 81:
                    activity.dialogDismiss();
                    pull_refresh_list.onRefreshComplete();
                    if (result != null) {
                        MyTrainCalbackEntity entity = (MyTrainCalbackEntity) result;
                        if (entity != null) {
                            if (skip ==1) {//当第一面的时候，需要在加载前首先清空数据源
                                data.clear();
                            }
                            if (entity.getData() != null&&!entity.getData().isEmpty()) {
                                data.addAll(entity.getData());
                            }
                            // The empty placeholder shows only when data as a whole is empty. An
                            // empty later page keeps the existing rows and shows a no-more-content
                            // toast instead. Example: page 3 returns nothing with 10 rows loaded,
                            // so the rows stay and the toast appears.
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
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (skip > 1) {
                        skip--;
                    }
                    break;
            }
        } catch (Exception e) {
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
        // Resetting to 1 makes the callback clear data before appending, so the list is replaced
        // rather than extended.
        skip = 1;
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request; dataCallBack undoes this only when the result is null.
        skip++;
        loadData();
    }
}
