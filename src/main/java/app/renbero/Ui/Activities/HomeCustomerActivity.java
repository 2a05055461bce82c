/*
 * Runs the customer home screen: a two-column category grid and an auto-advancing advertisement
 * pager, both built from the install data saved in preferences, plus a notification badge and a
 * navigation drawer that opens the other screens. Push messages arrive as local broadcasts, are
 * shown as a top dialog with a bell sound, and raise the notification count stored in the
 * "userJson" preference before the badge is redrawn from it. A language change saves the new user
 * JSON when the server call succeeds, or goes straight to the local step for visitors, and then
 * restarts from SplashActivity. The location path runs getLocation, then GetLocationUser, then
 * GoToPartnerListByCategoryMap. A permission request in between re-enters GetLocationUser from
 * onRequestPermissionsResult.
 */
package app.renbero.Ui.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.DrawableRound;
import app.renbero.Hellper.InstallPreference;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Hellper.TimerHome;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.FontManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Advertisement;
import app.renbero.Models.Install.Category;
import app.renbero.Models.Install.InstallClass;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterCategoryHome;
import app.renbero.Ui.Adapters.AdsPager;
import app.renbero.WebService.model.response.LoginResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Acts as its own drawer item listener and pull-to-refresh listener. A refresh does not reload
 * categories or ads. It only stops the spinner and rewinds the pager.
 */
public class HomeCustomerActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener, RecyclerRefreshLayout.OnRefreshListener {

