/*
 * Lists trainees for the current user, with pull-down refresh and paging triggered when the last
 * row scrolls into view. loadData and dataCallBack keep the same loading, noMore and skip
 * bookkeeping as a paged list: one request at a time, page 1 replaces, later pages append, and an
 * empty later page stops paging. Tapping a row passes that row's trainee entity to
 * TraineeOperateActivity. onClick handles the tvApplyAccount view that addHeader wires, and opens
 * a browser activity on the server's account application page with the current user's person id.
 */
package com.dorverix.geonlinelearning.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorverix.geonlinelearning.adapter.TraineeListAdapter;
import com.dorverix.geonlinelearning.entity.TraineeEntity;
import com.dorverix.geonlinelearning.entity.TraineeListCallbackEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetTraineeListService;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.MyBrowserActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.TrainManageInfoActivity;
import com.dravivo.carfactoryandroid.TraineeOperateActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class TraineeListFrag extends Fragment implements HttpAysnResultInterface, View.OnClickListener {
    /**
     * Cast in onCreate, so the host must be a TrainManageInfoActivity. dataCallBack calls its
     * dialogDismiss.
     */
    private TrainManageInfoActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TrainManageInfoActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.train_manage_frag, null);
        initView(view);

        return view;

    }

    private PullToRefreshListView pull_refresh_list;
    private ListView realListView;
    private TraineeListAdapter mAdapter;
    private int limit = 20;
    private int skip = 1;
    private ArrayList<TraineeEntity> data = new ArrayList<TraineeEntity>();

    private void initView(View view) {

        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

        // Only pull-down is enabled. More pages come from the last-item listener.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("****OnRefreshListener");
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Restarting at page 1 makes dataCallBack clear the list and reset noMore.
                skip = 1;
                loadData(name);
            }
        });
        pull_refresh_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Each time the last row becomes visible, the next page is requested and appended
                // when it arrives; ignored while a request is still pending or after the last page
                // came back empty.
                if (loading || noMore) {
                    return;
                }
                skip++;
                loadData(name);
            }
        });
        realListView = pull_refresh_list.getRefreshableView();
        realListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Header rows shift arg2, so they are subtracted to index into data.
                int position = arg2 - realListView.getHeaderViewsCount();
                // 界面跳转
                Intent intent = new Intent(getActivity(), TraineeOperateActivity.class);
                // The whole entity goes under the key applyPersonId, so it must be Serializable at
                // runtime or this cast throws.
                intent.putExtra("applyPersonId", (Serializable) data.get(position));
                startActivity(intent);

            }
        });
        mAdapter = new TraineeListAdapter(getActivity(), data);
        realListView.setAdapter(mAdapter);
        // The first load uses the empty name filter.
        loadData(name);
    }

    /**
     * Clicks on the header's tvApplyAccount view go to onClick. Once added, the header shifts list
     * positions, which onItemClick subtracts.
     */
    private void addHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.train_apply_header, null);
        header.findViewById(R.id.tvApplyAccount).setOnClickListener(this);
        realListView.addHeaderView(header);
    }

    /**
     * Resetting skip before loadData makes the next response replace the list. noMore is cleared
     * when that page-1 response arrives.
     */
    public void initSkip() {
        skip = 1;
    }

    private String name = "";
    /**
     * loading blocks overlapping page requests. noMore stops paging after a later page comes back
     * empty.
     */
    private boolean loading = false;
    private boolean noMore = false;

    public void loadData(String name) {
        this.name = name;
        User user = User.getInstance();
        if (user != null) {
            loading = true;
            // dataCallBack handles only tag 65, the value passed here.
            GetTraineeListService service = new GetTraineeListService(getActivity(), 65, this);
            service.get(user.getPersonId(), limit, skip, name);
        }
    }

    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            switch ((Integer) tag) {
            case 65:
                // Cleared first, so the last-item listener can fire again even if a later step
                // throws.
                loading = false;
                // 加载中对话框消失
                activity.dialogDismiss();

                pull_refresh_list.onRefreshComplete();

                if (skip == 1) {
                    data.clear();
                    noMore = false;
                }
                // For example, if skip 2 returns an empty list, noMore becomes true and skip goes
                // back to 1. A null result also rolls back to 1 but leaves noMore false, so
                // scrolling retries page 2.
                if (skip > 1 && (result == null || ((TraineeListCallbackEntity) result).getData() == null
                        || ((TraineeListCallbackEntity) result).getData().isEmpty())) {
                    noMore = result != null;
                    skip--;
                }

                if (result != null) {
                    TraineeListCallbackEntity traineeApplyCallbackEntity = (TraineeListCallbackEntity) result;
                    if (traineeApplyCallbackEntity != null) {
                        if (traineeApplyCallbackEntity.getData() != null && !traineeApplyCallbackEntity.getData().isEmpty()) {
                            data.addAll(traineeApplyCallbackEntity.getData());
                        }
                    }
                }

                // An empty later page only sets noMore; no message is shown to the user.
                mAdapter.notifyDataSetChanged();
                break;
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the adapter is not notified for that call.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvApplyAccount:
            Intent intent = new Intent(getActivity(), MyBrowserActivity.class);
            // The current user's person id is appended as the applyPersonId query parameter.
            intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/interface/studentApplication/createStudent.jsp?applyPersonId=" + User.getInstance().getPersonId());
            intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "申请账号");
            getActivity().startActivity(intent);
            break;
        }

    }
}
