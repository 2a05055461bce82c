/*
 * Runs as a JUnit test that main starts through JUnitCore, so the Robolectric runner provides the
 * Android environment and main turns the result into the exit code. launch prepares the host
 * through Host, finds the launcher activity in the manifest and starts it, then starts each
 * activity the app requests until ten seconds pass with none, and prints the last screen.
 */
package app.renbero.dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the server stand-in, then the app's launcher activity under Robolectric, doing
 * the host's part (providers, the clock, starting each activity the app asks for), and prints the
 * screen it reached with its visible texts.
 *   mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // This must run before any activity is built, because it sets the "renbero.server"
        // property that points the app at the server.
        Host.server();
        Host.boot();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
        main.setClassName(ctx, ri.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Started " + screen.getClass().getSimpleName());
        // Host.follow returns null after ten seconds without a request, which ends the loop.
        // screen then holds the last activity that was started.
        for (Activity next; (next = Host.follow(10000)) != null; ) {
            screen = next;
            System.out.println("Opened " + screen.getClass().getSimpleName());
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.print(Host.texts(screen.getWindow().getDecorView()));
        // The latest dialog may already be dismissed, so it is printed only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            System.out.print(Host.texts(dialog.getWindow().getDecorView()));
        }
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // The process exits with 0 only when the test passed, so a calling script can check the
        // run.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
