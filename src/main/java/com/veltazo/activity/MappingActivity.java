/*
 * Shows photos passed in through the launching intent as colored markers on a hybrid map, with an
 * optional translucent arc for each photo's bearing when the shared preference for the
 * accelerometer feature is on. onCreate reads that flag, binds the buttons, reads the photo list,
 * titles the screen with the photo count, and adds a map fragment whose onMapReady callback stores
 * the map, registers a MappingMapListener as the map-loaded callback and configures the map.
 * drawPhotos uses both the map and the photo list, so it can only run after onMapReady has set the
 * map field. The four mode buttons form a single-selection group, and the add, share and list
 * buttons only show a toast.
 */
package com.veltazo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veltazo.R;
import com.veltazo.model.Photo;
import com.veltazo.util.BearingFormatter;
import com.veltazo.widget.CustomToggleButton;

import java.util.ArrayList;
import java.util.HashSet;

public class MappingActivity  extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {

    private SharedPreferences prefs;
    /**
     * Read once in onCreate; it decides both whether drawPhotos collects bearing strings and
     * whether addPhotoMarker draws an arc overlay.
     */
    private boolean accelerometerEnabled;

    private TextView backButton;
    private ImageView addMarkerButton;
    private ImageView shareButton;
    private TextView listButton;

    private GoogleMap map;
    private CustomToggleButton toggleButton;
    private TextView titleView;
    private TextView directionButton;
    private TextView distanceButton;
    private TextView areaButton;
    private TextView userButton;
    /**
     * A set, so photos whose bearings format to the same string give one entry; entries build up
     * across calls to drawPhotos because nothing here clears the set.
     */
    private HashSet<String> bearingKeys = new HashSet<>();

    private ArrayList<Photo> photos;

    /**
     * Cycles through ten slots by photo index, so marker colors repeat every ten photos: index 13
     * gives 13 % 10 = 3, green. Slot 9 falls to the default, so indexes 1 and 9 are both red, and
     * a negative index also gets red because Java's remainder keeps the sign.
     */
    private float getMarkerHue(int i) {
        switch (i % 10) {
            case 0: return BitmapDescriptorFactory.HUE_ORANGE;
            case 1: return BitmapDescriptorFactory.HUE_RED;
            case 2: return BitmapDescriptorFactory.HUE_YELLOW;
            case 3: return BitmapDescriptorFactory.HUE_GREEN;
            case 4: return BitmapDescriptorFactory.HUE_CYAN;
            case 5: return BitmapDescriptorFactory.HUE_AZURE;
            case 6: return BitmapDescriptorFactory.HUE_BLUE;
            case 7: return BitmapDescriptorFactory.HUE_VIOLET;
            case 8: return BitmapDescriptorFactory.HUE_MAGENTA;
            default: return BitmapDescriptorFactory.HUE_RED;
        }
    }

