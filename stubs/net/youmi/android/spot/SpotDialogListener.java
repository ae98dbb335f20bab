// Stand-in for the ad SDK's spot (interstitial) listener.
package net.youmi.android.spot;

public interface SpotDialogListener {
    void onShowSuccess();

    void onShowFailed();

    void onSpotClosed();
}
