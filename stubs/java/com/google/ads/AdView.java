/*
 * Stand-in for the Google AdMob ad SDK (com.google.ads): a plain local replacement that lets the
 * project's ad code run. It fetches nothing from any network and shows no real ads.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A banner of one AdSize. loadAd answers its listener on the UI thread after the call returns:
 * onReceiveAd, or onFailedToReceiveAd with INVALID_REQUEST when the view has no AdSize. The view
 * measures its AdSize in pixels; where the parent gives it less room than that it collapses to
 * no width.
 */
public class AdView extends RelativeLayout implements Ad {

    private final AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private Runnable pending;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        stopLoading();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (adSize == null) {
                    if (adListener != null) {
                        adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
                    }
                    return;
                }
                setBackgroundColor(Color.GRAY);
                if (adListener != null) {
                    adListener.onReceiveAd(AdView.this);
                }
            }
        };
        handler.post(pending);
    }

    public void stopLoading() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void destroy() {
        stopLoading();
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        int width = adSize.getWidthInPixels(getContext());
        int height = adSize.getHeightInPixels(getContext());
        if (!hasRoom(widthMeasureSpec, width) || !hasRoom(heightMeasureSpec, height)) {
            width = 0;
        }
        setMeasuredDimension(width, height);
    }

    private static boolean hasRoom(int measureSpec, int size) {
        return View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED
                || View.MeasureSpec.getSize(measureSpec) >= size;
    }
}