    ViewPager mViewPager;
    private AdsPager mAdapter;
    private LinearLayout layout_top;
    private WormDotsIndicator dotsIndicator;
    private LinearLayout layout_empty;
    /**
     * Replaced in initSetUp by the install data's list. setupRecyclerAdvertisement runs only when
     * that list is non-null and non-empty.
     */
    private List<Advertisement> advertisementList = new ArrayList<>();
    /**
     * Shared by the pager's auto-advance step and onRefresh. Both write it and then move the pager
     * to it, so the next advance continues from whichever set it last.
     */
    private int currentPage = 0;
    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult.
     */
    static final int REQUST_CODE = 1000;
    private TextView text_empty;
    /**
     * Cached copy of PreferenceUser.User, re-read by initSetUp, RefreshNotification and the
     * broadcast dialog callback. When null, the drawer shows Login and the visitor name, and a
     * language change skips the server.
     */
    private User user = null;
    private RecyclerView recyclerView;
    private AdapterCategoryHome adapterCategory;
    private List<Category> categoryList = new ArrayList<>();
    private RecyclerRefreshLayout swipeRefreshLayout;
    private ConnectionManager connectionManager;
    private RelativeLayout Layout_notification;
    private ImageView image_count_notifications;
    private SoundNotificationManager soundNotificationManager;
    /**
     * Latitude and longitude both at 0.0 means no location has been taken yet. GetLocationUser
     * fills them only in that state, so the first fix is kept for the life of this activity.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private FusedLocationProviderClient fusedLocationProviderClient = null;
    /**
     * Neither this nor category_name is reassigned in this class, so the map screen opened from
     * GetLocationUser receives -1 and an empty name.
     */
    private int category_id = -1;
    private String category_name = "";
    /**
     * Handles "app.renbero_FCM-MESSAGE" broadcasts with "title" and "body" extras. It is
     * registered in onCreate and onRestart and unregistered in onStop, so broadcasts arriving
     * while stopped are not handled here.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            soundNotificationManager = new SoundNotificationManager(HomeCustomerActivity.this);
            // Uses a Handler on the current (main) looper to show the dialog and play the sound
            // one second after the broadcast arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The status chosen in the dialog is passed, along with the original broadcast
                    // intent, to RootManager.GotoNotificationClick after the stored count has been
                    // updated.
                    DialogManager.showCustomErrorDialogTop(HomeCustomerActivity.this, title, body, new InstallCallback() {

                        @Override
                        public void onStatusDone(String status) {
                            // Re-reads the user from preferences instead of using the cached
                            // field, so the increment starts from the stored count. For example, a
                            // stored 3 becomes 4 and is written back. With no stored user, nothing
                            // is saved and no navigation happens.
                            user = PreferenceUser.User(HomeCustomerActivity.this);
                            if (user != null) {
                                int notificationCount = user.getNotification_count();
                                String notificationCountText = notificationCount + "";
                                if (notificationCountText != null) {

                                    user.setNotification_count(notificationCount + 1);
                                }
                                // Serialises the whole user back under "userJson", the same key
                                // that the language change and logout write.
                                Gson gson = new Gson();
                                String user_json = gson.toJson(user);
                                AppPreferences.saveString(HomeCustomerActivity.this, "userJson", user_json);
                                // Redraws the badge from the value just saved.
                                RefreshNotification();
                                RootManager.GotoNotificationClick(status, HomeCustomerActivity.this, intent);

                            }

                        }
                    });


                    // The sound plays on every broadcast once the dialog is shown, whether or not
                    // a user is stored.
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);

        }
    };
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever language it applies is in place when the
        // layout is inflated.
        AppLanguage.setContentLang(HomeCustomerActivity.this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        setContentView(R.layout.activity_main);
        // Must follow setContentView because every view lookup inside it needs the inflated
        // layout.
        initSetUp();
    }

    private void initSetUp() {

        // Shared by EditLanguageProfileWebService and logOut for their server calls.
        connectionManager = new ConnectionManager(HomeCustomerActivity.this);
        Layout_notification = findViewById(R.id.Layout_notification);

        Layout_notification.setOnClickListener(view -> {
            GotoNotificationActivity();
        });

        image_count_notifications = findViewById(R.id.image_count_notifications);
        mViewPager = findViewById(R.id.viewpager);
        dotsIndicator = findViewById(R.id.worm_dots_indicator);
        layout_top = findViewById(R.id.layout_top);
        // Read here before initSetupDrawer runs, which relies on this field to choose between user
        // and visitor header text.
        user = PreferenceUser.User(HomeCustomerActivity.this);
        recyclerView = findViewById(R.id.recyclerView);
        layout_empty = findViewById(R.id.layout_empty);
        text_empty = findViewById(R.id.text_empty);
        text_empty.setText(getResources().getString(R.string.NotHaveData));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayoutHome);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        // If no install data is saved, neither the grid nor the pager is set up and both keep
        // their layout defaults.
        final InstallClass installClasssaved = InstallPreference.GetInstall(HomeCustomerActivity.this);
        if (installClasssaved != null) {


            // The grid is built only when at least one category exists. An empty or null list
            // leaves the RecyclerView without an adapter.
            categoryList = installClasssaved.getCategories();
            if (categoryList != null && categoryList.size() > 0) {
                setupRecyclerCategory();
            }
            advertisementList = installClasssaved.getAdvertisements();

            if (advertisementList != null && advertisementList.size() > 0) {

                setupRecyclerAdvertisement();
            }

        }
        // Badge first, then the drawer, which reuses the user field this call refreshes.
        RefreshNotification();
        initSetupDrawer();
    }


    /**
     * Draws the stored notification count into the badge image. A count of 5 becomes a round
     * drawable reading "5". A stored user with a count of 0 leaves the badge visibility as it was.
     */
    private void RefreshNotification() {
        user = PreferenceUser.User(HomeCustomerActivity.this);
        if (user != null) {
            if (user.getNotification_count() > 0) {
                image_count_notifications.setVisibility(View.VISIBLE);
                DrawableRound.TextToDrawableRound(HomeCustomerActivity.this, image_count_notifications, user.getNotification_count() + "");
            }

            // The success listener is tied to this activity's lifecycle, and it only logs that a
            // token arrived; the token itself is not used here.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(HomeCustomerActivity.this, new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String instanceIdResult) {
                    Log.e("uuu", "token received $");
                }
            });
        } else {
            // With no stored user, the badge is drawn as "0" and is then hidden with its drawable
            // cleared, so it ends empty and gone.
            image_count_notifications.setVisibility(View.VISIBLE);
            DrawableRound.TextToDrawableRound(HomeCustomerActivity.this, image_count_notifications, "0");
            image_count_notifications.setVisibility(View.GONE);
            image_count_notifications.setImageDrawable(null);
        }

    }

    /**
     * Request code 999 is shared with the partner list screens. onActivityResult acts only when
     * the result code is also 999.
     */
    private void GotoNotificationActivity() {

        Intent intent = new Intent(HomeCustomerActivity.this, NotifcationsActivity.class);
        startActivityForResult(intent, 999);
    }


    /**
     * Builds the two-column grid. A click tagged "view" records the position in the adapter's
     * static ItemSelect, opens that category's partner list, and then notifies the adapter so it
     * redraws with the new selection. Other tags are ignored.
     */
    private void setupRecyclerCategory() {

        adapterCategory = new AdapterCategoryHome(HomeCustomerActivity.this, categoryList, -1, R.layout.row_category_new, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag)) {
                    AdapterCategoryHome.ItemSelect = position;
                    GoToPartnerListByCategory(categoryList.get(position));
                    adapterCategory.notifyDataSetChanged();
                }
            }
        });
        GridLayoutManager mLayoutManager = new GridLayoutManager(HomeCustomerActivity.this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterCategory);
        RootManager.runLayoutAnimation(recyclerView, R.anim.layout_animation_fall_down);


    }


    /**
     * Passes the category id and name as "category_id" and "category_name", and uses request code
     * 999 so a returning result can reset the badge.
     */
    private void GoToPartnerListByCategory(Category category) {
        Intent intent = new Intent(HomeCustomerActivity.this, PartnerListActivity.class);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category_name", category.getName());
        startActivityForResult(intent, 999);
    }


    /**
     * The layout is inflated with the application context and no parent. Each button starts the
     * language change and dismisses the dialog at once, without waiting for the server response.
     */
    public void openDialogLanguage() {
        View myView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_language_dialog, null);

        AlertDialog languageDialog = new AlertDialog.Builder(HomeCustomerActivity.this).create();
        LinearLayout layout = myView.findViewById(R.id.layout);

        languageDialog.setView(myView);

        myView.findViewById(R.id.arabicBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lang = "ar";

                EditLanguageProfileWebService(lang);


                languageDialog.dismiss();


            }
        });
        myView.findViewById(R.id.englishBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lang = "en";

                EditLanguageProfileWebService(lang);


                languageDialog.dismiss();


            }
        });


        languageDialog.show();
    }

    /**
     * For a stored user, the server's response user is saved as "userJson" before the locale is
     * applied and the app restarts from SplashActivity. A visitor goes straight to the local step.
     * Any value other than "ar" is handled as "en", and the slide animation direction is mirrored
     * between the two.
     */
    private void EditLanguageProfileWebService(String lang) {
        if (this.user != null) {
            connectionManager.editLanguageProfile(lang, new CallbackConncation() {
                @Override
                public void onResponse(retrofit2.Response response) {

                    // The response body is expected to be a LoginResponse, whose user replaces the
                    // stored one.
                    LoginResponse userResponse = (LoginResponse) response.body();
                    User user = userResponse.getUser();

                    Gson gson = new Gson();
                    String user_json = gson.toJson(user);
                    AppPreferences.saveString(HomeCustomerActivity.this, "userJson", user_json);
                    if (!user_json.isEmpty()) {
                        if (TextUtils.equals("ar", lang)) {

                            changeLang("ar");

                            AppLanguage.saveLanguage(getApplicationContext(), "ar");
                            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                        } else {
                            changeLang("en");

                            AppLanguage.saveLanguage(getApplicationContext(), "en");

                            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);


                        }
                    }


                }
            });
        } else {
            if (TextUtils.equals("ar", lang)) {

                changeLang("ar");

                AppLanguage.saveLanguage(getApplicationContext(), "ar");
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            } else {
                changeLang("en");

                AppLanguage.saveLanguage(getApplicationContext(), "en");

                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);


            }
        }
    }


    /**
     * An empty tag is ignored. Otherwise it sets the JVM default locale and pushes a configuration
     * with that locale into the base context's resources, which affects resources loaded
     * afterwards.
     */
    public void changeLang(String lang) {
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Opens the store details page for this package through a market: URI. If no app can handle
     * it, the ActivityNotFoundException is swallowed and nothing happens.
     */
    private void RateAppStore() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Shares plain text. The subject is the app name plus the share message, and the body is the
     * store link built from the package name, offered through a chooser titled "Share via".
     */
    private void ShareApps() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String link = "";
        String packageName = getPackageName();
        try {
            link = "https://play.google.com/store/apps/details?id=" + packageName;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(app.renbero.R.string.app_name) + " " + getResources().getString(app.renbero.R.string.share_message));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (ActivityNotFoundException ignored) {
        }

    }

    /**
     * Waits 2000 ms, then stops the spinner and returns the pager to page 0. No data is fetched
     * again.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);

                currentPage = 0;
                mViewPager.setCurrentItem(currentPage);

            }
        }, 2000);

    }

    /**
     * Shows the top area, pager and dots, binds them to the ads, and builds a TimerHome around a
     * step that moves to the next page, with 5000 and true passed to it.
     */
    private void setupRecyclerAdvertisement() {
        if (advertisementList.size() > 0) {
            layout_top.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            dotsIndicator.setVisibility(View.VISIBLE);
            mAdapter = new AdsPager(HomeCustomerActivity.this, advertisementList, new OnItemClickTagListener() {
                @Override
                public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {

                    TextUtils.equals(tag, "view");

                }

            });
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(currentPage);
            dotsIndicator.setViewPager(mViewPager);

            TimerHome timerHome = new TimerHome(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Update ViewPager
                            int count = mViewPager.getAdapter().getCount();
                            // Wraps around using modulo the adapter count. With 3 ads, the pages
                            // run 0, 1, 2 and then back to 0.
                            currentPage = ((currentPage + 1) % count);
                            mViewPager.setCurrentItem(currentPage);


                        }
                    }, 5000, true

            );
        } else {
            mViewPager.setVisibility(View.GONE);
            dotsIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The toggle's own indicator is turned off and replaced by the menu icon tinted with
     * colorPrimaryDark. The toolbar navigation click then opens or closes the start drawer by
     * hand. The header shows the user's name, or the visitor string when no user is stored, and
     * tapping it calls GoToEditProfile.
     */
    private void initSetupDrawer() {
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);

        drawer.addDrawerListener(toggle);
        Drawable unwrappedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, getTheme());
        unwrappedDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);

        toggle = new ActionBarDrawerToggle(
                HomeCustomerActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(unwrappedDrawable);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(v -> {
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (user == null) {
            // For a visitor, the logout item is retitled Login, and logOut then opens
            // SplashActivity instead of logging out.
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle(R.string.Login);

        }
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        LinearLayout layout = navigationView.getHeaderView(0).findViewById(R.id.layout_name);
        TextView nameProfile = navigationView.getHeaderView(0).findViewById(R.id.textNameProfile);
        ImageView Img_avatar = navigationView.getHeaderView(0).findViewById(R.id.img_avatar);
        ImageView textIconEditProfile = navigationView.getHeaderView(0).findViewById(R.id.textIconEditProfile);
        // The edit icon is hidden for both users and visitors.
        textIconEditProfile.setVisibility(View.GONE);

        if (user != null) {
            nameProfile.setText((user.getName()) + "");

            String avatar = user.getAvatar();
            if (avatar != null) {
                if (!TextUtils.isEmpty(avatar)) {


                }
            }
        } else {
            nameProfile.setText((getResources().getString(R.string.visitor) + ""));
            textIconEditProfile.setVisibility(View.GONE);
        }
        layout.setOnClickListener(v -> {
            GoToEditProfile();

        });

        // Applies the app font to the drawer menu after all items and the header are set.
        FontManager.ChangeFontMenu(getApplicationContext(), navigationView);

    }

    /**
     * Does nothing for a visitor. Request code 208 is not handled in onActivityResult, which
     * reacts only to 999.
     */
    private void GoToEditProfile() {
        if (user != null) {
            Intent intent = new Intent(HomeCustomerActivity.this, UserActionActivity.class);;
            intent.putExtra("actionIntent", getResources().getString(R.string.EditProfile));
            startActivityForResult(intent,208);
        }





    }

    /**
     * Every branch, including an unknown id, ends with the drawer closing. Returning false means
     * the tapped item is not shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_chat:
                GoToChatRoomActivity();
                break;
            case R.id.nav_complaints_suggestions:
                GoToTicketActivity();
                break;
            case R.id.nav_contact_us:

                GoToAboutUs();
                break;
            case R.id.nav_lang:
                openDialogLanguage();
                break;
            case R.id.nav_logout:
                logOut();
                break;
            case R.id.nav_orders:
                GoToOrdersActivity();
                break;
            case R.id.nav_privacy:
                GoToPrivacyActivity();
                break;
            case R.id.nav_profile:
                GoToProfileListFragment();
                break;
            case R.id.nav_rate:
                RateAppStore();
                break;
            case R.id.nav_share:
                ShareApps();
                break;
            case R.id.nav_terms:
                GoToinfoActivity();
                break;
            case R.id.nav_wallet:
                GoToWalletActivity();
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * UserActionActivity picks its screen from the "actionIntent" extra. That value is a localized
     * string resource, so it changes with the current language.
     */
    private void GoToAboutUs() {
        Intent intent = new Intent(HomeCustomerActivity.this, UserActionActivity.class);;
        intent.putExtra("actionIntent", getResources().getString(R.string.AboutApp));
        startActivityForResult(intent,208);
    }


    private void GoToTicketActivity() {
        Intent intent = new Intent(HomeCustomerActivity.this, TicketsActivity.class);;
        startActivity(intent);    }

    private void GoToChatRoomActivity() {
        Intent intent = new Intent(HomeCustomerActivity.this, RoomChatActivity.class);;
        startActivity(intent);
    }

    private void GoToWalletActivity() {

        Intent intent = new Intent(HomeCustomerActivity.this, TransactionsActivity.class);;
        startActivity(intent);
    }

    /**
     * Unlike About and Edit Profile, this and the other plain screens are started without a
     * request code, so they return no result here.
     */
    private void GoToProfileListFragment() {
        Intent intent = new Intent(HomeCustomerActivity.this, UserActionActivity.class);;
        intent.putExtra("actionIntent", getResources().getString(R.string.ProfileListSetting));
        startActivity(intent);
    }

    private void GoToOrdersActivity() {

        // Orders open in UserActionLightActivity rather than UserActionActivity, using the same
        // "actionIntent" extra.
        Intent intent = new Intent(HomeCustomerActivity.this, UserActionLightActivity.class);;
        intent.putExtra("actionIntent", getResources().getString(R.string.Orders));
        startActivity(intent);



    }

    private void GoToPrivacyActivity() {
        Intent intent = new Intent(HomeCustomerActivity.this, UserActionActivity.class);;
        intent.putExtra("actionIntent", getResources().getString(R.string.PrivacyPolicy));
        startActivity(intent);
    }

    private void GoToinfoActivity() {
        Intent intent = new Intent(HomeCustomerActivity.this, UserActionActivity.class);;
        intent.putExtra("actionIntent", getResources().getString(R.string.Termsofuse));
        startActivity(intent);
    }

    private void GoToChangePassword() {
        Intent intent = new Intent(HomeCustomerActivity.this, UserActionActivity.class);;
        intent.putExtra("actionIntent", getResources().getString(R.string.ChangePassword));
        startActivity(intent);
    }


    /**
     * With a stored user, it asks for confirmation. Confirming calls the server logout, and its
     * response overwrites "userJson" with "0" and restarts SplashActivity with the task cleared.
     * The negative button does nothing itself. With no stored user, it opens SplashActivity on
     * top, and this activity stays in the back stack.
     */
    public void logOut() {
        if (PreferenceUser.User(HomeCustomerActivity.this) != null) {
            DialogManager.showSuccessDialog(HomeCustomerActivity.this, getString(R.string.logout), getString(R.string.do_you_want_logout), new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    connectionManager.logout(new CallbackConncation() {
                        @Override
                        public void onResponse(retrofit2.Response response) {

                            AppPreferences.saveString(HomeCustomerActivity.this, "userJson", "0");
                            Intent i = new Intent(HomeCustomerActivity.this, SplashActivity.class);

                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();

                        }
                    });
                }


            }, new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });


        } else {
            Intent intent = new Intent(HomeCustomerActivity.this, app.renbero.Ui.Activities.SplashActivity.class);;
            startActivity(intent);
        }
    }


    /**
     * Acts only when a screen opened with request 999 returns result 999 and the cached user has a
     * positive count. It redraws the badge as "0" but leaves the stored count unchanged, so a
     * later RefreshNotification draws the stored value again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999 && resultCode == 999) {
            if (user != null) {
                if (user.getNotification_count() > 0) {

                    DrawableRound.TextToDrawableRound(HomeCustomerActivity.this, image_count_notifications, "0");
                }

            }

        }
    }

    @Override
    protected void onRestart() {
        // Re-registers because onStop unregistered the receiver and onCreate does not run again
        // after a restart.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Balances the registration made in onCreate or onRestart, so broadcasts while stopped go
        // unhandled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }


    /**
     * Stores "PartnerListMap" as "Map" before opening the map list. It passes the category and the
     * current coordinates, which are 0.0 and 0.0 if no fix was taken, and uses request code 999.
     */
    private void GoToPartnerListByCategoryMap(Category category) {
        AppPreferences.saveString(this, "PartnerListMap", "Map");
        Intent intent = new Intent(HomeCustomerActivity.this, PartnerListMapActivity.class);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category_name", category.getName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivityForResult(intent, 999);
    }


    /**
     * An exception from either provider check counts as that provider being off. Only when both
     * GPS and network are off does it show a dialog offering the location settings. Otherwise it
     * goes to GetLocationUser.
     */
    public void getLocation() {
        boolean GpsStatus = false;
        boolean NetworkStatus = false;
        LocationManager locationManager = (LocationManager) HomeCustomerActivity.this.getSystemService(Context.LOCATION_SERVICE);
        try {
            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            NetworkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!GpsStatus && !NetworkStatus) {
            DialogManager.showSuccessDialog(HomeCustomerActivity.this, getResources().getString(R.string.gps_network_not_enabled), getResources().getString(R.string.open_location_settings),
                    (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();

                    },
                    (dialog, which) -> {
                        dialog.dismiss();
                    });

        } else {
            GetLocationUser();
        }
    }

    /**
     * Checks only fine location. If granted, it reads the last known location. If not, it requests
     * the missing permissions and waits for onRequestPermissionsResult to call back in.
     */
    public void GetLocationUser() {

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(HomeCustomerActivity.this);
        if (getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED) {

            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(HomeCustomerActivity.this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.

                            if (location != null && latitude == 0.0 && longitude == 0.0) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();

                            }

                            // The map screen opens even when the location is null, in which case
                            // it receives whatever coordinates are already held.
                            Category category = new Category();
                            category.setId(category_id);
                            category.setName(category_name);
                            GoToPartnerListByCategoryMap(category);

                        }
                    });


        } else {
            checkAndRequestPermissionsLocation();
        }

    }

    /**
     * Requests only the permissions among fine and coarse location that are not yet granted. If
     * both are already granted, no request is made and nothing further happens.
     */
    private void checkAndRequestPermissionsLocation() {

        String permissionsneded[] = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        List<String> permissionListNeded = new ArrayList<>();

        for (int i = 0; i < permissionsneded.length; i++) {

            int checkPermissionSelfPermission = ContextCompat.checkSelfPermission(this, permissionsneded[i]);

            if (checkPermissionSelfPermission != PackageManager.PERMISSION_GRANTED) {
                permissionListNeded.add(permissionsneded[i]);

            }
        }
        if (!permissionListNeded.isEmpty()) {

            ActivityCompat.requestPermissions(this, permissionListNeded.toArray(new String[permissionListNeded.size()]), REQUST_CODE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUST_CODE) {//LOCATION
            // Checks only the first result. That is fine location whenever it was missing, since
            // it is listed first. GetLocationUser checks fine location again before reading a
            // location.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GetLocationUser();
            }
        }
    }
}
