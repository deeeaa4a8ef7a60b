/*
 * Receives the ringtone service's success and error broadcasts while the list screen is started;
 * both recognised actions are matched and then end without changing anything.
 */
package com.mivorio.dev86290.app235165;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3552$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast3552 activity;

    public Podcast3552$SetRingtoneReceiver(Podcast3552 podcast) {
        super();
        this.activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app235165.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev86290.app235165.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
