/*
 * Copies the stream at the station_url preference into a file on a background thread. Meanwhile a
 * CountDownTimer on the main thread limits the length and reports progress. The volatile recording
 * flag is the only link between the two. It is set before the thread starts. Clearing it ends the
 * copy loop after its current read, whether the timer's end, onDestroy or a stream error clears
 * it. A start command that arrives while recording is ignored.
 */
package com.zenraro.radioapp.purple;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Writes the playing station's stream to PURecord/record_file_name.mp3 on external storage, for
 * at most record_countdown_minutes, broadcasting the elapsed seconds.
 */
public class RecordService extends Service {

    private CountDownTimer timer;
    private volatile boolean recording;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || recording)
            return START_NOT_STICKY;
        // Without the extra, the limit is 60 minutes.
        final int minutes = intent.getIntExtra("record_countdown_minutes", 60);
        final String url = Utils.getString(this, "station_url");
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PURecord/");
        folder.mkdirs();
        final File file = new File(folder, intent.getStringExtra("record_file_name") + ".mp3");
        // The flag is set before the thread starts, so the thread's first loop check already sees
        // it.
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeStream(url, file);
            }
        }).start();
        timer = new CountDownTimer(minutes * 60 * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Intent tick = new Intent("com.zenraro.radioapp.purple.record_countdown_br");
                // This is the number of seconds since the start: with 60 minutes and 3,590,000 ms
                // left, (3,600,000 - 3,590,000) / 1000 gives 10.
                tick.putExtra("record_countdown_elapsed", (int) ((minutes * 60 * 1000L - millisUntilFinished) / 1000));
                sendBroadcast(tick);
            }

            @Override
            public void onFinish() {
                recording = false;
                Utils.putBoolean(MyApplication.getInstance(), "record_is_running", false);
                Intent finished = new Intent("com.zenraro.radioapp.purple.record_countdown_br");
                finished.putExtra("record_countdown_finished", true);
                sendBroadcast(finished);
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * Runs on its own thread and closes the file itself once recording is cleared, so stopping
     * the service never waits on the stream.
     */
    private void writeStream(String url, File file) {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // The flag is checked only before each read, so a read that is blocked on the network
            // must return before the loop can see the flag cleared.
            while (recording && (count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        } catch (IOException ex) {
            recording = false;
        }
    }

    @Override
    public void onDestroy() {
        recording = false;
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
