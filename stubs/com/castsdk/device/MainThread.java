// Part of the stand-in for the casting SDK (com.castsdk): a TV's answers reach the app on its
// main thread.
package com.castsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;

final class MainThread {
    private MainThread() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static <T> void reply(ResponseListener<T> listener, T value) {
        post(() -> listener.onSuccess(value));
    }

    static void fail(ResponseListener<?> listener, String message) {
        final ServiceCommandError error = new ServiceCommandError(message);
        post(() -> listener.onError(error));
    }
}
