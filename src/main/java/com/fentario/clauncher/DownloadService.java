package com.fentario.clauncher;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's service that downloads the expansion file named by obb.manifest; the launcher
 * starts and binds it.
 */
public class DownloadService extends DownloaderService {
}
