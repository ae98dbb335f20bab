// Stand-in for the ad SDK's listener told when the full-screen offers wall closes.
package net.youmi.android.listener;

import android.content.Context;

public interface Interface_ActivityListener {
    void onActivityDestroy(Context context);
}
