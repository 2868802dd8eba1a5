/*
 * Shows one stored photo on a hybrid map. onCreate loads the photo by the "photoId" intent extra
 * and fills the header with its bearing, a degree sign and text from GPSCoordinateConverter. Once
 * the map is ready, a red marker and a half-transparent arc overlay rotated by the bearing are
 * placed at the photo's coordinates. The map fragment is created in code, and all map work happens
 * in the async onMapReady callback, which reads the photo field set earlier. The done button
 * finishes after a brief color flash. The share button flashes its icon and offers a four-entry
 * list handled by ShareUtil and ImageUtil. The location callbacks are empty or only log.
 */
package com.veltazo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veltazo.R;
import com.veltazo.camera.AutofitTextView;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.util.GPSCoordinateConverter;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.NetworkUtils;
import com.veltazo.util.PhotoExporter;
import com.veltazo.util.ShareUtil;
import com.veltazo.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChooseCoordinatesActivity extends FragmentActivity implements
        LocationListener, LocationSource, View.OnClickListener {

    /**
     * Stays null until onMapReady assigns it; initMap checks it to avoid adding a second map
     * fragment.
     */
    private GoogleMap googleMap;
    private AutofitTextView coordText;
    /**
     * onCreate reassigns mapHeader, so after that it refers to the show_on_map_header view.
     */
    private View mapHeader, mapBar;
    private Button doneBtn;
    private ImageButton shareBtn;
    /**
     * The share button swaps between these two icons to show that it was pressed.
     */
    private Drawable whiteIconShare, greenIconShare;
    /**
     * Set to this activity in onCreate; the share handlers cast it back to this class.
     */
    private Context mContext;
    private Photo photo;
    /**
     * A new dialog is created on each showProgressDialog call, and hideProgressDialog dismisses
     * only the latest one.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Queried before the layout is set. A SQLException is only printed, which leaves photo
            // null.
            photo = HelperFactory.getHelper().getPhotoDao().
                    queryForId(getIntent().getIntExtra("photoId", 0));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // requestWindowFeature has to come before setContentView; calling it afterwards throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_coordinates);
        mContext = this;
        // The coordinate line, the target view, the map bar and the map title from the layout are
        // hidden, and only the show_on_map header is displayed.
        coordText = (AutofitTextView) findViewById(R.id.map_coordinates_text_line);
        coordText.setVisibility(View.GONE);
        findViewById(R.id.map_target).setVisibility(View.GONE);
        mapBar = findViewById(R.id.map_bar);
        mapBar.setVisibility(View.GONE);
        mapHeader = findViewById(R.id.map_title);
        mapHeader.setVisibility(View.GONE);
        mapHeader = findViewById(R.id.show_on_map_header);
        mapHeader.setVisibility(View.VISIBLE);
        // When the extra is missing (default -1), the activity ends before any header or map
        // setup. The query above used a default of 0 instead.
        if (getIntent().getIntExtra("photoId", -1) == -1) {
            finish();
            return;
        }
        final TextView headerView = (TextView) findViewById(R.id.show_on_map_title);


        // The bearing is shown as a number with a degree sign, followed by the converter's text
        // for that same bearing.
        headerView.setText(photo.getBearing() + "°" +
        GPSCoordinateConverter.getDirectionFromDegrees(this, photo.getBearing(), false, true));


        doneBtn = (Button) findViewById(R.id.show_on_map_btn_done);
        shareBtn = (ImageButton) findViewById(R.id.show_on_map_btn_share);

        whiteIconShare = ContextCompat.getDrawable(this, R.drawable.ic_share_white_36dp);
        greenIconShare = ContextCompat.getDrawable(this, R.drawable.ic_share_green);

        // The share button starts with the green icon; the white one appears only during the press
        // flash.
        shareBtn.setImageDrawable(greenIconShare);

        doneBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // initMap runs last, so photo and the views are already set when the map callback uses
        // them.
        initMap();
    }


    private void initMap() {

        // This guard stops a repeated call from replacing the fragment when a map is already held.
        if (googleMap == null) {
            SupportMapFragment mapFragment = new SupportMapFragment();
            // The fragment transaction is committed asynchronously, and getMapAsync delivers the
            // map later on the main thread.
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    googleMap = gMap;
                    googleMap.setLocationSource(ChooseCoordinatesActivity.this);
                    if (googleMap == null) {
                        Toast.makeText(getApplicationContext(),
                                "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The my-location layer needs a location permission at runtime;
                        // SplashActivity requests both location permissions before the camera
                        // screen opens.
                        googleMap.setMyLocationEnabled(true);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMap.getUiSettings().setCompassEnabled(true);
                        googleMap.getUiSettings().setRotateGesturesEnabled(true);

                        // The marker and the ground overlay are both placed at this position.
                        LatLng latlang = new LatLng(photo.getLatitude(),photo.getLongitude());
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latlang);
                        markerOptions.title(photo.getProjectName() + "  " + photo.getDescription());
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                        googleMap.addMarker(markerOptions);

                        // Anchor (0,0) puts the image's top-left corner on the photo location, and
                        // 100 is the overlay width in meters. The rotation is the bearing plus
                        // 225, so a bearing of 90 gives 315 degrees. A transparency of 0.5 lets
                        // the map show through.
                        googleMap.addGroundOverlay(new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.arc))
                                .anchor(0, 0)
                                .position(latlang, 100)
                                .bearing(photo.getBearing() + 225)
                                .transparency(0.5f));
                        // Centers the camera on the photo at zoom level 17 with an animated move.
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(photo.getLatitude(), photo.getLongitude()), (float) 17)));


                    }
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only logs the location; nothing else in this class reacts to updates.
        Log.d("ChooseCoordinatesAct-ty", "onLocationChanged - " + location);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * onMapReady registers this activity as the map's location source, and this method and
     * deactivate are empty, so no locations are pushed to the map from here.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.show_on_map_btn_done:
                // The text turns white, then 100 ms later turns back to green and the activity
                // finishes, so the press shows before the screen closes.
                doneBtn.setTextColor(getResources().getColor(R.color.white));
                doneBtn.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doneBtn.setTextColor(getResources().getColor(R.color.app_green));
                        finish();
                    }
                }, 100L);
                break;
            case R.id.show_on_map_btn_share:
                // The icon flashes white for 100 ms while the list dialog opens at once.
                shareBtn.setImageDrawable(whiteIconShare);
                shareBtn.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        shareBtn.setImageDrawable(greenIconShare);
                    }
                }, 100L);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Item indexes follow the order of the share_item string array, so reordering that
                // array changes which action each entry runs.
                builder.setItems(getResources().getStringArray(R.array.share_item), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        ShareUtil shareUtil = new ShareUtil(mContext);
                        if (item == 0) {
                            List<Photo> listPhoto = new ArrayList<>();
                            listPhoto.add(photo);
                            // The progress dialog stays up until the email callback calls
                            // hideProgressDialog.
                            showProgressDialog();
                            // The exporter's constructor sets the temp folder that the attachment
                            // is written to, as on the other export screens.
                            new PhotoExporter(mContext);
                            shareUtil.shareViaEmail(listPhoto, ChooseCoordinatesActivity.this, new ShareUtil.EmailCallback() {

                                @Override
                                public void emailIntentCreated() {
                                    hideProgressDialog();
                                }
                            });
                        }else if(item == 1){
                            // Only entry 1 checks the network first; entries 2 and 3 run without
                            // that check.
                            if(NetworkUtils.isConnectedToNetwork(mContext)){
                                // The cast holds because onCreate sets mContext to this activity.
                                shareUtil.shareViaFacebook((ChooseCoordinatesActivity)mContext,photo);
                            }else{
                                Toast.makeText(mContext, getResources().getString(R.string.text_no_internet), Toast.LENGTH_LONG).show();
                            }

                        }else if(item == 2){
                            shareUtil.shareViaTwitter(photo, (ChooseCoordinatesActivity)mContext);
                        }else if(item == 3){
                            ArrayList<Photo> photos = new ArrayList<Photo>();
                            photos.add(photo);
                            // The toast is shown as soon as the copy call returns.
                            ImageUtil.copyImagesToCameraAlbum(photos, ChooseCoordinatesActivity.this);
                            Toast.makeText(mContext, "Photo saved.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            default:
                break;
        }
    }

    /**
     * It cannot be cancelled, so the user cannot dismiss it while the email is being prepared.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please, wait");
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // The null and isShowing checks make a call before any dialog exists, or after it is
        // dismissed, do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
