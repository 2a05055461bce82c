/*
 * Lets the user pick a map point and hands its coordinates back to the caller with result code 2.
 * Coordinates come from intent extras, then the device's last known location, then streamed
 * fused-location updates, or a map tap, and 0.0 marks a coordinate as unset. onCreate reads extras
 * and requests the map, and onMapReady stores the map, adds tap listeners and calls
 * GetLocationUser. GetLocationUser either places a red marker at the chosen point or asks for
 * location permission. A grant reruns the location lookup and starts updates, which onDestroy
 * stops.
 */
package app.renbero.Ui.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.renbero.Manager.AppLanguage;
import app.renbero.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Request code shared by checkAndRequestPermissionsLocation and onRequestPermissionsResult; a
     * result with any other code is ignored.
     */
    static final int REQUST_CODE = 1000;
    RequestManager requestManager;

    private GoogleMap mMap;
    private RelativeLayout Layout_notification;

    private Button btn_save;

    private Marker mMarker;
    private Handler handler;
    FrameLayout layout_back;
    TextView toolbarNameTxt;
    /**
     * Both start at 0.0, which every later step treats as "not yet chosen".
     */
    Double latitude,longitude=latitude=0.0;
    private FusedLocationProviderClient fusedLocationProviderClient = null;
    boolean  IsLodeMore=false;
    int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(MapsActivity.this);
        setContentView(R.layout.activity_maps);
        findViewById(R.id.layout);

        ImageView image_toolbar_start=findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener(view1 -> {
            MapsActivity.this.onBackPressed();
        });
        handler = new Handler(Looper.getMainLooper());
        Layout_notification = findViewById(R.id.Layout_notification);
        Layout_notification.setVisibility(View.GONE);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        // The current field (0.0) is the default, so a missing extra and an extra of exactly 0.0
        // both leave the coordinate unset.
        if (getIntent().getDoubleExtra("latitude", latitude) != 0.0) {
            latitude = getIntent().getDoubleExtra("latitude", latitude);
        }
        if (getIntent().getDoubleExtra("longitude", longitude) != 0.0) {
            longitude = getIntent().getDoubleExtra("longitude", longitude);
        }
        btn_save=findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> {
            // Writes the chosen point into the launching intent and returns that same intent as
            // the result.
            getIntent().putExtra("latitude", latitude);
            getIntent().putExtra("longitude", longitude);
            setResult(2,getIntent());
            finish();

        });

        toolbarNameTxt.setText(""+getResources().getString(R.string.SelectLocation));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously and this activity is the callback, so mMap stays null until
        // onMapReady runs.
        mapFragment.getMapAsync(this);

        requestManager = Glide.with(this);
        // Updates arrive on this thread's looper, once a location permission is held, until the
        // screen is destroyed. The callback only fills coordinates still at 0.0, so it never moves
        // a point that was preset or tapped.
        registerForLocationUpdates();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Tap and long-tap listeners are added; with location permission the user's location is
     * shown too.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The location layer needs fine or coarse. Coarse alone enables it, but GetLocationUser
        // still requires fine and asks for it.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Shows the device's position dot on the map when either permission has been granted.
            googleMap.setMyLocationEnabled(true);
        }

        // listening maps event
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            // if user long tap we add marker to specific area
            @Override
            public void onMapLongClick(LatLng point) {
                addMarker(point);
            }
        });

        // listening maps event
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            // if user click we add marker to specific area
            @Override
            public void onMapClick(LatLng point) {
                addMarker(point);
            }
        });

        // Stored before GetLocationUser runs, so its success listener and the permission-result
        // path find a map to draw on.
        mMap = googleMap;

        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        GetLocationUser();
    }

    /**
     * Replaces any earlier selection: clear removes every marker, including the red one from
     * GetLocationUser. It then stores the tapped coordinates, and because they are nonzero the
     * update callback no longer overwrites them. Reached only from the map's tap and long-tap
     * listeners, so mMap is already set.
     */
    private void addMarker(LatLng point) {
        mMap.clear();
        latitude=point.latitude;
        longitude=point.longitude;
        mMarker = mMap.addMarker(new MarkerOptions()
                .position(point)
                .title(getString(R.string.MyLocation))
                .icon(BitmapDescriptorFactory.defaultMarker())
                .draggable(true));
        mMarker.showInfoWindow();
        // Save is shown only once there is a point to return.
        btn_save.setVisibility(View.VISIBLE);

    }

    /**
     * Creates the client lazily on first use and then reuses it, though GetLocationUser assigns
     * the field itself too.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (fusedLocationProviderClient == null)
            fusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(this);

        return fusedLocationProviderClient;
    }

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the newest fix in the batch is used.
            Location location = locationResult.getLastLocation();
            Log.e("locationdata",location.getLatitude()+" // "+location.getLongitude());
            // Each coordinate is filled independently and only while it is still 0.0.
            if (longitude==0.0) {
                longitude=location.getLongitude();
            }
            if (latitude ==0.0 ) {
                latitude = location.getLatitude();

            }
        }
    };

    /**
     * Returns without doing anything when neither fine nor coarse location is granted; it is
     * called from onCreate and again after a grant.
     */
    void registerForLocationUpdates() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Uses a default request and delivers callbacks on the calling thread's looper, which is
        // the main looper from onCreate and from the permission result.
        getFusedLocationProviderClient().requestLocationUpdates(
                LocationRequest.create(),
                locationCallback,
                Looper.myLooper());
    }
    public void GetLocationUser(){
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Only fine location counts here, so a coarse-only grant leads to a permission request.
        if (getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null){
                                // A preset or tapped point wins. For example, extras of 24.7 and
                                // 46.7 keep the marker there instead of at the device fix, and the
                                // device fix is used only when both coordinates are still 0.0.
                                if (latitude == 0.0 && longitude == 0.0) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                                    // This also runs from the permission result, which
                                    // onMapReady asks for after storing mMap.
                                    if (mMap != null) {
                                        LatLng mCenterLocation = new LatLng(latitude, longitude);
                                        // This red marker has no title, and the next tap clears it
                                        // in addMarker.
                                        mMap.addMarker(new MarkerOptions().position(mCenterLocation).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                                        // Zoom level 12 centres the camera on the chosen point.
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCenterLocation, 12));
                                        btn_save.setVisibility(View.VISIBLE);
                                    }
                            }
                        }
                    });
        } else {
            checkAndRequestPermissionsLocation();

        }
    }

    /**
     * Requests only the location permissions not yet granted, and makes no request at all when
     * both are already held.
     */
    private void checkAndRequestPermissionsLocation() {

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUST_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUST_CODE) {
            // checkAndRequestPermissionsLocation is reached only while fine location is missing,
            // so fine is always first in the request and grantResults[0] is its answer.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Retries the lookup, which now passes its fine check, and starts the update
                // stream.
                GetLocationUser();
                registerForLocationUpdates();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the updates registered through this client before the activity goes away.
        getFusedLocationProviderClient().removeLocationUpdates(locationCallback);
        super.onDestroy();
    }
}
