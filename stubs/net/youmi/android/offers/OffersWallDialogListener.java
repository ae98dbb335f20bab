// Stand-in for the ad SDK's listener told when the offers wall dialog closes.
package net.youmi.android.offers;

public interface OffersWallDialogListener {
    void onDialogClose();
}
