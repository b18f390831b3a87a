/*
 * Exercises the sleep timer and recording. The timer dialog starts CountDownService with a minute
 * count, and countdown broadcasts update the clock text. When the count ends, playback stops and
 * the player is released even after the activity is gone. Recording asks for storage and audio
 * permissions, takes a name and starts RecordService with a 60-minute limit. The service copies
 * the stream into PURecord, where the Records menu lists it. Time is advanced with idleFor on the
 * main looper instead of real waiting.
 */
package com.zenraro.radioapp.purple;

import static com.zenraro.radioapp.purple.AppHost.backgroundRes;
import static com.zenraro.radioapp.purple.AppHost.launchAndWait;
import static com.zenraro.radioapp.purple.AppHost.names;
import static com.zenraro.radioapp.purple.AppHost.play;
import static com.zenraro.radioapp.purple.AppHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.ae;
import com.zenraro.radioapp.purple.Turkey.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The sleep timer and recording. */
public class TimerRecordTest extends AppTest {

    /**
     * Clicking the clock opens the timer dialog; the latest shown dialog is returned for the
     * caller to click inside.
     */
    private static Dialog openTimer(MainActivity activity) {
        activity.findViewById(R.id.img_clock).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each timer or recording action starts its service anew, so the most recent start intent is
     * the one under test.
     */
    private static Intent lastStarted(Class<?> service) {
        List<Intent> started = AppHost.startedServices(service);
        return started.get(started.size() - 1);
    }

    @Test
    public void timerCountsDownShowsTheTimeAndStopsPlaybackAtTheEnd() {
        MainActivity activity = launchAndWait();
        play(activity, "Anatolia Pop");
        Dialog dialog = openTimer(activity);
        dialog.findViewById(R.id.rab20).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_clock_yellow, backgroundRes(activity.findViewById(R.id.img_clock)));
        Intent start = lastStarted(CountDownService.class);
        // Choosing the 20 radio button sends 20 in "countdown_minutes".
        assertEquals(20, start.getIntExtra("countdown_minutes", 0));

        Robolectric.buildService(CountDownService.class, start).create().startCommand(0, 1);
        // After 5 minutes and 1.5 seconds, 14:58.5 of the 20 minutes remain, and the display
        // rounds down to whole minutes: "00:14'".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusMillis(1500));
        assertEquals("00:14'", activity.timerText.getText().toString());
        assertEquals(14, Utils.getInt(activity, "countdown_remaining"));
        // Another 15 minutes passes the 20-minute end, after which playback has stopped and both
        // icons have reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(1, ((ae) activity.getPlayer()).c());
        assertEquals(R.drawable.ic_play, backgroundRes(activity.findViewById(R.id.btn_play_pause)));
        assertEquals(R.drawable.ic_clock, backgroundRes(activity.findViewById(R.id.img_clock)));
    }

    @Test
    public void timerEndingAfterTheAppClosedReleasesThePlayerAndNotification() {
        ActivityController<MainActivity> controller = AppHost.launch();
        waitUntil(() -> !names(controller.get()).isEmpty());
        play(controller.get(), "Anatolia Pop");
        ae player = (ae) controller.get().getPlayer();
        Intent start = new Intent(controller.get(), CountDownService.class).putExtra("countdown_minutes", 10);
        Robolectric.buildService(CountDownService.class, start).create().startCommand(0, 1);
        // The activity is destroyed before the count ends, yet the end still releases the player
        // and stops the notification.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(1, player.c());
        assertEquals("com.zenraro.radioapp.purple.action.stopforeground", lastStarted(NotificationService.class).getAction());
    }

