package app.renbero.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The host's part under Robolectric: what Android and the device do for the app (the providers it
 * would start, the running clock, starting the activities the app asks for), and the server
 * stand-in the app is pointed at through the "renbero.server" property.
 */
public final class Host {
    private static StubServer server;

    private Host() {
    }

    /** Starts the server stand-in once per JVM and points the app at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            // Retrofit hands its answers to the main thread only on Android's VM, as a device would.
            System.setProperty("java.vm.name", "Dalvik");
            server = StubServer.start(0);
            System.setProperty("renbero.server", "127.0.0.1:" + server.port());
        }
        return server;
    }

    /** What Android starts before the app's code: Firebase's and Picasso's providers. */
    public static void boot() {
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The device's document and media providers: a picked file and the file scan of a camera Uri.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        Robolectric.setupContentProvider(Documents.class, MediaStore.AUTHORITY);
    }

    /** The device's position: the GPS provider on with this fix, as the location stand-in reads it. */
    public static void location(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Lets the clock run in steps until the condition holds (HTTP answers arrive on other threads). */
    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the clock run for a while. */
    public static void run(long timeoutMs) {
        until(() -> false, timeoutMs);
    }

    /** The next activity the app asked to start, started as Android would, or null. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the clock until the app starts another activity, then starts it. */
    public static Activity follow(long timeoutMs) {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = next()) != null, timeoutMs);
        return next[0];
    }

    /** The visible texts of a view tree, one a line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append(t).append('\n');
            CharSequence hint = ((TextView) v).getHint();
            if ((t == null || t.length() == 0) && hint != null) out.append('[').append(hint).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The documents picker's answer for a file on the device: a content Uri with its type, name and bytes. */
    public static Intent picked(File file) {
        Uri uri = Uri.parse("content://" + Documents.AUTHORITY + file.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return new Intent().setData(uri);
    }

    /**
     * The picker's provider: the type from the file's extension and its display name (picked() gives the bytes).
     * As the media provider it scans a file into no content Uri, so a camera's file Uri stays.
     */
    public static final class Documents extends ContentProvider {
        static final String AUTHORITY = "app.renbero.dev.documents";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            String path = uri.getPath();
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{new File(uri.getPath()).getName()});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
