/*
 * The test marks the purchase as bought, opens the file name editor from the camera pager's page
 * at index 2, reorders its parts by calling the editor's touch callback, toggles their switches
 * and sets the replacement symbol through its dialog. It then builds a photo's file name with
 * PhotoUtils to check the saved choices. Helpers read rows by adapter position from the editor's
 * RecyclerView, held in a field once the editor is up, and the main looper is idled after steps
 * that post work.
 */
package com.veltazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.R;
import com.veltazo.camera.CameraActivity;
import com.veltazo.model.Photo;
import com.veltazo.util.Utils;
import com.veltazo.viewPager.IndustryPackTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.photo.PhotoUtils;

/** The export file name editor, opened from the settings page, and the name the exports then build. */
@RunWith(RobolectricTestRunner.class)
public class ExportFilenameActivityTest {

    private RecyclerView rows;

    private View row(int position, int id) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String rowText(int position) {
        return ((TextView) row(position, R.id.attributeText)).getText().toString();
    }

    /**
     * Fills and confirms the latest dialog, so it must follow the click that opened the symbol
     * dialog; it returns that dialog so the caller can check whether OK closed it.
     */
    private Dialog enterSymbol(ExportFilenameActivity editor, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.attributeTextEditText)).setText(text);
        dialog.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @After
    public void forgetBilling() throws Exception {
        // Runs after the test whether it passed or failed, so billing state does not carry into
        // later tests.
        IndustryPackTest.forgetBillingManager();
    }

    @Test
    public void reorderSwitchAndSymbolMakeTheExportName() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        Utils.setPreferences(prefs);
        CameraActivity camera = IndustryPackTest.openCamera(app);
        prefs.edit().putBoolean("bought", true).apply();
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the page at index 2.
        camera.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":2")
                .requireView().findViewById(R.id.btn_custom_filename_export).performClick();
        // Robolectric records the started intent without opening anything; the editor is built
        // from it so it receives the extras the camera page put in.
        Intent open = shadowOf(camera).getNextStartedActivity();
        ExportFilenameActivity editor = Robolectric.buildActivity(ExportFilenameActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rows = editor.findViewById(R.id.propertiesRecyclerView);
        assertEquals(app.getString(R.string.project_name_export_property), rowText(0));
        assertEquals(app.getString(R.string.date_export_property), rowText(1));

        // drag the date row above the project row (the callback the drag helper calls on each step)
        editor.itemTouchCallback.onMove(rows, rows.findViewHolderForAdapterPosition(1),
                rows.findViewHolderForAdapterPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.date_export_property), rowText(0));

        // switch the time off; switching off the last active parts is refused with a warning
        row(2, R.id.attributeSwitcher).performClick();
        // The rows are now date, project, and time at position 2, just switched off; this turns
        // the project off, leaving the date as the only active part.
        row(1, R.id.attributeSwitcher).performClick();
        // Turning off the last active part is refused, so the switch stays checked.
        row(0, R.id.attributeSwitcher).performClick();
        assertTrue(((SwitchCompat) row(0, R.id.attributeSwitcher)).isChecked());
        assertEquals(app.getString(R.string.custom_export_filename_warning), ShadowToast.getTextOfLatestToast());
        row(0, R.id.attributeSwitcher).performClick();
        assertTrue(((SwitchCompat) row(0, R.id.attributeSwitcher)).isChecked());
        // The project is switched back on, so the name is built from the date followed by the
        // project.
        row(1, R.id.attributeSwitcher).performClick();

        // special-symbol replacement: one character, rejected symbols stripped with a warning
        editor.findViewById(R.id.specialSymbolConstrainLayout).performClick();
        Dialog dialog = enterSymbol(editor, "#");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.not_accepted_symbols_warning), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) dialog.findViewById(R.id.attributeTextEditText)).getText().toString());
        // From _+ only _ is kept, and the dialog closes.
        enterSymbol(editor, "_+");
        assertFalse(dialog.isShowing());
        assertEquals("_", ((TextView) editor.findViewById(R.id.specialSymbolTextTextView)).getText().toString());

        // the exports name a photo by the stored result
        Photo photo = new Photo();
        // The slash cannot stay in a file name; the check below expects it as _, the symbol chosen
        // above.
        photo.setProjectName("Site/North");
        // The pattern below checks only the date's shape, so the local time zone does not change
        // the outcome.
        photo.setDate(1700000000000L);
        String name = PhotoUtils.buildFileNameWithPosition(app, photo, 0, 0);
        // Date, then project, joined by a hyphen with a .jpg ending, and no time part since its
        // switch is off; name is the failure message, so a mismatch shows the actual value.
        assertTrue(name, name.matches("\\d{4}-\\d{2}-\\d{2}-Site_North\\.jpg"));
    }
}
