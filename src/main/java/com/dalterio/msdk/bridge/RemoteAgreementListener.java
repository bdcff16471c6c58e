package com.dalterio.msdk.bridge;

import android.content.Context;

import com.dalterio.module.common.AgreementDialog;
import com.dalterio.module.track.TrackReporter;

/**
 * Listener of the agreement dialog that shows the server's agreement page (platformUrl). Records
 * the user's choice as a tracking node, then hands it to the flow's own listener.
 */
class RemoteAgreementListener implements AgreementDialog.AgreementListener {

    final MsdkManager manager;
    final AgreementDialog.AgreementListener listener;
    final Context context;
    final String platformUrl;

    RemoteAgreementListener(final MsdkManager manager, final AgreementDialog.AgreementListener listener, final Context context, final String platformUrl) {
        this.manager = manager;
        this.listener = listener;
        this.context = context;
        this.platformUrl = platformUrl;
    }

    @Override
    public void onAgree() {
        TrackReporter.trackSessionNode(context, manager.getSessionId(context), "init", "init", "init-agreement-remote-agree", "", "", false, platformUrl);
        listener.onAgree();
    }

    @Override
    public void onRefuse() {
        TrackReporter.trackSessionNode(context, manager.getSessionId(context), "init", "init", "init-agreement-remote-refuse", "", "", false, platformUrl);
        listener.onRefuse();
    }
}
