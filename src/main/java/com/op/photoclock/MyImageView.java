/*
 * Shows a bitmap through two matrices: a base matrix that fits and centres the bitmap in the view,
 * and a supplementary matrix for the user's pan and zoom, applied after it. One-finger drags and
 * two-finger pinches edit the supplementary matrix. A drag is kept only if a fixed crop frame
 * still lies inside the image, and a pinch zooms in 5% steps around the view centre. The crop
 * frame is a 3:4 rectangle worked out from the bitmap size and the base scale, then inset by small
 * margins. onDraw shades around it and getSavableImage cuts it out of the bitmap, and the same
 * frame arithmetic is repeated in checkMoveValid, onDraw and getSavableImage, so a change to one
 * must be made in all three.
 */
package com.op.photoclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.widgetlite.R;

/** Image view that lets the user pan and pinch-zoom a picture inside a fixed crop frame */
public class MyImageView extends ImageView implements View.OnTouchListener {
	/**
	 * Set to this by init; the ImageView constructor then replaces it with the wrapped view.
	 */
	ImageView image = null;
	
	//Matricies that will be used for panning and zooming
	Matrix baseMatrix = new Matrix();
	/**
	 * The user's pan and zoom, in view pixels; a scale of 1 here means the image is at its fitted
	 * size.
	 */
	Matrix suppMatrix = new Matrix();
	/**
	 * Scratch product rebuilt by each getImageViewMatrix call; the same object is returned every
	 * time, so a caller holding it sees later changes.
	 */
	Matrix resultMatrix = new Matrix();
	
	Bitmap bitmap = null;
	/**
	 * Overlay icons decoded in init and drawn by onDraw.
	 */
	Bitmap zoom = null;
	Bitmap drag = null;
	
	String message = "";
	
	int mHeight;
	int mWidth;
	
  int mTouchSlop ;
  
  /**
   * Slots are indexed directly by pointer id, so there is one for each id that Android gives, 0 to
   * 31; the first two fingers, ids 0 and 1, pinch.
   */
  int[] touchX = new int[32];
	int[] touchY = new int[32];
  
  //Existence of two points on your screen
  boolean [] touched = new boolean[32];
  
		int pointerCount = 0;
  /**
   * distPre starts at -1, meaning no pinch gap has been measured yet.
   */
  float xPre, yPre, xCur, yCur, distDelta, distPre = -1, distCur;
  private final static int NUM_TOUCHES = 2;
  float xSec, ySec;    
    
  long mLastGestureTime;
 
  public final static int GROW=0, SHRINK=1;
  /**
   * Width-to-height ratio of the crop frame.
   */
  public final static float RAT = 0.75f;
    /**
     * Scale factor applied by a single pinch step.
     */
    public final static float ZOOM = 1.05f;

    public final static int TOUCH_INTERVAL = 0;
    
	public MyImageView(Context context) {
		super(context);
		init();
	}

	public MyImageView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	public MyImageView(ImageView im) {
		super(im.getContext());
		init();
		this.image = im;
		image.setScaleType(ScaleType.MATRIX);
		image.setOnTouchListener(this);
	}

	/**
	 * Returns the user's zoom relative to the fitted image; base scaling is not included.
	 */
	public float getScale() {
    return getScale(this.suppMatrix);
  }

  /**
   * Returns the current scale value
   * 
   * @param m
   *            The matrix to map the current values
   * @return float - the current scale value
   */
  public float getScale(final Matrix m) {
    final float[] values = new float[9];
    // MSCALE_X equals the scale only while the matrix has no rotation or skew; the matrices built
    // here hold only scales and translations.
    m.getValues(values);
    return values[Matrix.MSCALE_X];
  }

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		Drawable d = getDrawable();
		if(d != null) {
			d.setDither(true);
		}
		
		// Kept for the crop-frame arithmetic; the pan and zoom in suppMatrix are not reset here.
		bitmap = bm;
    Logger.logV("MyImageView setImageBitmap w,h" + bitmap.getWidth()+","+bitmap.getHeight());
		
