package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Part of the replacement for the expansion downloader library, which no registry serves: where
 * expansion files go, whether one is there, and the text for a download state.
 */
public class Helpers {

    /** The app's expansion (OBB) folder on shared storage. */
    public static String getSaveFilePath(Context context) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName();
    }

    /**
     * True only when fileName is in the expansion folder at fileSize bytes. A file of another
     * size is deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(context), fileName);
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
        case IDownloaderClient.STATE_IDLE:
            return R.string.state_idle;
        case IDownloaderClient.STATE_FETCHING_URL:
            return R.string.state_fetching_url;
        case IDownloaderClient.STATE_CONNECTING:
            return R.string.state_connecting;
        case IDownloaderClient.STATE_DOWNLOADING:
            return R.string.state_downloading;
        case IDownloaderClient.STATE_COMPLETED:
            return R.string.state_completed;
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            return R.string.state_paused_by_request;
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            return R.string.state_paused_wifi_disabled;
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            return R.string.state_paused_wifi_unavailable;
        case IDownloaderClient.STATE_PAUSED_ROAMING:
            return R.string.state_paused_roaming;
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            return R.string.state_paused_sdcard_unavailable;
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            return R.string.state_failed_unlicensed;
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            return R.string.state_failed_fetching_url;
        case IDownloaderClient.STATE_FAILED_CANCELED:
            return R.string.state_failed_cancelled;
        case IDownloaderClient.STATE_FAILED:
            return R.string.state_failed;
        default:
            return R.string.state_unknown;
        }
    }
}
