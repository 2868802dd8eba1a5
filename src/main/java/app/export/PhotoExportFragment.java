/*
 * Renders one map snapshot per photo, or a single overview snapshot of all photos, and hands each
 * bitmap to PhotoExporter for saving. The fragment hosts a child MapFragment, and onMapReady
 * configures the camera and registers exportNextPhoto as the map-loaded callback. exportNextPhoto
 * draws markers for the current photoIndex and captures the map. When the save completes,
 * postNextPhoto clears overlays, advances the index and calls exportNextPhoto again on the main
 * thread. When the index passes the end of the list, or photos are null, or the network is down,
 * ExportCallback gets the result and the fragment removes itself; setPhotos, setFromMainScreen and
 * setExportCallback must be called before the map becomes ready.
 */
package app.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.map.CameraFactory;
import app.map.MapController;
import app.map.MapFragment;
import app.map.MapReadyListener;
import app.map.model.BitmapDescriptors;
import app.map.model.GroundOverlayOptions;
import app.map.model.MarkerOptions;
import app.map.settings.MapSettingsHelper;
import app.photo.PhotoUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.veltazo.R;
import com.veltazo.model.Photo;
import com.veltazo.util.NetworkUtils;
import com.veltazo.util.PhotoExporter;

import java.util.List;

public class PhotoExportFragment extends Fragment implements MapReadyListener {
    private MapController mapController;
    private MapSettingsHelper mapSettings;
    private PhotoExporter snapshotHelper;
    private List<Photo> photos;
    /**
     * Index of the photo being exported; the overview branch jumps it to photos.size() so the next
     * advance ends the loop.
     */
    private int photoIndex = 0;

    /**
     * Chooses the mail settings over the export settings for multi-photo lists and is passed back
     * in every ExportCallback report.
     */
    private boolean fromMainScreen;
    private SharedPreferences preferences;

    /**
     * Optional; every report checks it for null, so without it the export still runs and the
     * fragment still removes itself.
     */
    private ExportCallback exportCallback;

    /**
     * Places an arrow marker at the photo position, a white bold text label when the title is
     * non-empty, and, when the accelerometer preference is on, a half-transparent arc overlay
     * turned from the photo bearing. Per-photo exports pass an empty title, so only the overview
     * gets labels.
     */
    private void drawPhotoMarker(Photo photo, String title, int index) {
        LatLng latLng = new LatLng(photo.getLatitude(), photo.getLongitude());

        // Draw arrow marker
        MarkerOptions arrowOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptors.arrowFromAngle(bearingToAngle(index)));
        mapController.addMarker(arrowOptions);

