package com.fentario.clauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, which stands in for the device: mvn test -Dtest=Start, with
 * -Dobb=FILE to place FILE in the app's expansion folder first. It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The service that launch created and bound for the launcher, if it asked for one. */
    static Service service;

    /** The activity that intent names, built as the device would from that intent. */
    static ActivityController<? extends android.app.Activity> build(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
    }

    /**
     * Starts the manifest's launcher from its launcher intent. Where it starts DownloadService,
     * creates and starts that service from the launcher's intent and hands its binder over for
     * the launcher's bind, which Robolectric does not do by itself. Then runs the main looper.
     */
    static ActivityController<? extends android.app.Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends android.app.Activity> controller = build(launcher);
        // A device applies the manifest's screenOrientation before onCreate; Robolectric does not.
        controller.get().setRequestedOrientation(app.getPackageManager().getActivityInfo(launcher.getComponent(), 0).screenOrientation);
        controller.create();
        Intent started = shadowOf(app).getNextStartedService();
        service = null;
        if (started != null) {
            service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        }
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String obb = System.getProperty("obb");
        if (obb != null) {
            File from = new File(obb), folder = new File(Helpers.getSaveFilePath(app));
            folder.mkdirs();
            Files.copy(from.toPath(), new File(folder, from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ActivityController<? extends android.app.Activity> launcher = launch();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            System.out.println("Started " + started.getComponent().getClassName() + " with OBB_PATH " + started.getStringExtra("OBB_PATH"));
            build(started).setup();
            System.out.println("Created " + com.april.NativeInterface.Activity);
            return;
        }
        System.out.println("Status: " + ((Activity) launcher.get()).progressText.getText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
    }
}
