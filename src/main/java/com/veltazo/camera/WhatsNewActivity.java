/*
 * Presents the release notes screen and clears the preference flag that requests it, so one visit
 * uses up the flag. onCreate writes the flag first. It then fills in the version title, a notes
 * heading and a bulleted list of fixed strings. Last, it wires both the back arrow and the close
 * button to finish the activity.
 */
package com.veltazo.camera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltazo.R;
import com.veltazo.util.Utils;
import com.veltazo.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class WhatsNewActivity extends AppCompatActivity {
    /**
     * Null text hides the view entirely rather than leaving an empty gap; any non-null string,
     * even an empty one, shows the view and sets its text.
     */
    private final void setTextOrHide(TextView view, String text) {
        if (text == null) {
            ViewUtils.hide(view);
        } else {
            ViewUtils.show(view);
            view.setText(text);
        }

    }

    /**
     * The back arrow and the close button both just finish, so they leave the screen the same way.
     */
    private static final void finishOnBackArrow(WhatsNewActivity activity, View it) {
        activity.finish();
    }

    private static final void finishOnClose(WhatsNewActivity activity, View it) {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.actiivty_whats_new);
        SharedPreferences prefs = Utils.getPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // SplashScreenInit sets this same key to true when it detects an upgrade; resetting it
        // here means the first visit uses up the flag.
        editor.putBoolean("should_show_whats_new_244", false);
        editor.apply();
        ((TextView)this.findViewById(R.id.whats_new_version)).setText(this.getString(R.string.whats_new_title, new Object[]{"2.5.9"}));
        View notesTitleView = this.findViewById(R.id.whats_new_notes_title);
        TextView notesTitle = (TextView)notesTitleView;
        String notesTitleText = "This maintenance update addresses several bugs in preparation for our upcoming new features:";
        // The heading is a fixed non-null string, so it is always shown; passing null instead
        // would hide the heading view.
        this.setTextOrHide(notesTitle, notesTitleText);
        TextView notes = (TextView)this.findViewById(R.id.whats_new_notes);
        List<String> noteLines = new ArrayList<>();
        noteLines.add("Bug fix for some users where photos have stopped uploading to OneDrive.");
        noteLines.add("Fixed a crash when changing to UTM coordinate format on some devices.");
        noteLines.add("Font size fixed in landscape view to match portrait font size.");
        // Each list entry becomes one bullet in the formatted text, in the order added above.
        notes.setText(ViewUtils.formatBullets(noteLines));
        WhatsNewActivity activity = this;
        ((ImageView)this.findViewById(R.id.back_arrow)).setOnClickListener(view -> finishOnBackArrow(activity, view));
        ((Button)this.findViewById(R.id.close)).setOnClickListener(view -> finishOnClose(activity, view));
    }
}
