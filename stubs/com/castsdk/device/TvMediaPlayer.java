// Part of the stand-in for the casting SDK (com.castsdk): a TV's media player. Like a TV, it
// fetches what it is told to show from the URL it is given (the app's web server) and shows it
// only when the URL is served. A video's or audio's duration is read from the fetched file when it
// is an MP4; otherwise the TV does not know it.
package com.castsdk.device;

import com.castsdk.core.MediaInfo;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.sessions.LaunchSession;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

class TvMediaPlayer implements MediaPlayer {
    private final ConnectableDevice device;
    private LaunchSession launchSession;
    private TvMediaControl mediaControl;

    TvMediaPlayer(ConnectableDevice device) {
        this.device = device;
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        launch(mediaInfo, true, shouldLoop, listener);
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        launch(mediaInfo, false, false, listener);
    }

    @Override
    public synchronized void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        if (launchSession == null || launchSession != this.launchSession) {
            MainThread.fail(listener, "No such media on " + device.getFriendlyName());
            return;
        }
        mediaControl.close();
        this.launchSession = null;
        mediaControl = null;
        MainThread.reply(listener, null);
    }

    private void launch(MediaInfo mediaInfo, boolean timed, boolean loop, LaunchListener listener) {
        if (!device.isConnected()) {
            MainThread.fail(listener, "Not connected to " + device.getFriendlyName());
            return;
        }
        new Thread(() -> {
            long duration;
            try {
                duration = fetch(mediaInfo.getUrl(), timed);
            } catch (IOException e) {
                MainThread.fail(listener, device.getFriendlyName() + " could not load " + mediaInfo.getUrl() + ": " + e);
                return;
            }
            MainThread.post(() -> listener.onSuccess(show(duration, loop)));
        }).start();
    }

    /**
     * The media now shown replaces the one shown before.
     */
    private synchronized MediaLaunchObject show(long duration, boolean loop) {
        if (mediaControl != null) {
            mediaControl.close();
        }
        launchSession = new LaunchSession();
        mediaControl = new TvMediaControl(duration, loop, device.hasCapability("MediaControl.FastForward"));
        return new MediaLaunchObject(launchSession, mediaControl);
    }

    /**
     * Fetches the media and returns its duration in ms, or -1 when it has none or it can't be
     * read. Throws when the media is not served.
     */
    private static long fetch(String url, boolean timed) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("not an HTTP URL");
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            if (!timed) {
                return -1;
            }
            try (InputStream input = connection.getInputStream()) {
                return readMp4Duration(input);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Walks the MP4 boxes to the movie header (moov/mvhd) and returns its duration in ms, or -1
     * when the data is not an MP4 or has no movie header.
     */
    private static long readMp4Duration(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(input));
        try {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                in.readFully(type);
                for (byte b : type) {
                    if (b < 0x20 || b > 0x7E) {
                        return -1;
                    }
                }
                String boxType = new String(type, StandardCharsets.US_ASCII);
                long headerSize = 8;
                if (size == 1) {
                    size = in.readLong();
                    headerSize = 16;
                }
                if (boxType.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    skipFully(in, 3);
                    long timescale;
                    long duration;
                    if (version == 1) {
                        skipFully(in, 16);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readLong();
                    } else {
                        skipFully(in, 8);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readInt() & 0xFFFFFFFFL;
                    }
                    return timescale == 0 ? -1 : duration * 1000 / timescale;
                }
                if (boxType.equals("moov")) {
                    // The boxes inside come next; mvhd is one of them.
                    continue;
                }
                if (size < headerSize) {
                    // Size 0 (box runs to the end of the file) or a broken size.
                    return -1;
                }
                skipFully(in, size - headerSize);
            }
        } catch (EOFException e) {
            return -1;
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
