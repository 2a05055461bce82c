/*
 * Drives the partner screens end to end under Robolectric: the partner list with its search,
 * filter dialog and paging, the partner map, the partner profile with its tabs and portfolio
 * viewer, product details, the video screen and the location picker. Most tests start the same
 * way, through openList or openProfile: a signed-in customer opens the first Home category and
 * then perhaps a partner row. Partners added through server before or after a load show up in the
 * next answer. Started screens are read back either from the application's Robolectric shadow or
 * through Host.next and Host.follow. The helpers row, count and map give a test a laid-out row, an
 * adapter size or a ready GoogleMap.
 */
package app.renbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.Ui.Activities.ChatActivity;
import app.renbero.Ui.Activities.MapsActivity;
import app.renbero.Ui.Activities.PartnerListActivity;
import app.renbero.Ui.Activities.PartnerListMapActivity;
import app.renbero.Ui.Activities.ProductDetailsActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Activities.YoutubeActivity;
import app.renbero.Ui.Adapters.AdapterPartner;
import app.renbero.dev.Host;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PartnersTest extends AppTest {

    /**
     * Four partners load for the category, and three chips mean All plus two sub-categories.
     * Picking chip 1 narrows the list to three and drops Yousef Shots. Row 0 is Lina Studio,
     * partner 10.
     */
    @Test
    public void partnerListFromHomeFiltersBySubCategoryRefreshesAndOpensProfile() {
        PartnerListActivity list = openList();
        RecyclerView partners = list.findViewById(R.id.recyclerView);
        until(() -> count(partners) == 4);
        RecyclerView chips = list.findViewById(R.id.recyclerViewCategory);
        assertEquals(3, count(chips));
        // The chip labels are expected next to each other and in this order, one per line, in the
        // text Host.texts gathers.
        assertTrue(Host.texts(chips).contains("All\nWeddings\nProduct photos"));

        click(row(chips, 1));
        until(() -> count(partners) == 3);
        assertFalse(texts(list).contains("Yousef Shots"));

        // Added after the first load, so the list can only show this partner once it asks the
        // server again; it lands as the fourth row.
        server.addPartner("Sami Weddings", 1, 1, 11, 4.0);
        list.onRefresh(); // what the pull-to-refresh layout calls
        until(() -> count(partners) == 4);
        assertTrue(Host.texts(row(partners, 3)).contains("Sami Weddings"));

        click(row(partners, 0));
        Intent profile = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(UserActionActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened in partner mode: actionIntent carries the ShowProfilePartner
        // string, and str_partner is a string that holds the partner's name.
        assertEquals(app.getString(R.string.ShowProfilePartner), profile.getStringExtra("actionIntent"));
        assertEquals(10, profile.getIntExtra("partner_id", 0));
        assertTrue(profile.getStringExtra("str_partner").contains("Lina Studio"));
    }

    /**
     * Search, filter and clearing each end in a new server answer, so every check after an action
     * waits on the list instead of asserting at once.
     */
    @Test
    public void searchFilterAndClearingGoThroughTheServer() {
        PartnerListActivity list = openList();
        RecyclerView partners = list.findViewById(R.id.recyclerView);
        EditText search = list.findViewById(R.id.editTextSearch);
        View filter = list.findViewById(R.id.img_filter);
        View empty = list.findViewById(R.id.layout_empty);
        until(() -> count(partners) == 4);

        search.setText("faisal");
        // The search only runs on the IME search action; setting the text alone does not narrow
        // the list to Faisal Lens.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> count(partners) == 1 && texts(list).contains("Faisal Lens"));

        // Pressing the filter icon while the box holds unmatched text ends with the empty layout
        // shown and the list hidden.
        search.setText("nobody here");
        filter.performClick();
        until(() -> empty.getVisibility() == View.VISIBLE && partners.getVisibility() == View.GONE);

        // Emptying the box with no further action brings back all four partners and hides the
        // empty layout.
        search.setText("");
        until(() -> count(partners) == 4 && empty.getVisibility() == View.GONE);

        // The filter dialog: city Riyadh, rating from 1 up.
        filter.performClick();
        Spinner city = dialog().findViewById(R.id.spinner_city);
        // The city at position 1 must be Riyadh, as the search hint checked below shows.
        city.setSelection(1);
        Host.run(300);
        dialog().findViewById(R.id.checkbox_1).performClick();
        dialog().findViewById(R.id.accept_dialog).performClick();
        // Only Lina Studio and Dana Frames match the chosen city and rating, and the active city
        // also appears in the search hint.
        until(() -> count(partners) == 2);
        assertTrue(texts(list).contains("Lina Studio") && texts(list).contains("Dana Frames"));
        assertTrue(search.getHint().toString().contains("Riyadh"));

        // Clearing the filter brings the whole category back.
        filter.performClick();
        // With a filter active, a press on the icon clears it rather than opening the dialog; the
        // next press does open it.
        until(() -> count(partners) == 4);

        // Closing the dialog without a filter keeps the list.
        filter.performClick();
        dialog().findViewById(R.id.close_dialog).performClick();
        // The wait gives any unwanted reload time to land; the count must still be four.
        Host.run(1500);
        assertEquals(4, count(partners));
    }

    /**
     * With 21 extra partners the category holds 25. The first page shows 20, and scrolling to row
     * 19 loads the last 5. Scrolling to row 24 must not fetch anything more, and a new search
     * starts again from page one.
     */
    @Test
    public void pagingLoadsTheLastPageAndANewSearchStartsAgain() {
        for (int i = 1; i <= 21; i++) server.addPartner("Extra " + i, 2, 1, 11, 3.0);
        PartnerListActivity list = openList();
        RecyclerView partners = list.findViewById(R.id.recyclerView);
        until(() -> count(partners) == 20);

        partners.scrollToPosition(19);
        until(() -> count(partners) == 25);
        partners.scrollToPosition(24);
        Host.run(2000);
        assertEquals(25, count(partners));

        EditText search = list.findViewById(R.id.editTextSearch);
        search.setText("extra");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The trailing line break makes this match the row Extra 1 itself and not Extra 10 to
        // Extra 19. Lina Studio missing proves the old results were replaced.
        until(() -> texts(list).contains("Extra 1\n") && !texts(list).contains("Lina Studio"));
        Host.run(1500);
        // The 21 matches fill a first page of 20, so the count shows paging restarted instead of
        // adding to the 25 already loaded.
        assertEquals(20, count(partners));
    }

    /**
     * With location granted, the map screen shows one tagged marker per partner. Clicking a marker
     * selects its partner and moves the camera to it, and tapping the map re-runs the search from
     * the tapped point.
     */
    @Test
    public void partnerMapShowsMarkersRecentresHighlightsAndOpensProfile() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.location(24.7136, 46.6753);
        signedIn(CUSTOMER);
        launch(null);
        PartnerListMapActivity screen = start(PartnerListMapActivity.class, new Intent()
                .putExtra("category_id", 1).putExtra("category_name", "Photography")
                .putExtra("latitude", 24.7136).putExtra("longitude", 46.6753));
        RecyclerView partners = screen.findViewById(R.id.recyclerView);
        GoogleMap map = map(screen, R.id.map);
        // The list and the markers fill from the same answer; partnerMarkers counts only tagged
        // markers, so untagged ones are left out.
        until(() -> count(partners) == 4 && partnerMarkers(map) == 4);

        Marker dana = null;
        // Each partner marker's tag is the partner's User, so the name on the tag finds Dana
        // Frames' marker.
        for (Marker m : map.getMarkers()) if (m.getTag() != null && "Dana Frames".equals(((app.renbero.Models.Install.User) m.getTag()).getName())) dana = m;
        assertNotNull(dana);
        map.getOnMarkerClickListener().onMarkerClick(dana);
        assertEquals(((app.renbero.Models.Install.User) dana.getTag()).getCountry_id(), AdapterPartner.ItemSelect);
        // The camera target has moved to Dana Frames' marker.
        assertEquals(24.7743, map.getCameraPosition().target.latitude, 1e-6);

        // A tap in Jeddah re-centres the search: the nearest partner comes first.
        map.getOnMapClickListener().onMapClick(new LatLng(21.49, 39.19));
        until(() -> Host.texts(row(partners, 0)).contains("Faisal Lens"));

        // After the re-centred search, row 0 is Faisal Lens, partner 11.
        click(row(partners, 0));
        Intent profile = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(UserActionActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(11, profile.getIntExtra("partner_id", 0));

        screen.findViewById(R.id.text_control_map_list).performClick();
        Intent toList = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(PartnerListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(1, toList.getIntExtra("category_id", 0));
        // Switching to the list view passes the category id on and finishes the map screen, so it
        // does not remain beneath the list.
        assertTrue(screen.isFinishing());
    }

    /**
     * Partner row 0, Lina Studio, has two services, four portfolio items, a 4.5 rating and one map
     * marker at her location. The products tab swaps the same RecyclerView to one product, and the
     * chat icon opens a chat keyed by her partner id 10.
     */
    @Test
    public void partnerProfileShowsHeaderTabsAndChat() {
        UserActionActivity profile = openProfile(0);
        RecyclerView items = profile.findViewById(R.id.recyclerView);
        until(() -> texts(profile).contains("Lina Studio") && count(items) == 2
                && count(profile.findViewById(R.id.RecyclerView_image_service)) == 4);
        assertTrue(texts(profile).contains("Wedding and event photographer"));
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.MyRating)).getRating(), 0.01f);
        assertTrue(texts(profile).contains("Wedding photography session"));
        // The profile's map sits inside the first attached fragment, so that fragment's child
        // manager is searched, not the activity's.
        GoogleMap map = map(profile.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), R.id.mapFragment);
        assertEquals(1, map.getMarkers().size());
        assertEquals(24.7136, map.getMarkers().get(0).getPosition().latitude, 1e-6);

        profile.findViewById(R.id.text_products).performClick();
        until(() -> count(items) == 1 && texts(profile).contains("Printed photo album"));
        click(row(items, 0));
        Intent details = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("str_product").contains("Printed photo album"));

        profile.findViewById(R.id.img_chat).performClick();
        Intent chat = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(10, chat.getIntExtra("ref_id", 0));
    }

    /**
     * Partner row 2 has one service and 23 products. The first products page shows 20, and
     * scrolling to row 19 loads the last 3. Two rounds check that switching back to products
     * starts again at page one: a second round that kept its old page would not come back to 20.
     */
    @Test
    public void partnerProfileTabsRestartAtPageOneAndLoadTheLaterPage() {
        UserActionActivity profile = openProfile(2);
        RecyclerView items = profile.findViewById(R.id.recyclerView);
        until(() -> texts(profile).contains("Yousef Shots") && count(items) == 1);
        for (int round = 0; round < 2; round++) {
            profile.findViewById(R.id.text_products).performClick();
            until(() -> count(items) == 20);
            items.scrollToPosition(19);
            // Row 22 holding Photo print 23 shows the later page was appended in order after the
            // first 20.
            until(() -> count(items) == 23 && Host.texts(row(items, 22)).contains("Photo print 23"));
            profile.findViewById(R.id.text_services).performClick();
            until(() -> count(items) == 1);
        }
    }

    /**
     * Partner row 1 has no portfolio. The placeholder shows and the image strip is hidden, while
     * the services list must stay visible even after the wait.
     */
    @Test
    public void aPartnerWithoutPortfolioKeepsTheServicesListShown() {
        UserActionActivity profile = openProfile(1);
        View placeholder = profile.findViewById(R.id.fram_empty_img);
        RecyclerView items = profile.findViewById(R.id.recyclerView);
        until(() -> placeholder.getVisibility() == View.VISIBLE && count(items) == 1);
        Host.run(500);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.RecyclerView_image_service).getVisibility());
        assertTrue(texts(profile).contains("Event coverage"));
    }

    /**
     * The asserts fit a walk from item 1 forward to 2, forward to 3 and back to 2, where only item
     * 2 shows the play button; the video screen then gets pos 2.
     */
    @Test
    public void portfolioViewerStepsAndPlaysTheVideo() {
        UserActionActivity profile = openProfile(0);
        RecyclerView strip = profile.findViewById(R.id.RecyclerView_image_service);
        until(() -> count(strip) == 4);
        click(row(strip, 1));
        View play = dialog().findViewById(R.id.image_paly_tube);
        assertEquals(View.GONE, play.getVisibility());
        dialog().findViewById(R.id.img_start).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        dialog().findViewById(R.id.img_start).performClick();
        assertEquals(View.GONE, play.getVisibility());
        dialog().findViewById(R.id.img_end).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        YoutubeActivity video = (YoutubeActivity) Host.next();
        assertEquals("aqz-KE-bpKQ", video.getIntent().getStringExtra("id_tube"));
        assertEquals(2, video.getIntent().getIntExtra("pos", -1));
    }

    @Test
    public void productDetailsShowsTheSliderAndOrders() {
        // Service row 0 of Lina Studio opens product details, which show the name, description and
        // category and mark the service as available at home.
        UserActionActivity profile = openProfile(0);
        RecyclerView items = profile.findViewById(R.id.recyclerView);
        until(() -> count(items) == 2);
        click(row(items, 0));
        ProductDetailsActivity details = (ProductDetailsActivity) Host.next();
        assertTrue(texts(details).contains("Wedding photography session"));
        assertTrue(texts(details).contains("Four hours of coverage"));
        assertTrue(texts(details).contains("Photography"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.text_home_service).getVisibility());

        // The slider's first child is its ViewPager, which holds the two product images.
        ViewGroup pager = (ViewGroup) ((ViewGroup) details.findViewById(R.id.imageSlider)).getChildAt(0);
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) pager).getAdapter().getCount());
        Host.run(300);
        // A tap on a slide opens a dialog with a single image view.
        pager.getChildAt(0).performClick();
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.imageView));

        details.findViewById(R.id.btn_action).performClick();
        Intent order = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(UserActionActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(app.getString(R.string.CreateNewOrder), order.getStringExtra("actionIntent"));
        // The order screen receives the product string exactly as details got it.
        assertEquals(details.getIntent().getStringExtra("str_product"), order.getStringExtra("str_product"));
    }

    /**
     * Strip item 2 is the video. The play area on the video screen loads the id into the player,
     * and picking the one entry in its video list finishes this screen and starts a fresh one at
     * pos 0.
     */
    @Test
    public void youtubeScreenPlaysTheIdAndRestartsOnAStripItem() {
        UserActionActivity profile = openProfile(0);
        RecyclerView strip = profile.findViewById(R.id.RecyclerView_image_service);
        until(() -> count(strip) == 4);
        click(row(strip, 2));
        dialog().findViewById(R.id.image_paly_tube).performClick();
        YoutubeActivity video = (YoutubeActivity) Host.next();
        assertTrue(texts(video).contains("Wedding highlights video"));

        video.findViewById(R.id.layout_youtube_play).performClick();
        YouTubePlayerView player = video.findViewById(R.id.youtube_player);
        until(() -> "aqz-KE-bpKQ".equals(player.getVideoId()));

        RecyclerView videos = video.findViewById(R.id.recycler_view_post);
        assertEquals(1, count(videos));
        click(row(videos, 0));
        assertTrue(video.isFinishing());
        YoutubeActivity again = (YoutubeActivity) Host.next();
        assertEquals(0, again.getIntent().getIntExtra("pos", -1));
        assertTrue(texts(again).contains("Wedding highlights video"));
    }

    /**
     * The picker starts from 0, 0, so the marker and camera come from the device location set
     * through Host.location. A map tap moves the single marker, and save finishes with result code
     * 2 and the tapped coordinates.
     */
    @Test
    public void mapPickerPlacesTheMarkerAndSavesIt() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.location(24.7136, 46.6753);
        MapsActivity picker = start(MapsActivity.class, new Intent().putExtra("latitude", 0.0).putExtra("longitude", 0.0));
        GoogleMap map = map(picker, R.id.map);
        until(() -> map.getMarkers().size() == 1);
        assertEquals(24.7136, map.getCameraPosition().target.latitude, 1e-6);
        View save = picker.findViewById(R.id.btn_save);
        assertEquals(View.VISIBLE, save.getVisibility());

        map.getOnMapClickListener().onMapClick(new LatLng(21.5, 39.2));
        assertEquals(1, map.getMarkers().size());
        save.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(2, shadowOf(picker).getResultCode());
        assertEquals(21.5, shadowOf(picker).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(39.2, shadowOf(picker).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
    }

    /**
     * Without location permission, both map screens still load and take taps, but register no
     * location listener. Granting access and feeding a result of 0, PERMISSION_GRANTED, for both
     * permissions starts updates. Destroying both screens removes every listener again.
     */
    @Test
    public void mapScreensWorkWithoutLocationPermissionAndStopUpdatesWhenClosed() {
        signedIn(CUSTOMER);
        launch(null);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MapsActivity> picker = Robolectric.buildActivity(MapsActivity.class, new Intent(app, MapsActivity.class)).setup();
        ActivityController<PartnerListMapActivity> partnerMap = Robolectric.buildActivity(PartnerListMapActivity.class,
                new Intent(app, PartnerListMapActivity.class).putExtra("category_id", 1).putExtra("category_name", "Photography")
                        .putExtra("latitude", 24.7136).putExtra("longitude", 46.6753)).setup();
        GoogleMap map = map(picker.get(), R.id.map);
        GoogleMap partners = map(partnerMap.get(), R.id.map);
        until(() -> count(partnerMap.get().findViewById(R.id.recyclerView)) == 4 && partnerMarkers(partners) == 4);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        map.getOnMapClickListener().onMapClick(new LatLng(21.5, 39.2));
        assertEquals(1, map.getMarkers().size());

        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf((Application) app).grantPermissions(location);
        // The result is delivered by hand with request code 1000, since the test grants the
        // permissions itself and no system prompt answers.
        picker.get().onRequestPermissionsResult(1000, location, new int[]{0, 0});
        partnerMap.get().onRequestPermissionsResult(1000, location, new int[]{0, 0});
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        picker.pause().stop().destroy();
        partnerMap.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    // ---- helpers

    /** A signed-in customer opens Photography from Home. */
    private PartnerListActivity openList() {
        signedIn(CUSTOMER);
        Activity home = launch(null);
        // Row 0 of the Home grid is the Photography category, which the tests here expect to hold
        // four partners.
        click(row(home.findViewById(R.id.recyclerView), 0));
        return (PartnerListActivity) Host.follow(3000);
    }

    /** A signed-in customer opens a partner's profile from the Photography list. */
    private UserActionActivity openProfile(int row) {
        // Rows 0 to 2 of this list are the partners the profile tests rely on: Lina Studio, the
        // one with no portfolio, and Yousef Shots.
        PartnerListActivity list = openList();
        RecyclerView partners = list.findViewById(R.id.recyclerView);
        until(() -> count(partners) == 4);
        click(row(partners, row));
        UserActionActivity profile = (UserActionActivity) Host.next();
        // The profile loads its services twice: a tab switched before both answers could be undone.
        answered();
        return profile;
    }

    private static int count(RecyclerView rv) {
        // A list without an adapter yet counts as empty, so a wait can check it before the first
        // answer arrives.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The laid-out row at this position, scrolled to. */
    private static View row(RecyclerView rv, int position) {
        // A view holder exists only for a laid-out position, so scrolling first is what lets
        // findViewHolderForAdapterPosition return a row instead of null.
        rv.scrollToPosition(position);
        until(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View v) {
        v.performClick();
    }

    private static GoogleMap map(FragmentActivity a, int id) {
        return map(a.getSupportFragmentManager(), id);
    }

    private static GoogleMap map(androidx.fragment.app.FragmentManager fm, int id) {
        // A one-slot array lets the getMapAsync callback hand the map out of the lambda, and the
        // wait holds until that callback has run.
        GoogleMap[] map = {null};
        ((SupportMapFragment) fm.findFragmentById(id)).getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        return map[0];
    }

    /**
     * Only partner markers carry a tag, so untagged markers on the same map are not counted.
     */
    private static int partnerMarkers(GoogleMap map) {
        int n = 0;
        for (Marker m : map.getMarkers()) if (m.getTag() != null) n++;
        return n;
    }
}
