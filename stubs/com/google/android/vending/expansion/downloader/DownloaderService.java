package com.google.android.vending.expansion.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Part of the replacement for the expansion downloader library, which no registry serves: the
 * download service's base. It keeps its state and flags, sends the state to its client and shows
 * it in a notification whose tap sends the client's PendingIntent. The download's URLs come from
 * Google Play's licensing, whose stand-in always refuses, so a download ends unlicensed.
 */
public abstract class DownloaderService extends Service implements IDownloaderService {
    private static final int NOTIFICATION_ID = 1;

    private final Messenger messenger = DownloaderServiceMarshaller.CreateStub(this);
    private Messenger client;
    private PendingIntent notificationClient;
    private int state = IDownloaderClient.STATE_IDLE;
    private int flags;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        if (intent != null) {
            notificationClient = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        }
        requestContinueDownload();
        return START_NOT_STICKY;
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        client = clientMessenger;
        sendState();
    }

    @Override
    public void requestContinueDownload() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        if (!new LicenseChecker().checkAccess()) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    @Override
    public void requestPauseDownload() {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    @Override
    public void setDownloadFlags(int flags) {
        this.flags = flags;
    }

    public int getDownloadFlags() {
        return flags;
    }

    private void setState(int newState) {
        state = newState;
        sendState();
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(Helpers.getDownloaderStringResourceIDFromState(state)))
                .setContentIntent(notificationClient)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    private void sendState() {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            Log.e("DownloaderService", "client gone", e);
            client = null;
        }
    }
}
