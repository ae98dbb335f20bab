// Stand-in for the ad SDK's points listener, told the new balance on each change.
package net.youmi.android.offers;

public interface PointsChangeNotify {
    void onPointBalanceChange(int pointBalance);
}
