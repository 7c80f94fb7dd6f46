package com.google.android.vending.expansion.downloader;

/**
 * Part of the replacement for the expansion downloader library, which no registry serves: how
 * far a download has come, in bytes.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
