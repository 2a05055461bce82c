/*
 * Shows the partners of one category, chosen by the category_id extra, with sub-category chips, a
 * search box, a city and rating filter, paging, pull-to-refresh and a jump to a map screen. Each
 * fresh load goes through GoToPartnerListByCategory, which resets to page 1, reads the query and
 * picks the category or sub-category request, while the scroll listener asks for later pages as
 * long as IsLodeMore is true. The fields page, q, city_id, rating and sub_Category_id are the
 * request state that the filter button, search box, chips and refresh change before reloading.
 * Responses fill partnerList in place and reveal the content hidden behind skeleton placeholders,
 * and a local broadcast receiver turns incoming push messages into a dialog followed by a reload.
 */
package app.renbero.Ui.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.faltenreich.skeletonlayout.Skeleton;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Acts as its own pull-to-refresh listener, so the swipe gesture lands in onRefresh below.
 */
public class PartnerListActivity extends AppCompatActivity implements RecyclerRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerViewCategory,recyclerView;
    private AdapterCategory adapterCategory;
    private AdapterViewScrollListener scrollListener;
    private AdapterPartner adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Filled from the intent extra in initSetUp; -1 stays when the extra is absent, and then no
     * category from the install data matches, so no list request is sent.
     */
    private int category_id= -1;
    private String category_name="";
    /**
     * Sub-category chips for the current category, with a synthetic "All" entry of id 0 at index
     * 0; the chip adapter is built on this list.
     */
    List<Category> categorySubList = new ArrayList<>();
    /**
     * page is the next page to ask for and is reset to 1 by every fresh load; per_page is always
     * sent as 20.
     */
    private int page = 1,per_page=20;
    /**
     * Partners shown by AdapterPartner; responses change it in place with clear and addAll and
     * then notify the adapter.
     */
    private List<User> partnerList = new ArrayList<>();
    /**
     * True while the server reports more partners than are loaded; the scroll listener fetches the
     * next page only while it is set.
     */
    boolean IsLodeMore=false;
    /**
     * -1 means no filter; the request methods turn -1 into an empty string instead of sending the
     * number.
     */
    int city_id=-1,rating=-1;
    EditText editTextSearch;
    ImageView img_filter;
    private Skeleton skeleton,skeleton2,skeleton3;
    private LinearLayout layout_empty;
    private FrameLayout layout_loading;
    private RelativeLayout layout_back;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private ConnectionManager connectionManager;
    private TextView toolbarNameTxt;
    private ImageView text_control_map_list;
    /**
     * Selected chip id; 0 is the "All" chip and selects the category-only request.
     */
    private int sub_Category_id=0;
    /**
     * Last applied search text; the text watcher reloads on clearing only when this is non-empty.
     */
    private String q="";
    private boolean IsFirst=true;
    static final int REQUST_CODE=1000;
    private SoundNotificationManager soundNotificationManager;
    /**
     * Receives push messages sent over the local broadcast action registered in onCreate and
     * onRestart. After a one second delay it shows a top dialog with the title and body and plays
     * a bell sound; when the dialog reports a status it reloads page 1 and, only if a user is
     * stored, hands the status and the original intent to RootManager for navigation.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            soundNotificationManager=new SoundNotificationManager(PartnerListActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(PartnerListActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            page = 1;
                            GoToPartnerListByCategory();
                            if (PreferenceUser.User(PartnerListActivity.this)!=null){
                                RootManager.GotoNotificationClick(status,PartnerListActivity.this,intent);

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
        // The receiver is unregistered in onStop and registered again in onRestart, which runs
        // only after the activity was stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_partner_list);
        initSetUp();
    }

    private void initSetUp() {
        // The category id and name come from the launching intent; the name is used only for the
        // toolbar and for the map screen.
        category_id = getIntent().getIntExtra("category_id",-1);
        category_name = getIntent().getStringExtra("category_name");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        layout_loading=findViewById(R.id.layout_loading);;
        recyclerViewCategory=findViewById(R.id.recyclerViewCategory);;
        recyclerView=findViewById(R.id.recyclerView);
        layout_empty=findViewById(R.id.layout_empty);
        layout_empty.setVisibility(View.GONE);
        editTextSearch=findViewById(R.id.editTextSearch);
        connectionManager = new ConnectionManager(this);
        toolbarNameTxt=findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setText(""+ category_name);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        ImageView img = findViewById(R.id.image_toolbar_start);
        img.setOnClickListener(view -> onBackPressed());
        img_filter=findViewById(R.id.img_filter);
        text_control_map_list=findViewById(R.id.text_control_map_list);
        // Opens the map: with fine location granted it checks the location providers first,
        // otherwise it asks for permissions and onRequestPermissionsResult continues the flow.
        text_control_map_list.setOnClickListener(view -> {

            if (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,getPackageName())){
                getLocation();
            }else {
                checkAndRequestPermissionsLocation();
            }
        });

        text_control_map_list.setVisibility(View.GONE);
        skeleton=findViewById(R.id.skeletonLayout);
        skeleton2=findViewById(R.id.skeletonLayout2);
        skeleton3=findViewById(R.id.skeletonLayout3);
        setupRecycler();
        setupRecyclerCategory();
        // Three placeholders cover the search bar, the chip row and the partner list until the
        // first response; both request callbacks call showOriginal on all three at the end of
        // every response.
        skeleton= SkeletonLayoutUtils.createSkeleton(findViewById(R.id.layout_search));
        skeleton.showSkeleton();
        skeleton2= SkeletonLayoutUtils.applySkeleton(recyclerViewCategory, R.layout.row_category);
        skeleton2.showSkeleton();
        skeleton3 = SkeletonLayoutUtils.applySkeleton(recyclerView, R.layout.row_item_partner);
        skeleton3.showSkeleton();
        // Without stored install data no request is sent and the filter, search and chip handling
        // below is never attached.
        InstallClass installClass=InstallPreference.GetInstall(this);
        if (installClass!=null){
            if (installClass.getCategories()!=null&&installClass.getCategories().size()>0) {
                // Finds the category whose id matches the extra, starts the page 1 request for it,
                // then rebuilds the chip list as "All" (id 0) followed by its sub-categories. The
                // request is asynchronous, so building the chip list after starting it still
                // finishes before any response is handled.
                for (int i = 0; i < installClass.getCategories().size(); i++) {
                    if (installClass.getCategories().get(i).getId() == category_id) {
                        page = 1;
                        GoToPartnerListByCategory();
                        categorySubList.clear();
                        categorySubList.add(0,new Category(0,getResources().getString(R.string.All)));
                        categorySubList.addAll(installClass.getCategories().get(i).getSubCategory());
                    }
                }

            }
            // Cities come only from the first country in the install data; they are used to turn a
            // chosen city id into its name for the search hint.
            List<City>cities=new ArrayList<>();
            if (installClass.getCountries()!=null&&installClass.getCountries().size()>0){
                if (installClass.getCountries().get(0).getCities()!=null){
                    cities=installClass.getCountries().get(0).getCities();
                }
            }
            List<City>finalCities = cities;
            // Tag "1": open the filter dialog, "0": a filter is active and gets cleared, "2": search by the typed text
            img_filter.setOnClickListener(view -> {
                if (TextUtils.equals("1",img_filter.getTag().toString())){
                    DialogManager.showFilterSearchDialog(this, new FilterCallback() {
                        @Override
                        public void onStatusDone(int selectedCityId, int selectedRating, boolean IsClear) {
                            String city="";
                            // Clearing the filter: the search text is emptied and the button goes
                            // back to filter mode.
                            if (IsClear )
                            { img_filter.setImageResource(R.drawable.ic_filter);
                                img_filter.setTag("1");
                                editTextSearch.setText("");
                                editTextSearch.setHint(getResources().getString( R.string.search));
                                if (city_id!=1&&rating!=-1){
                                    GoToPartnerListByCategory();
                                }
                                if (city_id!=-1)
                                    city_id=-1;
                                if (rating!=-1)
                                    rating=-1;
                            }
                            else
                            {   editTextSearch.setText("");
                                img_filter.setImageResource(R.drawable.ic_close);
                                img_filter.setTag("0");
                                city_id=selectedCityId;
                                rating=selectedRating;
                                // Builds the hint from the chosen filter. With a city matching the
                                // selected id and rating 4 the hint reads "City <name> Rating 4";
                                // with no matching city only " Rating 4" remains, and with rating
                                // -1 only the city part shows.
                                for (int i=0;i<finalCities.size();i++){
                                    if (finalCities.get(i).getId()==city_id){
                                        city=getResources().getString(R.string.City)+ " "
                                                +finalCities.get(i).getName();
                                    }
                                };
                                String StrRating="";
                                if (selectedRating!=-1){
                                    StrRating= " "+getResources().getString(R.string.Rating)+ " "+ rating;
                                }
                                editTextSearch.setHint(city+StrRating);
                                GoToPartnerListByCategory();
                            }
                        }
                    });
                }else if (TextUtils.equals("0",img_filter.getTag().toString())){
                    // Tag "0" means a filter is active and the close icon is shown; pressing it
                    // drops the city and rating filter and reloads.
                    img_filter.setImageResource(R.drawable.ic_filter);
                    img_filter.setTag("1");
                    editTextSearch.setText("");
                    editTextSearch.setHint(getResources().getString( R.string.search));
                    city_id=-1;
                    rating=-1;
                    GoToPartnerListByCategory();
                }else if (TextUtils.equals("2",img_filter.getTag().toString())){
                    if (editTextSearch.getText().toString().trim()!=null|| !TextUtils.isEmpty(editTextSearch.getText().toString().trim())){
                        city_id=-1;
                        rating=-1;
                        GoToPartnerListByCategory();
                    }
                }
            });

            editTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Empty text returns the button to filter mode and clears city and rating. It
                    // reloads only when a query had been applied, so deleting text that was never
                    // searched sends no request.
                    if (editTextSearch.getText().toString().equals("")){
                        editTextSearch.setHint(getResources().getString( R.string.search));
                        img_filter.setTag("1");
                        img_filter.setImageResource(R.drawable.ic_filter);
                        city_id=-1;
                        rating=-1;
                        if (!TextUtils.isEmpty(q)){
                            q="";
                            GoToPartnerListByCategory();
                        }

                    }else {
                        // Typing never fetches by itself; it only switches the button to search
                        // mode, and the request waits for the button or the keyboard search
                        // action.
                        img_filter.setTag("2");
                        img_filter.setImageResource(R.drawable.ic_search_circle);

                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });
            editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The keyboard search action searches like the button in search mode and
                    // returns true to consume it; other actions return false and keep their
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (editTextSearch.getText().toString().trim()!=null|| !TextUtils.isEmpty(editTextSearch.getText().toString().trim())) {
                                city_id=-1;
                                rating=-1;
                                GoToPartnerListByCategory();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void GoToPartnerListByCategoryMap(Category category) {
        // Stores "Map" under the key PartnerListMap before opening the map screen with the
        // category and the coordinates from GetLocationUser.
        AppPreferences.saveString(this, "PartnerListMap", "Map");
        Intent intent=new Intent(this,PartnerListMapActivity.class);
        intent.putExtra("category_id",category.getId());
        intent.putExtra("category_name",category.getName());
        intent.putExtra("latitude",latitude);
        intent.putExtra("longitude",longitude);
        startActivityForResult(intent,999);
        // This activity finishes right after starting the map screen, so the map screen replaces
        // it.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
    }

    /**
     * Loads one page for the whole category. City and rating go out as strings, for example
     * city_id 7 becomes "7" and -1 becomes "". The loading overlay is shown only when the list
     * skeleton is gone, so the first load shows placeholders and later loads show the overlay.
     */
    private void GetListPartnerByCategory(int category_id, int page, int per_page) {
        String strCity="";
        if (city_id!=-1){
            strCity=city_id+"";
        }
        String strRating="";
        if (rating!=-1){
            strRating=rating+"";
        }
        if (!skeleton3.isSkeleton()){
            layout_loading.setVisibility(View.VISIBLE);
        }
        connectionManager.GetPartnerList(category_id, q,strCity,strRating, page,per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                if (RootManager.RESPONSE_CODE_OK == response.code()) {
                    if (response.body() != null) {
                        PartnersResponse partnersResponse = (PartnersResponse) response.body();
                        partnersResponse.getStatus().getMessageList();
                        if (TextUtils.equals(partnersResponse.getStatus().getStatus(), "success")) {
                            // Page 1 replaces the list and later pages append to it. An empty
                            // first page shows the empty layout.
                            if (page==1){
                                partnerList.clear();
                                partnerList.addAll(partnersResponse.getUsers());
                                if (partnerList!=null){
                                    if (partnerList.size()>0){
                                        adapter.notifyDataSetChanged();
                                    }else {
                                        layout_empty.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    layout_empty.setVisibility(View.VISIBLE);
                                }

                            }else {
                                partnerList.addAll(partnersResponse.getUsers());
                                adapter.notifyDataSetChanged();
                            }
                            if (partnerList.size()==0){
                                recyclerView.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);
                                IsLodeMore=false;

                            }else {
                                recyclerView.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);

                                // Paging decides whether more pages exist. With total 45 and 20
                                // per page, after page 1 the list holds 20, which is below 45, so
                                // IsLodeMore is true; after page 2 it holds 40, still true; after
                                // page 3 it holds 45, which reaches the total, so it turns false.
                                // Without paging data no more pages are asked for.
                                if (partnersResponse.getPaging() != null) {
                                    if (partnerList.size() >= partnersResponse.getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                }else {
                                    IsLodeMore = false;
                                }
                            }


                        } else if
                        (TextUtils.equals(partnersResponse.getStatus().getStatus(), "error")) {

                        } else if
                        (TextUtils.equals(partnersResponse.getStatus().getStatus(), "fail")) {

                        }
                    } else {
                        // A 200 response with no body and any non-200 code both show the same
                        // server error dialog.
                        DialogManager.showCustomErrorDialog( PartnerListActivity.this,getResources().getString(R.string.error),getResources().getString(R.string.InternalServerError));

                    }
                } else {
                    DialogManager.showCustomErrorDialog(PartnerListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));

                }
                // The placeholders are removed on every response, whether it succeeded or failed.
                skeleton3.showOriginal();
                skeleton2.showOriginal();
                skeleton.showOriginal();
            }
        });
    }

    /**
     * Works like GetListPartnerByCategory but sends the sub-category id as well and never shows
     * the loading overlay.
     */
    private void GetListPartnerBySubCategory(int category_id, int sub_id, int page, int per_page) {
        String strCity="";
        if (city_id!=-1){
            strCity=city_id+"";
        }
        String strRating="";
        if (rating!=-1){
            strRating=rating+"";
        }
        connectionManager.GetPartnerList(category_id, q, strCity,strRating,sub_id, page,per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                if (RootManager.RESPONSE_CODE_OK == response.code()) {
                    if (response.body() != null) {
                        PartnersResponse partnersResponse = (PartnersResponse) response.body();
                        partnersResponse.getStatus().getMessageList();
                        if (TextUtils.equals(partnersResponse.getStatus().getStatus(), "success")) {
                            if (page==1){
                                partnerList.clear();
                                partnerList.addAll(partnersResponse.getUsers());
                                if (partnerList!=null){
                                    if (partnerList.size()>0){
                                        adapter.notifyDataSetChanged();
                                    }else {
                                        layout_empty.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    layout_empty.setVisibility(View.VISIBLE);
                                }

                            }else {
                                partnerList.addAll(partnersResponse.getUsers());
                                adapter.notifyDataSetChanged();
                            }
                            if (partnerList.size()==0){
                                recyclerView.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);
                                IsLodeMore=false;

                            }else {
                                recyclerView.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);

                                if (partnersResponse.getPaging() != null) {
                                    if (partnerList.size() >= partnersResponse.getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                }else {
                                    IsLodeMore = false;
                                }
                            }


                        } else if
                        (TextUtils.equals(partnersResponse.getStatus().getStatus(), "error")) {

                        } else if
                        (TextUtils.equals(partnersResponse.getStatus().getStatus(), "fail")) {

                        }
                    } else {
                        DialogManager.showCustomErrorDialog( PartnerListActivity.this,getResources().getString(R.string.error),getResources().getString(R.string.InternalServerError));

                    }
                } else {
                    DialogManager.showCustomErrorDialog(PartnerListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));

                }
                skeleton3.showOriginal();
                skeleton2.showOriginal();
                skeleton.showOriginal();
            }
        });
    }

    /**
     * Re-reads the query from the search box on every call. Sub-category 0, the "All" chip, uses
     * the category-only request. Every call starts a fresh list from page 1; the scroll loader
     * asks for the later pages itself.
     */
    final void GoToPartnerListByCategory() {
        page=1;
        if (editTextSearch.getText().toString().trim()!=null&& !TextUtils.isEmpty(editTextSearch.getText().toString().trim()) ){
            q=editTextSearch.getText().toString().trim();
        }else {
            q="";
        }
        if (sub_Category_id==0){
            GetListPartnerByCategory(category_id,page,per_page);
        }else {
            GetListPartnerBySubCategory(category_id,sub_Category_id,page,per_page);
        }
    }


    /**
     * Horizontal chip row with index 0 selected at start. A "view" click stores the position in
     * the class-wide AdapterCategory.ItemSelect, switches sub_Category_id (0 for "All"), reloads
     * from page 1 and redraws the chips so the selection shows.
     */
    private  void setupRecyclerCategory() {
        adapterCategory = new AdapterCategory(this, categorySubList,0,R.layout.row_category, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag))

                {
                    AdapterCategory.ItemSelect = position;
                    sub_Category_id=categorySubList.get(position).getId();
                    page=1;
                    GoToPartnerListByCategory();
                    adapterCategory.notifyDataSetChanged();

                }
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCategory.setLayoutManager(layoutManager);
        recyclerViewCategory.setAdapter(adapterCategory);
        RootManager.runLayoutAnimation(recyclerViewCategory, R.anim.layout_animation_fall_down);

    }
    private void setupRecycler() {
        // A "view" click on a partner row records the position in the class-wide
        // AdapterPartner.ItemSelect and opens that partner's profile.
        adapter = new AdapterPartner(this, partnerList, -1,"List",R.layout.row_item_partner, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag))
                {
                    AdapterPartner.ItemSelect = position;
                    GoToProfilePartner(partnerList.get(position));
                }
            }
        });
        // linearLayoutManager must be assigned before SetLodeMore, which builds the scroll
        // listener on it.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        if (IsFirst){
            IsFirst=false;
        }
        SetLodeMore();
    }
    private void GoToProfilePartner(User user) {

        // The whole partner is passed as Gson JSON along with its id; the actionIntent string
        // tells UserActionActivity to show the partner profile.
        final String str_partner = new Gson().toJson(user,User.class);
        Intent intent=new Intent(getApplicationContext(), UserActionActivity.class);
        intent.putExtra("actionIntent",getResources().getString(R.string.ShowProfilePartner));
        intent.putExtra("partner_id",user.getId());
        intent.putExtra("str_partner",str_partner);
        startActivity(intent);
              

    }
    private void SetLodeMore() {
        // Paging is driven by this activity's own page counter, not by the loadPage value from the
        // listener. After a one second delay it fetches the next page with the current query,
        // city, rating and chip, but only while IsLodeMore is true.
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int loadPage, int totalItemsCount) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore)
                        { page++;
                            if (sub_Category_id==0){
                                GetListPartnerByCategory(category_id,page,per_page);
                            }else {
                                GetListPartnerBySubCategory(category_id,sub_Category_id,page,per_page);
                            }
                        }

                    }
                }, 1000);

            }

            @Override
            public void onReachTop(boolean isFirst) {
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

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page=1;
                GoToPartnerListByCategory();
            }
        }, 2000);
    }


    @Override
    protected void onRestart() {
        // Registers again because onStop unregisters it; onCreate covers the first start.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));

        super.onRestart();
    }
    @Override
    protected void onStop() {
        // While stopped, push broadcasts are not delivered here, so no dialog or reload starts for
        // a hidden screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }
    /**
     * The chained assignment sets both coordinates to 0.0; 0 and 0 together mean no fix has been
     * stored yet.
     */
    private Double  latitude ,longitude=latitude  = 0.0;
    private FusedLocationProviderClient fusedLocationProviderClient= null;

    /**
     * A provider check that throws counts as disabled. With both GPS and network off the user gets
     * a dialog that can open the system location settings; otherwise the last known location is
     * read.
     */
    public void getLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = false, isNetworkEnabled = false;

        try {

            isGpsEnabled  = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        try {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        if (!isGpsEnabled && !isNetworkEnabled) {
            DialogManager.showSuccessDialog(PartnerListActivity.this, getResources().getString(R.string.gps_network_not_enabled), getResources().getString(R.string.open_location_settings), (dialog, which) -> {
                this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
            }, (dialog, whichButton) -> dialog.dismiss());
        } else {
            GetLocationUser();
        }

    }
    /**
     * With fine location granted it reads the last known location; a null location ends the flow
     * without opening the map. Only the first fix is stored, because the coordinates change only
     * while both are still 0, and then the map screen opens for the current category.
     */
    public void GetLocationUser() {
        fusedLocationProviderClient  = LocationServices.getFusedLocationProviderClient(this);

        if (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,getPackageName())){
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        if (latitude ==0&&longitude==0){
                            latitude  = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                        Category category=new Category();
                        category.setId(category_id);
                        category.setName(category_name);
                        GoToPartnerListByCategoryMap(category);
                    }
                }
            });

        }else {
            checkAndRequestPermissionsLocation();
        }


    }

    /**
     * Asks only for the location permissions not yet granted; when both fine and coarse are
     * granted no request is made.
     */
    private void checkAndRequestPermissionsLocation() {
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUST_CODE);
        }
    }

    /**
     * Only the first result is checked. When both permissions were asked for that entry is fine
     * location; if only coarse was asked for, GetLocationUser checks fine location again itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GetLocationUser();
        }
    }
}