        // Make text marker with name
        if (!TextUtils.isEmpty(title)) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptors.fromBitmap(mapSettings.createTextBitmap(getStyledTitle(title))));
            mapController.addMarker(markerOptions);
        }

        // draw sector marker
        if (preferences.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false)) {
            // The preference defaults to false, so the arc appears only once the flag is stored as
            // true; its image is anchored at a corner and turned by bearing plus 225, e.g. bearing
            // 90 gives 315.
            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                    .image(BitmapDescriptors.fromResource(R.drawable.arc))
                    .anchor(0.0f, 0.0f)
                    .position(latLng, 100)
                    .bearing(photo.getBearing() + 225)
                    .transparency(0.5f);
            mapController.addGroundOverlay(groundOverlayOptions);
        }
    }

    /**
     * Maps a marker index to an arrow angle by its last digit: index 3 gives 120, index 12 goes
     * through case 2 and gives 60, and index 10 wraps to case 0 and gives 30. Per-photo exports
     * always pass 1, so their arrow angle is 0.
     */
    private float bearingToAngle(int index) {
        switch (index % 10) {
            case 0:
                return 30;
            case 1:
                return 0;
            case 2:
                return 60;
            case 3:
                return 120;
            case 4:
                return 180;
            case 5:
                return 210;
            case 6:
                return 240;
            case 7:
                return 270;
            case 8:
                return 300;
            default:
                return 0;
        }
    }

    /**
     * Create styled photo title for map marker
     *
     * @param title photo title text
     */
    private CharSequence getStyledTitle(String title) {
        // Both spans cover the whole title, making the label text white and bold before it is
        // drawn into a bitmap.
        Spannable spannableTitle = new SpannableString(title);
        int whiteColor = Color.WHITE;
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(whiteColor);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        spannableTitle.setSpan(foregroundSpan, 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTitle.setSpan(boldSpan, 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableTitle;
    }

    /**
     * Export next photo
     */
    private void nextPhoto() {
        // Overlays from the previous capture are cleared first so they do not show in the next
        // snapshot.
        mapController.clearOverlays();
        photoIndex++;
        exportNextPhoto();
    }

    /**
     * Export next photo on the main thread
     */
    private void postNextPhoto() {
        // Posting to the main looper runs nextPhoto, which touches the map, on the main thread
        // whatever thread PhotoExporter calls back on, and lets the current save callback return
        // first.
        new Handler(Looper.getMainLooper()).post(this::nextPhoto);
    }

    /**
     * Save current map snapshot to fileName
     *
     * @param fileName name of the file to save
     * @param bitmap   map snapshot
     */
    private void saveMapSnapshot(final String fileName, Bitmap bitmap) {
        // PhotoExporter is given postNextPhoto as its completion callback, and that callback is
        // what drives the loop on to the next photo.
        snapshotHelper.saveMapSnapshot(bitmap, fileName, this::postNextPhoto);
    }

    /**
     * Calculate high and low bounds of points on map. And move map camera
     * with received bounds
     */
    private void fitMapBounds() {
        // Reached only with a non-empty list, since LatLngBounds.Builder.build throws when no
        // point was included.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < photos.size(); i++) {
            builder.include(new LatLng(photos.get(i).getLatitude(), photos.get(i).getLongitude()));
        }
        final LatLngBounds zone = builder.build();
        // all photos are at (0, 0)
        if(zone.southwest.equals(new LatLng(0 , 0))  && zone.northeast.equals(new LatLng(0 , 0))) {
            // Bounds collapsed at (0, 0) get zoom 10; any other bounds get zoom 18.5 before the
            // camera moves to them.
            mapController.setZoom(10);
        } else {
            mapController.setZoom(18.5f);
        }
         // The camera frames every photo point with 200 as padding; a single photo gives bounds
         // collapsed to that point.
         mapController.moveCamera(CameraFactory.newLatLngBounds(zone,200));
    }

    @SuppressLint("MissingPermission")
    private void configureGoogleMap() {
        // hybrid map type
        mapController.setMapType(4);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.setMyLocationEnabled(false);
        mapController.getUiSettings().setZoomControlsEnabled(false);
        mapController.getUiSettings().setRotateGesturesEnabled(true);

        // With no photos there is nothing to frame, so the helper is interrupted and the fragment
        // removed; a null list is also reported as the empty-list failure.
        if (photos != null && photos.size() != 0) {
            fitMapBounds();
        } else {
            if(exportCallback != null && photos == null)
                exportCallback.onExportFinished(fromMainScreen, false, getString(R.string.photos_empty_list), null);
            snapshotHelper.interrupt();
            // commitAllowingStateLoss lets the removal go through even if the activity state was
            // already saved when a map callback lands here.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void exportNextPhoto() {
        // Connectivity is checked again before each photo, so losing the network partway through
        // ends the export with the cant_create_map failure.
        boolean isNetworkConnected = NetworkUtils.isConnectedToNetwork(getActivity());
        if (photos != null && isNetworkConnected) {
            if (photoIndex < photos.size()) {
                boolean isPhotoEditEnabled;
                boolean isOverviewEnabled;
                // With several photos the fromMainScreen flag picks which settings choose the
                // mode, and per-photo capture wins when both flags are on.
                if (photos.size() > 1) {
                    if (fromMainScreen) {
                        isPhotoEditEnabled = snapshotHelper.getSettings().isMailMultiMap();
                        isOverviewEnabled = snapshotHelper.getSettings().isMailSingleMap();
                    } else {
                        isPhotoEditEnabled = snapshotHelper.getSettings().isExportMultiMap();
                        isOverviewEnabled = snapshotHelper.getSettings().isExportSingleMap();
                    }
                    if (isPhotoEditEnabled) {
                        drawPhotoMarker(photos.get(photoIndex), "", 1);
                        // Per-photo file names include photoIndex, so each capture in the loop
                        // gets its own name.
                        captureMap(PhotoUtils.buildFileNameWithPosition(getContext(), photos.get(photoIndex), 1, photoIndex));
                    } else if (isOverviewEnabled) {
                        for (int i = 0; i < photos.size(); i++) {
                            drawPhotoMarker(photos.get(i), "Photo " + (i + 1), i + 1);
                        }
                        // Example: with 3 photos the index becomes 3, the save's nextPhoto raises
                        // it to 4, and 4 is not below 3, so the success branch runs next.
                        photoIndex = photos.size();
                        captureMap("map.jpg");
                    }

                } else {
                    // A single photo takes its file name from photos.get(0), which is the same
                    // photo as photoIndex 0.
                    drawPhotoMarker(photos.get(photoIndex), "", 1);
                    captureMap(PhotoUtils.buildFileName(getContext(), photos.get(0), 1));
                }
            } else {
                // Success reports an empty message together with the list that was exported.
                if(exportCallback != null)
                    exportCallback.onExportFinished(fromMainScreen, true, "", photos);
                snapshotHelper.interrupt();
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } else {
            // The two checks are independent, so a null list with no network reports the
            // empty-list failure and then the map failure.
            if(exportCallback != null && photos == null)
                exportCallback.onExportFinished(fromMainScreen, false, getString(R.string.photos_empty_list), photos);
            if(exportCallback != null && !isNetworkConnected)
                exportCallback.onExportFinished(fromMainScreen, false, getString(R.string.cant_create_map), photos);
            snapshotHelper.interrupt();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Capture current map view to bitmap
     *
     * @param fileName photo file name
     */
    private void captureMap(String fileName) {
        // The snapshot arrives asynchronously, and the lambda keeps the file name for the save.
        mapController.takeSnapshot(bitmap -> saveMapSnapshot(fileName, bitmap));
    }

    public void setFromMainScreen(boolean fromMainScreen) {
        this.fromMainScreen = fromMainScreen;
    }

    public void setExportCallback(ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    /**
     * Reports completion: result true with an empty message on success, false with a string
     * resource text on failure.
     */
    public interface ExportCallback {
        void onExportFinished(boolean fromMainScreen, boolean result, String message,  List<Photo> photos);
    }

    /**
     * The list is stored as given and must be set before the map is ready, since
     * configureGoogleMap reads it.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public void onMapReady(MapController controller) {
        // Keeps the first controller if the map reports ready again.
        if (mapController == null) {
            this.mapController = controller;
        }
        // Export starts from the map-loaded callback rather than here, so the first snapshot waits
        // for the map to load.
        mapController.setOnMapLoadedCallback(this::exportNextPhoto);
        configureGoogleMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_export, container, false);
        MapFragment mapFragment = new MapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.profileMap, mapFragment).commit();
        // This fragment receives onMapReady from the child map, and that call starts configuration
        // and export.
        mapFragment.setMapReadyListener(this);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These helpers are used by drawPhotoMarker and the export loop, which run only after the
        // map is ready.
        preferences = getContext().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        mapSettings = new MapSettingsHelper(getContext());

        // Converts 45 dp to pixels and truncates; density 2.0 gives 90 px of bottom padding.
        int mapBottomPaddingPx = (int) (getResources().getDisplayMetrics().density * 45);
        mapSettings.setPadding(0, 0, 0, mapBottomPaddingPx);
        mapSettings.setType(3);
        mapSettings.setCallback(null);

        // PhotoExporter saves snapshots, supplies the mail and export settings, and is interrupted
        // whenever the export ends.
        snapshotHelper = new PhotoExporter(getContext());
    }
}
