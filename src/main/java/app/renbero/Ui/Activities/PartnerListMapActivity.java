/*
 * Shows the partners of one category, taken from the launching intent, both as markers on a Google
 * map and as a horizontal card list, and lets the user narrow them by sub-category, free text,
 * city and rating. Fresh loads go through the no-argument GoToPartnerListByCategory, which resets
 * to page 1 and picks the whole-category or sub-category request. Each response handler replaces
 * or extends the shared partnerList, refreshes the card adapter, redraws the markers and sets
 * IsLodeMore, which the scroll listener checks before fetching the next page. The search centre in
 * latitude and longitude comes from the intent, the device location or a tapped map point, and
 * both partner requests send it. The list toggle hands the same category to PartnerListActivity
 * and closes this screen, and a local broadcast shows an incoming message in a dialog that reloads
 * the list.
 */
package app.renbero.Ui.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.FilterCallback;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.InstallPreference;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Install.Category;
import app.renbero.Models.Install.City;
import app.renbero.Models.Install.InstallClass;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterCategory;
import app.renbero.Ui.Adapters.AdapterPartner;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.WebService.model.response.PartnersResponse;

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
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that the map fragment looked up in initSetUp can hand its
 * GoogleMap to onMapReady once the map has been created.
 */
public class PartnerListMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Shared by marker drawing, marker clicks and map taps. The tap handlers use it without a null
     * check because onMapReady registers them only after the map exists.
     */
    private GoogleMap mMap;
    /**
     * Marker for the point picked by the last map tap. addMarker replaces it each time, after
     * mMap.clear() has removed the old one.
     */
    private Marker mMarker;
    private RelativeLayout layout_back;
    private FrameLayout layout_loading;
    private LinearLayout layout_empty;
    private RecyclerView recyclerViewCategory;
    private RecyclerView recyclerView;
    private TextView toolbarNameTxt;
    private AdapterCategory adapterCategory;
    private ConnectionManager connectionManager;
    /**
     * Stays -1 when the intent has no category_id extra. StartInstallData then loads nothing
     * unless some cached category has that id.
     */
    private int category_id=-1;
    private String category_name= "";
    /**
     * Search centre sent with every partner request, where 0.00 means unset. The location callback
     * and GetLocationUser fill it only while it is still 0.00, but a map tap overwrites both
     * coordinates.
     */
    Double latitude = 0.00, longitude = 0.00;
    /**
     * getFusedLocationProviderClient creates it on first use, and GetLocationUser assigns a new
     * client each time it runs.
     */
    private FusedLocationProviderClient fusedLocationProviderClient = null;
    RequestManager requestManager;
    /**
     * Backs the sub-category strip, with a first entry of id 0 that stands for the whole category.
     * The same list object is handed to AdapterCategory and filled in place afterwards, so the
     * adapter sees the changes without a new list.
     */
    List<Category> categorySubList = new ArrayList<>();
    /**
     * A new instance is created for each broadcast and used by that broadcast's delayed runnable
     * to play the bell.
     */
    private SoundNotificationManager soundNotificationManager;
    private Handler handler;

    //sublist item
    private AdapterPartner adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Current page of the partner request. It is reset to 1 for every fresh query and raised only
     * by the scroll listener. AddMarkerPartner also reads it to decide whether to wipe the map
     * before drawing.
     */
    private int page = 1;
    /**
     * Page size sent with each request. With 30 per page and a paging total of 75, pages 1, 2 and
     * 3 are fetched, giving 30, 60 and then 75 rows, and IsLodeMore turns false once partnerList
     * reaches 75.
     */
    private int per_page = 30;
    /**
     * Backing list for both the card adapter and the map markers. Page 1 replaces its contents and
     * later pages append to it, and each row's position is also written into its User so that a
     * marker click can find the matching card.
     */
    private List<User> partnerList = new ArrayList<>();
    private AdapterViewScrollListener scrollListener;
    /**
     * True only while the last successful response had paging data and partnerList was still
     * shorter than its total. The scroll listener fetches another page only when this is set.
     */
    boolean IsLodeMore = false;
    /**
     * City and rating filters, where -1 means no filter; a -1 is sent as an empty string. A filter
     * and a text query are not combined: starting a text search or emptying the search box resets
     * both values to -1.
     */
    int city_id = -1, rating = -1;
    /**
     * 0 selects the whole category, which is the All entry of the strip; any other value is the id
     * of the chosen sub-category and switches to the sub-category request.
     */
    private int sub_Category_id = 0;
    /**
     * Text query sent with every request. Only GoToPartnerListByCategory refreshes it from
     * editTextSearch, so the pages fetched by the scroll listener reuse the query of the last
     * fresh load.
     */
    private String q = "";
    EditText editTextSearch;
    /**
     * Its tag string holds its mode: "1" opens the filter dialog, "0" clears an active filter and
     * "2" runs the typed search. The icon is swapped together with each tag change.
     */
    ImageView img_filter;
    private ImageView text_control_map_list;




    // BroadcastReceiver for incoming FCM messages
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        // After a one-second delay, shows the broadcast's title and body in a top dialog and plays
        // the bell. Confirming the dialog reloads page 1, and when a user is stored it also passes
        // the status and the original intent to RootManager.
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");

            soundNotificationManager = new SoundNotificationManager(PartnerListMapActivity.this);
            // Delays the dialog and the sound by 1000 ms. The title, body and intent read above
            // are captured now and used unchanged when the runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(PartnerListMapActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            // The list is reloaded for any status the dialog reports; the routing
                            // below happens only when PreferenceUser returns a stored user.
                            page = 1;
                            GoToPartnerListByCategory();
                            if (PreferenceUser.User(PartnerListMapActivity.this) != null) {
                                RootManager.GotoNotificationClick(status, PartnerListMapActivity.this, intent);
                            }
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is undone in `onStop` and made again in `onRestart`.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_partner_list_map);
        handler = new Handler(Looper.getMainLooper());
        // Must follow setContentView, because every findViewById call in initSetUp needs the
        // inflated layout.
        initSetUp();

    }

    /**
     * Reads the category from the intent, binds the views, builds both recyclers, then asks for
     * the map and loads the cached install data. The adapters are built before StartInstallData
     * sends the first request, so the response handler finds them in place.
     */
    private void initSetUp() {
        category_id=getIntent().getIntExtra("category_id",-1);
        // This extra may be null. The + "" used for the toolbar then shows the text null instead
        // of throwing.
        category_name=getIntent().getStringExtra("category_name");
        layout_loading = findViewById(R.id.layout_loading);
        recyclerViewCategory = findViewById(R.id.recyclerViewCategory);

        recyclerView =findViewById(R.id.recyclerView);
        // Hidden until a response leaves partnerList empty.
        layout_empty =findViewById(R.id.layout_empty);layout_empty.setVisibility(View.GONE);
        editTextSearch =findViewById(R.id.editTextSearch);
        connectionManager = new ConnectionManager(this);

        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);toolbarNameTxt.setText(category_name+"");toolbarNameTxt.setVisibility(View.VISIBLE);
        ImageView image_toolbar_start = findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener(view -> {
            onBackPressed();
        });

        text_control_map_list=findViewById(R.id.text_control_map_list);
        // The list toggle rebuilds a Category from the current id and name and passes it on; that
        // call also finishes this screen.
        text_control_map_list.setOnClickListener(view -> {
            Category category=new Category();
            category.setId(category_id);
            category.setName(category_name);
            GoToPartnerListByCategory(category);
        });

        img_filter = findViewById(R.id.img_filter);
        setupRecycler();
        setupRecyclerCategory();
        // A coordinate is taken from the intent only when its extra is non-zero, because 0.00 is
        // also the default returned for a missing extra. A passed value of exactly 0.0 is
        // therefore treated as unset.
        if (getIntent().getDoubleExtra("latitude", 0.00) != 0.00) {
            latitude = getIntent().getDoubleExtra("latitude", 0.00);
        }
        if (getIntent().getDoubleExtra("longitude", 0.00) != 0.00) {
            longitude = getIntent().getDoubleExtra("longitude", 0.00);
        }
        // getMapAsync later calls onMapReady on the main thread. The cast assumes that R.id.map in
        // this layout is a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        requestManager = Glide.with(this);
        // This runs from `onCreate`, so `Looper.myLooper()` delivers location callbacks on the
        // main thread, once a location permission is held, until the screen is destroyed.
        registerForLocationUpdates();


        // Runs after both adapters exist. It sends the first partner request only when the
        // intent's category is found in the cached data.
        StartInstallData();


    }
    /**
     * Each fix fills only the coordinates that are still 0.00, so once the centre has been set by
     * the intent, a tap or an earlier fix, later updates leave it alone. Nothing is reloaded from
     * here; the new centre is used by the next request.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            Log.e("locationdata", location.getLatitude() + " // " + location.getLongitude());
            if (longitude == 0.00) {
                longitude = location.getLongitude();
            }
            if (latitude == 0.00) {
                latitude = location.getLatitude();
            }
        }
    };

    /**
     * Uses the cached install data. It finds the category whose id matches category_id, starts the
     * first load and fills the sub-category strip, then takes the cities of the first country for
     * the filter hint and wires the filter icon and the search box. When no install data is
     * stored, none of these listeners is attached.
     */
    private void StartInstallData() {
        InstallClass install = InstallPreference.GetInstall(this);
        if (install != null) {
            List<Category> categoryList = install.getCategories();
            if (categoryList != null) {
                if (categoryList.size() > 0) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        // On a match, the request goes out before the strip list is rebuilt.
                        // sub_Category_id is still 0 at this point, so the whole category is
                        // loaded.
                        if (categoryList.get(i).getId()==category_id){
                            page = 1;
                            GoToPartnerListByCategory();
                            categorySubList.clear();
                            // Position 0 is the All entry with id 0. Tapping it sets
                            // sub_Category_id back to 0, which selects the whole-category request
                            // again.
                            categorySubList.add(0, new Category(0, getResources().getString(R.string.All)));
                            categorySubList.addAll(categoryList.get(i).getSubCategory());
                        }
                    }
                }
            }

            // Only the first country's cities are used. With no countries or no city list, the
            // filter hint never contains a city name.
            List<City> cities = new ArrayList<>();
            if (install.getCountries() != null && install.getCountries().size() > 0) {
                if (install.getCountries().get(0).getCities() != null) {
                    cities = install.getCountries().get(0).getCities();
                }
            }

            // Effectively final copy of cities, which the lambda below needs in order to capture
            // it, because cities may be reassigned above.
            List<City> finalCities = cities;
            img_filter.setOnClickListener(view -> {
                // Tag "1" opens the filter dialog, whose callback either clears the filter or
                // applies the chosen city and rating.
                if (TextUtils.equals("1", img_filter.getTag().toString())) {
                    DialogManager.showFilterSearchDialog(PartnerListMapActivity.this, new FilterCallback() {
                        @Override
                        public void onStatusDone(int selectedCityId, int selectedRating, boolean IsClear) {
                            // Clearing puts the icon back into filter mode and empties the search
                            // box, so the hint returns to the plain search text.
                            if (IsClear) {
                                img_filter.setImageResource(R.drawable.ic_filter);
                                img_filter.setTag("1");
                                editTextSearch.setText("");
                                editTextSearch.setHint(getResources().getString(R.string.search));
                                if (city_id != 1 && rating != -1) {
                                    GoToPartnerListByCategory();
                                }
                                if (city_id != -1) {
                                    city_id = -1;
                                }
                                if (rating != -1) {
                                    rating = -1;
                                }
                            } else {
                                // setText("") runs the TextWatcher below, which sets the tag back
                                // to "1" and both filters to -1. The tag, icon and filter values
                                // are therefore assigned after it, as here, so that they are the
                                // ones that remain. The emptied box also makes the next request
                                // send an empty q.
                                editTextSearch.setText("");
                                img_filter.setImageResource(R.drawable.ic_close);
                                img_filter.setTag("0");
                                //Tag:0=delete , 1=add--> filter and 2=add -->search
                                city_id = selectedCityId;
                                rating = selectedRating;

                                // Builds the hint from the chosen filters. For example, a city id
                                // found in finalCities plus rating 4 gives the City label, a space
                                // and the city's name, followed by a space, the Rating label and "
                                // 4". A city id that is not in the list leaves the city part
                                // empty.
                                String city="";
                                for (int i=0;i<finalCities.size();i++){
                                    if (finalCities.get(i).getId()==city_id){
                                        city=getResources().getString(R.string.City)+" "+finalCities.get(i).getName();
                                    }
                                }
                                String ratingS="";
                                if (selectedRating!=-1){
                                    ratingS=" "+getResources().getString(R.string.Rating)+" "+rating;
                                }
                                editTextSearch.setHint(city+ratingS);
                                GoToPartnerListByCategory();
                            }
                        }
                    });
                }
                //Tag:0=delete , 1=add--> filter and 2=add -->search
                else if (TextUtils.equals("0", img_filter.getTag().toString())) {
                    // Tag "0" means a filter is active, so tapping the icon clears it, restores
                    // filter mode and reloads without city or rating.
                    img_filter.setImageResource(R.drawable.ic_filter);
                    img_filter.setTag("1");
                    editTextSearch.setText("");
                    editTextSearch.setHint(getResources().getString(R.string.search));
                    city_id = -1;
                    rating = -1;
                    GoToPartnerListByCategory();
                } else if (TextUtils.equals("2", img_filter.getTag().toString())) {
                    if (editTextSearch.getText().toString().trim() != null || !TextUtils.isEmpty(editTextSearch.getText().toString().trim())) {
                        city_id = -1;
                        rating = -1;
                        GoToPartnerListByCategory();

                    }
                }
            });


            // Keeps the icon mode in step with the box. Any text switches to search mode; an empty
            // box returns to filter mode, drops the filters, and reloads only if a text query had
            // been sent before.
            editTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (editTextSearch.getText().toString().equals("")) {
                        editTextSearch.setHint(getResources().getString(R.string.search));
                        img_filter.setTag("1");
                        img_filter.setImageResource(R.drawable.ic_filter);
                        city_id = -1;
                        rating = -1;
                        // q still holds the last query that was sent, so emptying the box reloads
                        // only when the results on screen were filtered by text. Otherwise no
                        // request goes out.
                        if (!TextUtils.isEmpty(q)) {
                            q = "";
                            GoToPartnerListByCategory();
                        }
                    } else {
                        img_filter.setTag("2");
                        img_filter.setImageResource(R.drawable.ic_search_circle);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // The keyboard's search action runs the same search as tag "2" and returns true to
            // consume the event. Other actions return false, so their default handling continues.
            editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //Tag:0=delete , 1=add--> filter and 2=add -->search
                        if (editTextSearch.getText().toString().trim() != null || !TextUtils.isEmpty(editTextSearch.getText().toString().trim())) {
                            city_id = -1;
                            rating = -1;
                            GoToPartnerListByCategory();
                        }
                        return true;
                    }
                    return false;
                }
            });


        }
    }

    /**
     * Stores "List" under the PartnerListMap key in AppPreferences, then opens PartnerListActivity
     * for the given category with request code 999 and finishes this screen.
     */
    private void GoToPartnerListByCategory(Category category) {
        AppPreferences.saveString(PartnerListMapActivity.this,"PartnerListMap","List");
        Intent intent = new Intent(PartnerListMapActivity.this, PartnerListActivity.class);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category_name", category.getName());
        startActivityForResult(intent, 999);
        finish();
        // Called right after finish, so the two slide animations apply to this switch of screens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
    }

    /**
     * Requests one page for the whole category with the current q, filters and search centre, and
     * merges the result into partnerList.
     */
    private void GetListPartnerByCategory(int _category_id, int page, int per_page) {
        // Filter ints are sent as strings: city 12 becomes "12", and city -1 becomes "" so that no
        // city is sent.
        String _city_id = "";
        if (city_id != -1) {
            _city_id = city_id + "";
        }
        String _rating = "";
        if (rating != -1) {
            _rating = rating + "";
        }
        layout_loading.setVisibility(View.VISIBLE);

        connectionManager.GetPartnerList(_category_id,q, _city_id, _rating,
                page, per_page, latitude, longitude, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        // A non-OK code or an empty body shows the internal-server-error dialog.
                        if (RootManager.RESPONSE_CODE_OK == res.code()) {
                            if (res.body() != null) {
                                PartnersResponse partnersResponse = (PartnersResponse) res.body();
                                partnersResponse.getStatus().getMessageList();
                                if (TextUtils.equals(((PartnersResponse) res.body()).getStatus().getStatus(), "success")) {

                                    // The method's page parameter, captured by this callback,
                                    // decides whether to replace or append, not the field. Page 1
                                    // clears partnerList first, so rows from an older query are
                                    // not mixed with the new ones.
                                    if (page == 1) {
                                        partnerList.clear();
                                        partnerList.addAll(((PartnersResponse) res.body()).getUsers());
                                        if (partnerList != null) {
                                            if (partnerList.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                layout_empty.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            layout_empty.setVisibility(View.VISIBLE);
                                        }


                                    } else {
                                        partnerList.addAll(((PartnersResponse) res.body()).getUsers());
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Markers are drawn from the whole partnerList, not only from
                                    // the rows of the page just received.
                                    AddMarkerPartner(partnerList);

                                    // Visibility and paging are decided on the merged list. With a
                                    // total of 45 and 30 per page, page 1 leaves 30 < 45, so
                                    // IsLodeMore is true; page 2 brings the count to 45, which
                                    // ends paging.
                                    if (partnerList.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        layout_empty.setVisibility(View.VISIBLE);
                                        IsLodeMore = false;
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        layout_empty.setVisibility(View.GONE);
                                        // Without paging data in the response, no further page is
                                        // requested.
                                        if (((PartnersResponse) res.body()).getPaging() != null) {
                                            if (partnerList.size() >= ((PartnersResponse) res.body()).getPaging().getTotal()) {
                                                IsLodeMore = false;
                                            } else {
                                                IsLodeMore = true;
                                            }
                                        } else {
                                            IsLodeMore = false;
                                        }
                                    }


                                } else if (TextUtils.equals(((PartnersResponse) res.body()).getStatus().getStatus(), "error")) {


                                } else if (TextUtils.equals(((PartnersResponse) res.body()).getStatus().getStatus(), "fail")) {

                                }
                            } else {
                                DialogManager.showCustomErrorDialog(PartnerListMapActivity.this
                                        , getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                            }
                        } else {
                            DialogManager.showCustomErrorDialog(PartnerListMapActivity.this
                                    , getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                        }
                    }
                });
    }


    /**
     * Sends the request through the GetPartnerList overload that also carries sub_category_id. The
     * response is merged into partnerList and the markers the same way as in
     * GetListPartnerByCategory.
     */
    private void GetListPartnerBySubCategory(int _category_id, int sub_category_id, int page, int per_page) {
        String _city_id = "";
        if (city_id != -1) {
            _city_id = city_id + "";
        }
        String _rating = "";
        if (rating != -1) {
            _rating = rating + "";
        }
        connectionManager.GetPartnerList(_category_id,q, _city_id, _rating,
                sub_category_id, page,
                per_page, latitude, longitude, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        if (RootManager.RESPONSE_CODE_OK == res.code()) {
                            if (res.body() != null) {
                                PartnersResponse partnersResponse = (PartnersResponse) res.body();
                                partnersResponse.getStatus().getMessageList();
                                if (TextUtils.equals(((PartnersResponse) res.body()).getStatus().getStatus(), "success")) {

                                    // As in the whole-category request, the captured page
                                    // parameter chooses between replacing and appending.
                                    if (page == 1) {
                                        partnerList.clear();
                                        partnerList.addAll(((PartnersResponse) res.body()).getUsers());
                                        if (partnerList != null) {
                                            if (partnerList.size() > 0) {
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                layout_empty.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            layout_empty.setVisibility(View.VISIBLE);
                                        }


                                    } else {
                                        partnerList.addAll(((PartnersResponse) res.body()).getUsers());
                                        adapter.notifyDataSetChanged();
                                    }




                                    AddMarkerPartner(partnerList);


                                    if (partnerList.size() == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        layout_empty.setVisibility(View.VISIBLE);
                                        IsLodeMore = false;
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        layout_empty.setVisibility(View.GONE);
                                        if (((PartnersResponse) res.body()).getPaging() != null) {
                                            if (partnerList.size() >= ((PartnersResponse) res.body()).getPaging().getTotal()) {
                                                IsLodeMore = false;
                                            } else {
                                                IsLodeMore = true;
                                            }
                                        } else {
                                            IsLodeMore = false;
                                        }
                                    }


                                } else if (TextUtils.equals(((PartnersResponse) res.body()).getStatus().getStatus(), "error")) {


                                } else if (TextUtils.equals(((PartnersResponse) res.body()).getStatus().getStatus(), "fail")) {

                                }
                            } else {
                                DialogManager.showCustomErrorDialog(PartnerListMapActivity.this
                                        , getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                            }
                        } else {
                            DialogManager.showCustomErrorDialog(PartnerListMapActivity.this
                                    , getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                        }
                    }
                });
    }


    final void GoToPartnerListByCategory() {
        // The query is read from the box on every load, and 0 for the sub-category means the whole
        // category. Every call starts a fresh query from page 1.
        page = 1;
        // The trimmed box text becomes q, and text made only of spaces counts as empty. For
        // example, "  cafe " is sent as "cafe" and "   " is sent as an empty query.
        if (editTextSearch.getText().toString().trim() == null || TextUtils.isEmpty(editTextSearch.getText().toString().trim())) {
            q = "";
        } else {
            q = editTextSearch.getText().toString().trim();
        }
        // The branch depends on sub_Category_id as last set by the category strip.
        if (sub_Category_id == 0) {
            GetListPartnerByCategory(category_id, page, per_page);
        } else {
            GetListPartnerBySubCategory(category_id, sub_Category_id, page, per_page);
        }

    }

    ///Category recycler
    private void setupRecyclerCategory() {

        // Builds the horizontal sub-category strip over categorySubList. A click with the tag
        // "view" selects the row and starts a fresh load for it.
        adapterCategory = new AdapterCategory(this, categorySubList, 0, R.layout.row_category, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag)) {
                    // ItemSelect is set before notifyDataSetChanged so that the strip redraws with
                    // the tapped position stored as selected.
                    adapterCategory.ItemSelect = position;
                    // Tapping All, which has id 0, sets this to 0 and switches back to the
                    // whole-category request.
                    sub_Category_id = categorySubList.get(position).getId();
                    page = 1;
                    GoToPartnerListByCategory();
                    adapterCategory.notifyDataSetChanged();

                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCategory.setLayoutManager(layoutManager);
        recyclerViewCategory.setAdapter(adapterCategory);

        RootManager.runLayoutAnimation(recyclerViewCategory, R.anim.layout_animation_fall_down);

    }


    private void setupRecycler() {
        // Horizontal card list over partnerList. The adapter holds the same list object, so the
        // response handlers only need to call notifyDataSetChanged.
        adapter = new AdapterPartner(this, partnerList, -1, "Map", R.layout.row_item_partner_map, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag)) {
                    adapter.ItemSelect = position;
                    GoToProfilePartner(partnerList.get(position));
                }
            }
        });
        // linearLayoutManager must be assigned here, before SetLodeMore, because the scroll
        // listener is built from it.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        if (IsFirst) {
            IsFirst = false;
        }


        SetLodeMore();

    }

    /**
     * Passes the partner both by id and as Gson JSON under str_partner. The action string tells
     * UserActionActivity to show a partner profile.
     */
    private void GoToProfilePartner(User data) {

        Gson gson = new Gson();
        // convert java object to JSON format,
        // and returned as JSON formatted string
        String json_str = gson.toJson(data, User.class);
        Intent intent = new Intent(getApplicationContext(), UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.ShowProfilePartner));
        intent.putExtra("partner_id", data.getId());
        intent.putExtra("str_partner", json_str);
        startActivity(intent);

    }


    private boolean IsFirst = true;

    /**
     * onLoadMore ignores the page number it is given. Instead, one second later and only while
     * IsLodeMore is true, it raises the activity's page field and requests that page with the q,
     * filters and centre kept from the last fresh load.
     */
    private void SetLodeMore() {
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore) {
                            // PartnerListMapActivity.this.page is needed because the callback's
                            // own parameter is also named page and would hide the field.
                            PartnerListMapActivity.this.page++;
                            if (sub_Category_id == 0) {
                                GetListPartnerByCategory(category_id, PartnerListMapActivity.this.page, per_page);
                            } else {
                                GetListPartnerBySubCategory(category_id, sub_Category_id, PartnerListMapActivity.this.page, per_page);
                            }
                        }
                    }
                }, 1000);

            }

            @Override
            public void onReachTop(boolean is1stReached) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

    }


    /**
     * onRestart runs only after onStop, so each registration made here follows the unregister call
     * made there.
     */
    @Override
    protected void onRestart() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    /**
     * While the screen is stopped, local broadcasts are not delivered to it, so no dialog or bell
     * is triggered.
     */
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }




    /**
     * Recentres the camera on the search centre at zoom 12, then adds one custom-bitmap marker for
     * each partner that has coordinates. Each marker's tag is its User, and marker clicks are
     * routed to OnclickMarkerIcon.
     */
    private void AddMarkerPartner( List<User> partnerList){
        if (mMap == null) {
            return;
        }
        // Only a page-1 load wipes the map, and the wipe also removes the marker for the tapped
        // point and the location marker.
        if (page==1){
            mMap.clear();
        }
        if (latitude!=null && longitude != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12.0f));
        }

        List<Marker> markerList = new ArrayList<>();


        for (int i = 0; i < partnerList.size(); i++) {
            User partner = partnerList.get(i);
            if (!TextUtils.isEmpty(partner.getLat()+"") && !TextUtils.isEmpty(partner.getLat()+"")){
            // Coordinates arrive as strings and are parsed with Double.parseDouble, so a value
            // that is not a number throws NumberFormatException here.
            if(partner.getLat()!=null && partner.getLng()!=null) {
                Double markerLat = Double.parseDouble(partner.getLat());
                Double markerLng = Double.parseDouble(partner.getLng());
                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(markerLat, markerLng))
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(partner, PartnerListMapActivity.this))));
                // the list position is stored in country_id so a marker click can select the row
                partnerList.get(i).setCountry_id(i);
                // The tag carries the User, so that OnclickMarkerIcon can read back its list
                // position and its coordinates.
                marker.setTag(partnerList.get(i));
                // Setting the map's click listener replaces the previous one, so only one listener
                // is active however many markers are added.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        OnclickMarkerIcon(marker);
                        // Returning true consumes the click, so the map's default camera move and
                        // info window for that marker do not happen.
                        return true;
                    }
                });
                markerList.add(marker);
            }
        }
        }



        for (int i = 0; i < markerList.size(); i++) {
            Bitmap icon = getMarkerBitmapFromView((User) markerList.get(i).getTag(), PartnerListMapActivity.this);
            if (icon != null) {
                markerList.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                markerList.get(i).showInfoWindow();
            }
        }

    }
    /**
     * Reads the list position stored in the partner's country_id to scroll the card list to that
     * row and mark it as selected, then centres the camera on the partner at zoom 12.
     */
    private void OnclickMarkerIcon(Marker marker){
        if (marker.getTag()!=null){
            User partner=(User)marker.getTag();
            ScrollListToView(partner.getCountry_id());
            adapter.ItemSelect=partner.getCountry_id();
            adapter.notifyDataSetChanged();
            Double markerLat=0.0;
            Double markerLng=0.0;
            if(partner.getLat()!=null && partner.getLng()!=null) {
                markerLat = Double.parseDouble(partner.getLat());
                markerLng = Double.parseDouble(partner.getLng());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerLat, markerLng), 12.0f));
            }

        }

    }

    private void ScrollListToView(int pos){
        recyclerView.scrollToPosition(pos);
    }

    /**
     * Inflates partner_view_map without a parent, fills in the name, rating and colours, then
     * renders the view into a bitmap of its natural size, which becomes the marker icon.
     */
    public Bitmap getMarkerBitmapFromView(User partner, Context context) {

        View customMarkerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partner_view_map, null);
        AppCompatRatingBar ratingBar=customMarkerView.findViewById(R.id.MyRating_map);
        ImageView row_img_map =customMarkerView.findViewById(R.id.row_img_map);
        TextView text_map_title_name=customMarkerView.findViewById(R.id.text_map_title_name);
        LinearLayoutCompat layout_title=customMarkerView.findViewById(R.id.layout_title);

        // The + "" turns a null name into the text null instead of throwing.
        text_map_title_name.setText(partner.getName()+"");

        if (partner.getAvatar() != null) {
            Picasso.get()
                    .load(partner.getAvatar())
                    .resize(60, 60)
                    .centerCrop()
                    .error(R.drawable.ic_location_map)
                    .into(row_img_map);


            final Bitmap[] mBitmap = {null};
            if (partner.getAvatar() != null) {

                Picasso.get()
                        .load(partner.getAvatar())
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                mBitmap[0] = bitmap;
                                row_img_map.setImageBitmap(bitmap);

                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });

            }
        }


        ratingBar.getProgressDrawable().setColorFilter(Color.parseColor("#0064A8"), PorterDuff.Mode.SRC_ATOP);
        float rate=0;
        // The rate is converted through its string form: a rate of 4.5 becomes 4.5f, and a missing
        // rate leaves 0 stars. A string that is not a number throws NumberFormatException.
        if (partner.getRate()!=null){
            rate= Float.parseFloat(partner.getRate().toString()+"");
        }
        ratingBar.setRating(rate);

        layout_title.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark),  android.graphics.PorterDuff.Mode.SRC_IN);
        text_map_title_name.setTextColor(context.getResources().getColor(R.color.colorWhite));
        // The view must be measured and laid out before it is drawn. With UNSPECIFIED specs it
        // takes its natural size, which both layout and createBitmap use.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        // The bitmap has exactly the measured size. createBitmap rejects a width or height of
        // zero, so the inflated layout must measure larger than zero.
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }


    private class InfoWindowRefresher implements Callback {
        private Marker markerToRefresh;

        private InfoWindowRefresher(Marker markerToRefresh) {
            this.markerToRefresh = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            markerToRefresh.showInfoWindow();
        }

        @Override
        public void onError(Exception e) {
        }
    }

    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView= getLayoutInflater().inflate(
                R.layout.partner_view_map, null);
        boolean not_first_time_showing_info_window;


        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

                ImageView imageView =  myContentsView.findViewById(R.id.row_img_map);

                if(not_first_time_showing_info_window) {
                    Picasso.get()
                            .load("http://assets3.parliament.uk/iv/main-large//ImageVault/Images/id_7382/scope_0/ImageVaultHandler.aspx.jpg")
                            .resize(60, 60).centerCrop()
                            .error(R.drawable.ic_location_map)
                            .into(imageView, new InfoWindowRefresher(marker));
                } else {
                    not_first_time_showing_info_window = true;
                    Picasso.get()
                            .load("http://assets3.parliament.uk/iv/main-large//ImageVault/Images/id_7382/scope_0/ImageVaultHandler.aspx.jpg")
                            .resize(60, 60).centerCrop()
                            .error(R.drawable.ic_location_map)
                            .into(imageView, new InfoWindowRefresher(marker));
                }

                TextView textView = myContentsView.findViewById(R.id.text_map_title_name);
                textView.setText(marker.getSnippet());

            return myContentsView;
        }
    }
    /**
     * Receives the map from getMapAsync. It turns on the my-location layer when a location
     * permission is held, routes taps and long presses to addMarker, draws any partners already
     * loaded and looks up the device location.
     */
    @Override
    public void onMapReady( GoogleMap googleMap) {
        // My-location stays off while neither location permission is held, because
        // `setMyLocationEnabled` requires one of them; `GetLocationUser` asks for them.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        // A long press and a plain tap both move the search centre to the touched point through
        // addMarker.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick( LatLng latLng) {
                addMarker(latLng);
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                addMarker(latLng);
            }
        });
        // The map is stored only after the listeners are set. Until this runs, `mMap` is null and
        // no markers are drawn; the partners loaded by then are drawn here.
        mMap=googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        AddMarkerPartner(partnerList);
        // Runs only after mMap has been set, so its success handler can place the location marker.
        GetLocationUser();

    }

    private void addMarker(final LatLng latLng){
        // Picking a point wipes all markers, makes that point the search centre, and reloads the
        // list from page 1 with the current filters.
        mMap.clear();
        latitude=latLng.latitude;
        longitude=latLng.longitude;
        mMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                .title(getString(R.string.MyLocation))
                .icon(BitmapDescriptorFactory.defaultMarker())
                .draggable(true)
        );
        mMarker.showInfoWindow();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12.0f));
        GoToPartnerListByCategory();

    }

    /**
     * Returns the stored client and creates it on first use.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient(){
        if(fusedLocationProviderClient==null)
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        return fusedLocationProviderClient;
    }
    /**
     * Returns without requesting updates when neither location permission is granted;
     * onRequestPermissionsResult calls it again after a grant. LocationRequest.create() uses the
     * library's default interval and priority.
     */
    void registerForLocationUpdates(){
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient locationProviderClient=getFusedLocationProviderClient();
        LocationRequest locationRequest = LocationRequest.create();
        locationProviderClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
    }
    /**
     * Checks only the fine-location permission. When it is granted, the last known fix fills the
     * centre if both coordinates are still 0.00. Once the map exists, a red marker is placed at
     * the centre and the camera is moved there. Without the permission, the missing permissions
     * are requested.
     */
    public void GetLocationUser() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        int permissionCheck = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation delivers null when no recent fix is known, and nothing
                    // happens in that case.
                    if (location != null) {
                        if (latitude == 0.00 && longitude == 0.00) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                        // The red marker marks the current centre, which is the intent's point or
                        // a tapped point if one was already set, not necessarily the device fix.
                        if (mMap != null) {
                            LatLng center = new LatLng(latitude, longitude);
                            mMap.addMarker(new MarkerOptions()
                                    .position(center)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            );
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12.0f));

                        }
                    }
                }
            });
        } else {
            checkAndRequestPermissionsLocation(); // Request Permissions
        }


    }
    /**
     * Request code that onRequestPermissionsResult matches to recognise this location request.
     */
    static final int REQUST_CODE=1000;
    /**
     * Asks only for the permissions that are not yet granted, so no dialog is shown when both are
     * already held.
     */
    private void checkAndRequestPermissionsLocation() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(perm);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), REQUST_CODE);
        }
    }

    /**
     * Only the first result is checked, which belongs to the first permission that was still
     * needed: fine location when it was missing, otherwise coarse location. After a grant, the
     * centre lookup runs and updates are registered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GetLocationUser();
            registerForLocationUpdates();
        }
    }

    /**
     * Passes the same locationCallback object that registerForLocationUpdates registered, before
     * the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        getFusedLocationProviderClient().removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

}
