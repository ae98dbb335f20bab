// Stand-in for the ad SDK's spot (interstitial) ads: a spot is a plain dialog titled "Ad",
// ready once loadSpotAds has run after AdManager.init. No ad server is reached.
package net.youmi.android.spot;

import android.app.Dialog;
import android.content.Context;

import net.youmi.android.AdManager;

public class SpotManager {
    public static final int ANIM_ADVANCE = 2;

    private static SpotManager instance;

    private final Context context;
    private boolean ready;
    private Dialog spot;

    private SpotManager(Context context) {
        this.context = context;
    }

    public static synchronized SpotManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new SpotManager(context);
        }
        return instance;
    }

    public void loadSpotAds() {
        ready = AdManager.getInstance(context).isInited();
    }

    /** A plain dialog has no orientation or animation to set. */
    public void setSpotOrientation(int orientation) {
    }

    public void setAnimationType(int animationType) {
    }

    public void showSpotAds(Context context, final SpotDialogListener listener) {
        if (!ready) {
            listener.onShowFailed();
            return;
        }
        spot = new Dialog(context);
        spot.setTitle("Ad");
        spot.setOnDismissListener(dialog -> listener.onSpotClosed());
        spot.show();
        listener.onShowSuccess();
    }

    /** Closes a showing spot; says whether one was showing. */
    public boolean disMiss() {
        boolean showing = spot != null && spot.isShowing();
        if (showing) {
            spot.dismiss();
        }
        spot = null;
        return showing;
    }

    public void onStop() {
        disMiss();
    }

    public void onDestroy() {
        disMiss();
    }
}
