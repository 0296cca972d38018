/*
 * Lists the signed-in user's remote authentication history. onCreate reads the user, initView
 * wires the back button and the list, then asks the history service for that person's entries. The
 * answer comes back through dataCallBack with tag 9, which replaces the list and shows the hint
 * view when there are no entries. Tapping a row shows a long toast and opens nothing.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.adapter.RemoteHistoryAdapter;
import com.dorverix.geonlinelearning.entity.RemoteAuthenticationEntity;
import com.dorverix.geonlinelearning.entity.RemoteAuthernticationCallbackEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetRemoteHistoryService;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class RemoteHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        HttpAysnResultInterface {

    private RemoteHistoryAdapter mAdapter;
    /**
     * Shared with mAdapter, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<RemoteAuthenticationEntity> data = new ArrayList<RemoteAuthenticationEntity>();
    private ListView lvContent;
    private User user;
    private View hintContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user, loadData sends no request and the list stays empty.
        user = Utils.getMyUser(this);
        setContentView(R.layout.remote_history_activity);
        initView();
    }

    private void initView() {
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText("认证历史");
        findViewById(R.id.ivHistory).setOnClickListener(this);
        hintContainer = findViewById(R.id.hintContainer);

        lvContent = (ListView) findViewById(R.id.lvContent);
        lvContent.setDividerHeight(0);
        lvContent.setOnItemClickListener(this);
        mAdapter = new RemoteHistoryAdapter(this, data);
        lvContent.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        if (user != null) {
            // Tag 9 must match the case in dataCallBack.
            new GetRemoteHistoryService(this, 9, this).get(user.getPersonId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A row tap shows a long message and opens no detail screen.
        Toast.makeText(this, "请使用指定设备远程认证[ipad]", Toast.LENGTH_LONG).show();
    }

    /**
     * Dispatch data callback event
     */
    @Override
    public void dataCallBack(Object TAG, int statusCode, Object obj) {
        try {
            // A tag that is not an Integer throws, and the catch drops the callback.
            switch ((Integer) TAG) {
                case 9:
                    RemoteAuthernticationCallbackEntity entity = (RemoteAuthernticationCallbackEntity) obj;
                    // Clearing first makes each callback replace the list.
                    data.clear();
                    if (entity.getData() != null && !entity.getData().isEmpty()) {
                        data.addAll(entity.getData());
                        hintContainer.setVisibility(View.GONE);
                    } else {
                        hintContainer.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
