/*
 * Robolectric tests that drive the customer's support screens against the test server's seeded
 * data: tickets (new, reply, refused reply), the FAQ list with its expanding rows and paging, the
 * notifications page with paging, read reset and routing, and push messages. Most tests open Home
 * signed in as a customer and reach a screen through its drawer, then poll with until for lists to
 * fill, because loads finish asynchronously. row() scrolls a position into view before reading its
 * holder, since a RecyclerView holds holders only for laid-out rows. push() builds a RemoteMessage
 * bundle and hands it straight to a new messaging service, and records every MediaPlayer created
 * so tests can check the bell.
 */
package app.renbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import app.renbero.FCM.MyFirebaseMessagingService;
import app.renbero.Hellper.DrawableRound;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Models.Ticket;
import app.renbero.Ui.Activities.ChatActivity;
import app.renbero.Ui.Activities.FaqsActivity;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.NotifcationsActivity;
import app.renbero.Ui.Activities.OrderDetailsActivity;
import app.renbero.Ui.Activities.ProductDetailsActivity;
import app.renbero.Ui.Activities.TicketDetialsActivity;
import app.renbero.Ui.Activities.TicketsActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Activities.UserActionLightActivity;
import app.renbero.Ui.Activities.YoutubeActivity;
import app.renbero.dev.Host;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Tickets, ticket details, FAQs, notifications and push (issue 8). */
public class SupportTest extends AppTest {

    /** Sara's start: the splash opens Home. */
    private Activity home() {
        signedIn(CUSTOMER);
        // A null intent starts the app as a plain launch; the assertion checks a signed-in
        // customer is routed to Home.
        Activity home = launch(null);
        assertEquals(HomeCustomerActivity.class, home.getClass());
        return home;
    }

