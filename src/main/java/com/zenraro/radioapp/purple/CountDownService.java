/*
 * Runs one sleep timer per service. Each start command cancels any running timer and starts a new
 * one from the countdown_minutes extra. Every second it saves the remaining whole minutes to
 * preferences and broadcasts the remaining milliseconds. At the end it always pauses playback
 * through MainActivity. When the activity is not resumed, it also releases the player and tells
 * NotificationService to leave the foreground. It then broadcasts a finished flag and stops
 * itself.
 */
package com.zenraro.radioapp.purple;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * The sleep timer. It counts countdown_minutes down, broadcasts the remaining milliseconds on
 * each tick and stops playback at the end.
 */
public class CountDownService extends Service {

    private CountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives 0 minutes, which makes a timer of zero length.
        int minutes = intent == null ? 0 : intent.getIntExtra("countdown_minutes", 0);
        // Cancelling first keeps two timers from ticking and finishing side by side.
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(minutes * 60 * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The value is stored in whole minutes, rounded down: 1,799,500 ms left gives 1799
                // s, then 29 min.
                Utils.putInt(MyApplication.getInstance(), "countdown_remaining", (int) (millisUntilFinished / 1000 / 60));
                Intent tick = new Intent("com.zenraro.radioapp.purple.countdown_br");
                tick.putExtra("countdown_remaining", millisUntilFinished);
                sendBroadcast(tick);
            }

            @Override
            public void onFinish() {
                MainActivity.pausePlayer();
                // When the activity is resumed, the player and the notification are left as they
                // are, so the user can resume from the screen.
                if (!MainActivity.isActivityResumed()) {
                    MainActivity.releasePlayer();
                    Intent stopIntent = new Intent(CountDownService.this, NotificationService.class);
                    stopIntent.setAction("com.zenraro.radioapp.purple.action.stopforeground");
                    startService(stopIntent);
                }
                Intent finished = new Intent("com.zenraro.radioapp.purple.countdown_br");
                finished.putExtra("countdown_finished", true);
                sendBroadcast(finished);
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
