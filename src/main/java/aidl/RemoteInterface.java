package aidl;

import android.os.Binder;
import android.os.IInterface;

/**
 * Binder interface used for inter-process communication.
 */
public interface RemoteInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends Binder implements RemoteInterface {

    }
}
