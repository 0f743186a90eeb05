// Part of the stand-in for the casting SDK (com.castsdk): the controls of one media a TV shows.
// The position follows the time played (SystemClock.elapsedRealtime()) while playing and stops at
// the duration, where the media is Finished (or starts over when looping). Positions and
// durations are in ms; a duration of -1 means the TV does not know it (images, non-MP4 media).
package com.castsdk.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.listeners.ResponseListener;

import java.util.ArrayList;
import java.util.List;

class TvMediaControl implements MediaControl {
    /**
     * How far rewind and fast-forward move.
     */
    private static final long SKIP_MS = 10000;

    private final long duration;
    private final boolean loop;
    private final boolean canSkip;
    private final List<PlayStateListener> playStateListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reachEnd = this::onReachedEnd;
    private PlayStateStatus state = PlayStateStatus.Playing;
    /**
     * The position at the time {@link #since}.
     */
    private long position = 0;
    private long since = SystemClock.elapsedRealtime();

    TvMediaControl(long duration, boolean loop, boolean canSkip) {
        this.duration = duration;
        this.loop = loop;
        this.canSkip = canSkip;
        scheduleEnd();
    }

    @Override
    public synchronized void play(ResponseListener<Object> listener) {
        if (state == PlayStateStatus.Idle) {
            MainThread.fail(listener, "No media to play");
            return;
        }
        if (state != PlayStateStatus.Playing) {
            if (duration >= 0 && position >= duration) {
                position = 0;
            }
            since = SystemClock.elapsedRealtime();
            setState(PlayStateStatus.Playing);
        }
        MainThread.reply(listener, null);
    }

    @Override
    public synchronized void pause(ResponseListener<Object> listener) {
        if (state == PlayStateStatus.Idle) {
            MainThread.fail(listener, "No media to pause");
            return;
        }
        if (state == PlayStateStatus.Playing) {
            position = currentPosition();
            setState(PlayStateStatus.Paused);
        }
        MainThread.reply(listener, null);
    }

    @Override
    public synchronized void rewind(ResponseListener<Object> listener) {
        skip(-SKIP_MS, listener);
    }

    @Override
    public synchronized void fastForward(ResponseListener<Object> listener) {
        skip(SKIP_MS, listener);
    }

    @Override
    public synchronized void seek(long position, ResponseListener<Object> listener) {
        if (state == PlayStateStatus.Idle) {
            MainThread.fail(listener, "No media to seek");
            return;
        }
        moveTo(position);
        MainThread.reply(listener, null);
    }

    @Override
    public synchronized void getDuration(DurationListener listener) {
        if (duration < 0) {
            MainThread.fail(listener, "Duration unknown");
            return;
        }
        MainThread.reply(listener, duration);
    }

    @Override
    public synchronized void getPosition(PositionListener listener) {
        if (state == PlayStateStatus.Idle) {
            MainThread.fail(listener, "No media playing");
            return;
        }
        MainThread.reply(listener, currentPosition());
    }

    /**
     * The listener hears the state now and each change after.
     */
    @Override
    public synchronized void subscribePlayState(PlayStateListener listener) {
        playStateListeners.add(listener);
        MainThread.reply(listener, state);
    }

    /**
     * The TV stops showing this media.
     */
    synchronized void close() {
        if (state != PlayStateStatus.Idle) {
            position = currentPosition();
            setState(PlayStateStatus.Idle);
        }
    }

    private void skip(long step, ResponseListener<Object> listener) {
        if (!canSkip) {
            MainThread.fail(listener, "Rewind and fast-forward are not supported by this TV");
            return;
        }
        seek(currentPosition() + step, listener);
    }

    private long currentPosition() {
        if (state != PlayStateStatus.Playing) {
            return position;
        }
        long played = position + SystemClock.elapsedRealtime() - since;
        return duration >= 0 ? Math.min(played, duration) : played;
    }

    private void moveTo(long target) {
        position = Math.max(0, duration >= 0 ? Math.min(target, duration) : target);
        since = SystemClock.elapsedRealtime();
        if (state == PlayStateStatus.Finished) {
            setState(PlayStateStatus.Paused);
        } else {
            scheduleEnd();
        }
    }

    private void setState(PlayStateStatus newState) {
        state = newState;
        scheduleEnd();
        for (PlayStateListener listener : playStateListeners) {
            MainThread.reply(listener, newState);
        }
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(reachEnd);
        if (state == PlayStateStatus.Playing && duration >= 0) {
            mainHandler.postDelayed(reachEnd, duration - currentPosition());
        }
    }

    private synchronized void onReachedEnd() {
        if (loop) {
            position = 0;
            since = SystemClock.elapsedRealtime();
            scheduleEnd();
            return;
        }
        position = duration;
        setState(PlayStateStatus.Finished);
    }
}
