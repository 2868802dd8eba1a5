/*
 * Turns the received broadcast into a startService call on UploadingService with the boolean extra
 * stop_photos_service_uploading_key set to true. What that extra does is up to the service.
 */
package com.veltazo.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltazo.cloud.service.UploadingService;

public class CancelActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent cancelIntent = new Intent(context, UploadingService.class);
        cancelIntent.putExtra("stop_photos_service_uploading_key", true);
        context.startService(cancelIntent);
    }
}
