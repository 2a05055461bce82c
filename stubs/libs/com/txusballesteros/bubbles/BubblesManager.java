// Stand-in for com.txusballesteros bubbles: the app only builds and initialises the manager; no bubbles are shown.
package com.txusballesteros.bubbles;

import android.content.Context;

public class BubblesManager {

    private BubblesManager() {
    }

    // Nothing to start: the stand-in has no bubble service.
    public void initialize() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public BubblesManager build() {
            return new BubblesManager();
        }
    }
}