    @Test
    public void typedMinutesOutsideTenTo300AreRefusedAndSwitchingOffCancels() {
        MainActivity activity = launchAndWait();
        Dialog dialog = openTimer(activity);
        EditText minutes = dialog.findViewById(R.id.edt_edit);
        // Below 10, above 300 and non-numeric input all get the same toast and leave the dialog
        // open.
        for (String typed : new String[]{"5", "301", "ten"}) {
            minutes.setText(typed);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals("Error, Enter minutes from \u2764 10 to 300 \u2764", AppHost.latestToast());
            assertTrue(dialog.isShowing());
        }
        minutes.setText("90");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(90, lastStarted(CountDownService.class).getIntExtra("countdown_minutes", 0));

        Dialog again = openTimer(activity);
        // Reopening shows the toggle still on because a timer is running; switching it off and
        // confirming stops the service.
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.tog_timer)).isChecked());
        again.findViewById(R.id.tog_timer).performClick();
        again.findViewById(R.id.btn_ok).performClick();
        assertEquals("Sleep timer is OFF", AppHost.latestToast());
        assertEquals(CountDownService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_clock, backgroundRes(activity.findViewById(R.id.img_clock)));
    }

    @Test
    public void remainingTimeShowsAsHoursAndMinutes() {
        MainActivity activity = launchAndWait();
        openTimer(activity);
        long[] minutes = {7, 42, 65, 90};
        String[] shown = {"00:07'", "00:42'", "01:05'", "01:30'"};
        for (int i = 0; i < minutes.length; i++) {
            // Remaining time arrives in milliseconds and shows as hours and minutes: for example,
            // 65 minutes is 3,900,000 ms, shown as "01:05'".
            activity.sendBroadcast(new Intent("com.zenraro.radioapp.purple.countdown_br")
                    .putExtra("countdown_remaining", minutes[i] * 60 * 1000));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], activity.timerText.getText().toString());
        }
    }

    /**
     * The name prompt's first child view is its text field; idling afterwards lets the confirm
     * click's work finish.
     */
    private static void nameRecording(String name) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingWritesTheStreamToPURecordAndIsListedAndPlayable() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launchAndWait();
        activity.findViewById(R.id.layout_record).performClick();
        // Recording is refused when nothing is playing, before any permission is asked.
        assertEquals("Play a radio to start recording", AppHost.latestToast());
        play(activity, "Anatolia Pop");
        activity.findViewById(R.id.layout_record).performClick();
        // Code 100 is the recording request for both storage and audio permissions; 0 in the
        // results is PERMISSION_GRANTED.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, new int[]{0, 0});
        nameRecording("");
        // An empty name is refused, and the record icon stays white.
        assertEquals("Enter record name", AppHost.latestToast());
        assertEquals(R.drawable.ic_record_white, backgroundRes(activity.findViewById(R.id.img_record)));

        activity.findViewById(R.id.layout_record).performClick();
        nameRecording("Morning");
        assertEquals(R.drawable.ic_record_red, backgroundRes(activity.findViewById(R.id.img_record)));
        assertEquals("Remember", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(Utils.getBoolean(activity, "record_is_running"));
        Intent start = lastStarted(RecordService.class);
        assertEquals("Morning", start.getStringExtra("record_file_name"));
        // Each recording is capped at 60 minutes, which the idleFor below reaches.
        assertEquals(60, start.getIntExtra("record_countdown_minutes", 0));

        Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1);
        // The saved file must match the stub stream byte for byte, so the service copies the
        // stream without changing it.
        byte[] stream = Files.readAllBytes(Paths.get("stubs/stations/streams/anatolia.mp3"));
        File recording = new File(Environment.getExternalStorageDirectory(), "PURecord/Morning.mp3");
        waitUntil(() -> recording.length() == stream.length);
        assertArrayEquals(stream, Files.readAllBytes(recording.toPath()));

        activity.findViewById(R.id.img_category).performClick();
        AppHost.pickMenu("- Records");
        waitUntil(() -> names(activity).equals(Arrays.asList("Morning")));
        AppHost.item(activity, "Morning").performClick();
        // Playing a recording is refused while recording is still running.
        assertEquals("Please finish recording first", AppHost.latestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        // Reaching the 60-minute cap ends the recording: the toast, the white icon and the cleared
        // flag all follow.
        assertEquals("Maximum time, recording finished", AppHost.latestToast());
        assertEquals(R.drawable.ic_record_white, backgroundRes(activity.findViewById(R.id.img_record)));
        assertFalse(Utils.getBoolean(activity, "record_is_running"));
        play(activity, "Morning");
        assertEquals("Morning", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void recordButtonStopsARunningRecordingAndRefusalPointsToSettings() {
        MainActivity activity = launchAndWait();
        play(activity, "Anatolia Pop");
        activity.findViewById(R.id.layout_record).performClick();
        // -1 is PERMISSION_DENIED; without rationale the app points the user to Settings instead
        // of asking again.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, new int[]{-1, -1});
        assertTrue(AppHost.hasText(activity.findViewById(android.R.id.content),
                "Go to Settings and grant Permissions to use this feature"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.layout_record).performClick();
        nameRecording("Evening");
        // A second press on the record button while recording stops the recording and
        // RecordService.
        activity.findViewById(R.id.layout_record).performClick();
        assertEquals("Stop recording", AppHost.latestToast());
        assertEquals(R.drawable.ic_record_white, backgroundRes(activity.findViewById(R.id.img_record)));
        assertFalse(Utils.getBoolean(activity, "record_is_running"));
        assertEquals(RecordService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
