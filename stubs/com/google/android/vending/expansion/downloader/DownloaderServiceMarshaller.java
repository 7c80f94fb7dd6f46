package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Part of the replacement for the expansion downloader library, which no registry serves: the
 * download service's requests as messages, sent by the client's proxy and read by the service.
 */
public class DownloaderServiceMarshaller {
    /** The client's Messenger goes in replyTo, the flags in arg1. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 3;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 4;

    /** A service whose every request is sent to the service's Messenger. */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg1, Messenger replyTo) {
                Message msg = Message.obtain(null, what, arg1, 0);
                msg.replyTo = replyTo;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    Log.e("DownloaderService", "request " + what + " not sent", e);
                }
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }
        };
    }

    /** The service's Messenger, which turns the proxy's messages back into calls on service. */
    public static Messenger CreateStub(final IDownloaderService service) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_REQUEST_CLIENT_UPDATE:
                    service.onClientUpdated(msg.replyTo);
                    break;
                case MSG_REQUEST_CONTINUE_DOWNLOAD:
                    service.requestContinueDownload();
                    break;
                case MSG_REQUEST_PAUSE_DOWNLOAD:
                    service.requestPauseDownload();
                    break;
                case MSG_SET_DOWNLOAD_FLAGS:
                    service.setDownloadFlags(msg.arg1);
                    break;
                }
            }
        });
    }
}
