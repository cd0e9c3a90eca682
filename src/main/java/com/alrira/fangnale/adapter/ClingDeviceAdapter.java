/*
 * Shows the cast devices DeviceManager currently knows as a RecyclerView list and marks the one
 * DeviceManager reports as current. Device references are copied into the adapter's own list at
 * construction and again on refresh, so the list only changes when refresh is called. A tap goes
 * to the ItemClickListener with the holder's current position and the device bound to that row.
 */
package com.alrira.fangnale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.fangnale.R;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.listener.ItemClickListener;
import com.yanbo.lib_screen.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网里搜到的投屏设备（DLNA渲染器），当前选中的设备打勾。点击回调 onItemAction(位置, ClingDevice)。
 */
public class ClingDeviceAdapter extends RecyclerView.Adapter<ClingDeviceAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Snapshot of DeviceManager's list; only loadDevices changes it, replacing the whole contents.
     */
    private final List<ClingDevice> mDevices = new ArrayList<>();
    private ItemClickListener mItemClickListener;

    public ClingDeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        loadDevices();
    }

    /**
     * 重新读取设备列表
     */
    public void refresh() {
        loadDevices();
        // A full rebind is needed because loadDevices swaps all data without per-item notices; it
        // also moves the check mark if the current device changed.
        notifyDataSetChanged();
    }

    private void loadDevices() {
        // Clearing first means a null list from DeviceManager leaves the adapter empty instead of
        // showing the previous devices.
        mDevices.clear();
        List<ClingDevice> list = DeviceManager.getInstance().getClingDeviceList();
        if (list != null) {
            mDevices.addAll(list);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_cling_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ClingDevice device = mDevices.get(position);
        holder.nameView.setText(device.getDevice().getDetails().getFriendlyName());
        // Compared by reference, so the mark shows only if this entry is the same object
        // DeviceManager holds as current.
        holder.checkView.setVisibility(device == DeviceManager.getInstance().getCurrClingDevice()
                ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time rather than captured at bind, since the row may have moved;
            // clicks while the position is NO_POSITION are dropped.
            int pos = holder.getAdapterPosition();
            if (mItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemAction(pos, device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.cling_device_name);
            checkView = (ImageView) itemView.findViewById(R.id.cling_device_check);
        }
    }
}
