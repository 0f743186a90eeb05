/*
 * Lists ConnectableDevice entries, showing each one's friendly name and IP address, and highlights
 * one selected row. selectedPosition starts at -1, so no row is selected at first. A tap stores
 * the row's position, reports the device and position to the listener given at construction, and
 * redraws all rows so only the matching row is selected. updateDevices swaps in a new list and
 * redraws but keeps selectedPosition, which then points at whatever device sits at that index in
 * the new list.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.nortenor.screenshare.webvideo.R;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<ConnectableDevice> devices;
    LayoutInflater inflater;
    String tag = "DeviceAdapter";
    /**
     * The value -1 matches no row, so nothing is highlighted until the first tap.
     */
    int selectedPosition = -1;
    OnDeviceSelectListener listener;


    public DeviceAdapter(Context context, ArrayList<ConnectableDevice> devices, OnDeviceSelectListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateDevices(ArrayList<ConnectableDevice> devices) {
        // The new list replaces the old one by reference, and every row is rebound.
        this.devices = devices;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_devices, parent, false);
        return new DeviceHolder(v);
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView deviceIconView;
        private TextView nameView, addressView;

        public DeviceHolder(View itemView) {
            super(itemView);
            deviceIconView = itemView.findViewById(R.id.iv_device);
            nameView = itemView.findViewById(R.id.txtDeviceName);
            addressView = itemView.findViewById(R.id.txtHostAddress);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        DeviceHolder deviceHolder = ((DeviceHolder) holder);
        ConnectableDevice device = devices.get(position);
        // String concatenation turns a null name or address into the text "null" instead of
        // failing.
        deviceHolder.nameView.setText(device.getFriendlyName() + "");
        deviceHolder.addressView.setText(device.getIpAddress() + "");

        // The selected state is recomputed on every bind, so a reused view never keeps an old
        // highlight.
        deviceHolder.itemView.setSelected(selectedPosition == position);
        deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                // The position is stored even when no listener is set. In that case rows are not
                // redrawn until their next rebind.
                selectedPosition = position;
                if (listener != null) {
                    listener.onDeviceSelected(device, selectedPosition);
                    // A full redraw rebinds every row, and each rebind re-evaluates setSelected
                    // against the new position.
                    notifyDataSetChanged();
                }
            }
        });

    }

    public interface OnDeviceSelectListener {
        void onDeviceSelected(ConnectableDevice device, int position);
    }
}
