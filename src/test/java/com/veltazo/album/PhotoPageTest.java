/*
 * One end-to-end scenario on the photo page. Three stored photos are listed in the album, a tap
 * opens the page on the oldest, and the test then pages, zooms, edits the project and notes, opens
 * the map and deletes, checking both the views and the database rows. The delete's result is fed
 * back to the album to check that it drops the photo and can still open the page. The last part
 * sets the trial to reach the watermark editor and checks that Back closes only the editor. page,
 * text and doubleTap read pager pages and synthesize a double tap.
 */
package com.veltazo.album;

import static com.veltazo.album.AlbumPhotos.day;
import static com.veltazo.album.AlbumPhotos.store;
import static com.veltazo.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.activity.PhotoProfileActivity;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.model.PhotoVersion;
import com.veltazo.ui.mapping.MappingActivity;
import com.veltazo.util.SingletonSortedList;
import com.veltazo.widget.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.export.OverlayEditFragment;
import app.export.PhotoDetailFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoPageTest {

    @Test
    public void photoPagePagesZoomsEditsMapsAndDeletes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // SingletonSortedList is a single shared instance, so its refreshing flag is cleared
        // before any screen is opened.
        SingletonSortedList.Companion.getInstance().setRefreshing(false);
        // a photo from before the stamp layout changed shows its project and notes in a bar
        Photo a = store(context, "Bridge", "Leeds", day(2024, 5, 1), 53.80, -1.55, 0);
        a.setDescription("north pier");
        a.setPhotoVersion(PhotoVersion.OLD.getVersion());
        // Writing the old version back to the row makes this photo's page show the project and
        // notes bar.
        HelperFactory.getHelper().getPhotoDao().update(a);
        store(context, "Tunnel", "Leeds", day(2024, 5, 2), 53.79, -1.54, 90);
        store(context, "Tunnel", "York", day(2024, 5, 3), 53.96, -1.08, 180);

        // opened from the album, as a tap on the oldest photo opens it
        AlbumActivity album = Robolectric.setupActivity(AlbumActivity.class);
        RecyclerView list = album.findViewById(R.id.AlbumListView);
        // The asserted counts give two adapter items per photo, six for three, with position 5
        // holding the oldest.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // Position 5 needs a bound view holder before its photo view can be clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(5) != null);
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.albumItemPhoto).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        // The intent the album started is replayed to build the page, so the page gets exactly the
        // album's extras.
        PhotoProfileActivity activity = Robolectric.buildActivity(PhotoProfileActivity.class, open).setup().get();
        ViewPager pager = activity.findViewById(R.id.profile_viewPager);
        TextView title = activity.findViewById(R.id.profile_title);
        // Page 2 is the oldest photo and the pager's starting page, so its fragment view must
        // exist before the checks.
        waitFor(() -> pager.getAdapter() != null && page(pager, 2) != null);

        assertEquals("3 of 3", title.getText().toString());
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> page(pager, 2).findViewById(R.id.project_name).isShown());
        assertEquals("Bridge", text(page(pager, 2), R.id.project_name));
        assertEquals("north pier", text(page(pager, 2), R.id.description));
        // newer photos carry their data in the stamped picture
        waitFor(() -> ((TouchImageView) page(pager, 1).findViewById(R.id.photo)).getDrawable() != null);
        // Page 1 holds a newer photo, whose project bar stays hidden.
        assertFalse(page(pager, 1).findViewById(R.id.profile_project_bar).isShown());

        TouchImageView photo = page(pager, 2).findViewById(R.id.photo);
        // A double tap zooms to 2.5. Leaving the page and coming back resets the zoom to 1.
        doubleTap(photo);
        assertEquals(2.5f, photo.getCurrentZoom(), 1e-6);
        pager.setCurrentItem(1);
        assertEquals("2 of 3", title.getText().toString());
        pager.setCurrentItem(2);
        assertEquals(1f, photo.getCurrentZoom(), 1e-6);

        // project and notes: for everyone; the watermark editor: Industry Pack only
        activity.findViewById(R.id.profile_btnSetProject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.containerEditWatermark).performClick();
        // Without the trial, choosing the watermark editor keeps the detail fragment in place.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frg_profile_container)
                instanceof PhotoDetailFragment);
        activity.findViewById(R.id.profile_btnSetProject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.containerEditName).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvProjectNameAndDescription).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Bridge", ((EditText) edit.findViewById(R.id.projectNameEdt)).getText().toString());
        ((EditText) edit.findViewById(R.id.projectNameEdt)).setText("Bridge 7/north");
        ((EditText) edit.findViewById(R.id.descriptionEdt)).setText("south pier");
        ((androidx.appcompat.app.AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The slash in the entered name is stored and shown as an underscore, so Bridge 7/north
        // becomes Bridge 7_north. The page is fetched again on each poll.
        waitFor(() -> page(pager, 2) != null && "Bridge 7_north".equals(text(page(pager, 2), R.id.project_name)));
        assertEquals("south pier", text(page(pager, 2), R.id.description));
        Photo row = HelperFactory.getHelper().getPhotoDao().queryForId(a.getId());
        assertEquals("Bridge 7_north", row.getProjectName());
        assertEquals("south pier", row.getDescription());

        activity.findViewById(R.id.profile_btnShowOnMap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MappingActivity.class.getName(), map.getComponent().getClassName());
        List<Photo> mapped = map.getParcelableArrayListExtra("extra_selected_photos_key");
        // The map button sends only the current photo.
        assertEquals(1, mapped.size());
        assertEquals(a.getId(), mapped.get(0).getId());

        activity.findViewById(R.id.profile_btnDeletePhoto).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After deletion the pager drops to two pages and the title recounts.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("2 of 2", title.getText().toString());
        assertFalse(new File(a.getUrl()).exists());
        assertNull(HelperFactory.getHelper().getPhotoDao().queryForId(a.getId()));
        // The file and the row are gone, and this result code is what the album receives below.
        assertEquals(3752, shadowOf(activity).getResultCode());

        // back in the album, which drops the deleted photo, a tap opens the photo page again
        shadowOf(album).receiveResult(open, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Two photos now give four items, so the oldest remaining photo sits at position 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.albumItemPhoto).performClick();
        assertEquals(PhotoProfileActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        // with the trial the watermark editor opens; the date switch keeps its label; Back closes
        // the editor and nothing else
        context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit().putInt("trial_counter", 0).apply();
        activity.findViewById(R.id.profile_btnSetProject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.containerEditWatermark).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frg_profile_container) instanceof OverlayEditFragment);
        ((CompoundButton) activity.findViewById(R.id.sDate)).setChecked(false);
        // Switching the date off leaves the date label shown.
        assertTrue(activity.findViewById(R.id.tvDate).isShown());
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frg_profile_container) instanceof PhotoDetailFragment);
        // Back swaps the editor for the detail fragment and does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    /** The view of the pager's page at the position, as the page's fragment shows it. */
    private static View page(ViewPager pager, int position) {
        // The view is null until that fragment has created it, which is why the callers wait for
        // it.
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Each pair is a down and an up at the view's centre. The second pair follows 150 ms
        // later, inside the platform's double-tap timeout, so the view sees a double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }
}