    /** A drawer item tapped on Home, and the screen it opens. */
    private static Activity drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // drawer; the screen it starts is then taken from Host.
        return Host.follow(3000);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private static int rows(Activity a) {
        RecyclerView r = list(a);
        // A list whose adapter is not yet set counts as empty, so polls can start before the first
        // load arrives.
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    /** The row at this position, scrolled into view (again if the list was rebuilt meanwhile). */
    private static View row(RecyclerView r, int position) {
        until(() -> {
            // Each failed check scrolls to the row so the next poll sees it laid out; if the list
            // was rebuilt meanwhile, the scroll simply happens again.
            if (r.findViewHolderForAdapterPosition(position) != null) return true;
            r.scrollToPosition(position);
            return false;
        });
        // Looked up again rather than kept from the poll, so this is the holder of the latest
        // layout.
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private TicketsActivity tickets() {
        TicketsActivity tickets = (TicketsActivity) drawer(home(), R.id.nav_complaints_suggestions);
        // The seeded customer has two tickets; waiting for both keeps the row positions used by
        // the tests stable.
        until(() -> rows(tickets) == 2);
        return tickets;
    }

    @Test
    public void newTicketReloadsListAndRowOpensIt() {
        TicketsActivity tickets = tickets();
        tickets.findViewById(R.id.fab).performClick();
        ((EditText) dialog().findViewById(R.id.edit_dialog_title)).setText("Late partner");
        ((EditText) dialog().findViewById(R.id.edit_dialog_body)).setText("The partner came an hour late.");
        // close_dialog is the send button on the form and the dismiss button on the confirmation
        // that follows, so it is clicked twice.
        dialog().findViewById(R.id.close_dialog).performClick();
        until(() -> dialogText().contains("we will answer soon"));
        dialog().findViewById(R.id.close_dialog).performClick();
        // Three rows means the list was reloaded from the server with the new ticket in it.
        until(() -> rows(tickets) == 3);

        row(list(tickets), 0).performClick();
        Activity details = Host.next();
        // The details screen gets the ticket as Gson JSON in str_ticket and its id separately in
        // ref_id; the two must agree.
        Ticket shown = new Gson().fromJson(details.getIntent().getStringExtra("str_ticket"), Ticket.class);
        assertEquals("Late partner", shown.getTitle());
        assertEquals(shown.getId(), details.getIntent().getIntExtra("ref_id", -1));
        assertTrue(texts(details).contains(app.getString(R.string.Not_yet_answered)));
    }

    @Test
    public void emptyTicketFieldRefused() {
        TicketsActivity tickets = tickets();
        tickets.findViewById(R.id.fab).performClick();
        // Only the title is filled; the send must set the required-field error on the empty body,
        // keep the dialog open and add no row.
        EditText body = dialog().findViewById(R.id.edit_dialog_body);
        ((EditText) dialog().findViewById(R.id.edit_dialog_title)).setText("Late partner");
        dialog().findViewById(R.id.close_dialog).performClick();
        // Gives pending work time to run, so a ticket sent anyway would show in the row count.
        Host.run(500);
        assertEquals(app.getString(R.string.required_field), String.valueOf(body.getError()));
        assertTrue(dialog().isShowing());
        assertEquals(2, rows(tickets));
    }

    @Test
    public void ticketDetailsShowStatusRepliesAndTakeAReply() {
        TicketsActivity tickets = tickets();
        // Row 1 is the seeded open ticket and row 0 the closed one.
        row(list(tickets), 1).performClick();
        Activity open = Host.next();
        assertTrue(texts(open).contains("Is my money safe"));
        assertEquals(app.getString(R.string.Opened), ((TextView) open.findViewById(R.id.text_status)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.layout_reply).getVisibility());
        assertTrue(texts(open).contains("It is held"));
        ((EditText) open.findViewById(R.id.edit_dialog_body)).setText("Thank you");
        open.findViewById(R.id.close_dialog).performClick();
        // The details list holds the replies: the seeded one plus the new one makes two.
        until(() -> rows(open) == 2);
        assertTrue(texts(open).contains("Thank you"));

        // The tickets screen stays under the details screen, so its list can still be tapped to
        // open the closed ticket.
        row(list(tickets), 0).performClick();
        Activity closed = Host.next();
        assertTrue(texts(closed).contains("Change my email"));
        assertEquals(app.getString(R.string.Closed), ((TextView) closed.findViewById(R.id.text_status)).getText().toString());
        assertEquals(View.GONE, closed.findViewById(R.id.layout_reply).getVisibility());
    }

    @Test
    public void replyToAnotherUsersTicketRefused() {
        home();
        // A ticket of another user is passed in by hand, so the details screen opens without the
        // list; the reply must end in a refusal dialog.
        String omars = "{\"id\":1003,\"title\":\"Cannot verify\",\"message\":\"I did not get the code.\",\"status\":1}";
        Activity details = start(TicketDetialsActivity.class, new Intent().putExtra("str_ticket", omars));
        ((EditText) details.findViewById(R.id.edit_dialog_body)).setText("Me too");
        details.findViewById(R.id.close_dialog).performClick();
        until(() -> dialogText().contains("only reply to your own tickets"));
    }

    @Test
    public void faqTapOpensOneRowAndClosesTheOthers() {
        Activity menu = drawer(home(), R.id.nav_profile);
        assertEquals(UserActionActivity.class, menu.getClass());
        RecyclerView settings = menu.findViewById(R.id.recyclerView);
        // Lets the settings list lay out before its rows are read.
        Host.run(0);
        int faqRow = -1;
        // The FAQ entry is found by its label, so the test does not depend on the order of the
        // settings rows.
        for (int i = 0; i < settings.getAdapter().getItemCount(); i++) {
            if (Host.texts(row(settings, i)).contains(app.getString(R.string.common_questions))) faqRow = i;
        }
        row(settings, faqRow).performClick();
        Activity faqs = Host.follow(3000);
        assertEquals(FaqsActivity.class, faqs.getClass());
        until(() -> rows(faqs) == 4);

        row(list(faqs), 0).performClick();
        // Host.run(0) lets the rebind after each tap be laid out before visibility is read; the
        // second tap must open row 1 and collapse row 0.
        Host.run(0);
        assertEquals(View.VISIBLE, row(list(faqs), 0).findViewById(R.id.row_value).getVisibility());
        row(list(faqs), 1).performClick();
        Host.run(0);
        assertEquals(View.VISIBLE, row(list(faqs), 1).findViewById(R.id.row_value).getVisibility());
        assertEquals(View.GONE, row(list(faqs), 0).findViewById(R.id.row_value).getVisibility());
    }

    @Test
    public void faqsAnsweredWithoutAListShowTheEmptyView() throws Exception {
        signedIn(CUSTOMER);
        // Only the faqs path is answered here, with a success status and no list; the lambda
        // returns null for every other path.
        inFront(path -> path.endsWith("home/faqs") ? "{\"status\":{\"status\":\"success\"}}".getBytes() : null, () -> {
            FaqsActivity faqs = start(FaqsActivity.class, new Intent());
            until(() -> faqs.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
            // Lets remaining work run after the empty view shows, so a failure handling the
            // missing list would still happen inside this test.
            Host.run(500);
        });
    }

    @Test
    public void faqsLoadTheNextPageAtTheEndOfTheList() {
        // Eight more on top of the four seeded make twelve; the first page shows ten.
        for (int i = 1; i <= 8; i++) server.addFaq("Question " + i, "Answer " + i);
        signedIn(CUSTOMER);
        FaqsActivity faqs = start(FaqsActivity.class, new Intent());
        until(() -> rows(faqs) == 10);
        // Scrolling to the last loaded row asks for the next page, which adds the last two, so
        // position 11 holds Question 8.
        list(faqs).scrollToPosition(9);
        until(() -> rows(faqs) == 12 && Host.texts(row(list(faqs), 11)).contains("Question 8"));
    }

    @Test
    public void notificationsPageMarkReadResetBadgeAndOpenByType() {
        for (int i = 0; i < 10; i++) server.addNotification(1, 1, 0, "News " + i, "Hello");
        Activity home = home();
        home.findViewById(R.id.Layout_notification).performClick();
        // The badge starts the notifications screen for a result; the test starts it from the
        // captured intent so it can hand the result back later.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        NotifcationsActivity notes = (NotifcationsActivity) start(NotifcationsActivity.class, request);
        until(() -> rows(notes) == 10);
        list(notes).scrollToPosition(9);
        // Ten added plus the three seeded give 13 after the second page.
        until(() -> rows(notes) == 13);
        // Opening the page must reset the customer's unread count on the server.
        until(() -> server.userJson(CUSTOMER).contains("\"notification_count\":0"));

        List<Intent> opened = new ArrayList<>();
        // Positions 10 to 12 are the seeded ones, each routed to a different screen; each tap's
        // intent is captured without the screen starting.
        for (int p = 10; p < 13; p++) {
            row(list(notes), p).performClick();
            opened.add(shadowOf(notes).getNextStartedActivity());
        }
        // seeded: 902 ticket 1001, 901 order 502, 903 chat with user 10 (newest first)
        assertEquals(TicketDetialsActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(1001, opened.get(0).getIntExtra("ref_id", -1));
        assertEquals(OrderDetailsActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals(502, opened.get(1).getIntExtra("ref_id", -1));
        assertEquals(ChatActivity.class.getName(), opened.get(2).getComponent().getClassName());
        assertEquals(10, opened.get(2).getIntExtra("ref_id", -1));

        notes.onBackPressed();
        // notes was started by the test, not by Home, so receiveResult passes its result on and
        // Home redraws the badge.
        shadowOf(home).receiveResult(request, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        ImageView badge = home.findViewById(R.id.image_count_notifications);
        ImageView zero = new ImageView(home);
        // A badge drawn by the same helper with 0 is the expected picture; sameAs compares the two
        // bitmaps pixel by pixel.
        DrawableRound.TextToDrawableRound(home, zero, "0");
        assertTrue(bitmap(badge).sameAs(bitmap(zero)));
    }

    @Test
    public void notificationsAndTicketsLoadOnePageAtATimeAfterAPull() {
        // 22 added plus the three seeded notifications make the 25 rows the paging helper expects.
        for (int i = 0; i < 22; i++) server.addNotification(1, 1, 0, "News " + i, "Hello");
        signedIn(CUSTOMER);
        onePageAtATimeAfterAPull(start(NotifcationsActivity.class, new Intent()));

        TicketsActivity tickets = start(TicketsActivity.class, new Intent());
        until(() -> rows(tickets) == 2);
        // A one-element array, as a lambda can only change state it does not reassign; 23 sent
        // plus the two seeded tickets make 25.
        int[] sent = {0};
        for (int i = 0; i < 23; i++) new ConnectionManager(tickets).AddTickets("Ticket " + i, "Body " + i, r -> sent[0]++);
        until(() -> sent[0] == 23);
        onePageAtATimeAfterAPull(tickets);
        // A second screen class with the same name, in another package, must page the same way.
        onePageAtATimeAfterAPull(start(app.renbero.WebService.model.response.TicketsActivity.class, new Intent()));
    }

    /** With 25 rows on the server: a pull reloads the first 10, and a scroll to their end adds the next 10 only. */
    private static void onePageAtATimeAfterAPull(Activity a) {
        until(() -> rows(a) >= 2);
        // The old adapter is kept to detect the reload: the pull replaces the adapter rather than
        // updating it.
        RecyclerView.Adapter<?> before = list(a).getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
        until(() -> list(a).getAdapter() != before);
        // Letting pending loads finish before counting makes the assert catch a second page
        // fetched right after the reload.
        Host.run(1500);
        assertEquals(10, rows(a));
        list(a).scrollToPosition(9);
        // >= rather than == lets a third page also end the wait, so it fails at the assert below
        // instead of timing out.
        until(() -> rows(a) >= 20);
        Host.run(1500);
        assertEquals(20, rows(a));
    }

    private static Bitmap bitmap(ImageView v) {
        // Holds only while the badge is drawn as a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    // ---- push

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** FCM's part: a message with a notification and data, delivered to the app's service. */
    private void push(String type, String refId, String title, String body) {
        // The gcm.notification. prefix makes RemoteMessage read title and body as a notification
        // payload.
        push(type, refId, title, body, "gcm.notification.");
    }

    /** With prefix "" a data-only message: title and body in its data. */
    private void push(String type, String refId, String title, String body, String prefix) {
        // Registers the bell resource with ShadowMediaPlayer, 1000 ms long with no preparation
        // delay, so the shadow can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.bell_sound),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every player created after this is recorded, so tests can count them and check their
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Bundle b = new Bundle();
        // gcm.notification.e marks the bundle as carrying a notification; a data-only message
        // leaves it out.
        if (!prefix.isEmpty()) b.putString("gcm.notification.e", "1");
        b.putString(prefix + "title", title);
        b.putString(prefix + "body", body);
        b.putString("type", type);
        b.putString("ref_id", refId);
        // onMessageReceived is called directly on a created service as FCM would call it, with no
        // network.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
    }

    private boolean bellPlayed() {
        // True once any recorded player of the bell resource has reached STARTED.
        for (ShadowMediaPlayer p : players) if (p.getSourceResId() == R.raw.bell_sound && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        return false;
    }

    @Test
    public void pushShowsBannerWithBellAndTapRoutesByType() {
        Activity home = home();
        push("2", "1001", "Ticket #1001", "Support answered your ticket");
        until(() -> dialogText().contains("Support answered your ticket"));
        assertTrue(dialogText().contains("Ticket #1001"));
        assertTrue(bellPlayed());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification is expected under id 1.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Support answered your ticket", posted.extras.getString(Notification.EXTRA_TEXT));
        // The posted notification must name a channel that exists, as Android 8 and later require.
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
        // Tapping the banner's body routes by type 2 to the ticket named in ref_id.
        dialog().findViewById(R.id.layout_body).performClick();
        Activity ticket = Host.follow(3000);
        assertEquals(TicketDetialsActivity.class, ticket.getClass());
        until(() -> texts(ticket).contains("Is my money safe"));
    }

    @Test
    public void dataOnlyPushShowsBanner() {
        home();
        // An empty prefix puts title and body in the data only; the banner must still show them.
        push("3", "501", "Order #501", "The order is now: Accepted", "");
        until(() -> dialogText().contains("The order is now: Accepted"));
    }

    /** Each row's status label, scrolling through the list. */
    private static String statuses(RecyclerView r) {
        StringBuilder out = new StringBuilder();
        // Each row is scrolled into view to read its label; labels are joined with '|'.
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) out.append(((TextView) row(r, i).findViewById(R.id.row_status)).getText()).append('|');
        return out.toString();
    }

    @Test
    public void pushReachesScreensPausedByAPromptAndNoScreenLeftWithBack() {
        Activity home = home();
        Activity video = start(YoutubeActivity.class, new Intent().putExtra("id_tube", "aqz-KE-bpKQ"));
        Activity faqs = start(FaqsActivity.class, new Intent());
        Instrumentation prompt = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : new Activity[]{home, video, faqs}) {
            // Pausing and resuming each screen mimics a system prompt shown over it and dismissed.
            prompt.callActivityOnPause(screen);
            prompt.callActivityOnResume(screen);
        }
        ActivityController<ProductDetailsActivity> product = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(app, ProductDetailsActivity.class)).setup();
        product.get().onBackPressed();
        // The product screen is backed out of and destroyed, so it is no longer a live screen when
        // the push arrives.
        product.pause().stop().destroy();

        push("2", "1001", "Ticket #1001", "Support answered your ticket");
        until(() -> players.size() == 3);
        // After three players appear, the extra wait checks that no further one is created.
        Host.run(1500);
        assertEquals(3, players.size());
        assertTrue(dialogText().contains("Support answered your ticket"));
    }

    @Test
    public void pushWhileOrdersListOpenReloadsIt() {
        Activity orders = drawer(home(), R.id.nav_orders);
        assertEquals(UserActionLightActivity.class, orders.getClass());
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        String newOrder = app.getString(R.string.Order_New);
        until(() -> list.getAdapter() != null && statuses(list).contains(newOrder));
        // The order's status changes on the server, which answers null; the open list still shows
        // the old status after the wait below.
        assertNull(server.orderAction(10, 501, 2, null));
        Host.run(3000);
        assertTrue(statuses(list).contains(newOrder));
        push("3", "501", "Order #501", "The order is now: Accepted");
        // Only the push makes the open list reload and drop the old status.
        until(() -> !statuses(list).contains(newOrder));
    }

    @Test
    public void pushInBackgroundRoutesFromSplash() {
        signedIn(CUSTOMER);
        Bundle extras = new Bundle();
        extras.putString("type", "2");
        extras.putString("ref_id", "1001");
        // The push data rides on the launch intent as the system hands a background notification's
        // data to the launcher; the start screen must route straight to the ticket.
        Activity screen = launch(new Intent().putExtras(extras));
        assertEquals(TicketDetialsActivity.class, screen.getClass());
        until(() -> texts(screen).contains("Is my money safe"));
    }
}
