/*
 * Draws face rectangles over an image and reports how many fall inside a usable band. setRect
 * parses flat x, y, width, height strings into mRectList in image coordinates, keeping a rect only
 * when its indexed file exists. onDraw and calcRect scale those rects into view coordinates in
 * mRetRectList, whose entries stay index-aligned with mRectList. After a setRect, onDraw also
 * counts the rects inside the band and sends the parent handler a no-face or one-face message.
 * RemoveRect and addRect move aligned pairs between the live lists and the back lists.
 */
package com.eltarix.plugin.puddingface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.eltarix.puddingface.engine.Utility;

import java.util.ArrayList;

public class CustomImageView extends ImageView

{
	private int mWidth													= 0;
	private int mHeight													= 0;
	private boolean bClearRect											= false;
	/**
	 * Image-space rects as {x, y, width, height}, filled by setRect; entry i pairs with entry i of
	 * mRetRectList.
	 */
	private ArrayList<int[]> mRectList									= new ArrayList<int[]>();
	/**
	 * View-space rects as {left, top, right, bottom}, rebuilt from mRectList on every onDraw or
	 * calcRect pass.
	 */
	private ArrayList<int[]> mRetRectList								= new ArrayList<int[]>();	
	/**
	 * Back lists hold the pairs taken out by RemoveRect, kept index-aligned so addRect can restore
	 * both halves together.
	 */
	private ArrayList<int[]> mBackRectList								= new ArrayList<int[]>();
	private ArrayList<int[]> mBackRetRectList							= new ArrayList<int[]>();
	private int mOrgWidth												= 0;
	private int mOrgHeight												= 0;
	/**
	 * Vertical offset that centres the scaled original image inside the view; it is added to every
	 * mapped top and bottom.
	 */
	private int mVirtHeightCap											= 0;
	private int mVirtWidth												= 0;
	private int mVirtHeight												= 0;
	private float fWidthRatio											= (float) 0.0;
	private String mPGMPath												= null;
	private int[] mThisSize												= new int[2];
	private Handler mParentHandler										= null;
	/**
	 * mCountBin counts rects kept by setRect; mCountRect counts rects accepted by onDraw and is
	 * reset only by setRect, so it sums acceptances across every draw since then.
	 */
	private int mCountBin												= 0;
	private int mCountRect												= 0;
	/**
	 * Gates the handler messages in onDraw; set by setRect, cleared by clearRect.
	 */
	private boolean mIsCalledsetRect									= false;
	/**
	 * Pixel margins from the view's top and bottom; a mapped rect reaching into either margin is
	 * not accepted.
	 */
	public static final int	TOP_START									= 100;
	public static final int	BOTTOM_START								= 180;
	
	public final String TAG = "PF";
	
    public CustomImageView(Context context) 
	{
		super(context);
	}
	
	public CustomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Empties only the live lists; the back lists keep whatever RemoveRect moved there.
	 */
	public void resetRectArray()
	{
		if (mRectList != null) {
			mRectList.clear();
		}

		if (mRetRectList != null) {
			mRetRectList.clear();
		}
	}

	/**
	 * Makes later strokes fully transparent and stops onDraw from sending messages until the next
	 * setRect; the lists themselves are kept.
	 */
	public void clearRect()
	{
		bClearRect = true;
		mIsCalledsetRect = false;
	}

	public void setPGMPath(String path)
	{
		mPGMPath = path;
		Log.d(TAG, " ..... CustomImageView::setPGMPath - path = " + mPGMPath + " ..... ");
	}
	
   public void setHandler(Handler handler)
   {
	   Log.d(TAG, " ..... CustomImageView::setHandler  ..... ");
	   mParentHandler = handler;
   }
   
