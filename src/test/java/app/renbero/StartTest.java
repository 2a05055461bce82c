/*
 * Covers start-up and the first screens: a launch with no stored state, with a stored user, with
 * push extras, against a closed server address or with no network, followed by the guide, the
 * customer Home with its drawer, and sign-in. Each test sets up preferences or the server through
 * AppTest helpers such as guideSeen and signedIn, calls launch with optional extras, and checks
 * which activity comes up and what ended up in AppPreferences or PreferenceUser. Error paths are
 * read from the current dialog's text.
 */
package app.renbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppPreferences;
import app.renbero.Ui.Activities.ChatActivity;
import app.renbero.Ui.Activities.GuideActivity;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.LoginRegisterActivity;
import app.renbero.Ui.Activities.NotifcationsActivity;
import app.renbero.Ui.Activities.OrderDetailsActivity;
import app.renbero.Ui.Activities.PartnerListActivity;
import app.renbero.Ui.Activities.RoomChatActivity;
import app.renbero.Ui.Activities.TicketDetialsActivity;
import app.renbero.Ui.Activities.TicketsActivity;
import app.renbero.Ui.Activities.TransactionsActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Activities.UserActionLightActivity;
import app.renbero.dev.Host;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class StartTest extends AppTest {

    /**
     * With nothing stored, launch saves the server's install data, which lists the categories, and
     * opens the guide.
     */
    @Test
    public void firstRunSavesInstallAndOpensGuide() {
        Activity screen = launch(null);
        assertEquals(GuideActivity.class, screen.getClass());
        assertTrue(AppPreferences.getString(app, "install", "").contains("Categories"));
    }

    /**
     * A stored user with a stale name is replaced on launch by the server's copy, and Home opens.
     */
    @Test
    public void storedUserIsRefreshedFromTheServerAndOpensHome() {
        guideSeen();
        JsonObject stale = JsonParser.parseString(server.userJson(CUSTOMER)).getAsJsonObject();
        stale.addProperty("name", "Old name");
        AppPreferences.saveString(app, "userJson", stale.toString());
        Activity screen = launch(null);
        assertEquals(HomeCustomerActivity.class, screen.getClass());
        assertEquals(JsonParser.parseString(server.userJson(CUSTOMER)).getAsJsonObject().get("name").getAsString(),
                PreferenceUser.User(app).getName());
    }

    /**
     * Each route is a push type, a ref_id string and the screen it must open: 2 a ticket, 3 an
     * order, 4 a chat. The string ref_id reaches the opened screen as an int extra.
     */
    @Test
    public void pushExtrasOpenTicketOrderChat() {
        signedIn(CUSTOMER);
        Object[][] routes = {{"2", "1001", TicketDetialsActivity.class}, {"3", "502", OrderDetailsActivity.class}, {"4", "10", ChatActivity.class}};
        for (Object[] route : routes) {
            Intent extras = new Intent().putExtra("type", (String) route[0]).putExtra("ref_id", (String) route[1]);
            Activity screen = launch(extras);
            assertEquals(route[2], screen.getClass());
            assertEquals(Integer.parseInt((String) route[1]), screen.getIntent().getIntExtra("ref_id", 0));
        }
    }

    @Test
    public void stoppedServerShowsRetryDialogAndRetriesWhenBack() throws Exception {
        // The app's server address is saved so the finally block can restore it for the retry and
        // for later tests.
        String address = System.getProperty("renbero.server");
        pointAt(closedAddress());
        try {
            launch(null);
            until(() -> dialogText().contains(app.getString(R.string.retry)));
        } finally {
            pointAt(address);
        }
        // With the address restored, retry gets through, and with no guide seen yet the guide
        // opens.
        dialog().findViewById(R.id.accept_dialog).performClick();
        assertEquals(GuideActivity.class, Host.follow(10000).getClass());
    }

    @Test
    public void profileAnsweredWithAnHttpErrorOpensSignIn() throws Exception {
        signedIn(CUSTOMER);
        // Requests ending in auth/me get an empty body, while other paths get null from the
        // handler; the broken profile answer sends a signed-in user to sign-in.
        inFront(path -> path.endsWith("auth/me") ? new byte[0] : null,
                () -> assertEquals(LoginRegisterActivity.class, launch(null).getClass()));
    }

    @Test
    public void offlineShowsNoConnectionDialogAndRetries() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network counts as offline; the saved info is put back before retry so the
        // second attempt reaches the guide.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(null);
        until(() -> dialogText().contains(app.getString(R.string.no_internet_connection)));
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog().findViewById(R.id.retry_dialog).performClick();
        assertEquals(GuideActivity.class, Host.follow(10000).getClass());
    }

    @Test
    public void guideSlidesThenThirdNextSavesKeyGuide() {
        Activity guide = launch(null);
        View next = guide.findViewById(R.id.btn_next);
        // The first press swaps the first slide layout for the second, and the second press saves
        // key_guide and opens sign-in.
        next.performClick();
        assertEquals(View.GONE, guide.findViewById(R.id.layoutViewFirst).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layoutViewSecondary).getVisibility());
        next.performClick();
        assertTrue(AppPreferences.getBoolean(app, "key_guide", false));
        assertEquals(LoginRegisterActivity.class, Host.follow(3000).getClass());
    }

    @Test
    public void homeShowsCategoriesAndAdsAndCategoryOpensPartnerList() {
        signedIn(CUSTOMER);
        Activity home = launch(null);
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // Home shows four categories and three ad pages. Grid row 1 is Design, with id 2, and both
        // values are passed on to the partner list.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(texts(home).contains("Photography"));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity list = Host.next();
        assertEquals(PartnerListActivity.class, list.getClass());
        assertEquals(2, list.getIntent().getIntExtra("category_id", 0));
        assertEquals("Design", list.getIntent().getStringExtra("category_name"));
    }

    @Test
    public void drawerItemsBellShareAndRateStartTheirScreens() {
        signedIn(CUSTOMER);
        Activity home = launch(null);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's only image buttons are expected to include the navigation button,
            // whose click starts opening the drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        until(() -> {
            drawer.computeScroll(); // the frame callback that moves the drawer
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals(app.getString(R.string.logout), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        // Each entry holds a menu id, the screen it must start and the actionIntent string
        // expected there, or 0 where none is checked.
        Object[][] items = {
                {R.id.nav_profile, UserActionActivity.class, R.string.ProfileListSetting},
                {R.id.nav_orders, UserActionLightActivity.class, R.string.Orders},
                {R.id.nav_wallet, TransactionsActivity.class, 0},
                {R.id.nav_chat, RoomChatActivity.class, 0},
                {R.id.nav_complaints_suggestions, TicketsActivity.class, 0},
                {R.id.nav_contact_us, UserActionActivity.class, R.string.AboutApp},
                {R.id.nav_privacy, UserActionActivity.class, R.string.PrivacyPolicy},
                {R.id.nav_terms, UserActionActivity.class, R.string.Termsofuse}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((int) item[0], 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            if ((int) item[2] != 0) assertEquals(app.getString((int) item[2]), started.getStringExtra("actionIntent"));
        }
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share starts a chooser, and the wrapped ACTION_SEND intent's text ends with the app's
        // own store id.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.Layout_notification).performClick();
        assertEquals(NotifcationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestSeesLoginInPlaceOfLogout() {
        // The guide is marked seen but no user is stored, so Home is started directly as a guest.
        // The logout item reads Login and the header name reads visitor.
        guideSeen();
        launch(null);
        Activity home = start(HomeCustomerActivity.class, new Intent());
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals(app.getString(R.string.Login), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        assertEquals(app.getString(R.string.visitor), ((TextView) nav.getHeaderView(0).findViewById(R.id.textNameProfile)).getText().toString());
    }

    @Test
    public void customerSignsInAndHomeOpens() {
        guideSeen();
        Activity login = launch(null);
        assertEquals(LoginRegisterActivity.class, login.getClass());
        signIn(login, "0500000001", "123456");
        assertEquals(HomeCustomerActivity.class, Host.follow(10000).getClass());
        // The server's customer for this mobile has id 1, and it is stored as the current user.
        assertEquals(1, PreferenceUser.User(app).getId());
    }

    @Test
    public void signInRefusesBadMobilesAndEmptyPassword() {
        guideSeen();
        Activity login = launch(null);
        String digits = app.getString(R.string.mobilenumberdigits), code = app.getString(R.string.Dont_put_countrycode_mobile);
        // Each case pairs a mobile with the dialog message it must raise: numbers not starting 05
        // or with 8 digits get the digits message, and any form with a 966 prefix gets the country
        // code message.
        String[][] cases = {{"0612345678", digits}, {"966500000001", code}, {"00966500000001", code}, {"+966500000001", code}, {"51234567", digits}};
        for (String[] c : cases) {
            signIn(login, c[0], "123456");
            assertTrue(c[0], dialogText().contains(c[1]));
            dialog().dismiss();
        }
        // A password of only spaces counts as empty: the field shows required_field and no dialog
        // appears even after the wait.
        signIn(login, "0500000001", "  ");
        assertEquals(app.getString(R.string.required_field), ((EditText) login.findViewById(R.id.editTextPassword)).getError().toString());
        Host.run(1000);
        assertEquals("", dialogText());
    }

    @Test
    public void signInShowsWrongPasswordAndRefusesPartner() {
        guideSeen();
        Activity login = launch(null);
        signIn(login, "0500000001", "wrong");
        until(() -> dialogText().contains("The mobile number or the password is wrong"));
        dialog().dismiss();
        // A partner's mobile with a right password is refused in this app: userJson stays 0 and no
        // screen starts.
        signIn(login, "0510000010", "123456");
        until(() -> dialogText().contains(app.getString(R.string.use_app_partner_to_login)));
        assertEquals("0", AppPreferences.getString(app, "userJson", ""));
        assertNull(Host.next());
    }

    /**
     * Fills both fields and presses the action button; the result is checked by the caller through
     * dialogs, field errors or the next screen.
     */
    private static void signIn(Activity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.editTextMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnAction).performClick();
    }
}
