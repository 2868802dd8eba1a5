/*
 * Shows the activity_app_blocker layout and makes its image open an app store listing through
 * ExternalLinks.openUrl; no other view is wired up here.
 */
package com.veltazo.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltazo.R;
import com.veltazo.util.ExternalLinks;

public final class AppBlockerActivity extends AppCompatActivity {

    /**
     * Takes the activity captured in onCreate so the click handler can pass it as the context for
     * opening the listing URL.
     */
    private static final void openPlayStoreListing(AppBlockerActivity activity, View it) {
        ExternalLinks.INSTANCE.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.app&hl=en&gl=US");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_blocker);
        AppBlockerActivity activity = this;
        ((ImageView)this.findViewById(R.id.image)).setOnClickListener(view -> openPlayStoreListing(activity, view));
    }
}
