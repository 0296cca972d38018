/*
 * Shows a pageable list of training sign-up records for the current user in a pull-to-refresh
 * list, always requested with the history flag set. A role flag passed in through getInstance's
 * arguments is read in onCreate and handed to the adapter. onCreateView builds the list and sends
 * the first request. Pulling down resets skip to 1 and pulling up adds one, and both call loadData
 * with the last stored filter values. The service answers through dataCallBack, which clears the
 * list on page 1, appends new rows, toggles an empty-state image and rolls skip back when a later
 * page returns null.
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

public class SignHistoryFrag extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, HttpAysnResultInterface {
    // 用户角色
    public static final String ROLE_CLIENT = "role";
    // 为true则是角色是manager
    private boolean isManagerRole;
    /**
     * Cast in onCreate, so the host must be a TrainSignListActivity or a ClassCastException is
     * thrown. dataCallBack uses it to dismiss the loading dialog.
     */
    private TrainSignListActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // getInstance.
        isManagerRole = getArguments().getBoolean(ROLE_CLIENT);
        activity = (TrainSignListActivity) getActivity();
    }

    /**
     * The flag goes into the arguments Bundle, which Android restores when it recreates the
     * fragment; plain fields would be lost.
     */
    public static SignHistoryFrag getInstance(boolean isManagerRole) {
        SignHistoryFrag fragment = new SignHistoryFrag();
        Bundle data = new Bundle();
        data.putBoolean(ROLE_CLIENT, isManagerRole);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_status_frag, container, false);
        initView(view);
        return view;
    }

    private PullToRefreshListView pull_refresh_list;
    private ListView realListView;
    private ImageView status_image_view_exam;
    private TrainSignUpAdapter mAdapter;
    /**
     * skip starts at 1 and moves by one per page. dataCallBack treats 1 as the first page and
     * clears the list for it.
     */
    private int limit = 20;
    private int skip = 1;
    private ArrayList<TrainSignListEntity> data = new ArrayList<TrainSignListEntity>();

    private void initView(View view) {

        status_image_view_exam = (ImageView) view.findViewById(R.id.status_image_view_exam);
        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setOnRefreshListener(this);
        realListView = pull_refresh_list.getRefreshableView();
        mAdapter = new TrainSignUpAdapter(getActivity(), data, isManagerRole, false);
        realListView.setAdapter(mAdapter);
        // Field initializers run at construction, before onCreateView, so the first load uses the
        // empty-string filters below.
        loadData(applyName, startDate, endDate);
    }

    private String applyName = "";
    private String startDate = "";
    private String endDate = "";
    private boolean isHistory = true;

    /**
     * Stores the filters so later pull gestures repeat the same query, then requests the page at
     * skip. When there is no user instance, nothing is requested.
     */
    public void loadData(String applyName, String startDate, String endDate) {
        this.applyName = applyName;
        this.startDate = startDate;
        this.endDate = endDate;
        User user = User.getInstance();
        if (user != null) {
            // dataCallBack handles only tag 23, the value passed here.
            GetTrainSignUpService service = new GetTrainSignUpService(getActivity(), 23, this);
            service.get(limit, skip, user.getPersonId(), applyName, startDate, endDate, isHistory);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Restarting at page 1 makes dataCallBack clear the old rows before adding the response.
        skip = 1;
        loadData(applyName, startDate, endDate);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the next page. If the response is null, dataCallBack undoes this increment, so
        // the next pull-up asks for the same page again.
        skip++;
        loadData(applyName, startDate, endDate);
    }

    /**
     * Resetting skip before loadData makes the next response replace the list instead of being
     * appended to it.
     */
    public void initSkip() {
        skip = 1;
    }

    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            switch ((Integer) tag) {
            case 23:

                // Completes the refresh animation first, whatever the response holds.
                pull_refresh_list.onRefreshComplete();
                // 加载中对话框消失
                activity.dialogDismiss();

                // On page 1 the old rows are cleared even if the result is null, which leaves the
                // list empty without showing the empty image.
                if (skip == 1) {
                    data.clear();
                }

                if (result != null) {
                    TrainSignUpCallbackEntity signUpCallbackEntity = (TrainSignUpCallbackEntity) result;
                    if (signUpCallbackEntity != null) {
                        if (signUpCallbackEntity.getData() != null && !signUpCallbackEntity.getData().isEmpty()) {
                            data.addAll(signUpCallbackEntity.getData());
                        }
                        // The empty image shows only when nothing has been collected. For example,
                        // if page 2 returns no rows, the 20 earlier rows stay, the image is hidden
                        // and the no-more toast is shown.
                        if (data != null && !data.isEmpty()) {
                            status_image_view_exam.setVisibility(View.GONE);
                            // 翻页后没有新数据
                            if ((signUpCallbackEntity.getData() == null || signUpCallbackEntity.getData().isEmpty()) && skip != 1) {
                                Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 没有数据
                            status_image_view_exam.setVisibility(View.VISIBLE);
                            status_image_view_exam.setImageResource(R.drawable.empty_list);
                        }
                    }
                } else if (skip > 1) {
                    // A null result on a later page undoes the pull-up increment. For example,
                    // skip 3 fails and drops back to 2, so the next pull-up asks for 3 again.
                    skip--;
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The list is refreshed even when handling throws, so rows added before the exception
            // still appear.
            mAdapter.notifyDataSetChanged();
        }
    }
}
