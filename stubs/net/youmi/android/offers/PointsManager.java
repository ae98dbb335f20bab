// Stand-in for the ad SDK's points account: the balance lives in the app's SharedPreferences
// instead of on the ad server; awarding or spending a non-positive amount, or more than the
// balance, is refused, and each change is told to every registered PointsChangeNotify.
package net.youmi.android.offers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {
    private static final String PREFS = "youmi_points";
    private static final String BALANCE = "balance";
    private static PointsManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final List<PointsChangeNotify> notifies = new ArrayList<>();

    private PointsManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PointsManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new PointsManager(context);
        }
        return instance;
    }

    public void registerNotify(PointsChangeNotify notify) {
        if (!notifies.contains(notify)) {
            notifies.add(notify);
        }
    }

    public void unRegisterNotify(PointsChangeNotify notify) {
        notifies.remove(notify);
    }

    public int queryPoints() {
        return prefs.getInt(BALANCE, 0);
    }

    public boolean awardPoints(int num) {
        if (num <= 0) {
            return false;
        }
        setBalance(queryPoints() + num);
        return true;
    }

    public boolean spendPoints(int num) {
        int balance = queryPoints();
        if (num <= 0 || num > balance) {
            return false;
        }
        setBalance(balance - num);
        return true;
    }

    private void setBalance(int balance) {
        prefs.edit().putInt(BALANCE, balance).apply();
        for (PointsChangeNotify notify : new ArrayList<>(notifies)) {
            notify.onPointBalanceChange(balance);
        }
    }
}
