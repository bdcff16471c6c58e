package com.dalterio.module.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dalterio.module.share.bean.RastarShareParams;
import com.dalterio.module.share.callback.RSShareResultCallback;

/**
 * Shares a web page through the system share sheet. The sheet reports the app the user picks;
 * when the game comes back (activity result or resume), the callback hears onSuccess if an app
 * was picked and onFail otherwise.
 */
public class RastarShareCore {

    public static final int REQUEST_CODE = 0x5a2;
    private static final String ACTION_TARGET_CHOSEN = "com.dalterio.share.TARGET_CHOSEN";

    private static volatile RastarShareCore instance;

    private RSShareResultCallback pendingCallback;
    private volatile boolean targetChosen;
    private boolean receiverRegistered;

    private final BroadcastReceiver chosenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            targetChosen = true;
        }
    };

    private RastarShareCore() {
    }

    public static RastarShareCore getInstance() {
        if (instance == null) {
            synchronized (RastarShareCore.class) {
                if (instance == null) {
                    instance = new RastarShareCore();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the share sheet with the title as subject and the description and link as text.
     */
    public void oneKeyShare(Context context, RastarShareParams params, RSShareResultCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, params.getDescription() + "\n" + params.getWebpageUrl());

        Context appContext = context.getApplicationContext();
        registerReceiver(appContext);
        Intent chosen = new Intent(ACTION_TARGET_CHOSEN).setPackage(appContext.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The share sheet adds the chosen app to this intent, so it must stay mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, REQUEST_CODE, chosen, flags);
        Intent chooser = Intent.createChooser(send, params.getTitle(), pendingIntent.getIntentSender());

        finishShare();
        targetChosen = false;
        pendingCallback = callback;
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(chooser, REQUEST_CODE);
            } else {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } catch (Exception e) {
            pendingCallback = null;
            callback.onFail(e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            finishShare();
        }
    }

    /**
     * The game is in front again, so the share sheet has closed.
     */
    public void onResume() {
        finishShare();
    }

    private void finishShare() {
        RSShareResultCallback callback = pendingCallback;
        if (callback == null) {
            return;
        }
        pendingCallback = null;
        if (targetChosen) {
            callback.onSuccess();
        } else {
            callback.onFail("分享已取消");
        }
    }

    private synchronized void registerReceiver(Context appContext) {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_TARGET_CHOSEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(chosenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(chosenReceiver, filter);
        }
        receiverRegistered = true;
    }
}
