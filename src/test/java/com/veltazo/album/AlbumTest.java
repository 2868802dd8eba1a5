/*
 * Exercises the album screen with photos stored through AlbumPhotos. The first test drives one
 * album activity through date and project grouping, upload status icons, per-group maps, the photo
 * profile, deleting a selection, and the watermark editor across Back and a rotation; the second
 * loads the shared sorted list directly through headers under each grouping, distances in
 * kilometres and miles included; the third checks the sort sheet. Because the list fills on
 * background work, steps wait through waitFor or waitForEquals, and row scrolls each position into
 * view before reading it.
 */
package com.veltazo.album;

import static com.veltazo.album.AlbumPhotos.day;
import static com.veltazo.album.AlbumPhotos.store;
import static com.veltazo.Await.waitFor;
import static com.veltazo.album.AlbumPhotos.waitForEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.activity.PhotoProfileActivity;
import com.veltazo.cloud.CloudStorage;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.ItemAlbum;
import com.veltazo.model.ItemHeader;
import com.veltazo.model.ItemPhoto;
import com.veltazo.model.Photo;
import com.veltazo.ui.mapping.MappingActivity;
import com.veltazo.util.AlbumListener;
import com.veltazo.util.SingletonSortedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.export.AlbumFragment;
import app.export.OverlayEditFragment;
import app.ui.options.SortType;
import app.ui.options.TypeSortSheet;
import app.upload.UploadError;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AlbumTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // The album's list is one object for the whole process.
        SingletonSortedList.Companion.getInstance().setRefreshing(false);
    }

    @Test
    public void albumGroupsShowsUploadsOpensMapsAndPhotosAndDeletesTheSelection() {
        // Two days: a on the first, b and c on the next, c an hour after b. Two projects: Bridge
        // holds a and b, Tunnel holds c.
        Photo a = store(context, "Bridge", "Leeds", day(2024, 5, 1), 53.80, -1.55, 0);
        Photo b = store(context, "Bridge", "York", day(2024, 5, 2), 53.96, -1.08, 90);
        Photo c = store(context, "Tunnel", "Leeds", day(2024, 5, 2) + 3_600_000, 53.79, -1.54, 180);
        // a's original is marked uploaded to Dropbox and b's stamped copy as failed for want of a
        // connection; update writes both so the album loads these states.
        a.setOriginalPhotoCloud(CloudStorage.DROPBOX.getValue());
        a.setOriginalPhotoUploaded(true);
        b.setStampedPhotoCloud(CloudStorage.DROPBOX.getValue());
        b.setStampedPhotoUploadingError(UploadError.NO_INTERNET_CONNECTION);
        update(a, b);
        // the map of a group is a paid feature: start the trial the app offers
        prefs.edit().putInt("trial_counter", 0).apply();

        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class).setup();
        AlbumActivity activity = album.get();
        RecyclerView list = activity.findViewById(R.id.AlbumListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        // by date (the default), newest day first; only the date button shows as chosen
        assertEquals("May 02, 2024 | 2 | May 01, 2024 | 1", groups(list));
        View bar = activity.findViewById(R.id.bar);
        assertEquals(R.drawable.ic_date_range_white_36dp, icon(bar, R.id.album_sort_date_btn));
        assertEquals(R.drawable.ic_folder_open_green, icon(bar, R.id.album_sort_project_btn));
        assertEquals(R.drawable.ic_room_green, icon(bar, R.id.album_sort_city_btn));
        assertEquals(R.drawable.ic_directions_green, icon(bar, R.id.album_sort_distance_btn));
        // Row 1 is b, first under the newest day, and row 4 is a, alone under the older day; the
        // icons show b's failed stamped upload and a's finished original one.
        assertEquals(R.drawable.ic_cloud_white_success, icon(row(list, 4), R.id.ivOriginalPhotoStatus));
        assertEquals(R.drawable.ic_cloud_red_filled_error, icon(row(list, 1), R.id.ivStampedPhotoStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCloudReupload).getVisibility());

        activity.findViewById(R.id.album_sort_project_btn).performClick();
        // The regrouping runs in the background, so this retries and on timeout reports the last
        // groups text.
        waitForEquals("Bridge | 2 | Tunnel | 1", () -> groups(list));
        assertEquals(0, prefs.getInt("sortedBy", -1));

        // each group's map button maps that group alone
        row(list, 3).findViewById(R.id.multiPhotoMapBtn).performClick();
        // Under project grouping row 3 is Tunnel's header, so its map gets c alone; row 0 is
        // Bridge's, with a and b.
        assertEquals(List.of(c.getId()), mappedIds(activity));
        row(list, 0).findViewById(R.id.multiPhotoMapBtn).performClick();
        assertEquals(List.of(a.getId(), b.getId()), mappedIds(activity));
        // back from the map, the album reloads
        album.pause().resume();
        // The progress bar hiding marks the end of the reload, so rows read after this come from
        // the reloaded list.
        waitFor(() -> activity.findViewById(R.id.progressBarAlbum).getVisibility() == View.GONE);

        // Row 1 is a, the first photo under Bridge; with no selection running, a click opens its
        // profile.
        row(list, 1).findViewById(R.id.albumItemPhoto).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The cast picks the int overload of assertEquals; -1 would mean the photoId extra is
        // missing.
        assertEquals((int) a.getId(), profile.getIntExtra("photoId", -1));

        // long press starts a selection; a cancelled one is no part of the next
        TextView title = activity.findViewById(R.id.title);
        row(list, 2).findViewById(R.id.albumItemPhoto).performLongClick();
        assertEquals("1 photo selected", title.getText().toString());
        // This click ends the one-photo selection started on row 2, which is b.
        activity.findViewById(R.id.select).performClick();
        // A new selection begins with a on row 1; two clicks on row 2 check and uncheck b, and row
        // 4 adds c, leaving a and c from different groups.
        row(list, 1).findViewById(R.id.albumItemPhoto).performLongClick();
        // a whole group checks its header; unchecking one of its photos keeps the header
        row(list, 2).findViewById(R.id.albumItemPhoto).performClick();
        row(list, 2).findViewById(R.id.albumItemPhoto).performClick();
        row(list, 4).findViewById(R.id.albumItemPhoto).performClick();
        assertEquals("2 photos selected", title.getText().toString());
        activity.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only b remains under Bridge; Tunnel goes with its only photo.
        waitForEquals("Bridge | 1", () -> groups(list));

        assertEquals("Photos deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Photo library", title.getText().toString());
        // Each deleted photo loses both its image file and its database row, while b's file stays.
        for (Photo gone : new Photo[]{a, c}) {
            assertFalse(new File(gone.getUrl()).exists());
            assertNull(queryForId(gone.getId()));
        }
        assertTrue(new File(b.getUrl()).exists());

        // the selection's watermark editor: Back closes it and nothing else
        row(list, 1).findViewById(R.id.albumItemPhoto).performLongClick();
        // After the deletion row 1 is b; the edit button opens a dialog whose watermark entry puts
        // OverlayEditFragment in the container.
        activity.findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.containerEditWatermark).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OverlayEditFragment);
        // Back must only return the container to AlbumFragment: the selection count stays, no
        // activity is started and the album does not finish.
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlbumFragment);
        assertEquals("1 photo selected", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // reopened, the editor stays open through a rotation
        activity.findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.containerEditWatermark).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OverlayEditFragment);
        // recreate destroys this activity and builds a new one as a configuration change does, so
        // the check runs on the new instance's fragment manager.
        AlbumActivity rotated = album.recreate().get();
        waitFor(() -> rotated.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OverlayEditFragment);
        assertFalse(rotated.isFinishing());
    }

    @Test
    public void groupsFollowDateCityAndProjectAndDistancesSortAsNumbers() throws Exception {
        // The permission and the last known GPS fix are set before the album opens, so distances
        // are measured from 51.5 north, 0 east.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(0.0);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // north of here by 3.02, 101, 0.52 and 12.02 km (111.26 km to a degree); two shots on one
        // day, hours apart
        Photo far = store(context, "Site", "", day(2024, 3, 4), 51.5 + 3.02 / 111.26, 0, 0);
        store(context, "Site", "York", day(2024, 3, 4) + 5 * 3_600_000, 51.5 + 101 / 111.26, 0, 0);
        store(context, "", "Leeds", day(2024, 3, 5), 51.5 + 0.52 / 111.26, 0, 0);
        store(context, "Alpha", "York", day(2024, 2, 1), 51.5 + 12.02 / 111.26, 0, 0);
        AlbumActivity activity = Robolectric.setupActivity(AlbumActivity.class);

        // Newest day first; the two Site shots share a day since the second is five hours after
        // the first's noon.
        assertEquals("March 05, 2024 | 1 | March 04, 2024 | 2 | February 01, 2024 | 1",
                headers(activity, SingletonSortedList.SortBy.DATE));
        // The photo with an empty city comes first as No data, ahead of Leeds and York, which
        // follow alphabetically.
        assertEquals("No data | 1 | Leeds | 1 | York | 2",
                headers(activity, SingletonSortedList.SortBy.CITY));
        // Likewise the photo with an empty project comes first as Unknown project.
        assertEquals("Unknown project | 1 | Alpha | 1 | Site | 2",
                headers(activity, SingletonSortedList.SortBy.PROJECT));
        // Groups sort by distance as numbers: as text, 101.0 and 12.0 would both come before 3.0.
        // Distances show to one decimal, 0.52 km as 0.5.
        assertEquals("0.5 km | 1 | 3.0 km | 1 | 12.0 km | 1 | 101.0 km | 1",
                headers(activity, SingletonSortedList.SortBy.DISTANCE));

        prefs.edit().putBoolean("btnUseMetricUnits", false).apply();
        far.setLatitude(51.5 + 0.51 / 111.26);
        // update stores far's new latitude, 0.51 km north. In miles 0.51 and 0.52 km are 0.317 and
        // 0.323, both 0.3 mi, so they share a group; 12.02 km is 7.47, shown as 7.5, and 101 km is
        // 62.76, shown as 62.8.
        update(far);
        // photos at the same rounded distance share a group; miles once metric is off
        assertEquals("0.3 mi | 2 | 7.5 mi | 1 | 62.8 mi | 1",
                headers(activity, SingletonSortedList.SortBy.DISTANCE));
    }

    @Test
    public void sortSheetMarksTheCurrentOrderAndHandsBackTheChosenOne() {
        AlbumActivity activity = Robolectric.setupActivity(AlbumActivity.class);
        List<SortType> chosen = new ArrayList<>();
        // an unknown stored code reads as date order
        TypeSortSheet.show(activity, SortType.Companion.fromCode(7), type -> {
            // Records each choice; returning Unit.INSTANCE satisfies the Kotlin function type from
            // Java.
            chosen.add(type);
            return Unit.INSTANCE;
        });
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.rvItems);
        waitFor(() -> rows.getChildCount() == 3);

        List<String> marked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // A row's title gets * when its check mark shows, so the expected list marks the
            // current order.
            View row = rows.getChildAt(i);
            marked.add(((TextView) row.findViewById(R.id.sortingTypeTitle)).getText()
                    + (row.findViewById(R.id.typeChecked).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        assertEquals(List.of("Date*", "Project name", "Filename"), marked);
        // Clicking the second row hands PROJECT_NAME to the callback once and closes the sheet.
        rows.getChildAt(1).performClick();
        assertEquals(List.of(SortType.PROJECT_NAME), chosen);
        assertFalse(sheet.isShowing());
    }

    /** The album's list as its rows read: each header's title and the number of photos under it. */
    private static String groups(RecyclerView list) {
        // Header rows have view type 1; every other row counts toward the header above it, and a
        // count is written when the next header begins and once more at the end. Rows header,
        // photo, photo, header, photo give H1 | 2 | H2 | 1. Titles are read from bound rows, so
        // each header is scrolled into view first.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        int photos = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1) {
                if (i > 0) text.append(" | ").append(photos).append(" | ");
                text.append(((TextView) row(list, i).findViewById(R.id.albumItemHeaderTitle)).getText());
                photos = 0;
            } else {
                photos++;
            }
        }
        return text.append(" | ").append(photos).toString();
    }

    /** Loads the album through the shared list with the given grouping and describes its groups. */
    private static String headers(AlbumActivity activity, SingletonSortedList.SortBy sortBy) {
        // The grouping is stored as the enum's ordinal before loading, so the load below groups by
        // it.
        SingletonSortedList albums = SingletonSortedList.Companion.getInstance();
        activity.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit().putInt("sortedBy", sortBy.ordinal()).apply();
        AtomicReference<List<ItemAlbum>> loaded = new AtomicReference<>();
        // Only onAlbumsAdded matters here: it copies the items, and waitFor polls until they
        // arrive. The text then follows the format of groups, built from ItemHeader and ItemPhoto
        // objects rather than rows.
        albums.loadAlbumItems(activity, LifecycleOwnerKt.getLifecycleScope(activity), new AlbumListener() {
            @Override
            public void onAlbumsAdded(List<ItemAlbum> items) {
                loaded.set(new ArrayList<>(items));
            }

            @Override
            public void onAlbumsRemoved(List<ItemAlbum> items) {
            }

            @Override
            public void onAlbumUpdated(ItemAlbum item, int position) {
            }

            @Override
            public void onComplete() {
            }
        });
        waitFor(() -> loaded.get() != null);
        StringBuilder text = new StringBuilder();
        int photos = 0;
        for (ItemAlbum item : loaded.get()) {
            if (item instanceof ItemHeader) {
                if (text.length() > 0) text.append(" | ").append(photos).append(" | ");
                text.append(((ItemHeader) item).getTitleText());
                photos = 0;
            } else if (item instanceof ItemPhoto) {
                photos++;
            }
        }
        return text.append(" | ").append(photos).toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling gets the position laid out, since findViewHolderForAdapterPosition gives null
        // for positions without a bound view; waitFor idles until layout has run.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View row, int id) {
        ImageView view = row.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Icons are compared by the drawable resource they were created from; a hidden icon fails
        // the visibility check first.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> mappedIds(AlbumActivity activity) {
        // Each map click starts MappingActivity with the photos as a parcelable list; sorting the
        // ids makes the comparison ignore their order.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MappingActivity.class.getName(), map.getComponent().getClassName());
        List<Integer> ids = new ArrayList<>();
        for (Photo photo : map.<Photo>getParcelableArrayListExtra("extra_selected_photos_key")) {
            ids.add(photo.getId());
        }
        ids.sort(null);
        return ids;
    }

    private static void update(Photo... photos) {
        try {
            for (Photo photo : photos) {
                HelperFactory.getHelper().getPhotoDao().update(photo);
            }
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static Photo queryForId(int id) {
        try {
            return HelperFactory.getHelper().getPhotoDao().queryForId(id);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
