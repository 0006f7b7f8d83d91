/*
 * Places one banner ad view over a parent view group and reports load results through a semaphore
 * that the caller supplies. The ad sits either at pixel margins inside a FrameLayout or centered
 * at the top or bottom of a RelativeLayout. A show call builds the container and ad view only when
 * none exists, then calls refresh, which stores the semaphore and starts a load. The ad callbacks
 * and the size-change hook release permits on that semaphore and record any error text, which the
 * caller reads after acquiring. hide tears the views down, so a later show builds fresh ones.
 */
package com.lannerex.plugin.admob;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.concurrent.Semaphore;

public class AxAdMob implements AdListener {

    /**
     * Null after a refresh or show; set by a failed load or by a zero-sized view.
     */
    protected String error;
    protected final ViewGroup parentView;
    protected final String pubId;
    protected AdView adView;
    protected ViewGroup layout;
    /**
     * Semaphore from the most recent refresh; callbacks release into whichever one was stored
     * last.
     */
    protected Semaphore lock;
    private AdSize adSize;

    public AxAdMob(ViewGroup parentView, String pubId, AdSize adSize) {
        this.parentView = parentView;
        this.pubId = pubId;
        this.adSize = adSize;
    }

    public void show(Semaphore lock, int left, int top) {
        // Views are built once; a repeated show on a live instance only reloads into the existing
        // view.
        if (adView == null) {
            layout = new FrameLayout(parentView.getContext());
            // The container fills the parent, so the margins below are measured from the parent's
            // top-left corner.
            layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Only the left and top margins move the ad; for example, (15, 30) puts its corner 15
            // px right of and 30 px below the parent's corner.
            params.setMargins(left, top, 0, 0);

            adView = new AxAdView((Activity) parentView.getContext(), adSize, pubId);
            adView.setAdListener(this);
            adView.setLayoutParams(params);

            layout.addView(adView);
            parentView.addView(layout);
        }

        refresh(lock);
        error = null;
    }

    public void show(Semaphore lock, int position) {
        if (adView == null) {
            layout = new RelativeLayout(parentView.getContext());
            layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // 1 = top, anything else = bottom
            switch (position) {
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            }

            adView = new AxAdView((Activity) parentView.getContext(), adSize, pubId);
            adView.setAdListener(this);
            adView.setLayoutParams(params);

            layout.addView(adView);
            parentView.addView(layout);
        }

        refresh(lock);
        error = null;
    }

    public void refresh(Semaphore lock) {
        if (adView != null) {
            // Storing the lock before loadAd lets callbacks from this load release into the
            // current caller's semaphore.
            this.lock = lock;
            error = null;
            adView.loadAd(new AdRequest());
        }
    }

    public void hide() {
        if (adView != null) {
            adView.stopLoading();
            adView.destroy();
            // Removing the whole container, not just the ad view, leaves the parent as it was
            // before show.
            parentView.removeView(layout);

            layout = null;
            adView = null;
        }
    }

    public int getWidth() {
        return (adView == null) ? 0 : adView.getWidth();
    }

    public int getHeight() {
        return (adView == null) ? 0 : adView.getHeight();
    }

    public String getError() {
        return error;
    }

    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if (lock != null) {
            // One permit here plus one from onSizeChanged gives the two permits that a show caller
            // waits for.
            lock.release(1);
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        this.error = error.toString();
        if (lock != null) {
            // Two permits on failure let a caller waiting for two return at once, with no size
            // change needed.
            lock.release(2);
        }
    }

    class AxAdView extends AdView {

        public AxAdView(Activity activity, AdSize adSize, String adUnitId) {
            super(activity, adSize, adUnitId);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // A zero width or height means the ad got no room, and this is reported as an error.
            if ((w == 0) || (h == 0)) {
                AxAdMob.this.error = "Not enough space to show ad.";
            }
            // Every size change releases a permit, so layout passes count toward the caller's
            // wait.
            if (AxAdMob.this.lock != null) {
                AxAdMob.this.lock.release(1);
            }
        }
    }

}
