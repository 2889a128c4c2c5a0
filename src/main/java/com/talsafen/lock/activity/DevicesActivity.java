/*
 * Lists paired devices in a RecyclerView and lets the user delete them, open records from the
 * first row, and set a transmit power from a radio group. initViews builds the adapter over an
 * empty list, so addDevice and onDeleteResult need it to have run. addDevice, onDeleteResult and
 * showPowerSetResult carry results back into the screen. A confirmed delete or a setup tap goes
 * the other way, to the presenter.
 */
package com.talsafen.lock.activity;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.talsafen.lock.Logger;
import com.talsafen.lock.R;
import com.talsafen.lock.adapter.PairedDevicesRecyclerAdapter;
import com.talsafen.lock.model.Device;
import com.talsafen.lock.presenter.UsersPresenter;
import com.cynevel.grandroid.mvp.UsingPresenter;

import java.util.ArrayList;

@UsingPresenter(UsersPresenter.class)
public class DevicesActivity extends BaseNavBarActivity<UsersPresenter> {

    LinearLayout layoutTitle;
    RecyclerView recyclerview;
    RadioButton rbH;
    RadioButton rbM;
    RadioButton rbL;
    Button btnSetup;
    RadioGroup rbGroup;
    /**
     * An anonymous subclass built in initViews; its list is the only copy of the rows shown.
     */
    PairedDevicesRecyclerAdapter adapter;

    /**
     * Appends at the end. position is stored in the Device, not used as a list index, and
     * notifyDataSetChanged rebinds every row.
     */
    public void addDevice(String name, int position) {
        adapter.getList().add(new PairedDevicesRecyclerAdapter.ItemObject(new Device(name, position)));
        adapter.notifyDataSetChanged();
    }

    public void showPowerSetResult(boolean isSuccess) {
        Logger.info("is success set power?" + isSuccess);
        alert(getString(isSuccess ? R.string.success : R.string.devices_alert_power_fail));
    }

    /**
     * position is the index captured when delete was tapped. On failure the list stays as it is.
     */
    public void onDeleteResult(boolean isSuccess, int position) {
        if (isSuccess) {
            adapter.getList().remove(position);
            // notifyItemRemoved lets the RecyclerView animate just this row out.
            adapter.notifyItemRemoved(position);
        } else {
            alert(getString(R.string.devices_alert_delete_fail));
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_devices);
        ButterKnife.bind(this);

        // The nav bar's right view switches the adapter between normal and edit mode on each tap.
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setEditMode(!adapter.isEditMode());
            }
        });
        getNavBar().setRightView(view);
        getNavBar().setTitle(R.string.devices_nav_title);
        getNavBar().showBackButton();
        adapter = new PairedDevicesRecyclerAdapter(this, new ArrayList<PairedDevicesRecyclerAdapter.ItemObject>(), new PairedDevicesRecyclerAdapter.SimpleItemConfig()) {
            @Override
            public void onClickDeleteDevice(final int position, final PairedDevicesRecyclerAdapter.ItemObject item) {
                // The title is empty, and the device name is inserted into the message with
                // String.format. Cancel only dismisses, and the list changes only through
                // onDeleteResult.
                DevicesActivity.this.alert("", String.format(DevicesActivity.this.getString(R.string.devices_alert_delete), item.device.getName()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DevicesActivity.this.getPresenter().deleteUser(item.device, position);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

            }

            @Override
            public void onItemClick(ViewHolder holder, int position, ItemObject obj) {
                super.onItemClick(holder, position, obj);
                // Only the first row opens records, passing the Device of every row in list order;
                // for example, three rows give a list of three.
                if (position == 0) {
                    ArrayList<Device> devices = new ArrayList<>();
                    for (ItemObject i : getList()) {
                        devices.add(i.device);
                    }
                    DevicesActivity.this.changeToActivity(RecordActivity.class, RecordActivity.newBundle(devices));
                }
            }
        };
        // Declares that adapter content changes do not change the RecyclerView's own size.
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);

    }

    public void onClickSetup() {
        // With nothing checked the id is -1, findViewById returns null and indexOfChild gives -1,
        // which is passed on as is. Otherwise the index counts every child of the group in layout
        // order; for example, the third child gives 2.
        int id = rbGroup.getCheckedRadioButtonId();
        View radioButton = rbGroup.findViewById(id);
        int index = rbGroup.indexOfChild(radioButton);
        getPresenter().setTxPower(index);
    }

}
