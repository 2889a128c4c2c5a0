/*
 * Shows a lock's record log as a list. newBundle packs a list of devices as a serializable extra
 * under EXTRA_LIST. initViews(Lock) inflates the layout, sets the navigation bar title and back
 * button, creates an empty log adapter and shows the lock's nickname. After that, updateList adds
 * each new log entry at the top from any thread.
 */
package com.talsafen.lock.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talsafen.lock.R;
import com.talsafen.lock.adapter.LogRecyclerAdapter;
import com.talsafen.lock.model.Device;
import com.talsafen.lock.model.Lock;
import com.talsafen.lock.model.Log;
import com.talsafen.lock.presenter.RecordPresenter;
import com.cynevel.grandroid.mvp.UsingPresenter;

import java.util.ArrayList;

@UsingPresenter(RecordPresenter.class)
public class RecordActivity extends BaseNavBarActivity<RecordPresenter> {

    TextView tvLockName;
    LinearLayout layoutTitle;
    RecyclerView recyclerview;

    public static final String EXTRA_LIST = "LIST";

    LogRecyclerAdapter adapter;

    public static Bundle newBundle(ArrayList<Device> list) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LIST, list);
        return bundle;
    }

    public void initViews(Lock lock) {
        // Must run before updateList, which uses the adapter created here.
        super.initViews();
        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);
        getNavBar().setTitle(R.string.record);
        getNavBar().showBackButton();
        recyclerview.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager);

        //init adapter
        adapter = new LogRecyclerAdapter(this, new ArrayList<LogRecyclerAdapter.ItemObject>(), new
                LogRecyclerAdapter.SimpleItemConfig());
        recyclerview.setAdapter(adapter);
        tvLockName.setText(lock.getNickName());


    }

    public void updateList(final Log log) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inserting at index 0 keeps the newest entry first; this runs on the UI thread
                // because the adapter's list backs the visible rows.
                adapter.getList().add(0, new LogRecyclerAdapter.ItemObject(log));
                adapter.notifyDataSetChanged();
            }
        });

    }

}
