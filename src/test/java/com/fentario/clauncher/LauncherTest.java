/*
 * Checks the launcher activity under Robolectric. When a file of the listed size is in place, it
 * starts the game's Main with the expansion file's path. Otherwise it starts DownloadService and
 * shows the service's states. Each test places files with placeObb and starts the app through
 * Start.launch. It then drives the launcher by posting the service's messages to its client stub
 * and clicking its dialogs, idling the main looper after each so the posted handlers have run
 * before the assertions. The downloader replacement's licence check always refuses, so a launch
 * without the file settles on the unlicensed failure.
 */
package com.fentario.clauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /** The file and size that obb.manifest lists. */
    static final String OBB = "main.1.com.fentario.amazon.android.full.obb";
    /**
     * 2^20 bytes. Tests pass this value, or one byte off it, to land on either side of the size
     * check.
     */
    static final long OBB_SIZE = 1048576;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the expansion file in the folder Helpers looks in. mkdirs comes first because the
     * folder need not exist yet. setLength gives a file of exactly size bytes without writing
     * content, so a test can choose a matching or a wrong size.
     */
    static File placeObb(long size) throws Exception {
        File folder = new File(Helpers.getSaveFilePath(RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        File file = new File(folder, OBB);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Casts to the app's launcher class so tests can reach its views, dialogs and client stub.
     */
    private static Activity launcher(ActivityController<?> controller) {
        return (Activity) controller.get();
    }

    /**
     * The stub's Messenger hands msg to a Handler on the main looper, so nothing reaches the
     * launcher until idle() drains the queue.
     */
    private static void send(Activity launcher, Message msg) throws Exception {
        launcher.downloaderClientStub.getMessenger().send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendState(Activity launcher, int state) throws Exception {
        // The new state travels in arg1, which is where the stub's handler reads it.
        send(launcher, Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
    }

    private static void click(AlertDialog dialog, int button) {
        // idle() runs whatever the button's listener posted, such as a started activity or a
        // request sent to the service.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The dialog most recently shown, for dialogs the launcher keeps in no field.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void startsMainFullScreenWhenTheExpansionFileIsInPlace() throws Exception {
        // A file of exactly OBB_SIZE bytes passes the size check, so no download service is
        // started.
        File obb = placeObb(OBB_SIZE);
        Activity launcher = launcher(Start.launch());

        // This is the orientation Start.launch copies from the manifest before onCreate.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.getRequestedOrientation());
        assertTrue((launcher.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fentario.amazon.android.full.Main", started.getComponent().getClassName());
        assertEquals(obb.getAbsolutePath(), started.getStringExtra("OBB_PATH"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aFileOfTheWrongSizeStartsTheDownloadAndStays() throws Exception {
        // One byte short fails the size check and leads to the download path.
        File obb = placeObb(OBB_SIZE - 1);
        Activity launcher = launcher(Start.launch());

        assertTrue(Start.service instanceof DownloadService);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        // The mismatched file is left in place at its length, not deleted.
        assertEquals(OBB_SIZE - 1, obb.length());
    }

    @Test
    public void anObbManifestWithoutItsSizeLineIsRefused() {
        // With only the name line and no size line, readAssetDatas throws NullPointerException
        // rather than returning.
        assertThrows(NullPointerException.class, () -> Activity.readAssetDatas(new StringReader(OBB + "\n")));
    }

    @Test
    public void theDownloadScreenShowsTheUnlicensedFailureAndOkCloses() throws Exception {
        // No file is placed. The service reaches STATE_FAILED_UNLICENSED inside startCommand,
        // before it has any client, so the text shown comes from the state that onClientUpdated
        // resends once the launcher registers.
        ActivityController<?> controller = Start.launch();
        Activity launcher = launcher(controller);

        String unlicensed = text(R.string.state_failed_unlicensed);
        assertEquals(unlicensed, launcher.progressText.getText().toString());
        assertTrue(launcher.fatalMessage.isShowing());
        assertEquals(unlicensed, shadowOf(launcher.fatalMessage).getMessage());
        // The service's notification carries the same state as its title. Its tap intent names the
        // launcher, from the PendingIntent passed when the service was started.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(unlicensed, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        click(launcher.fatalMessage, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(launcher.isFinishing());
        // Stopping the activity unbinds the service, leaving exactly one unbound connection
        // recorded.
        controller.stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void statesShowTheBarTheSpinnerOrStartMain() throws Exception {
        Activity launcher = launcher(Start.launch());

        // Downloading shows the determinate bar; connecting swaps it for the spinner.
        sendState(launcher, IDownloaderClient.STATE_DOWNLOADING);
        assertEquals(text(R.string.state_downloading), launcher.progressText.getText().toString());
        assertFalse(launcher.fatalMessage.isShowing());
        assertEquals(View.VISIBLE, launcher.progressBar.getVisibility());
        assertEquals(View.GONE, launcher.progressCircle.getVisibility());

        sendState(launcher, IDownloaderClient.STATE_CONNECTING);
        assertEquals(View.GONE, launcher.progressBar.getVisibility());
        assertEquals(View.VISIBLE, launcher.progressCircle.getVisibility());

        // Completed starts Main with the file path in the save folder, even though no file was
        // placed there.
        sendState(launcher, IDownloaderClient.STATE_COMPLETED);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fentario.amazon.android.full.Main", started.getComponent().getClassName());
        assertEquals(new File(Helpers.getSaveFilePath(app), OBB).getAbsolutePath(), started.getStringExtra("OBB_PATH"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theCellularPromptResumesOverCellularOrOpensWifiSettings() throws Exception {
        Activity launcher = launcher(Start.launch());

        // While the cellular prompt shows, the main layout is hidden.
        sendState(launcher, IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertTrue(launcher.cellMessage.isShowing());
        assertEquals(View.GONE, launcher.absoluteLayout.getVisibility());
        // The neutral button opens Wi-Fi settings. The positive one sets
        // FLAGS_DOWNLOAD_OVER_CELLULAR on the service and closes the prompt.
        click(launcher.cellMessage, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        click(launcher.cellMessage, AlertDialog.BUTTON_POSITIVE);
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, ((DownloaderService) Start.service).getDownloadFlags());
        assertFalse(launcher.cellMessage.isShowing());
        // The continued download asks the licence again, which refuses.
        assertTrue(launcher.fatalMessage.isShowing());
    }

    @Test
    public void progressSetsTheBarToTheByteCountsShiftedRightBy4() throws Exception {
        Activity launcher = launcher(Start.launch());
        // The total exceeds Integer.MAX_VALUE (2147483647), so both counts are shifted before
        // reaching the int-based bar: 3221225472 >> 4 = 201326592 and 1610612736 >> 4 = 100663296,
        // keeping the ratio at one half.
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
        Bundle data = new Bundle();
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 3221225472L);
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 1610612736L);
        msg.setData(data);
        send(launcher, msg);

        assertEquals(201326592, launcher.progressBar.getMax());
        assertEquals(100663296, launcher.progressBar.getProgress());
    }

    @Test
    public void backAsksToCloseAndNoPausesTheDownload() throws Exception {
        // Built from the launcher intent and only created, so no service is started or bound. Here
        // the neutral button finishes the activity.
        Activity unconnected = launcher(Start.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create());
        unconnected.onBackPressed();
        click(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(unconnected.isFinishing());

        Activity launcher = launcher(Start.launch());

        // On the connected launcher, the close prompt's negative button keeps it open. The
        // positive one finishes it and leaves the status at the unlicensed failure.
        launcher.onBackPressed();
        assertEquals(text(R.string.text_close), shadowOf(dialog()).getMessage());
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(launcher.isFinishing());

        launcher.onBackPressed();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(launcher.isFinishing());
        assertEquals(text(R.string.state_failed_unlicensed), launcher.progressText.getText().toString());

        // The neutral button sends a pause request. The service answers with
        // STATE_PAUSED_BY_REQUEST, which becomes the status text.
        launcher.onBackPressed();
        click(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(text(R.string.state_paused_by_request), launcher.progressText.getText().toString());
    }

    @Test
    public void helpersFindOnlyAFileOfTheListedSizeAndDeleteAWrongOneWhenAsked() throws Exception {
        // An absent file gives false, and a present file at the listed size gives true. Asking for
        // one byte more gives false, and the file survives unless deleteFileOnMismatch is true.
        assertFalse(Helpers.doesFileExist(app, OBB, OBB_SIZE, false));
        File obb = placeObb(OBB_SIZE);
        assertTrue(Helpers.doesFileExist(app, OBB, OBB_SIZE, false));
        assertFalse(Helpers.doesFileExist(app, OBB, OBB_SIZE + 1, false));
        assertTrue(obb.exists());
        assertFalse(Helpers.doesFileExist(app, OBB, OBB_SIZE + 1, true));
        assertFalse(obb.exists());
    }

    @Test
    public void aStateWithNoStringMapsToUnknown() {
        // 0 is below every STATE_ constant (1 to 14), so the switch falls to its default.
        assertEquals(R.string.state_unknown, Helpers.getDownloaderStringResourceIDFromState(0));
    }
}
