// Stand-in for the player library's SimpleExoPlayer (short name ae). It decodes and sounds
// nothing, but it really opens the given stream through kd off the main thread, then reports
// buffering (2) and ready (3), or the error h, to its listeners on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class ae implements i {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<x.b> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = 1;
    private int generation;
    private InputStream stream;

    public void a(x.b listener) {
        listeners.add(listener);
    }

    public void b(x.b listener) {
        listeners.remove(listener);
    }

    /** Prepares the source: opens its stream off the main thread. */
    public void a(final com.google.android.exoplayer2.source.i source) {
        final int current = ++generation;
        closeStream();
        setState(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final InputStream opened = source.dataSourceFactory.open(source.uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current != generation) {
                                close(opened);
                                return;
                            }
                            stream = opened;
                            // Ready means only that the stream opened. Nothing is read, so the
                            // state never reaches ended (4), as the library's does when the media
                            // runs out.
                            setState(3);
                        }
                    });
                } catch (final IOException ex) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current != generation)
                                return;
                            playbackState = 1;
                            for (x.b listener : listeners)
                                listener.a(new h(ex));
                        }
                    });
                }
            }
        }).start();
    }

    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Listeners hear the state again even when nothing changed; the library reports only a
        // change.
        setState(playbackState);
    }

    public boolean e() {
        return playWhenReady;
    }

    public int c() {
        return playbackState;
    }

    /** Stops: the stream is closed and the player goes idle (1). */
    public void j() {
        generation++;
        closeStream();
        setState(1);
    }

    public void i() {
        j();
        listeners.clear();
    }

    private void setState(int state) {
        playbackState = state;
        for (x.b listener : listeners)
            listener.a(playWhenReady, state);
    }

    private void closeStream() {
        close(stream);
        stream = null;
    }

    private static void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException ignored) {
        }
    }
}
