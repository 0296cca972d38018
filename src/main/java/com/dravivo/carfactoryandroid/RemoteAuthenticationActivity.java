/*
 * Lists the remote authentication entries for the signed-in user. onCreate reads the user, then
 * initView wires the back and history icons and the list and starts the request. The service
 * answers through dataCallBack with tag 9, which replaces the list and shows the hint view when it
 * is empty. The history icon opens RemoteHistoryActivity.
 */
package com.dravivo.carfactoryandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.RemoteListAdapter;
import com.dorverix.geonlinelearning.entity.RemoteAuthenticationEntity;
import com.dorverix.geonlinelearning.entity.RemoteAuthernticationCallbackEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetRemoteAythenticateService;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class RemoteAuthenticationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        HttpAysnResultInterface {

    private RemoteListAdapter mAdapter;
    /**
     * Shared with mAdapter, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<RemoteAuthenticationEntity> data = new ArrayList<RemoteAuthenticationEntity>();
    private ListView lvContent;
    private User user;
    /**
     * Shown when the result has no entries, hidden otherwise.
     */
    private View hintContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built; with no user, loadData sends no request and the list
        // stays empty.
        user = Utils.getMyUser(this);
        setContentView(R.layout.remote_authentication_activity);
        initView();
    }

    private void initView() {
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText("远程认证");
        findViewById(R.id.ivHistory).setOnClickListener(this);
        hintContainer = findViewById(R.id.hintContainer);

        lvContent = (ListView) findViewById(R.id.lvContent);
        lvContent.setDividerHeight(0);
        lvContent.setOnItemClickListener(this);
        mAdapter = new RemoteListAdapter(this, data);
        lvContent.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        if (user != null) {
            // Tag 9 is passed to the service and must match the case in dataCallBack.
            new GetRemoteAythenticateService(this, 9, this).get(user.getPersonId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivHistory:
                Intent intent = new Intent(this, RemoteHistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Tapping a row has no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Dispatch data callback event
     */
    @Override
    public void dataCallBack(Object TAG, int statusCode, Object obj) {
        try {
            // The tag is cast to Integer; any other type throws, and the catch below drops the
            // callback.
            switch ((Integer) TAG) {
                case 9:
                    RemoteAuthernticationCallbackEntity entity = (RemoteAuthernticationCallbackEntity) obj;
                    // Clearing first makes each callback replace the list rather than add to it.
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
