package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Part of the replacement for the expansion downloader library, which no registry serves: the
 * requests that a client makes of the download service.
 */
public interface IDownloaderService {
    /** Lets the download use the mobile network. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    /** Sends the service's state and progress to clientMessenger from now on. */
    void onClientUpdated(Messenger clientMessenger);

    void requestContinueDownload();

    void requestPauseDownload();

    void setDownloadFlags(int flags);
}
