/*
 * Covers playback from the station list: starting a stream, the foreground notification service,
 * failure toasts, the play/pause button, volume, phone-call pausing, and the activity lifecycle.
 * The tests reach the player through getPlayer() and read its c() and e() results. c() is expected
 * to give 3 while a stream plays and 1 when nothing is playing or the player is released. Services
 * are only recorded by Robolectric, so tests fetch the last started intent and build the service
 * by hand when its behaviour is checked.
 */
package com.zenraro.radioapp.purple;

import static com.zenraro.radioapp.purple.AppHost.backgroundRes;
import static com.zenraro.radioapp.purple.AppHost.launchAndWait;
import static com.zenraro.radioapp.purple.AppHost.play;
import static com.zenraro.radioapp.purple.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ae;
import com.zenraro.radioapp.purple.Turkey.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Play, play/pause, volume, phone calls and the lifecycle. */
public class PlaybackTest extends AppTest {

    @Test
    public void tappingAStationPlaysItWithNotificationAndKeepsItsNameAsTitle() {
        MainActivity activity = launchAndWait();
        AppHost.item(activity, "Anatolia Pop").performClick();
        // The loading spinner stays visible from the tap until the play/pause button turns into
        // the pause icon.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prg_loading).getVisibility());
        waitUntil(() -> backgroundRes(activity.findViewById(R.id.btn_play_pause)) == R.drawable.ic_pause);
        assertEquals(View.GONE, activity.findViewById(R.id.prg_loading).getVisibility());
        assertEquals("Anatolia Pop", AppHost.title(activity));
        assertEquals(3, ((ae) activity.getPlayer()).c());

        // Only the latest NotificationService start matters, because each play sends a fresh start
        // intent.
        List<Intent> started = AppHost.startedServices(NotificationService.class);
        Intent start = started.get(started.size() - 1);
        assertEquals("com.zenraro.radioapp.purple.action.startforeground", start.getAction());
        // The recorded start intent is replayed into a hand-built service, so the notification it
        // posts can be inspected.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start)
                .create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Anatolia Pop", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Sending the stop action to the same service must leave the foreground state and stop the
        // service itself.
        service.withIntent(new Intent("com.zenraro.radioapp.purple.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A brand-new activity shows the last played station as its title.
        assertEquals("Anatolia Pop", AppHost.title(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void unreachableStreamSaysOfflineOnceAndNoNetworkStopsBeforePlaying() {
        ActivityController<MainActivity> controller = AppHost.launch();
        waitUntil(() -> !AppHost.names(controller.get()).isEmpty());
        // One station is played before recreate, so the single-toast check below also runs on an
        // activity that has been recreated.
        play(controller.get(), "Anatolia Pop");
        controller.recreate();
        MainActivity activity = controller.get();
        waitUntil(() -> !AppHost.names(activity).isEmpty());
        play(activity, "Bosphorus Jazz");
        // The count is taken before the tap, so the assertion below proves the offline toast
        // appears exactly once, not just at least once.
        int toasts = ShadowToast.shownToastCount();
        AppHost.item(activity, "Galata Jazz").performClick();
        waitUntil(() -> "This station is offline now".equals(AppHost.latestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(R.drawable.ic_play, backgroundRes(activity.findViewById(R.id.btn_play_pause)));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.item(activity, "Bosphorus Jazz").performClick();
        assertEquals(activity.getString(R.string.no_network_connection_message), AppHost.latestToast());
        // The title still names the failed Galata Jazz, so the no-network tap started nothing.
        assertEquals("Galata Jazz", AppHost.title(activity));
    }

    @Test
    public void storeEntryOpensItsStorePage() {
        MainActivity activity = launchAndWait();
        AppHost.item(activity, "Radio Maker App").performClick();
        assertEquals("market://details?id=com.example.radiomaker",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        // The store entry opens the market page instead of playing, so c() stays at 1.
        assertEquals(1, ((ae) activity.getPlayer()).c());
    }

    @Test
    public void playPauseButtonPausesAndResumesAndAsksFirstWhileRecording() {
        MainActivity activity = launchAndWait();
        play(activity, "Anatolia Pop");
        View button = activity.findViewById(R.id.btn_play_pause);
        button.performClick();
        assertFalse(((ae) activity.getPlayer()).e());
        assertEquals(R.drawable.ic_play, backgroundRes(button));
        button.performClick();
        assertTrue(((ae) activity.getPlayer()).e());
        assertEquals(R.drawable.ic_pause, backgroundRes(button));

        // With the "record_is_running" preference set, the button asks before stopping and leaves
        // playback running.
        Utils.putBoolean(activity, "record_is_running", true);
        button.performClick();
        assertTrue(((ae) activity.getPlayer()).e());
        assertEquals("recording. Do you want to stop it ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void volumeBarSetsTheMusicStreamVolume() {
        MainActivity activity = launchAndWait();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.sb_volume);
        // The seek bar range is the music stream's maximum volume, so a progress value maps
        // directly to a volume step, as 3 does below.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void ringingPausesAndIdleResumesOnlyWhatTheCallPaused() {
        MainActivity activity = launchAndWait();
        // Launching requests the phone permission with code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        ae player = (ae) activity.getPlayer();
        play(activity, "Anatolia Pop");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.e());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.e());

        // The user pauses before the call, so idle after ringing must not resume: only a pause
        // made by the call is undone.
        activity.findViewById(R.id.btn_play_pause).performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.e());
    }

    @Test
    public void refusedPhonePermissionOffersToAskAgain() {
        MainActivity activity = launchAndWait();
        // Rationale is enabled so that the denial path shows the explanation with an ENABLE
        // action, not the settings hint.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View content = activity.findViewById(android.R.id.content);
        assertTrue(AppHost.hasText(content, "Need Phone Permission to pause music on incoming calls"));
        Object atStart = shadowOf(activity).getLastRequestedPermission();
        AppHost.findText(content, "ENABLE").performClick();
        // assertNotSame shows ENABLE issued a new request, and code 101 shows it is the phone
        // permission again.
        assertNotSame(atStart, shadowOf(activity).getLastRequestedPermission());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void receiversFollowResumeAndPlayerSurvivesRecreationButNotACloseWhileStopped() {
        ActivityController<MainActivity> controller = AppHost.launch();
        waitUntil(() -> !AppHost.names(controller.get()).isEmpty());
        play(controller.get(), "Anatolia Pop");
        Intent finished = new Intent("com.zenraro.radioapp.purple.record_countdown_br")
                .putExtra("record_countdown_finished", true);
        controller.pause();
        controller.get().sendBroadcast(finished);
        // The looper is idled so that any delivery would already have happened before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // While paused no toast appears, because the receiver is registered only while the
        // activity is resumed.
        assertFalse("Maximum time, recording finished".equals(AppHost.latestToast()));
        controller.resume();
        controller.get().sendBroadcast(finished);
        waitUntil(() -> "Maximum time, recording finished".equals(AppHost.latestToast()));

        ae player = (ae) controller.get().getPlayer();
        controller.recreate();
        // Recreation keeps the same player object and its pause-icon state.
        assertEquals(player, controller.get().getPlayer());
        assertEquals(R.drawable.ic_pause, backgroundRes(controller.get().findViewById(R.id.btn_play_pause)));

        // The player is paused first; destroying the activity while stopped must then release it,
        // stop the notification and CountDownService, and drop the phone listener.
        controller.get().findViewById(R.id.btn_play_pause).performClick();
        controller.pause().stop().destroy();
        assertEquals(1, player.c());
        List<Intent> notifications = AppHost.startedServices(NotificationService.class);
        assertEquals("com.zenraro.radioapp.purple.action.stopforeground",
                notifications.get(notifications.size() - 1).getAction());
        assertEquals(CountDownService.class.getName(),
                shadowOf(controller.get()).getNextStoppedService().getComponent().getClassName());
        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's private registration map is read by field name to prove the activity's
        // listener was removed.
        Map<?, ?> listening = ReflectionHelpers.getField(shadowOf(telephony), "phoneStateRegistrations");
        assertFalse(listening.containsKey(controller.get().phoneListener));
    }
}
