/*
 * Robolectric tests of the photo map screen and the coordinate chooser. Each test stores photos
 * through the album helpers, opens the activity with them in an intent extra, waits for the map to
 * draw, then checks markers, lines, shapes and the calculation text. The helpers at the end are
 * shared: open builds the activity from photos, map waits for the fragment and its first markers,
 * text reads a label as empty when hidden, and directionButton finds a toggle by its exact label.
 * The assertions rely on the map's marker order: pins first, then bearing arcs, then leg labels.
 */
package com.veltazo.album;

import static com.veltazo.album.AlbumPhotos.day;
import static com.veltazo.album.AlbumPhotos.store;
import static com.veltazo.Await.waitFor;
import static com.veltazo.Await.waitForValue;
import static com.veltazo.album.AlbumPhotos.waitForEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.veltazo.R;
import com.veltazo.activity.ChooseCoordinatesActivity;
import com.veltazo.activity.PhotoProfileActivity;
import com.veltazo.model.Photo;
import com.veltazo.util.PhotoExporter;
import com.veltazo.ui.mapping.MappingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoMapTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mapShowsPinsArcsRouteAndFiltersOpensAndRemovesPins() {
        // a right triangle of 0.03 degree legs on the equator, taken in this order (listed out of it)
        Photo east = store(context, "Bridge", "Leeds", day(2024, 5, 2), 0, 0.03, 90);
        Photo start = store(context, "Bridge", "Leeds", day(2024, 5, 1), 0, 0, 0);
        Photo north = store(context, "Bridge", "Leeds", day(2024, 5, 3), 0.03, 0.03, 180);
        MappingActivity activity = open(east, start, north);
        GoogleMap map = map(activity);

        assertEquals("3 photos selected", text(activity, R.id.mapTitle));
        // three pins in time order, an arc for each photo's bearing, a length label per leg
        List<Marker> markers = map.getMarkers();
        // Eight markers for three photos: three pins, three bearing arcs and two leg labels, one
        // for each leg between consecutive pins.
        assertEquals(8, markers.size());
        assertEquals(List.of(start.getLatitude(), east.getLatitude(), north.getLatitude(),
                start.getLongitude(), east.getLongitude(), north.getLongitude()), List.of(
                markers.get(0).getPosition().latitude, markers.get(1).getPosition().latitude,
                markers.get(2).getPosition().latitude, markers.get(0).getPosition().longitude,
                markers.get(1).getPosition().longitude, markers.get(2).getPosition().longitude));
        List<Marker> arcs = markers.subList(3, 6);
        // Each expected rotation is the photo's bearing plus 225. Start at 0 gives 225, east at 90
        // gives 315 and north at 180 gives 405, which stays above 360 rather than wrapping.
        assertEquals(List.of(225f, 315f, 405f), List.of(arcs.get(0).getRotation(),
                arcs.get(1).getRotation(), arcs.get(2).getRotation()));

        // direction mode: every arc shows until its direction is switched off
        assertTrue(arcs.get(0).isVisible() && arcs.get(1).isVisible() && arcs.get(2).isVisible());
        // The E toggle matches east, the only photo with bearing 90.
        directionButton(activity, "E").performClick();
        // Idling the main looper runs any work the click queued before visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(arcs.get(1).isVisible());
        assertTrue(arcs.get(0).isVisible() && arcs.get(2).isVisible());

        activity.findViewById(R.id.mapBtnDist).performClick();
        // Each leg spans 0.03 degrees on or next to the equator, about 0.03 × π/180 × 6371 ≈ 3.34
        // km. Start to east to north is therefore about 6.67 km.
        waitForEquals("Distance: about 6.67 km", () -> text(activity, R.id.calculationsView));
        // Distance mode shows the route line and the first leg label, and it hides the arcs and
        // the area polygon.
        assertTrue(map.getPolylines().get(0).isVisible() && markers.get(6).isVisible());
        assertFalse(arcs.get(0).isVisible() || map.getPolygons().get(0).isVisible());
        activity.findViewById(R.id.mapBtnArea).performClick();
        // The right triangle's area is half the product of its legs: 0.5 × 3.336 × 3.336 ≈ 5.56
        // km².
        waitForEquals("Area: about 5.56 km²", () -> text(activity, R.id.calculationsView));
        assertTrue(map.getPolygons().get(0).isVisible());

        // a pin's info window opens its photo among the mapped ones
        map.performInfoWindowClick(markers.get(1), false);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals((int) east.getId(), profile.getIntExtra("photoId", -1));
        // The page receives all three mapped photos, not only the tapped one.
        assertEquals(3, profile.getParcelableArrayListExtra("extra_selected_photos_key").size());

        // a long press removes the pin, and the route is drawn anew from the rest
        map.performInfoWindowClick(markers.get(2), true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five markers remain: two pins, two arcs and one leg label.
        waitFor(() -> map.getMarkers().size() == 5);
        assertEquals("2 photos selected", text(activity, R.id.mapTitle));
        // Area mode stays selected, and two points enclose no area, hence 0 m².
        assertEquals("Area: about 0 m²", text(activity, R.id.calculationsView));
        activity.findViewById(R.id.mapBtnDist).performClick();
        // One 0.03 degree leg remains, about 3.34 km.
        waitForEquals("Distance: about 3.34 km", () -> text(activity, R.id.calculationsView));
        activity.onBackPressed();
        // Going back returns the remaining photos in date order, under the same extra key the map
        // was opened with.
        List<Photo> kept = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("extra_selected_photos_key");
        assertEquals(List.of(start.getId(), east.getId()), List.of(kept.get(0).getId(), kept.get(1).getId()));
    }

    @Test
    public void routeLengthAndAreaFollowTheUnitsSetting() {
        // False selects imperial units, and it is written before any activity opens so the map
        // reads it at start.
        context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit().putBoolean("btnUseMetricUnits", false).apply();
        Photo a = store(context, "", "", day(2024, 5, 1), 0, 0, 0);
        Photo b = store(context, "", "", day(2024, 5, 2), 0, 0.03, 0);
        Photo c = store(context, "", "", day(2024, 5, 3), 0.03, 0.03, 0);
        MappingActivity route = open(a, b, c);
        map(route);

        route.findViewById(R.id.mapBtnDist).performClick();
        // 6.67 km / 1.609 ≈ 4.15 mi, and 5.56 km² / 2.59 ≈ 2.15 sq mi.
        waitForEquals("Distance: about 4.15 mi", () -> text(route, R.id.calculationsView));
        route.findViewById(R.id.mapBtnArea).performClick();
        waitForEquals("Area: about 2.15 sq mi", () -> text(route, R.id.calculationsView));
        // under a mile the small unit shows, whole
        Photo near = store(context, "", "", day(2024, 5, 4), 0.03, 0.031, 0);
        // c is reused in a second activity so the route has a single short leg.
        MappingActivity leg = open(c, near);
        map(leg);
        leg.findViewById(R.id.mapBtnDist).performClick();
        // The leg is 0.001 degrees of longitude, about 111.2 m or 364.8 ft, and the expected text
        // drops the fraction.
        waitForEquals("Distance: about 364 ft", () -> text(leg, R.id.calculationsView));
    }

    @Test
    public void onePhotoShowsItsPinAndBearingWithoutARoute() {
        // as the photo page's map button opens it
        MappingActivity activity = open(store(context, "", "", day(2024, 5, 1), 0, 0, 90));
        GoogleMap map = map(activity);

        // With a single photo the title shows its bearing instead of a photo count.
        assertEquals("90°E", text(activity, R.id.mapTitle));
        assertEquals(2, map.getMarkers().size());
        // The second marker is the arc, rotated 90 + 225 = 315.
        assertEquals(315f, map.getMarkers().get(1).getRotation(), 0);
        assertTrue(map.getMarkers().get(1).isVisible());
        assertTrue(map.getPolylines().isEmpty());
        // One point makes no route, so there is no polyline and the distance button is hidden.
        assertFalse(activity.findViewById(R.id.mapBtnDist).isShown());
    }

    @Test
    public void chooseCoordinatesShowsThePhotosBearingAndMap() {
        Photo photo = store(context, "Bridge", "Leeds", day(2024, 5, 1), 53.80, -1.55, 90);
        Intent intent = new Intent(context, ChooseCoordinatesActivity.class).putExtra("photoId", photo.getId());
        ChooseCoordinatesActivity activity = Robolectric.buildActivity(ChooseCoordinatesActivity.class, intent).setup().get();

        assertEquals("90°E", ((TextView) activity.findViewById(R.id.show_on_map_title)).getText().toString());
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda for the wait to poll.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        assertEquals(53.80, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        // e-mail from the share menu, in a process where no export ran first: the chooser opens
        // with the photo attached
        PhotoExporter.tempDir = null;
        activity.findViewById(R.id.show_on_map_btn_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The started intent is a chooser whose EXTRA_INTENT holds the send intent, with the
        // attachments as an EXTRA_STREAM list. The value is polled because the start may be
        // recorded after the click returns.
        Intent chooser = waitForValue(() -> shadowOf(activity).getNextStartedActivity());
        List<Uri> attached = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attached.size());
        assertTrue(new File(attached.get(0).getPath()).length() > 0);
    }

    private MappingActivity open(Photo... photos) {
        Intent intent = new Intent(context, MappingActivity.class);
        // The photos go into the list extra that the map screen reads. setup() then runs create,
        // start and resume.
        intent.putParcelableArrayListExtra("extra_selected_photos_key", new ArrayList<>(List.of(photos)));
        return Robolectric.buildActivity(MappingActivity.class, intent).setup().get();
    }

    private static GoogleMap map(MappingActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.mappingMap);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync is requested only once the fragment is resumed. The second wait returns once
        // markers exist, so callers see the drawn content.
        waitFor(() -> fragment.isResumed());
        fragment.getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    private static String text(MappingActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Hidden labels read as empty, so a test can assert that a label is not shown by comparing
        // its text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static Button directionButton(MappingActivity activity, String direction) {
        ViewGroup toggles = activity.findViewById(R.id.mapToggleButton);
        ArrayList<View> all = new ArrayList<>();
        // findViewsWithText matches contained text without regard to case, so the loop keeps only
        // a shown button whose label equals the direction exactly.
        toggles.findViewsWithText(all, direction, View.FIND_VIEWS_WITH_TEXT);
        for (View view : all) {
            if (view.isShown() && ((Button) view).getText().toString().equals(direction)) {
                return (Button) view;
            }
        }
        // This fails the test when no visible toggle carries the label.
        throw new AssertionError("no button " + direction);
    }
}