		// With both flags false the deltas stay 0, so this only reapplies the current combined
		// matrix.
		center(false, false);
	}
	
	@Override
	protected  void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);    
		mWidth = right - left;
		mHeight = bottom - top;
		
		// The base matrix depends on the view size, so it is rebuilt on every layout.
		resetLayout();
	}
	
  protected void resetLayout() {
    // Before a bitmap is set, layout leaves the matrices alone.
    if (bitmap != null) {
      Logger.logV("MyImageView onLayout");
      getProperBaseMatrix(this.baseMatrix);
      setImageMatrix(getImageViewMatrix());
    }
  }
  
  /**
   * New identity matrices that are not yet shown; the caller must reapply them, as the activity's
   * reset does through resetLayout.
   */
  protected void resetMatrices() {
     baseMatrix = new Matrix();
     suppMatrix = new Matrix();
     resultMatrix = new Matrix();
  }

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent (MotionEvent event)
	{
		//Get the screen coordinates of up to two simultaneous touches
		pointerCount = event.getPointerCount();
		int action = event.getAction();
		// With a single pointer, the id of that pointer is used.
		int ptrId = event.getPointerId(0);
		if(pointerCount > 1) {
			// With several pointers, the index bits of the action name the pointer that went down
			// or up.
			ptrId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		}
		
		action = action & MotionEvent.ACTION_MASK;

		float x;
		float y;
		
		if(action < MotionEvent.ACTION_MASK) {
			if(action<=MotionEvent.ACTION_POINTER_UP && action>=MotionEvent.ACTION_POINTER_DOWN) {
				// ACTION_POINTER_DOWN (5) becomes ACTION_DOWN (0) and ACTION_POINTER_UP (6)
				// becomes ACTION_UP (1), so an extra finger is recorded like the first and any
				// finger lifting counts as an up.
				action -= MotionEvent.ACTION_POINTER_DOWN;	// reset to legal value
			}
		}
		
		// Stores the start position of every pointer, in the slot for its id.
		if ( action == MotionEvent.ACTION_DOWN ) 
		{
			for ( int index = 0; index < event.getPointerCount(); index ++ )
			{
				x = event.getX ( index );
				y = event.getY ( index );
				touchX[event.getPointerId(index)] = (int)x;
				touchY[event.getPointerId(index)] = (int)y;
				touched [ event.getPointerId(index) ] = true;
			}
		}
		if ( action == MotionEvent.ACTION_MOVE ) 
		{
			if(pointerCount > 1) {
				// do zoom
				
				for ( int index = 0; index < event.getPointerCount(); index ++ )
				{
					x = event.getX ( index );
					y = event.getY ( index );
					touchX[event.getPointerId(index)] = (int)x;
					touchY[event.getPointerId(index)] = (int)y;
				}
				distCur = (float) Math.sqrt(Math.pow((touchX[1]-touchX[0]),2)+Math.pow((touchY[1]-touchY[0]),2));
				// For example, distPre 200 and distCur 203 give delta 3, which zooms in and sets
				// distPre to 203; a delta of 0 or 1 leaves distPre alone, so a slow pinch adds up
				// until it passes 1 pixel.
				distDelta = (distPre>-1)?(distCur - distPre):0;
				// The first sample sets the gap the pinch starts from.
				if(distPre==-1) distPre = distCur;
				
				float scale = getScale();
				// Each accepted sample zooms one fixed step, whatever its size.
				if(Math.abs(distDelta)>1) {
  
          int op;
          if (distDelta > 0) op = GROW;
          else if (distCur == distPre) op = 2;
          else op = SHRINK;
          switch (op) {
          case GROW:
            zoomIn(scale);
            break;
          case SHRINK:
            zoomOut(scale);
            break;
          default: break;
          }
          distPre = distCur;
				}
				
			} else {
				// drag with a single pointer
				x = event.getX ( 0 );
				y = event.getY ( 0 );
				// Delta from the last accepted anchor, not from the previous event.
				float xDelta = event.getX (0) - touchX[event.getPointerId(0)];
				float yDelta = event.getY (0) - touchY[event.getPointerId(0)];
		    // suppMatrix is applied after baseMatrix, so its translation is in view pixels and the
		    // drag delta is used as it is: the image keeps to the finger at any scale.
		    // touchX/touchY move on only when the move is accepted, so a refused drag keeps its
		    // anchor and the finger must come back before the image follows again.
		    if(checkMoveValid(xDelta, yDelta)) {
		    	move(xDelta, yDelta);
		    	touchX[event.getPointerId(0)] = (int)x;
		    	touchY[event.getPointerId(0)] = (int)y;
		    }
			}
		}
		if ( action == MotionEvent.ACTION_UP ) 
		{
			touched [ ptrId ] = false;
			// When the last finger lifts, both pinch slots are cleared.
			if(event.getPointerCount()==1) {
        for (int i=0;i < 2; i++)
          touched[i]=false;
			}
			// distPre keeps the last gap and stays above -1, so the next pinch's first sample is
			// compared with it rather than taken as a fresh start.
			distPre = distCur;
		}
		if ( action == MotionEvent.ACTION_CANCEL ) 
		{
			touched [ ptrId ] = false;
      if(event.getPointerCount()==1) {
        for (int i=0;i < 2; i++)
          touched[i]=false;
      }
		}
		//Redraw the canvas
		invalidate();
		// Returning true claims the gesture, so the later MOVE and UP events are delivered here.
		return true;
	}		

  private boolean checkMoveValid(float xDelta, float yDelta) {
    // The move is applied first, checked, then undone, so that the caller applies it only when it
    // is accepted.
    suppMatrix.postTranslate(xDelta, yDelta);
    // The view briefly shows the moved image until the undo below.
    setImageMatrix(getImageViewMatrix());
    Matrix m = getImageViewMatrix();
    final float values[] = new float[9];
    m.getValues(values);
    // With no rotation, the image covers tx to tx+currW across and ty to ty+currH down, in view
    // pixels.
    float tx = values [Matrix.MTRANS_X];
    float ty = values [Matrix.MTRANS_Y];
    float sx = values [Matrix.MSCALE_X];
    float sy = values [Matrix.MSCALE_Y];
    
    float wB = bitmap.getWidth();
    float hB = bitmap.getHeight();
    float currW = wB*sx;
    float currH = hB*sy;
    
    float s = getScale(baseMatrix);
    
    // For an 800x600 bitmap the frame is 450 bitmap pixels wide: left 175, right 625, at full
    // image height.
    int left = (int) ((bitmap.getWidth() - bitmap.getHeight()*RAT) / 2.0f);
    int right = (int) (left + bitmap.getHeight()*RAT);
    int w = getWidth();
    int h  = getHeight();
    int l = (int) (left*s);
    int r = (int) (right*s);
  
    int hh =(int) (bitmap.getHeight()*s);
    int t = (h-hh)/2;
    int b = t+hh;
    // A portrait bitmap gets a frame as wide as the image and width/RAT tall, centred in the view.
    if(!isLandscape()) {
      
      hh =(int) (bitmap.getWidth()/RAT*s);
      t = (h-hh)/2;
      b = t+hh;
      float ww =bitmap.getWidth()*s;
      l = (int) (w - ww) / 2;
      r = (int) (l + ww);
    }

      // The inset lets the image move a few pixels beyond the frame edges.
      int xMargin = 8;
    int yMargin = 10;

   	l += xMargin;
   	r -= xMargin;
   	t += yMargin;
   	b -= yMargin;
   	boolean ok = true;
   	// undo the move if the crop frame would leave the image
   	if(b>currH+ty || r>currW+tx || t<ty || l <tx) {
   		ok = false;
   	}
   	suppMatrix.postTranslate(-xDelta, -yDelta);
   	setImageMatrix(getImageViewMatrix());
   	
    return ok;
  }

  private boolean isLandscape() {
    return bitmap.getWidth()>bitmap.getHeight();
  }
	
	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	public void onDraw(Canvas canvas)
	{
		// The image is drawn first so that the shading lies over it.
		super.onDraw(canvas);
		Paint shadePaint = new Paint();
		shadePaint.setColor(Color.argb(128, 32, 32, 32));
		shadePaint.setStyle(Paint.Style.FILL);
		shadePaint.setStrokeWidth(5);
	
		if(bitmap!=null) {

			float s = getScale(baseMatrix);
      int left = (int) ((bitmap.getWidth() - bitmap.getHeight()*RAT) / 2.0f);
      int right = (int) (left + bitmap.getHeight()*RAT);
      int w = getWidth();
      int h  = getHeight();
      int l = (int) (left*s);
      int r = (int) (right*s);
    
      int hh =(int) (bitmap.getHeight()*s);
      int t = (h-hh)/2;
      int b = t+hh;
      if(!isLandscape()) {
        
        hh =(int) (bitmap.getWidth()/RAT*s);
        t = (h-hh)/2;
        b = t+hh;
        float ww =bitmap.getWidth()*s;
        l = (int) (w - ww) / 2;
        r = (int) (l + ww);
      }

        int xMargin = 8;
      int yMargin = 10;
    
     	l += xMargin;
     	r -= xMargin;
     	t += yMargin;
     	b -= yMargin;
      
			// The left and right bands cover the full height; the top and bottom bands span only l
			// to r, so no area is shaded twice.
			Rect rl = new Rect(0, 0, l, h);			
			canvas.drawRect(rl, shadePaint);
			
			Rect rr = new Rect(r, 0, w, h);			
			canvas.drawRect(rr, shadePaint);
			
			Rect rt = new Rect(l, 0, r, t);
			canvas.drawRect(rt, shadePaint);
			
			Rect rb = new Rect(l, b, r, h);
			canvas.drawRect(rb, shadePaint);

			Paint framePaint = new Paint();
			framePaint.setColor(Color.argb(255, 255, 0, 0));
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(5);
			
			Rect ro = new Rect(l, t, r, b);
			canvas.drawRect(ro, framePaint);

			int mid = 32;
      
			// The zoom icon is placed 32 pixels up and left of the frame's top-right corner, and
			// the drag icon the same way from the view centre.
			canvas.drawBitmap(zoom, r-mid, t-mid, framePaint);

      canvas.drawBitmap(drag, getWidth()/2-mid, getHeight()/2-mid, framePaint);
      
		}
	
	}
	
	protected void init() {
		image = this;
	  // Can run again on reset; the null checks below keep the icons from being decoded a second
	  // time.
	  mTouchSlop = ViewConfiguration.getTouchSlop();
		// setImageMatrix only takes effect with the MATRIX scale type.
		image.setScaleType(ScaleType.MATRIX);
		
		if(zoom==null) {
			zoom = BitmapFactory.decodeResource(getResources(), R.drawable.zoom);
		}
		if(drag==null) {
			drag = BitmapFactory.decodeResource(getResources(), R.drawable.drag);
		}
	}
	
	/**
	 * Lets this class serve as the touch listener for a wrapped view.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return onTouchEvent(event);
	}
	
	public void zoomMax() {
		zoomTo(MAX_SCALE);
	}

	public void zoomMin() {
		zoomTo(MIN_SCALE);
	}

	public static final float MAX_SCALE = 5.0f, MIN_SCALE = 1.0f;
	
	/**
	 * Changes suppMatrix only; the caller must then call setImageMatrix.
	 */
	public synchronized void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
	}
	
	/**
	 * For each axis asked for, an image smaller than the view is centred, and a larger one has a
	 * gap at one edge closed. For example, with view height 800 and image top 100, bottom 1100,
	 * deltaY is -100.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if(bitmap==null) {
			return;
		}
		Matrix m = getImageViewMatrix();
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		m.mapRect(rect);
		
		float height = rect.height();
		float width = rect.width();
		
		float deltaX = 0, deltaY = 0;
		
		if(vertical) {
			int viewHeight = getHeight();
			if(height < viewHeight) {
				deltaY = (viewHeight - height)/2 - rect.top;
			}else if(rect.top > 0) {
				deltaY = -rect.top;
			}else if(rect.bottom < viewHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}
		
		if(horizontal) {
			int viewWidth = getWidth();
			if(width < viewWidth) {
				deltaX = (viewWidth  - width)/2 - rect.left;
			}else if(rect.left > 0) {
				deltaX = -rect.left;
			}else if(rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		
		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}
	/**
	 * The base matrix is applied first, then the user's pan and zoom.
	 */
	protected Matrix getImageViewMatrix() {
		resultMatrix.set(baseMatrix);
		resultMatrix.postConcat(suppMatrix);
		return resultMatrix;
	}


	protected void zoomTo(float scale) {
	  // setScale replaces the whole matrix, which drops any pan.
	  suppMatrix.setScale(scale, scale, getWidth() / 2F, getHeight()/2F);
		setImageMatrix(getImageViewMatrix());
		
		center(true, true);
		
	}

	protected void zoomIn(float scale) {
		// The check uses the scale before this step, so 4.9 still grows, to 5.145.
		if(scale>MAX_SCALE) {
			return;
		}
	  
	  float x = getWidth() / 2F;
	  float y = getHeight() / 2F;
		
		suppMatrix.postScale(ZOOM, ZOOM, x, y);
		setImageMatrix(getImageViewMatrix());
	}

	protected void move(float xDelta, float yDelta) {
	
		suppMatrix.postTranslate(xDelta, yDelta);
		setImageMatrix(getImageViewMatrix());
	}

	protected void zoomOut(float scale) {
		if(scale<MIN_SCALE) {
			return;
		}
	  
	  float x = getWidth() / 2F;
	  float y = getHeight() / 2F;
		
		// About 0.952.
		float diff = 1.0f/ZOOM;
		
		Matrix tmp = new Matrix(suppMatrix);
		tmp.postScale(diff, diff, x, y);
		// For example, from scale 1.02 the step would give 0.971, so the matrix is set to exactly
		// 1 around the centre; that also drops the pan.
		if(getScale(tmp) < MIN_SCALE) {
			suppMatrix.setScale(MIN_SCALE, MIN_SCALE, x, y);
		}else {	
			suppMatrix.postScale(diff, diff, x, y);
		}
		setImageMatrix(getImageViewMatrix());

		center(true, true);
	}

	/**
	 * Needs a bitmap and a finished layout; returns null if the frame does not map to a valid area
	 * of the bitmap.
	 */
	public Bitmap getSavableImage() {
    Matrix m = getImageViewMatrix();
    final float values[] = new float[9];
    m.getValues(values);
    float tx = values [Matrix.MTRANS_X];
    float ty = values [Matrix.MTRANS_Y];
    float sx = values [Matrix.MSCALE_X];
    float sy = values [Matrix.MSCALE_Y];
    
    float wB = bitmap.getWidth();
    float hB = bitmap.getHeight();
    float currW = wB*sx;
    float currH = hB*sy;
    
    float s = getScale(baseMatrix);
		
    int left = (int) ((bitmap.getWidth() - bitmap.getHeight()*RAT) / 2.0f);
    int right = (int) (left + bitmap.getHeight()*RAT);
    int w = getWidth();
    int h  = getHeight();
    int l = (int) (left*s);
    int r = (int) (right*s);
  
    int hh =(int) (bitmap.getHeight()*s);
    int t = (h-hh)/2;
    int b = t+hh;
    if(!isLandscape()) {
      
      hh =(int) (bitmap.getWidth()/RAT*s);
      t = (h-hh)/2;
      b = t+hh;
      float ww =bitmap.getWidth()*s;
      l = (int) (w - ww) / 2;
      r = (int) (l + ww);
    }

    int xMargin = 8;
    int yMargin = 10;

   	l += xMargin;
   	r -= xMargin;
   	t += yMargin;
   	b -= yMargin;
   	
   	// map the crop frame from view coordinates back to bitmap coordinates
   	int ll =(int) (((-tx + l) / currW)*wB);
   	int rr = (int) (((-tx + r) / currW)*wB);
   	int tt =(int) (((-ty + t) / currH)*hB);
   	int bb = (int) (((-ty + b) / currH)*hB);
   	
   	Bitmap bitmap = null;
   	try {
   		// createBitmap throws IllegalArgumentException when the area leaves the bitmap or has zero
   		// or negative size.
   		bitmap  = Bitmap.createBitmap(this.bitmap, ll, tt, rr-ll, bb-tt);
   	
   		// adjust bitmap to standard size
   		bitmap = FileHelper.getResizedBitmap(bitmap, FileHelper.DIGIT_WIDTH, FileHelper.DIGIT_HEIGHT);
   	}catch(IllegalArgumentException e){
   		return null;
   	}
		return bitmap;

	}
  
  /**
   * Fit-centre, with the scale capped at MAX_SCALE. For example, a 480x800 view and an 800x600
   * bitmap give scales 0.6 and 1.33, so 0.6, and a translate of (0, 220).
   */
  private  void getProperBaseMatrix(Matrix matrix) {

    float viewWidth = getWidth();
    float viewHeight = getHeight();
    

    float w = bitmap.getWidth();
    float h = bitmap.getHeight();    

    matrix.reset();

    float widthScale = Math.min(viewWidth / w, MAX_SCALE);
    float heightScale = Math.min(viewHeight / h, MAX_SCALE);
    float scale = Math.min(widthScale, heightScale);

    matrix.postScale(scale, scale);

    matrix.postTranslate(
            (viewWidth - (w * scale))/2F,
            (viewHeight - (h * scale))/2F);
  }


}
