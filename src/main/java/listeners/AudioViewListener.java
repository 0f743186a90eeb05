/*
 * A contract only: the hosting screen decides what each call does, and every method returns
 * nothing, so fragments get no answer back.
 */
package listeners;

/**
 * What the media fragments ask of the screen that hosts them (MediaActivityNew).
 */
public interface AudioViewListener {
    void hideCastButtons();

    void onTitleChanged(String newTitle);

    void onViewModeChanged(int viewMode);

    void onDeviceStateChanged();

    void onOpenDevices();

    void setListVisible(boolean visible);

    void setHeaderVisible(boolean visible);

    void setProgressVisible(boolean visible);

    void setAdsVisible(boolean visible);
}
