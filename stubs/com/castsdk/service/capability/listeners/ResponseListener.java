// Stand-in for the casting SDK's com.castsdk.service.capability.listeners.ResponseListener, which
// can't be had here.
package com.castsdk.service.capability.listeners;

import com.castsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
