// Stand-in for the casting SDK's com.castsdk.discovery.DiscoveryManagerListener, which can't be
// had here.
package com.castsdk.discovery;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.command.ServiceCommandError;

public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