    /**
     * Called from onMapReady, so the map field is already set when these settings are applied.
     */
    private void configureMap() {
        showToast("Map ready");

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        map.getUiSettings().setMyLocationButtonEnabled(false);

        map.setMyLocationEnabled(false);

        map.getUiSettings().setCompassEnabled(false);

        map.getUiSettings().setZoomControlsEnabled(true);

        // Limits how far the camera zooms in, including the automatic fit done by zoomToPhotos.
        map.setMaxZoomPreference(18.5f);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * The fragment goes into the R.id.mappingMap container, and getMapAsync later calls onMapReady
     * on this activity with the ready map.
     */
    private void setupMapFragment() {
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.add(R.id.mappingMap, mapFragment);
        fragmentManager.commit();
        mapFragment.getMapAsync(this);
    }

    private void bindViews() {
        toggleButton = findViewById(R.id.mapToggleButton);

        titleView = findViewById(R.id.mapTitle);

        backButton = findViewById(R.id.mapBtnBack);
        backButton.setOnClickListener(this);
        addMarkerButton = findViewById(R.id.mapAddMarker);
        addMarkerButton.setOnClickListener(this);
        shareButton = findViewById(R.id.mapShare);
        shareButton.setOnClickListener(this);
        listButton = findViewById(R.id.mapBtnList);
        listButton.setOnClickListener(this);

        directionButton = findViewById(R.id.mapBtnDir);
        directionButton.setOnClickListener(this);
        distanceButton = findViewById(R.id.mapBtnDist);
        distanceButton.setOnClickListener(this);
        areaButton = findViewById(R.id.mapBtnArea);
        areaButton.setOnClickListener(this);
        userButton = findViewById(R.id.mapBtnUser);
        userButton.setOnClickListener(this);
    }

    /**
     * Fits the camera to the smallest box holding every photo position. With an empty list,
     * LatLngBounds.Builder.build throws IllegalStateException, so this relies on the non-empty
     * list that onCreate checks for.
     */
    private void zoomToPhotos() {
        LatLngBounds.Builder boundsBuilder = new  LatLngBounds.Builder();
        for(int i=0; i < photos.size(); i++){
            boundsBuilder.include(new LatLng(photos.get(i).getLatitude(), photos.get(i).getLongitude()));
        }
        LatLngBounds bounds = boundsBuilder.build();
        // Padding in pixels kept between the photo bounds and the map edges.
        int padding = 200;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.moveCamera(cu);
    }

    /**
     * Clears all four mode buttons so that onClick can then select exactly one.
     */
    private void clearButtonSelection() {
        directionButton.setSelected(false);
        distanceButton.setSelected(false);
        areaButton.setSelected(false);
        userButton.setSelected(false);
    }

    /**
     * For photo i, draws a marker whose color comes from getMarkerHue(i), then passes every
     * collected bearing string to the toggle button and moves the camera to cover all photos.
     */
    final void drawPhotos() {
        for (int i=0; i<photos.size(); i++) {
            Photo photo = photos.get(i);
            addPhotoMarker(photo, i);
            if (accelerometerEnabled) {
                bearingKeys.add(BearingFormatter.format(photo.getBearing()));
            }
        }
        // Runs even when the flag is off, in which case the toggle button receives whatever the
        // set already holds, which is empty on the first call.
        toggleButton.setDirections(bearingKeys);
        zoomToPhotos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A tap on a mode button that is already selected changes nothing, so the group never ends up
     * with no button selected once one has been chosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapBtnDir:
                if (!directionButton.isSelected()) {
                    clearButtonSelection();
                    directionButton.setSelected(true);
                }
                break;
            case R.id.mapBtnDist:
                if (!distanceButton.isSelected()) {
                    clearButtonSelection();
                    distanceButton.setSelected(true);
                }
                break;
            case R.id.mapBtnArea:
                if (!areaButton.isSelected()) {
                    clearButtonSelection();
                    areaButton.setSelected(true);
                }
                break;
            case R.id.mapBtnUser:
                if (!userButton.isSelected()) {
                    clearButtonSelection();
                    userButton.setSelected(true);
                }
                break;
            case R.id.mapBtnBack:
                onBackPressed();
                break;
            case R.id.mapAddMarker:
                showToast(getString(R.string.mapping_add_marker));
                break;
            case R.id.mapShare:
                showToast(getString(R.string.mapping_share_event));
                break;
            case R.id.mapBtnList:
                showToast(getString(R.string.mapping_list_event));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping);
        // The same preference file and key must be written elsewhere for the arc overlays to show;
        // a missing key reads as false.
        prefs = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
        accelerometerEnabled = prefs.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false);
        bindViews();
        // With no extras or an empty photo list the activity finishes, yet the map fragment below
        // is still set up.
        if ( (getIntent().getExtras() == null)) {
            closeActivity();
        } else {
            photos = getIntent().getExtras().getParcelableArrayList("extra_selected_photos_key");
            if (photos == null || photos.isEmpty() ) {
                closeActivity();
            } else {
                // Picks a singular or a plural title string and passes the count as text, e.g. 3
                // photos give "3" to the plural format.
                if (photos.size() == 1) {
                    titleView.setText(getString(R.string.one_photo_selected_string, "" + photos.size()));
                } else{
                    titleView.setText(getString(R.string.several_photos_selected_string, "" + photos.size()));
                }
            }
        }
        setupMapFragment();
    }

    /**
     * Each photo gets one marker. When the flag is on, it also gets an arc image whose top-left
     * corner sits on the photo position, 100 metres wide, rotated by 225 degrees plus the photo's
     * bearing (bearing 90 gives 315) and drawn at half transparency.
     */
    private void addPhotoMarker(Photo photo, int i){
        LatLng location = new LatLng(photo.getLatitude(), photo.getLongitude());
        MarkerOptions marker = new MarkerOptions();
        marker.position(location);
        marker.icon(BitmapDescriptorFactory.defaultMarker(getMarkerHue(i)));
        map.addMarker(marker);
        if (accelerometerEnabled) {
            GroundOverlayOptions arc = new GroundOverlayOptions();
            arc.image(BitmapDescriptorFactory.fromResource(R.drawable.arc));
            // The anchor (0, 0) is the top-left of the image, so the image is placed and rotated
            // about that corner rather than about its center.
            arc.anchor(0.0f, 0.0f);
            arc.position(location, 100f);
            arc.bearing(225 + photo.getBearing());
            arc.transparency(0.5f);
            map.addGroundOverlay(arc);
        }
    }


    @Override
    public void onMapReady(final GoogleMap map) {
        // The field must be set before configureMap and drawPhotos run, since both use it.
        this.map = map;
        // Listeners GoogleMap
        this.map.setOnMapLoadedCallback(new MappingMapListener(this));
        configureMap();
    }

    /**
     * Short toasts show the map-ready notice and the messages for the add, share and list buttons.
     */
    private void showToast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


}