	/**
	 * iImgWidth and iImgHeight give the coordinate space of the rect values, while iOrgWidth and
	 * iOrgHeight give the original image size used to fit the view width.
	 */
	public void setRect(int iImgWidth, int iImgHeight, String[] rect, int iOrgWidth, int iOrgHeight) {
		mThisSize[0] = getWidth();
		mThisSize[1] = getHeight();
		mCountBin = 0;
		mCountRect = 0;
		mWidth = iImgWidth;
		mHeight = iImgHeight;
		bClearRect = false;
		mOrgWidth = iOrgWidth;
		mOrgHeight = iOrgHeight;

		if (mRectList.size() != 0)
		{
			mRectList.clear();
		}

		if (mRetRectList.size() != 0) {
			mRetRectList.clear();
		}

		// Integer division drops a trailing group of fewer than four strings; each value must
		// parse as an int or parseInt throws NumberFormatException.
		int iSize = rect.length / 4;
		for (int i = 0; i < iSize; i++) {
			int iIdx = i * 4;
			int[] iRect = { Integer.parseInt(rect[iIdx]), Integer.parseInt(rect[iIdx + 1]), Integer.parseInt(rect[iIdx + 2]), Integer.parseInt(rect[iIdx + 3]) };
			// mPGMPath is used as a format string taking the rect index, so it must be set first;
			// a rect whose file is missing is skipped, and mRectList indices then no longer match
			// the rect index.
			String pgmFile = String.format(mPGMPath, i);
			
			Log.d(TAG, " ..... CustomImageView::setRect - pgm file = " + pgmFile + " ..... ");

			boolean bFile = Utility.checkFile(pgmFile);
			if (bFile == true) {
				Log.d(TAG, " ..... CustomImageView::setRect - rect = " + iRect[0] + " ," + iRect[1] + " ," + iRect[2] + " ,"
						+ iRect[3]);

				mRectList.add(iRect);

				mCountBin = mCountBin + 1;
			} else {
				Log.d(TAG, " ..... CustomImageView::setRect - pgm file = " + pgmFile + " is not EXIST..... ");
			}

		}

		Log.d(TAG, " ..... Width = " + getWidth() + ", Height = " + getHeight() + " .....");
		mIsCalledsetRect = true;
	}

	/**
	 * Returns the live list itself, so later setRect, RemoveRect or addRect calls change what the
	 * caller holds.
	 */
	public ArrayList<int[]> getBmpRect()
	{
		for (int i=0; i < mRectList.size(); i++)
		{
			int[] iRect = mRectList.get(i);
			Log.d(TAG, " ..... CustomImageView::getBmpRect - rect = " + iRect[0] + " ," + iRect[1] + " ," + iRect[2] + " ," + iRect[3]);
		}
		return mRectList;
	}

	public ArrayList<int[]> getRect()
	{
		for (int i=0; i < mRetRectList.size(); i++)
		{
			int[] iRect = mRetRectList.get(i);
			Log.d(TAG, " ..... CustomImageView::getRect - rect = " + iRect[0] + " ," + iRect[1] + " ," + iRect[2] + " ," + iRect[3]);
		}
		return mRetRectList;
	}
	
	/**
	 * Matching uses int[].equals, which is reference identity, so rect must be an array taken from
	 * getRect after the latest onDraw or calcRect; the partner in mRectList is removed at the same
	 * index to keep the lists aligned.
	 */
	public void RemoveRect(int[] rect)
	{
		for (int i=0; i<mRetRectList.size(); i++)
		{
			int[] iRect = mRetRectList.get(i);
			
			boolean bFind = iRect.equals(rect);
			
			if (bFind == true) {
				
				mBackRetRectList.add(iRect);
				int[] iRect1 = mRectList.get(i);
				mBackRectList.add(iRect1);
				
				mRetRectList.remove(i);
				mRectList.remove(i);
			}
		}
	}

	/**
	 * Reverse of RemoveRect: rect must be the same array object RemoveRect stored, and the
	 * restored pair is appended to the end of both live lists.
	 */
	public void addRect(int[] rect)
	{
		for (int i=0; i<mBackRetRectList.size(); i++)
		{
			int[] iRect = mBackRetRectList.get(i);
			
			boolean bFind = iRect.equals(rect);
			
			if (bFind == true) {
				
				mRetRectList.add(iRect);
				int[] iRect1 = mBackRectList.get(i);
				mRectList.add(iRect1);
				
				mBackRetRectList.remove(i);
				mBackRectList.remove(i);
			}
		}
	}
	
