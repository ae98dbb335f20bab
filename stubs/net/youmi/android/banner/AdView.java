// Stand-in for the ad SDK's banner: a solid view with the word "Ad". Attached to a window it
// receives an ad once AdManager.init has run, else it fails; while attached it switches ads
// every 30 seconds.
package net.youmi.android.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import net.youmi.android.AdManager;

public class AdView extends TextView {
    private AdViewListener listener;

    private final Runnable switchAd = new Runnable() {
        @Override
        public void run() {
            listener.onSwitchedAd(AdView.this);
            postDelayed(this, 30_000);
        }
    };

    public AdView(Context context, AdSize size) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(size.width * density));
        setMinHeight(Math.round(size.height * density));
        setGravity(Gravity.CENTER);
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public void setAdListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!AdManager.getInstance(getContext()).isInited()) {
            listener.onFailedToReceivedAd(this);
            return;
        }
        listener.onReceivedAd(this);
        postDelayed(switchAd, 30_000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(switchAd);
        super.onDetachedFromWindow();
    }
}
