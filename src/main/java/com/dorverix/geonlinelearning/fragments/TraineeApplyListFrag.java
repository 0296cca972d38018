/*
 * Lists trainee applications for the current user, with pull-down refresh and automatic paging
 * when the last row scrolls into view. loadData stores the name filter, sets loading and requests
 * the page at skip. dataCallBack clears loading, clears the list on page 1, appends returned rows,
 * and rolls skip back when a later page comes back null or empty. The loading and noMore flags
 * gate the last-item listener, so only one page is in flight at a time and paging stops after an
 * empty page until a refresh. Tapping a row opens a browser activity on the server's view page for
 * that application's id.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorverix.geonlinelearning.adapter.TraineeApplyAdapter;
import com.dorverix.geonlinelearning.entity.TraineeApplyCallbackEntity;
import com.dorverix.geonlinelearning.entity.TraineeApplyEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetTraineeApplyListService;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.MyBrowserActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.TrainManageInfoActivity;

import java.util.ArrayList;

public class TraineeApplyListFrag extends Fragment implements HttpAysnResultInterface {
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
    private TraineeApplyAdapter mAdapter;
    private int limit = 20;
    private int skip = 1;
    private ArrayList<TraineeApplyEntity> data = new ArrayList<TraineeApplyEntity>();

    private void initView(View view) {

        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

        // Only pull-down is enabled. Further pages come from the last-item listener rather than
        // from a pull-up gesture.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("****OnRefreshListener");
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Restarting at page 1 makes dataCallBack clear the list and reset noMore, which
                // enables paging again.
                skip = 1;
                loadData(name);
            }
        });
        pull_refresh_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Fires each time the last row shows; ignored while a request is still pending
                // or after the last page came back empty.
                if (loading || noMore) {
                    return;
                }
                // For example, skip goes from 1 to 2 and loading stays true until the response
                // arrives, so further scrolling in the meantime is ignored.
                skip++;
                loadData(name);
            }
        });
        realListView = pull_refresh_list.getRefreshableView();
        realListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Header rows count toward arg2, so they are subtracted to get an index into data.
                int position = arg2 - realListView.getHeaderViewsCount();
                // 界面跳转
                Intent intent = new Intent(getActivity(), MyBrowserActivity.class);
                // The tapped application's id is appended to the server URL as the id query
                // parameter.
                intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/interface/studentApplication/viewApplication.jsp?id=" + data.get(position).getStudentAppId());
                intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "查看信息");
                getActivity().startActivity(intent);

            }
        });
        mAdapter = new TraineeApplyAdapter(getActivity(), data);
        realListView.setAdapter(mAdapter);
        // The first load uses the empty name filter.
        loadData(name);
    }

    private String name = "";
    /**
     * Both flags are cleared in dataCallBack; noMore is cleared only when a page-1 response
     * arrives.
     */
    private boolean loading = false;
    private boolean noMore = false;

    public void loadData(String name) {
        this.name = name;
        User user = User.getInstance();
        if (user != null) {
            // Set only when a request is actually sent. With no user instance, the flag stays
            // false.
            loading = true;
            GetTraineeApplyListService service = new GetTraineeApplyListService(getActivity(), 65, this);
            service.get(user.getPersonId(), limit, skip, name);
        }
    }

    /**
     * Resetting skip before loadData makes that response replace the list; noMore is cleared when
     * that page-1 response arrives.
     */
    public void initSkip() {
        skip = 1;
    }

    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            switch ((Integer) tag) {
            case 65:
                // Cleared first, so the last-item listener can request again even if a later step
                // throws.
                loading = false;
                // 加载中对话框消失
                activity.dialogDismiss();

                pull_refresh_list.onRefreshComplete();

                if (skip == 1) {
                    data.clear();
                    noMore = false;
                }
                // For example, if skip 3 returns an empty list, noMore becomes true and skip goes
                // back to 2. A null result also rolls back to 2 but leaves noMore false, so the
                // next scroll retries page 3.
                if (skip > 1 && (result == null || ((TraineeApplyCallbackEntity) result).getData() == null
                        || ((TraineeApplyCallbackEntity) result).getData().isEmpty())) {
                    noMore = result != null;
                    skip--;
                }

                if (result != null) {
                    TraineeApplyCallbackEntity traineeApplyCallbackEntity = (TraineeApplyCallbackEntity) result;
                    if (traineeApplyCallbackEntity != null) {
                        if (traineeApplyCallbackEntity.getData() != null && !traineeApplyCallbackEntity.getData().isEmpty()) {
                            data.addAll(traineeApplyCallbackEntity.getData());
                        }
                        // 已有数据但翻页后没有新数据
                        if (data != null && !data.isEmpty()
                                && (traineeApplyCallbackEntity.getData() == null || traineeApplyCallbackEntity.getData().isEmpty()) && noMore) {
                            // Shown only when earlier rows exist and this later page added none;
                            // noMore is true here only after the rollback above.
                            Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        } catch (Exception e) {
            // Exceptions, such as a ClassCastException from an unexpected result type, are only
            // logged, and the adapter is not notified for that call.
            e.printStackTrace();
        }
    }
}
