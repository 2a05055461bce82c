package app.renbero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.RootManager;
import app.renbero.Ui.Activities.SplashActivity;
import app.renbero.WebService.RetrofitWebService;
import app.renbero.dev.Host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Locale;
import java.util.function.Function;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

import stubserver.StubServer;

/** Base of the job tests: the server stand-in in this JVM, reset to its seed, and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String CUSTOMER = "966500000001";
    protected StubServer server;
    protected Context app;

    @Before
    public void boot() {
        server = Host.server();
        server.reset();
        freshProcess();
        Host.boot();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A test ends once the answers it started are shown: no call of the app is under way and the
     * main thread has run what they posted, so no late answer reaches the next test.
     */
    @After
    public void answered() {
        Dispatcher calls;
        try {
            Field service = RetrofitWebService.class.getDeclaredField("service");
            service.setAccessible(true);
            Object proxy = service.get(null);
            if (proxy == null) return;
            Object handler = Proxy.getInvocationHandler(proxy);
            Field retrofit = handler.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            calls = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        until(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Each test is a new start of the app, but the JVM keeps the statics of earlier tests: drop the
     * local broadcast receivers their screens registered and the default locale the app set, as a
     * new process would.
     */
    private static void freshProcess() {
        Locale.setDefault(Locale.US);
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A returning user who has seen the guide. */
    protected void guideSeen() {
        AppPreferences.saveOrEditBoolean(app, RootManager.KeyGuide, true);
    }

    /** A returning user signed in earlier as the seeded account with this mobile. */
    protected void signedIn(String mobile) {
        guideSeen();
        AppPreferences.saveString(app, "userJson", server.userJson(mobile));
    }

    /** The app's start: the splash, then each activity it opens until it stays on one. */
    protected Activity launch(Intent extras) {
        Intent intent = new Intent(app, SplashActivity.class);
        if (extras != null) intent.putExtras(extras);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        for (Activity next; (next = Host.follow(3000)) != null; ) screen = next;
        return screen;
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    protected static void until(java.util.function.BooleanSupplier condition) {
        if (!Host.until(condition, 10000)) throw new AssertionError("timed out");
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        Dialog d = dialog();
        return d == null || !d.isShowing() ? "" : Host.texts(d.getWindow().getDecorView());
    }

    /** Points the app at another server address. */
    protected static void pointAt(String address) throws Exception {
        System.setProperty("renbero.server", address);
        Field service = RetrofitWebService.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** A closed port on this machine: plays a stopped server. */
    protected static String closedAddress() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    protected static String texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /**
     * Runs the app against a server in front of the stand-in: a path the answer knows gets its
     * body (HTTP 401 for an empty one), the rest pass through.
     */
    protected static void inFront(Function<String, byte[]> answer, Runnable run) throws Exception {
        String address = System.getProperty("renbero.server");
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            byte[] body = answer.apply(exchange.getRequestURI().getPath());
            if (body == null) body = new URL("http://" + address + exchange.getRequestURI()).openStream().readAllBytes();
            exchange.sendResponseHeaders(body.length == 0 ? 401 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        front.start();
        pointAt("127.0.0.1:" + front.getAddress().getPort());
        try {
            run.run();
        } finally {
            pointAt(address);
            front.stop(0);
        }
    }
}
