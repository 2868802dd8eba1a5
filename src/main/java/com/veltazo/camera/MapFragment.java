/*
 * Shows the map page: map-type buttons, a my-location toggle, a coordinate label and a switch that
 * locks the GPS position. The map arrives later through onMapReady, which enables the switch,
 * picks the hybrid type and starts tracking camera idle events that update the label. Lock state
 * lives in LockedLocationStore. It is restored when the view is created, set by user changes of
 * the switch to the map's last idle camera target, and cleared by resetLock. Lock changes, buy
 * requests and mode requests go to the MapFragmentListener. onAttach must run before onCreateView,
 * because the views read the stored context.
 */
package com.veltazo.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.veltazo.R;
import com.veltazo.model.Coordinate;
import com.veltazo.util.BearingFormatter;
import com.veltazo.util.LocationPermissionHelper;
import com.veltazo.util.LocationTracker;
import com.veltazo.util.LockedLocationStore;
import com.veltazo.util.Utils;

public class MapFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Stored by onAttach; the lock store, colors and dialogs all read it.
     */
    private Context context;
    private TextView satelliteButton;
    private TextView standardButton;
    private TextView hybridButton;
    private FrameLayout mapContainer;
    private SwitchCompat mapSwitch;
    /**
     * Assigned in onViewCreated; formatCoordinates and onResume read it, so neither can run before
     * then.
     */
    private SharedPreferences preferences;
    private TextView coordinatesText;
    /**
     * Map camera target at the last idle event. Turning the lock on saves it as the locked
     * coordinates. It stays null until the map first goes idle.
     */
    private LatLng lastCameraTarget;
    private ImageButton myLocationButton;
    /**
     * Null until onMapReady; the click handlers and onResume check it, but the switch handler
     * relies on the switch staying disabled until then.
     */
    private GoogleMap mapController;
    private MapFragmentListener listener;
    /**
     * Set by touchListener and consumed by checkedListener, so only touch-driven changes are acted
     * on and programmatic setChecked calls are ignored.
     */
    private boolean userTouched;
    /**
     * Starts false and is flipped only by toggleMyLocation; it picks the button icon and the state
     * of the map's my-location layer.
     */
    private boolean myLocationEnabled;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created. A
     * grant that arrives before the map is ready does nothing, because onMapReady calls
     * enableLocationLayer anyway.
     */
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted && mapController != null) {
                            enableLocationLayer();
                        }
                    });

    // Initialize UI and set up event listeners when the view is created.
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_vp_map, container, false);
        ImageView cameraIcon = root.findViewById(R.id.map_camera_icon);
        cameraIcon.setOnClickListener(this);
        myLocationButton = root.findViewById(R.id.map_myLocation_btn);
        myLocationButton.setOnClickListener(this);
        standardButton = root.findViewById(R.id.map_standard_btn);
        standardButton.setOnClickListener(this);
        hybridButton = root.findViewById(R.id.map_hybrid_btn);
        hybridButton.setOnClickListener(this);
        satelliteButton = root.findViewById(R.id.map_satellite_btn);
        satelliteButton.setOnClickListener(this);
        mapContainer = root.findViewById(R.id.vpMapFragment);
        coordinatesText = root.findViewById(R.id.map_coordinates_text_line);
        mapSwitch = root.findViewById(R.id.map_switch);
        mapSwitch.setOnCheckedChangeListener(checkedListener);
        mapSwitch.setOnTouchListener(touchListener);
        // Kept disabled until onMapReady, since the switch handler uses mapController without a
        // null check.
        mapSwitch.setEnabled(false);
        // The checked listener is already attached, but userTouched is false, so the restored
        // checked state is not treated as a user change.
        restoreLockState();
        SupportMapFragment mapFragment = new SupportMapFragment();
        // The map is a child fragment placed into the vpMapFragment container, replacing whatever
        // it held.
        getChildFragmentManager().beginTransaction().replace(R.id.vpMapFragment, mapFragment).commit();
        // The map arrives later through onMapReady, which enables the switch and the location layer.
        mapFragment.getMapAsync(this);
        return root;
    }

    // Reacts only to changes made by the user touching the switch.
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Clearing the flag first means the corrective setChecked calls further down re-enter
            // this listener and are ignored.
            if (userTouched) {
                userTouched = false;
                // Without the Industry Pack the lock is refused: the pack dialog opens and the switch
                // turns off.
                if (!Utils.hasAccess(context)) {
                    showIndustryPackDialog(getResources().getString(R.string.dialog_pack_alert_lock_location));
                    mapSwitch.setChecked(false);
                } else {
                    // Locking works only while location is enabled. The label color, the stored
                    // flag, the map gestures and both listener callbacks are all updated together.
                    if (LocationTracker.getInstance().isLocationEnabled()) {
                        coordinatesText.setBackgroundColor(getResources().getColor(isChecked
                                ? R.color.app_green_compass_text_line : R.color.white_transparent
                        ));
                        LockedLocationStore.setGpsLocked(context, isChecked);
                        if (listener != null) {
                            listener.onGpsLockChanged();
                        }
                        if (isChecked) {
                            mapController.getUiSettings().setAllGesturesEnabled(false);
                            // If the map has not gone idle yet, the lock flag is stored but the
                            // saved address and coordinates stay as they were.
                            LatLng target = lastCameraTarget;
                            if (target != null) {
                                LockedLocationStore.clearLockedAddress(context);
                                LockedLocationStore.saveLockedCoordinates(context,
                                        target.latitude, target.longitude);
                            }
                        } else {
                            mapController.getUiSettings().setAllGesturesEnabled(true);
                        }
                        if (listener != null) {
                            listener.onLocationLockChanged();
                        }
                    } else {
                        // With location off, the switch is put back to its previous state. For
                        // example, switching on gives isChecked true, so it is set back to false
                        // and a toast explains why.
                        if (isChecked) {
                            mapSwitch.setChecked(false);
                        } else {
                            mapSwitch.setChecked(true);
                        }
                        Toast.makeText(getContext(), getString(R.string.lock_gps_unavailable),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userTouched = true;
            return false;
        }
    };

    private String formatCoordinates(double lat, double lon) {
        // The stored format index, defaulting to 0, selects the BearingFormatter output style.
        int coordFormatIndex = preferences.getInt("coordinate_formates_index", 0);
        Coordinate coordinate = BearingFormatter.formatCoordinate(
                coordFormatIndex, lat, lon);
        StringBuilder stringBuilder = new StringBuilder();
        boolean showGpsWithIcon = preferences.getBoolean("btnShowGPSWithIcon", true);
        // The icon preference defaults to true; then the label starts with a symbol, otherwise
        // with the pos_string text, followed by a space either way.
        if (showGpsWithIcon) {
            stringBuilder.append("\u25c9");
            stringBuilder.append(" ");
        } else {
            stringBuilder.append(getString(R.string.pos_string));
            stringBuilder.append(" ");
        }
        stringBuilder.append(coordinate.latitude);
        // The comma and the longitude are added only when the formatter returned a non-empty
        // longitude; otherwise only the latitude part is shown.
        if (!TextUtils.isEmpty(coordinate.longitude)) {
            stringBuilder.append(", ");
            stringBuilder.append(coordinate.longitude);
        }
        return stringBuilder.toString();
    }

    private void enableLocationLayer() {
        // The map's own my-location button is turned off; myLocationButton in this layout handles
        // that role.
        mapController.getUiSettings().setMyLocationButtonEnabled(false);
        mapController.getUiSettings().setCompassEnabled(true);
        // From now on, every time the camera stops moving, lastCameraTarget and the label are
        // updated.
        mapController.setOnCameraIdleListener(this::onCameraIdle);
        moveCameraToLastLocation();
    }

    private void onCameraIdle() {
        CameraPosition cameraPosition = mapController.getCameraPosition();
        lastCameraTarget = mapController.getCameraPosition().target;
        showCoordinates(new LatLng(cameraPosition.target.latitude,
                cameraPosition.target.longitude));
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 7962);
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.map_camera_icon) {
            if (listener != null) {
                // Asks the owner for index 1, the camera page in CameraPagerAdapter's page order.
                listener.onModeSelected(1);
            }
        } else if (id == R.id.map_standard_btn) {
            // Normal map
            if (null != mapController) {
                // Map-type buttons do nothing until the map is ready; each highlights its button
                // and then sets the matching map type constant.
                selectStandardButton();
                mapController.setMapType(1);
            }
        } else if (id == R.id.map_hybrid_btn) {
            // Hybrid map
            if (null != mapController) {
                selectHybridButton();
                mapController.setMapType(4);
            }
        } else if (id == R.id.map_satellite_btn) {
            // Satellite map
            if (null != mapController) {
                selectSatelliteButton();
                mapController.setMapType(2);
            }
        } else if (id == R.id.map_myLocation_btn) {
            if (LocationPermissionHelper.INSTANCE.hasLocationPermission(context)) {
                // With permission, the my-location layer is toggled.
                toggleMyLocation();
            } else {
                // Without permission, a request is launched and a toast shows at once. A later
                // grant only enables the location layer; it does not toggle my-location.
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                Toast.makeText(requireContext(), getString(R.string.location_permission_not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void selectHybridButton() {
        // All three buttons are reset to the unselected style first, so exactly one ends up
        // highlighted.
        resetMapTypeButtons();
        hybridButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        hybridButton.setBackgroundResource(R.drawable.bg_btn_toggle_green);
    }

    private void selectSatelliteButton() {
        resetMapTypeButtons();
        satelliteButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        satelliteButton.setBackgroundResource(R.drawable.bg_btn_toggle_green_right_rounded);
    }

    private void selectStandardButton() {
        resetMapTypeButtons();
        standardButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        standardButton.setBackgroundResource(R.drawable.bg_btn_toggle_green_left_rounded);
    }

    private void showGpsOffDialog() {
        AlertDialog.Builder enableGpsBuilder = new AlertDialog.Builder(context);
        enableGpsBuilder.setTitle(getResources().getString(R.string.text_gps_status_off));
        enableGpsBuilder.setMessage(getResources().getString(R.string.text_need_enable_gps));
        // OK opens the system location settings; Cancel only dismisses the dialog.
        enableGpsBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            openLocationSettings(dialog, which);
        }).create();
        enableGpsBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dismissDialog(dialog, which);
        }).create();
        enableGpsBuilder.setCancelable(true);
        enableGpsBuilder.create();
        enableGpsBuilder.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissAlert(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    private void onBuyClicked(AlertDialog alertDialog, View v) {
        // The buy request goes to the listener when one is set, and the dialog closes in either
        // case.
        if (listener != null) {
            listener.onBuyRequested();
        }
        alertDialog.dismiss();
    }

    private void moveCameraToLastLocation() {
        Location lastKnownLocation = LocationTracker.getInstance().getCurrentLocation();
        // With no current fix the camera is not moved, even when a locked position is stored.
        if (lastKnownLocation != null) {
            // Read the latitude and longitude from the locked GPS latitude & longitude properties
            if (LockedLocationStore.isGpsLocked(context)) {
                lastKnownLocation.setLatitude(LockedLocationStore.getLockedLat(context));
                lastKnownLocation.setLongitude(LockedLocationStore.getLockedLon(context));
            }
            CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(
                    new LatLng(
                            lastKnownLocation.getLatitude(),
                            lastKnownLocation.getLongitude()),
                    17);
            mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void showCoordinates(LatLng latLng) {
        coordinatesText.setText(formatCoordinates(latLng.latitude, latLng.longitude));
    }

    private void restoreLockState() {
        // A lock cannot outlast the Industry Pack, so the flag is cleared before the switch
        // and background are restored from it.
        if (!Utils.hasAccess(context)) {
            // Without access, the stored flag is cleared first, so the switch and the background
            // below always show unlocked.
            LockedLocationStore.setGpsLocked(context, false);
        }
        mapSwitch.setChecked(LockedLocationStore.isGpsLocked(context));
        // The locked background here is app_green_transparent, while the switch handler uses
        // app_green_compass_text_line.
        coordinatesText.setBackgroundColor(LockedLocationStore.isGpsLocked(context)
                ? ContextCompat.getColor(context, R.color.app_green_transparent)
                : ContextCompat.getColor(context, R.color.white_transparent));
    }

    @Override
    public void onMapReady(GoogleMap mapController) {
        this.mapController = mapController;
        // While a lock is stored, all gestures are off, so the map cannot be panned away from the
        // locked position.
        this.mapController.getUiSettings().setAllGesturesEnabled(!LockedLocationStore.isGpsLocked(context));
        // Type 4 is hybrid, matching the selectHybridButton highlight two lines below.
        this.mapController.setMapType(4);
        // Enabling the switch only now guarantees that mapController is set before the switch
        // handler can use it.
        mapSwitch.setEnabled(true);
        selectHybridButton();
        enableLocationLayer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With location on, the map is shown and, once ready, the label is refreshed from the
        // current camera center.
        if (LocationTracker.getInstance().isLocationEnabled()) {
            mapContainer.setVisibility(View.VISIBLE);
            if (mapController != null) {
                showCoordinates(new LatLng(
                        mapController.getCameraPosition().target.latitude,
                        mapController.getCameraPosition().target.longitude));
            }
        } else {
            // With location off, the label shows 0.0, 0.0 unless the IS_LOCKED_GPS preference is
            // set, in which case the earlier text stays. INVISIBLE hides the map but keeps its
            // space in the layout.
            if (!preferences.getBoolean("IS_LOCKED_GPS", false)) {
                coordinatesText.setText(formatCoordinates(0.0,0.0));
            }
            mapContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Location lastLocation;
        super.onViewCreated(view, savedInstanceState);
        // Preferences are loaded here, after onCreateView, so the view setup before this point
        // must not format coordinates.
        preferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // A locked position comes from createPassiveLocation and an unlocked one from the last
        // known location; if the result is null, the label keeps its layout text.
        if (LockedLocationStore.isGpsLocked(context)) {
            lastLocation = Utils.createPassiveLocation(getActivity());
        } else {
            lastLocation = Utils.getLastKnownLocation(getActivity());
        }
        if (null != lastLocation) {
            showCoordinates(new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude()));
        }
    }

    // Toggles the my-location layer, or asks to enable GPS when it is unavailable.
    @SuppressLint("MissingPermission")
    public void toggleMyLocation() {
        if (LocationTracker.getInstance().isLocationEnabled() && null != mapController) {
            // The flag flips first; the icon and the map layer then follow the new value.
            myLocationEnabled = !myLocationEnabled;
            if (myLocationEnabled) {
                // Any exception while centering, such as a missing current location, is printed,
                // and the icon and layer still switch.
                try {
                    Location lastLocation = LocationTracker.getInstance().getCurrentLocation();
                    CameraPosition position = CameraPosition.fromLatLngZoom(
                            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                            17);
                    mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myLocationButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_my_location_green));
            } else {
                myLocationButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_my_location_white_36dp));
            }
            mapController.setMyLocationEnabled(myLocationEnabled);
        } else {
            // Reached when location is off or the map is not ready yet; the toggle state is left
            // unchanged.
            showGpsOffDialog();
        }
    }

    public void resetMapTypeButtons() {
        // Each button gets its own corner shape so the three still read as one segmented control.
        standardButton.setBackgroundResource(R.drawable.transparent_shape_left_rounded_corners);
        standardButton.setTextColor(ContextCompat.getColor(context, R.color.app_green));
        hybridButton.setBackgroundResource(R.drawable.transparent_shape_not_rounded_corners);
        hybridButton.setTextColor(ContextCompat.getColor(context, R.color.app_green));
        satelliteButton.setBackgroundResource(R.drawable.transparent_shape_right_rounded_corners);
        satelliteButton.setTextColor(ContextCompat.getColor(context, R.color.app_green));
    }

    public void setListener(MapFragmentListener listener) {
        this.listener = listener;
    }

    public void showIndustryPackDialog(String message) {
        // The dialog shows message in the industry_pack_text view; Cancel dismisses it and Buy
        // reports a buy request before dismissing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_industry_pack, null);
        alertDialogBuilder.setView(contentView);

        TextView textView = contentView.findViewById(R.id.industry_pack_text);
        textView.setText(message);
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Transparent dialog background
        if (null != alertDialog.getWindow()) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        contentView.findViewById(R.id.btn_cancel).setOnClickListener((view) -> {
            dismissAlert(alertDialog, view);
        });
        contentView.findViewById(R.id.btn_buy).setOnClickListener((view) -> {
            onBuyClicked(alertDialog, view);
        });
        // Not cancelable, so only the two buttons can close it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void resetLock() {
        // Clearing the flag first keeps the setChecked below from being treated as a user change.
        // No listener is notified of the cleared lock; the map can be moved again.
        userTouched = false;
        mapSwitch.setChecked(false);
        coordinatesText.setBackgroundColor(getResources().getColor(R.color.white_transparent));
        // Only the stored flag is cleared; the saved locked coordinates remain.
        LockedLocationStore.setGpsLocked(context, false);
        if (mapController != null) {
            mapController.getUiSettings().setAllGesturesEnabled(true);
        }
    }
}
