package app.renbero.App;

import android.app.Application;

/**
 * The application; getInstance gives it to code that has no context at hand.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
