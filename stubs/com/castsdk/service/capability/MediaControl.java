// Stand-in for the casting SDK's com.castsdk.service.capability.MediaControl, which can't be had
// here: the controls of the media a TV is playing. Positions and durations are in milliseconds.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

import org.json.JSONException;

public interface MediaControl {
    void play(ResponseListener<Object> listener) throws JSONException;

    void pause(ResponseListener<Object> listener) throws JSONException;

    void rewind(ResponseListener<Object> listener) throws JSONException;

    void fastForward(ResponseListener<Object> listener) throws JSONException;

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    void subscribePlayState(PlayStateListener listener);

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    enum PlayStateStatus {
        Unknown,
        Idle,
        Playing,
        Paused,
        Buffering,
        Finished
    }
}
