/*
 * Lists train sign-up records in a pull-to-refresh list, fetched page by page through
 * GetTrainSignUpService. The host must be a TrainSignListActivity, because its dialog is shown
 * before the first load and dismissed in the callback. loadData stores the name and date filters
 * so later pulls reuse them. Pulling down restarts at page 1 and pulling up requests the next
 * page. dataCallBack replaces or extends the shared data list that the adapter reads, and toggles
 * an empty-state image.
 */
package com.dorverix.geonlinelearning.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorverix.geonlinelearning.adapter.TrainSignUpAdapter;
import com.dorverix.geonlinelearning.entity.TrainSignListEntity;
import com.dorverix.geonlinelearning.entity.TrainSignUpCallbackEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetTrainSignUpService;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.TrainSignListActivity;

import java.util.ArrayList;

public class SignAllFrag extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, HttpAysnResultInterface {

    private PullToRefreshListView pull_refresh_list;
    private ListView realListView;
    private TrainSignUpAdapter mAdapter;
    /**
     * Host activity cached in onCreate; the cast fails if the fragment is attached to any other
     * activity.
     */
    private TrainSignListActivity activity;
    private ImageView status_image_view_exam;

    /**
     * Page size sent with every request.
     */
    private int limit = 20;
    /**
     * One-based page number; 1 means the next reply replaces the list instead of extending it.
     */
    private int skip = 1;

    public static final String ROLE_CLIENT = "role";
    private boolean isManagerRole;

    /**
     * The same list instance is handed to the adapter, so changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<TrainSignListEntity> data = new ArrayList<>();

    /**
     * Last filters used, replayed by pull-down and pull-up.
     */
    private String applyName = "";
    private String startDate = "";
    private String endDate = "";

    /**
     * Sent with every request; nothing in this class changes it.
     */
    private boolean isHistory = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isManagerRole = getArguments().getBoolean(ROLE_CLIENT);
        activity = (TrainSignListActivity) getActivity();
    }

    public static SignAllFrag getInstance(boolean isManager) {
        SignAllFrag frag = new SignAllFrag();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ROLE_CLIENT, isManager);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_status_frag, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        status_image_view_exam = (ImageView) view.findViewById(R.id.status_image_view_exam);
        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down refresh and pull-up paging.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setOnRefreshListener(this);
        realListView = pull_refresh_list.getRefreshableView();
        mAdapter = new TrainSignUpAdapter(getActivity(), data, isManagerRole, true);
        realListView.setAdapter(mAdapter);
        activity.showDialog();
        loadData(applyName, startDate, endDate);
    }

    public void loadData(String applyName, String startDate, String endDate) {
        this.applyName = applyName;
        this.startDate = startDate;
        this.endDate = endDate;
        User user = User.getInstance();
        if(user != null) {
            // 23 is the tag that dataCallBack switches on. No request is sent when there is no
            // current User, so no callback follows.
            new GetTrainSignUpService(getActivity(), 23, this).get(
                    limit, skip, user.getPersonId(), applyName, startDate, endDate, isHistory
            );
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Back to the first page, so the callback clears the old rows.
        skip = 1;
        loadData(applyName, startDate, endDate);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advanced before the request; the callback steps it back if the reply carries no result.
        skip++;
        loadData(applyName, startDate, endDate);
    }

    /**
     * Lets a caller start over at page 1, for example before loadData with new filters, so the
     * next reply replaces the list.
     */
    public void initSkip() {
        skip = 1;
    }

    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            int requestTag = (Integer) tag;
            switch (requestTag) {
                case 23:
                    // Spinner and dialog are closed for every reply, including one with no result.
                    pull_refresh_list.onRefreshComplete();
                    activity.dialogDismiss();
                    // A first-page reply clears the list before adding, so a refresh or new filter
                    // drops stale rows.
                    if(skip == 1) {
                        data.clear();
                    }
                    if(result != null) {
                        TrainSignUpCallbackEntity entity = (TrainSignUpCallbackEntity) result;
                        if(entity != null) {
                            if(entity.getData() != null && !entity.getData().isEmpty()) {
                                data.addAll(entity.getData());
                            }
                            // The empty-state image depends on the whole list, not only this page:
                            // an empty later page keeps existing rows and only shows a toast.
                            if(data != null && !data.isEmpty()) {
                                status_image_view_exam.setVisibility(View.GONE);
                                if((entity.getData() == null || entity.getData().isEmpty())&& skip != 1) {
                                    Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                status_image_view_exam.setVisibility(View.VISIBLE);
                                status_image_view_exam.setImageResource(R.drawable.empty_list);
                            }
                        }
                    } else if (skip > 1) {
                        skip--;
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as an unexpected result type, is logged and the list is still
            // redrawn.
            e.printStackTrace();
            mAdapter.notifyDataSetChanged();
        }
    }
}
