// Stand-in for the ad SDK's entry point: it remembers init, and the other stand-ins serve ads
// only once init has run. No ad server is reached.
package net.youmi.android;

import android.content.Context;

public class AdManager {
    private static AdManager instance;

    private final Context context;
    private boolean inited;

    private AdManager(Context context) {
        this.context = context;
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean testMode) {
        inited = true;
    }

    /** No user data is collected here. */
    public void setUserDataCollect(boolean userDataCollect) {
    }

    public boolean isInited() {
        return inited;
    }
}
