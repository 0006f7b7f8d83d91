/*
 * Draws a 4-pixel magenta outline rectangle over the view at coordinates callers set through
 * drawRect or setRectPosition. The setters only store values; the rectangle moves on the next
 * onDraw, so callers must have the view redrawn. On each size change it also computes a centred
 * inner rectangle of a fixed 1.85 width-to-height ratio.
 */
package com.eltarix.plugin.puddingface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class OverlayView extends View {
    private static String TAG = "PF";
    
    private Context mContext = null;
    
    /**
     * Fixed at 1.85 by all three constructors.
     */
    private float mViewRate;  //width/height
    private Rect mInnerRect;

    private float mCurrentX = 0f;
    private float mCurrentY = 0f;
    private float mCurrentWidth = 0f;
    private float mCurrentHeight = 0f;
    private float mPrevX = 0f;
    private float mPrevY = 0f;
    private float mPrevWidth = 0f;
    private float mPrevHeight = 0f;

    public OverlayView(Context context) {
        super(context);
        init(context, 1.85f);
    }
    
    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 1.85f);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, 1.85f);
    }

    private void init(Context context, float ratio){
        mContext = context;
        mViewRate = ratio;
    }

    /**
     * The branch compares the ratio with the display's width/height, not the view's. Example: a
     * 1920x1080 display has 1.777… < 1.85, so a 1920x1080 view gets width 1920, height (int)(1920
     * / 1.85) = 1037, y = 21, giving (0, 21, 1920, 1058).
     */
    private Rect getInnerRect(int offsetX, int offsetY, int screenWidth, int screenHeight){
        Display display = ((WindowManager) 
                mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        float displayWidth = display.getWidth();
        float displayHeight = display.getHeight();
        float displayRate = displayWidth/displayHeight;

        int width;
        int height;
        if(mViewRate > displayRate){
            width = screenWidth;
            height = (int)(screenWidth/mViewRate);
        }
        else{
            width = (int)(screenHeight*mViewRate);
            height = screenHeight;
        }
        
        int x = (screenWidth-width)/2;
        int y = (screenHeight-height)/2;
        
        Rect resultRect = new Rect(
            x+offsetX, y+offsetY, x+offsetX+width, y+offsetY+height);
            
        return resultRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mInnerRect = getInnerRect(0, 0, w, h);
    }

    /**
     * The current rectangle is drawn after the previous one, then copied into the previous fields,
     * so those always hold what was last drawn.
     */
    @Override        
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        
        Paint paint = new Paint();
        Log.d(TAG, " ..... onDraw ..... ") ;
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Alpha 0 makes this stroke fully transparent, so the previous rectangle leaves no visible
        // mark.
        paint.setColor(Color.argb(0, 255, 0, 0));  //alpha, R, G, B
        
        canvas.drawRect(mPrevX, mPrevY, mPrevX+mPrevWidth, mPrevY+mPrevHeight, paint);
        
        paint.setColor(Color.argb(255, 255, 0, 255));
        canvas.drawRect(mCurrentX, mCurrentY, mCurrentX+mCurrentWidth, mCurrentY+mCurrentHeight, paint);
        
        mPrevX = mCurrentX;
        mPrevY = mCurrentY;
        mPrevWidth = mCurrentWidth;
        mPrevHeight = mCurrentHeight;

        canvas.restore();
        
    }
    
    /**
     * Moves the rectangle but keeps its last width and height.
     */
    public void setRectPosition(float fX, float fY)
    {
      mCurrentX = fX;
      mCurrentY = fY;
    }
    
    public void drawRect(float x, float y, float width, float height) {
      mCurrentX = x;
      mCurrentY = y;
      mCurrentWidth = width;
      mCurrentHeight = height;
    }
}
