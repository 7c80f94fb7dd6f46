package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Part of the replacement for the expansion downloader library, which no registry serves: the
 * client's end of its link with the download service.
 */
public interface IStub {

    /** Where the service sends the client's messages. */
    Messenger getMessenger();

    /** Binds the service. */
    void connect(Context context);

    /** Unbinds the service. */
    void disconnect(Context context);
}
