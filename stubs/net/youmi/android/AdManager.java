// Stand-in for the ad SDK's entry point: it remembers init and setUserDataCollect, and the other
// stand-ins serve ads only once init has run. No ad server is reached.
package net.youmi.android;

import android.content.Context;

public class AdManager {
    private static AdManager instance;

    private final Context context;
    private boolean inited;
    private boolean userDataCollect;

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

    public void setUserDataCollect(boolean userDataCollect) {
        this.userDataCollect = userDataCollect;
    }

    public boolean isInited() {
        return inited;
    }
}
