package app.renbero.Hellper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every interval milliseconds (the home ads pager rotation).
 */
public class TimerHome {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable;
    private final long interval;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            runnable.run();
            handler.postDelayed(this, interval);
        }
    };

    /**
     * When started is true the first run comes one interval from now.
     */
    public TimerHome(Runnable runnable, long interval, boolean started) {
        this.runnable = runnable;
        this.interval = interval;
        if (started) {
            handler.postDelayed(task, interval);
        }
    }
}