	/**
	 * Maps each image rect to view space and keeps all of them in mRetRectList, but strokes only
	 * those inside the band; the rest are drawn with alpha 0.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mThisSize[0] = getWidth();
		mThisSize[1] = getHeight();

		if ((mRectList != null) && (mRectList.size() != 0)) {
			Log.d(TAG, " ..... CustomImageView::onDraw ..... ");
			Log.d(TAG, " ...... CustomImageView::onDraw - canvas.width = " + mThisSize[0] + ", canvas.height = " + mThisSize[1]);
			Log.d(TAG, " ...... CustomImageView::onDraw - mWidth = " + mWidth + ", mHeight = " + mHeight);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);

			if (bClearRect == true) {
				paint.setColor(Color.argb(0, 0xFF, 0x4F, 0x02));
			} else {
				paint.setColor(Color.argb(255, 255, 79, 2)); 	// main orange
			}

			int iCanvasWidth = mThisSize[0];
			int iCanvasHeight = mThisSize[1];

			// Fitting is by width: for a 1080-wide view and a 720x1280 original the ratio is 1.5
			// and the virtual height 1920, so in a 1920-tall view the cap is 0; a 1080x1440
			// original gives ratio 1.0, height 1440 and cap 240. A zero mOrgWidth gives an
			// infinite ratio.
			fWidthRatio = (float) iCanvasWidth / mOrgWidth;

			Log.d(TAG, " ..... CustomImageView::onDraw - iCanvasWidth = " + iCanvasWidth + ", iCanvasHeight = " + iCanvasHeight);
			Log.d(TAG, " ..... CustomImageView::onDraw - mOrgWidth = " + mOrgWidth + ", mOrgHeight = " + mOrgHeight);
			Log.d(TAG, " ..... CustomImageView::onDraw ..... ( iCanvasWidth / mOrgWidth )fWidthRatio = " + fWidthRatio);

			mVirtWidth = iCanvasWidth;
			mVirtHeight = (int) ((float) mOrgHeight * fWidthRatio);
			mVirtHeightCap = (iCanvasHeight - mVirtHeight) / 2;

			Log.d(TAG, " ...... CustomImageView::onDraw - iVirtWidth = " + mVirtWidth + ", iVirtHeight = " + mVirtHeight + " , mVirtHeightCap = " + mVirtHeightCap + " ..... ");

			// This second scale goes from the rect coordinate space to the virtual image: mWidth
			// 540 and mHeight 720 mapped into 1080x1440 give 2.0 and 2.0.
			float scaleWidth = (float) mVirtWidth / (float) mWidth;
			float scaleHeight = (float) mVirtHeight / (float) mHeight;

			Log.d(TAG, " ...... CustomImageView::onDraw - scaleWidth = " + scaleWidth + ", scaleHeight = " + scaleHeight);

			Matrix m = new Matrix();
			m.postScale(scaleWidth, scaleHeight);

			// Cleared so that mRetRectList is rebuilt at the same indices as mRectList on each
			// draw.
			if (mRetRectList.size() != 0) {
				Log.d(TAG, " ...... CustomImageView::onDraw - mRetRectList size = " + mRetRectList + ". Clear Data ");
				mRetRectList.clear();
			}

			int[] iCopyRect = null;
			
			RectF rf = new RectF();
			RectF dstrf = new RectF();
			for (int i = 0; i < mRectList.size(); i++) {
				
				int[] bmpRect = mRectList.get(i);
				
				// Converts width and height into right and bottom edges: rect (100,50,40,60)
				// becomes 100,50,140,110, maps to 200,100,280,220 at scale 2.0, and ends as
				// 200,340,280,460 after a cap of 240.
				rf.left = bmpRect[0];
				rf.top = bmpRect[1];
				rf.right = bmpRect[0] + bmpRect[2];
				rf.bottom = bmpRect[1] + bmpRect[3];

				Log.d(TAG, " ..... CustomImageView::onDraw - rect = " + rf.left + " ," + rf.top + " ," + rf.right + " ," + rf.bottom);

				int[] iRetRect = new int[4];
				m.mapRect(dstrf, rf);

				iRetRect[0] = (int) dstrf.left;						
				iRetRect[1] = (int) dstrf.top + mVirtHeightCap;		
				iRetRect[2] = (int) dstrf.right;
				iRetRect[3] = (int) dstrf.bottom + mVirtHeightCap;

				Log.d(TAG, " ..... CustomImageView::onDraw - iRetRect = " + iRetRect[0] + " ," + iRetRect[1] + " ," + iRetRect[2] + " ," + iRetRect[3]);

				// Only rects inside the visible band between the top and bottom margins count as faces
				int iRect1 = (int) ((float) iRetRect[1] / (float) 1.5);
				// Both sides are divided by the same factor, so this compares the top against
				// TOP_START and the bottom against the height minus BOTTOM_START, up to
				// truncation; for a 1920-tall view iTop is 66 and iBottom is 1160, and the example
				// rect's 226 and 306 pass.
				int iRect3 = (int) ((float) iRetRect[3] / (float) 1.5);
				int iTop = (int) (TOP_START / (float) 1.5);
				int iBottom = (int) (( iCanvasHeight - BOTTOM_START ) / (float) 1.5);

				Log.d(TAG, " ..... CustomImageView::onDraw - iRect1 = " + iRect1 + " , iTop = " + iTop + ", iRect3 = " + iRect3 + " , iBottom = " + iBottom);
	
				// A mapped left or right edge of exactly 0 also rejects the rect.
				if ((iRetRect[0] != 0) && (iRetRect[2] != 0) && (iRect1 > iTop) && (iRect3 < iBottom)) {
					Log.e(TAG, " ....... CustomImageView::onDraw - Rect is ENTER ..... ");

						if (bClearRect == true) {
						paint.setColor(Color.argb(0, 0xFF, 0x4F, 0x02));
					} else {
						paint.setColor(Color.argb(255, 255, 79, 2)); 	// main orange
					}
					
					// iCopyRect keeps the last accepted rect, which is what a one-face message
					// carries.
					iCopyRect = iRetRect;
					mCountRect = mCountRect + 1;
				} else {
					Log.e(TAG, " ....... CustomImageView::onDraw - Rect is REMOVE ..... ");
					paint.setColor(Color.argb(0, 0xFF, 0x4F, 0x02));
				}
							
				// Rejected rects are still stored so that the index pairing with mRectList holds.
				mRetRectList.add(iRetRect);
				canvas.drawRect(iRetRect[0], iRetRect[1], iRetRect[2], iRetRect[3], paint);

			}
			
			Log.e(TAG, " ....... >>>>>>>> CustomImageView::onDraw - mIsCalledsetRect = " + mIsCalledsetRect + ", mCountBin  = " + mCountBin + ", mCountRect = " + mCountRect + " ..... ");

			// Checked only after a setRect: no kept files or no accepted rect gives the no-face
			// message, exactly one accepted rect since setRect gives the one-face message, and
			// more than one sends nothing.
			if (mIsCalledsetRect == true && (mCountBin == 0 || mCountRect == 0)) {
				Log.e(TAG, " ....... CustomImageView::onDraw - send handler HANDLER_SHOW_NO_FACE ..... ");
				// Sent 500 ms later.
				// mParentHandler must be set beforehand.
				mParentHandler.sendEmptyMessageDelayed(PuddingFaceActivity.HANDLER_SHOW_NO_FACE, 500);
			} 
			
			else if (mIsCalledsetRect == true && mCountRect == 1){ 
				Log.e(TAG, " ....... CustomImageView::onDraw - send handler HANDLER_FIND_ONE_FACE ..... ");
				Message msg = new Message();
				msg.obj = iCopyRect;
				// It carries the last accepted rect in view coordinates.
				msg.what = PuddingFaceActivity.HANLDER_CALL_FIND_ONE_FACE;
				mParentHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * These getters return values from the last onDraw or calcRect, and zero before the first one.
	 */
	public int getHeightCap() {
		Log.d(TAG, " ..... CustomImageView::getHeightCap - mVirtHeightCap = " + mVirtHeightCap);
		return mVirtHeightCap;
	}

