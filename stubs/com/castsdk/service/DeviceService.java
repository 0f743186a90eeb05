// Stand-in for the casting SDK's com.castsdk.service.DeviceService, which can't be had here: one
// of the services (DLNA, Roku, ...) a TV offers.
package com.castsdk.service;

public class DeviceService {
    private final String serviceName;

    public DeviceService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public enum PairingType {
        NONE,
        FIRST_SCREEN,
        PIN_CODE,
        MIXED
    }
}
