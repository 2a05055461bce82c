/*
 * Drives the app's chat screens under Robolectric against the in-JVM server that AppTest resets:
 * the room list reached from the drawer, its paging and pull to reload, and a conversation sending
 * text, image, file, voice note and map location messages. Most tests go through openChat, which
 * signs in as the seeded customer, opens ChatActivity with Lina's id and waits until the first
 * page of messages is shown and the server counts one more subscriber on the room's channel. That
 * count is kept in subscribed. After each test, leaveChat backs out of an open conversation and
 * waits until the count falls below it, so one test's relay connection is gone before the next
 * test starts.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.Ui.Activities.ChatActivity;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.MapsActivity;
import app.renbero.Ui.Activities.RoomChatActivity;
import app.renbero.Ui.Adapters.AdapterMessages;
import app.renbero.dev.Host;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Uploads;

public class ChatTest extends AppTest {
    /**
     * User ids on the server, passed to postMessage and roomBetween; LINA is also the ref_id the
     * conversation is opened with.
     */
    private static final int SARA = 1, LINA = 10;
    /** The seeded room of Sara and Lina Studio: three messages, the latest an image Sara has not read. */
    private static final int ROOM = 701;
    /**
     * For ROOM 701 this is "chat_room.701.new_message", the channel whose subscriber count the
     * tests watch.
     */
    private static final String CHANNEL = "chat_room." + ROOM + ".new_message";

    /**
     * Kept so a test can drive the conversation's lifecycle itself, as the push test does with
     * pause, stop and destroy.
     */
    private ActivityController<ChatActivity> controller;
    private ChatActivity chat;
    /** The relay's subscribers of the room's channel once the conversation had subscribed. */
    private int subscribed;

    /** Leaves the conversation as the user does, and waits until the relay has dropped its connection. */
    @After
    public void leaveChat() {
        // Tests that never open a conversation leave chat null; withoutARoomATextStaysUnsent keeps
        // its screen in a local, so it is not waited on here.
        if (chat == null) return;
        if (!chat.isFinishing()) chat.onBackPressed();
        // subscribed was read just after this conversation subscribed, so a lower count shows that
        // its connection has been dropped.
        until(() -> server.subscribers(CHANNEL) < subscribed);
    }

    @Test
    public void roomsFromTheDrawerOpenTheChatAndReloadAfterIt() {
        signedIn(CUSTOMER);
        HomeCustomerActivity home = (HomeCustomerActivity) launch(null);
        // Calls the drawer's handler directly with the chat item, as a tap on it would.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_chat));
        RoomChatActivity rooms = (RoomChatActivity) Host.follow(3000);
        RecyclerView list = rooms.findViewById(R.id.recycler_view);
        until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The seeded room's latest message is an image, so the row's body reads "Image" and
        // img_count carries a drawable for Sara's unread message.
        assertEquals("Lina Studio", text(row, R.id.text_title));
        assertEquals("Image", text(row, R.id.text_body));
        assertEquals("2025-06-01 10:08:00", text(row, R.id.text_date));
        assertNotNull(((ImageView) row.findViewById(R.id.img_count)).getDrawable());

        // Read before opening, so the wait below sees this conversation's own subscription.
        int before = server.subscribers(CHANNEL);
        row.performClick();
        chat = (ChatActivity) Host.follow(3000);
        // Tapping the row passes the partner's id, 10 for Lina, as ref_id.
        assertEquals(LINA, chat.getIntent().getIntExtra("ref_id", -1));
        until(() -> server.subscribers(CHANNEL) > before && count() > 0);
        subscribed = server.subscribers(CHANNEL);
        // Posted as Lina, the message can reach the open screen only by way of the relay.
        server.postMessage(LINA, ROOM, "Evening then");
        until(() -> texts(chat).contains("Evening then"));
        chat.findViewById(R.id.image_toolbar_start).performClick();
        assertEquals(202, shadowOf(chat).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own, so the room list
        // is handed it by hand; on result 202 the list reloads and its single row shows the new
        // message.
        shadowOf(rooms).receiveResult(chat.getIntent(), 202, shadowOf(chat).getResultIntent());
        until(() -> list.getChildCount() == 1 && "Evening then".equals(text(list.getChildAt(0), R.id.text_body)));
    }

    @Test
    public void roomsLoadTheNextPageOnScrollAndReloadOnPull() {
        signedIn(CUSTOMER);
        // Messages go to twenty partners besides Lina: nine here, partner 2 below and ten new
        // ones, enough rooms for more than two pages of ten.
        for (int partner = 11; partner <= 19; partner++) server.postMessage(partner, server.roomBetween(SARA, partner), "Hello from " + partner);
        server.postMessage(2, server.roomBetween(SARA, 2), "Hi Sara");
        for (int i = 1; i <= 10; i++) {
            int partner = server.addPartner("Extra " + i, 1, 1, 11, 3.0);
            server.postMessage(partner, server.roomBetween(SARA, partner), "Hello");
        }
        RoomChatActivity rooms = start(RoomChatActivity.class, new Intent());
        RecyclerView list = rooms.findViewById(R.id.recycler_view);
        // The first page holds ten rooms; scrolling to the tenth row, position 9, fetches the next
        // ten.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        list.scrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() == 20);

        server.postMessage(LINA, ROOM, "A new offer");
        rooms.onRefresh(); // what the layout calls on a pull
        until(() -> texts(rooms).contains("A new offer"));
        // the reloaded first page, then one more page per scroll to its end
        Host.run(1500);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() >= 20);
        Host.run(1500);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void noRoomsShowsTheEmptyView() {
        // The account with this mobile is expected to have no rooms, so the list is hidden and the
        // empty view shown.
        signedIn("966500000002");
        RoomChatActivity rooms = start(RoomChatActivity.class, new Intent());
        until(() -> rooms.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rooms.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void conversationOpensTheRoomAndASentTextArrivesThroughTheRelay() {
        openChat();
        assertEquals("Lina Studio", text(chat.getWindow().getDecorView(), R.id.toolbarNameTxt));
        // Page one of the seeded room is its three messages.
        assertEquals(3, count());
        assertTrue(texts(chat).contains("Yes, I am. Evening works best."));

        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("See you at six");
        chat.findViewById(R.id.imageViewSend).performClick();
        // The row count rises to 4 only once the sent text is in the list.
        until(() -> count() == 4 && texts(chat).contains("See you at six"));

        chat.findViewById(R.id.image_toolbar_start).performClick();
        assertEquals(202, shadowOf(chat).getResultCode());
        // After a message has been sent, the conversation closes with result 202 and IsUpdate set
        // to true.
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("IsUpdate", false));
        until(() -> server.subscribers(CHANNEL) < subscribed);
    }

    @Test
    public void aMessageFromTheOtherUserArrivesWhileOpen() {
        openChat();
        server.postMessage(LINA, ROOM, "Are you still there?");
        until(() -> count() == 4 && texts(chat).contains("Are you still there?"));
    }

    @Test
    public void anEmptyTextIsNotSent() {
        openChat();
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("   ");
        // A text of spaces only must not be sent: after a second the room still has three
        // messages.
        chat.findViewById(R.id.imageViewSend).performClick();
        Host.run(1000);
        assertEquals(3, count());
        chat.onBackPressed();
        // With nothing sent, going back gives RESULT_CANCELED instead of 202.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chat).getResultCode());
    }

    @Test
    public void withoutARoomATextStaysUnsent() {
        signedIn(CUSTOMER);
        // Opened without ref_id, so the screen has no partner and no room.
        ChatActivity noRoom = start(ChatActivity.class, new Intent());
        EditText field = noRoom.findViewById(R.id.editTextMessage);
        field.setText("Hello?");
        noRoom.findViewById(R.id.imageViewSend).performClick();
        // The text left in the field shows it was never sent.
        assertEquals("Hello?", field.getText().toString());
        // chat stays null in this test, so it backs out of its own screen.
        noRoom.onBackPressed();
    }

    @Test
    public void aPushShowsAfterAPauseAndTheRelayIsLeftWhenTheScreenGoes() {
        openChat();
        // A pause followed by a resume; the push sent after it must still show as a dialog.
        controller.pause().resume();
        // Sent through the local broadcast manager, which AppTest resets for each test, with this
        // action and title and body extras.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("app.renbero_FCM-MESSAGE")
                .putExtra("title", "Order #501").putExtra("body", "The order is now: Accepted"));
        until(() -> dialogText().contains("The order is now: Accepted"));
        controller.pause().stop().destroy();
        until(() -> server.subscribers(CHANNEL) < subscribed);
    }

    @Test
    public void olderMessagesLoadAsTheListScrolls() {
        // With 22 more the room holds 25 messages; page one shows 20, and scrolling to the oldest
        // loaded row, position 19, loads the remaining 5.
        for (int i = 1; i <= 22; i++) server.postMessage(LINA, ROOM, "Note " + i);
        openChat();
        assertEquals(20, count());
        ((RecyclerView) chat.findViewById(R.id.recyclerView)).scrollToPosition(19);
        until(() -> count() == 25);
    }

    @Test
    public void pickedImageAndFileAreSentAndOpen() throws IOException {
        openChat();
        // Storage permissions are granted before the attach button is used.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a camera photo of an earlier pick stays in the cache; a cancelled pick sends nothing
        png(new File(chat.getExternalCacheDir(), "tempImage"));
        chat.findViewById(R.id.frameImageCapture).performClick();
        // The chooser is answered with RESULT_CANCELED and no data.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Host.run(2000);
        // After two seconds still three messages: neither the cancelled pick nor the cached photo
        // was sent.
        assertEquals(3, count());

        File photo = png(new File(app.getFilesDir(), "photo.png"));
        pick(photo);
        until(() -> count() == 4);
        // Position 0 is the image just sent; tapping it opens a dialog showing the picture.
        row(0).findViewById(R.id.image_view).performClick();
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.imageView));
        dialog().dismiss();

        File pdf = new File(app.getFilesDir(), "quote.pdf");
        // A small file whose bytes begin with a PDF header.
        Files.write(pdf.toPath(), "%PDF-1.4 quote".getBytes());
        pick(pdf);
        until(() -> count() == 5);
        row(0).findViewById(R.id.layout_file).performClick();
        assertTrue(dialogText().contains("Do you want to download this file?"));
        // Accepting the download question makes the app start an ACTION_VIEW activity on the file.
        dialog().findViewById(R.id.accept_dialog).performClick();
        Intent open = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("quote.pdf"));
    }

    @Test
    public void aVoiceNoteHeldOnRecordIsSentAndPlays() throws IOException {
        sendVoiceNote();

        // The device's player: a three-second note whose end comes an hour later, since the seek
        // bar's SystemClock.sleep runs Robolectric's clock through the three seconds at once.
        ShadowMediaPlayer.MediaInfo note = new ShadowMediaPlayer.MediaInfo(3000, 0);
        note.events.clear();
        note.scheduleInfoAtOffset(3_600_000, 0, 0);
        // Every data source the player opens gets this note.
        ShadowMediaPlayer.setMediaInfoProvider(source -> note);
        View row = row(0);
        row.findViewById(R.id.playImageButton).performClick();
        until(() -> row.findViewById(R.id.pauseImageButton).getVisibility() == View.VISIBLE);
        AdapterMessages adapter = (AdapterMessages) ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter();
        // The adapter's shared mediaPlayer field is read directly to check playback.
        assertTrue(adapter.mediaPlayer.isPlaying());
        row.findViewById(R.id.pauseImageButton).performClick();
        assertFalse(adapter.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.playImageButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.pauseImageButton).getVisibility());
        // Play again: it goes on, and the paused note's progress thread stops.
        row.findViewById(R.id.playImageButton).performClick();
        until(() -> adapter.mediaPlayer.isPlaying());
    }

    @Test
    public void aVoiceNoteThatCannotBeFetchedOrReadGivesItsRowBack() throws IOException {
        sendVoiceNote();
        // The server lost the file: the download fails and the play button comes back.
        String url = Uploads.drop(server);
        // The adapter's voice cache is cleared, so the play tap has to fetch the file again.
        AdapterMessages.cachedVoices.clear();
        row(0).findViewById(R.id.playImageButton).performClick();
        until(() -> row(0).findViewById(R.id.progressBarLoading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.playImageButton).getVisibility());

        // A file the device can't read: the row shows a voice it can't play.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<>()), new IllegalArgumentException("not audio"));
        // The button is enabled again and the row rebound, so the row reads the voice once more;
        // the wait expects the button to end disabled.
        row(0).findViewById(R.id.playImageButton).setEnabled(true);
        ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().notifyItemChanged(0);
        until(() -> !row(0).findViewById(R.id.playImageButton).isEnabled());
    }

    @Test
    public void aLocationFromTheMapIsSentAndOpensMaps() {
        openChat();
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permissions and an enabled GPS provider are set before the location button is
        // tapped.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        chat.findViewById(R.id.frameVoiceLocation).performClick();
        MapsActivity maps = (MapsActivity) Host.next();
        SupportMapFragment map = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        // Taps the map at these coordinates through its click listener; the save button then
        // shows.
        map.getMapAsync(m -> m.getOnMapClickListener().onMapClick(new LatLng(24.7136, 46.6753)));
        until(() -> maps.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
        maps.findViewById(R.id.btn_save).performClick();
        // The map screen's result is handed to the conversation by hand, which sends it as the
        // fourth message.
        shadowOf(chat).receiveResult(maps.getIntent(), shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        until(() -> count() == 4);

        row(0).findViewById(R.id.image_view).performClick();
        Intent open = shadowOf((Application) app).getNextStartedActivity();
        // The tapped latitude and longitude appear unchanged in the maps link the row opens.
        assertEquals("http://maps.google.com/maps?q=loc:24.7136,46.6753", open.getDataString());
    }

    // ---- helpers

    /** Sara opens the chat with Lina as the partner profile does; waits for page 1 and the relay subscription. */
    private void openChat() {
        signedIn(CUSTOMER);
        int before = server.subscribers(CHANNEL);
        // The same ref_id the room row passes, so the conversation opens the seeded room with
        // Lina.
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("ref_id", LINA)).setup();
        chat = controller.get();
        until(() -> server.subscribers(CHANNEL) > before && count() > 0);
        subscribed = server.subscribers(CHANNEL);
    }

    private int count() {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // 0 while no adapter is set yet, so the waits that call this keep waiting instead of
        // failing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the conversation and holds the record button: a voice note is sent. */
    private void sendVoiceNote() throws IOException {
        openChat();
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = chat.findViewById(R.id.frameVoiceRecording);
        // A press is started on the record button, then the recorder's output file is written
        // before the release.
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The microphone's part: the recorder's output file fills while the button is held.
        Files.write(new File(app.getCacheDir(), "mediafile").toPath(), "#!AMR\n voice".getBytes());
        Host.run(1500);
        // Releasing the press ends the recording, and the note is sent as the fourth message.
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        until(() -> count() == 4);
    }

    /** The row of the message at this position (0 is the newest), once laid out. */
    private View row(int position) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The row may not be laid out yet, so this waits until the list has a holder at that
        // position.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The picker's part: answers the attach button's chooser with this file. */
    private void pick(File file) {
        chat.findViewById(R.id.frameImageCapture).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The chooser is answered with RESULT_OK and Host.picked's intent for the file as its
        // data.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, Host.picked(file));
    }

    private static File png(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap compressed as PNG; PNG is lossless, so the quality of 100 has no
            // effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // A touch at x 10, y 10 with no meta state, its down time and event time both the current
        // uptime.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static String text(View parent, int id) {
        // Reads the text of the TextView with this id inside the given view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
