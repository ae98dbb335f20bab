// Stand-in for the ad SDK's offers wall: the wall is a plain dialog with the word "Offers",
// full-screen or not, and its listener is told when it closes. No offers are fetched.
package net.youmi.android.offers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import net.youmi.android.listener.Interface_ActivityListener;

public class OffersManager {
    private static OffersManager instance;

    private final Context context;
    private Dialog wall;

    private OffersManager(Context context) {
        this.context = context;
    }

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new OffersManager(context);
        }
        return instance;
    }

    /** The wall needs nothing started here; it is shown on demand. */
    public void onAppLaunch() {
    }

    public void onAppExit() {
        if (wall != null && wall.isShowing()) {
            wall.dismiss();
        }
        wall = null;
    }

    public void showOffersWall(final Interface_ActivityListener listener) {
        show(new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen),
                dialog -> listener.onActivityDestroy(context));
    }

    public void showOffersWallDialog(Context context, final OffersWallDialogListener listener) {
        show(new Dialog(context), dialog -> listener.onDialogClose());
    }

    private void show(Dialog dialog, DialogInterface.OnDismissListener onClose) {
        TextView view = new TextView(dialog.getContext());
        view.setText("Offers");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(46, 125, 50));
        view.setMinHeight(300);
        dialog.setContentView(view);
        dialog.setOnDismissListener(onClose);
        wall = dialog;
        dialog.show();
    }
}