	public float getWidthRatio() {
		Log.d(TAG, " ..... CustomImageView::getWidthRatio - fWidthRatio = " + fWidthRatio);
		return fWidthRatio;
	}

	public int getVirtHeight() {
		Log.d(TAG, " ..... CustomImageView::getHeightCap - mVirtHeightCap = " + mVirtHeightCap);
		return mVirtHeight;
	}

	public int getVirtWidth() {
		Log.d(TAG, " ..... CustomImageView::getWidthRatio - mVirtWidth = " + mVirtWidth);
		return mVirtWidth;
	}

	/**
	 * Unlike onDraw, it applies no band filter, updates no counts and sends no messages, but it
	 * sets the same ratio, cap and virtual sizes.
	 */
	public void calcRect() {
		// Recomputes the view-space rects from the bitmap rects without drawing
		if ((mRectList != null) && (mRectList.size() != 0)) {

			Log.d(TAG, " ..... CustomImageView::calcRect ..... ");
			Log.d(TAG, " ...... CustomImageView::calcRect - canvas.width = " + getWidth() + ", canvas.height = " + getHeight());
			Log.d(TAG, " ...... CustomImageView::calcRect - mWidth = " + mWidth + ", mHeight = " + mHeight);

			int iCanvasWidth = getWidth();
			int iCanvasHeight = getHeight();

			fWidthRatio = (float) iCanvasWidth / mOrgWidth;

			Log.d(TAG, " ...... CustomImageView::onDraw - iCanvasWidth = " + iCanvasWidth + ", mOrgWidth = " + mOrgWidth);
			Log.d(TAG, " ..... CustomImageView::onDraw ..... fWidthRatio = " + fWidthRatio);

			mVirtWidth = iCanvasWidth;
			mVirtHeight = (int) ((float) mOrgHeight * fWidthRatio);
			mVirtHeightCap = (iCanvasHeight - mVirtHeight) / 2;

			Log.d(TAG, " ...... CustomImageView::calcRect - iVirtWidth = " + mVirtWidth + ", iVirtHeight = " + mVirtHeight);

			float scaleWidth = (float) mVirtWidth / (float) mWidth;
			float scaleHeight = (float) mVirtHeight / (float) mHeight;

			Log.d(TAG, " ...... CustomImageView::calcRect - scaleWidth = " + scaleWidth + ", scaleHeight = " + scaleHeight);

			Matrix m = new Matrix();
			m.postScale(scaleWidth, scaleHeight);

			if (mRetRectList.size() != 0) {
				Log.d(TAG, " ...... CustomImageView::calcRect - mRetRectList size = " + mRetRectList + ". Clear Data ");
				mRetRectList.clear();
			}

			RectF rf = new RectF();
			RectF dstrf = new RectF();
			for (int i = 0; i < mRectList.size(); i++) {
				int[] bmpRect = mRectList.get(i);

				rf.left = bmpRect[0];
				rf.top = bmpRect[1];
				rf.right = (float) bmpRect[0] + bmpRect[2];
				rf.bottom = (float) bmpRect[1] + bmpRect[3];

				Log.d(TAG, " ..... CustomImageView::calcRect - rect = " + rf.left + " ," + rf.top + " ," + rf.right + " ," + rf.bottom);

				int[] iRetRect = new int[4];
				m.mapRect(dstrf, rf);

				iRetRect[0] = (int) dstrf.left;						
				iRetRect[1] = (int) dstrf.top + mVirtHeightCap;		
				iRetRect[2] = (int) dstrf.right;
				iRetRect[3] = (int) dstrf.bottom + mVirtHeightCap;

				Log.d(TAG, " ..... CustomImageView::calcRect - iRetRect = " + iRetRect[0] + " ," + iRetRect[1] + " ," + iRetRect[2] + " ," + iRetRect[3]);

				mRetRectList.add(iRetRect);

			}
		}
	}
	
	/**
	 * Returns the shared array, width then height, so its contents change at the next setRect or
	 * onDraw.
	 */
	public int[] getImageViewSize()
	{
		Log.e(TAG, " ..... CustomImageView::getImageViewSize - top = " + mThisSize[0] + " , bottom " + mThisSize[1] + " ..... ");
		return mThisSize;
	}

}
