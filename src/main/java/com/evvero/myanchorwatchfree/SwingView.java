package com.evvero.myanchorwatchfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Presents a Radar-like map-based display of boat
 * swing and anchor position
 */
public class SwingView extends View 
{

	/**
	 * All display state is static, so it is shared by every SwingView instance and stays set
	 * across view recreation.
	 */
	public static String periodText = "???";
	
	public static boolean hasTarget = false;
	
	public static boolean showBearings = false;
	
	public static float targetX = 0.5f;
	public static float targetY = 0.5f;
	public static float targetRadius = 0.04f;
	
	public static float bearing1EndX = 0.5f;
	public static float bearing1EndY = 0.5f;
	public static float bearing2EndX = 0.5f;
	public static float bearing2EndY = 0.5f;
	
	public static int bearing1 = 0;
	public static int bearing2 = 0;
	
	public static int scaleMeters = 0;
	
	public static boolean showSwing = true;
	
	private RectF outerBounds;
	private Paint dialFillPaint;
	private Paint dialRimPaint;
	private RectF innerBounds;
	private Paint innerRingPaint;
	private Paint tickPaint;
	private RectF markerBounds;
	private Paint spareRingPaint;
	
	public static Paint centerDotPaint;
	public static Paint targetRingPaint;
	public static Paint targetLinePaint;
	public static Paint bearingLinePaint;
	public static Paint swingTrailPaint;
	
	private Paint compassLabelPaint;
	public static Paint statusTextPaint;
	public static String statusText="WAITING";
	public static String statusDetail="";
	
	public static Paint accuracyTextPaint;
	public static String accuracyText="+/- ???";
	
	public static Paint driftTextPaint;
	public static String driftText= "???";
	
	public static Paint periodTextPaint;

	
	
	
	// Cache to save us having to re-draw lots of details every time
	private Bitmap cacheBitmap;
	
	// Paint to draw the cache bitmap
	private Paint bitmapPaint;
	
	private void initPaints()
	{
		// Prepare objects for the draw routine: we do this repeatedly,	
		// and it's better to allocate them once only here
		// rather than in the onDraw method.

		
		outerBounds = new RectF(0,0,1,1);
		dialFillPaint = new Paint();
		dialFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The gradient coordinates are in unit-square space because the cache canvas is scaled by
		// the view width before drawing.
		dialFillPaint.setShader(
				new LinearGradient(
						0.4f, 0, 0.6f, 1, Color.rgb(240,245,240), 
						Color.rgb(48,49,48), Shader.TileMode.CLAMP));
		
		dialRimPaint = new Paint();
		dialRimPaint.setAntiAlias(true);
		dialRimPaint.setStyle(Paint.Style.STROKE);
		dialRimPaint.setColor(Color.argb(79, 51, 54, 51));
		dialRimPaint.setStrokeWidth(0.005f);

		innerBounds = new RectF();
		innerBounds.set(outerBounds.left + 0.1f, outerBounds.top + 0.1f, 
				outerBounds.right - 0.1f, outerBounds.bottom - 0.1f);
		innerRingPaint = new Paint();
		innerRingPaint.setAntiAlias(true);
		innerRingPaint.setStyle(Paint.Style.STROKE);
		innerRingPaint.setColor(Color.CYAN);
		innerRingPaint.setStrokeWidth(0.01f);
		
		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.BLACK);
		tickPaint.setStrokeWidth(0.01f);
		
		markerBounds = new RectF();
		markerBounds.set(0.2f, 0.2f, 0.3f, 0.3f);
		spareRingPaint = new Paint();
		spareRingPaint.setAntiAlias(true);
		spareRingPaint.setStyle(Paint.Style.STROKE);
		spareRingPaint.setColor(Color.GREEN);
		spareRingPaint.setStrokeWidth(0.02f);
		
		
		centerDotPaint = new Paint();
		centerDotPaint.setAntiAlias(true);
		centerDotPaint.setStyle(Paint.Style.STROKE);
		centerDotPaint.setColor(Color.GREEN);
		centerDotPaint.setStrokeWidth(0.02f);
		
		targetRingPaint = new Paint();
		targetRingPaint.setAntiAlias(true);
		targetRingPaint.setStyle(Paint.Style.STROKE);
		targetRingPaint.setColor(Color.GREEN);
		targetRingPaint.setStrokeWidth(0.01f);
		
		
		
		compassLabelPaint = new Paint();
		compassLabelPaint.setColor(Color.BLUE);
		compassLabelPaint.setAntiAlias(true);
		compassLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		compassLabelPaint.setTextSize(0.05f);
		
		
		statusTextPaint= new Paint();
		statusTextPaint.setColor(Color.GREEN);
		statusTextPaint.setAntiAlias(true);
		statusTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		statusTextPaint.setTextSize(0.05f);
		// On API 17 and later, text is drawn by drawText at 1000x size on a canvas scaled down by
		// 1000, and linear text keeps the glyph spacing even.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			statusTextPaint.setLinearText(true);
		}
		
		periodTextPaint= new Paint();
		periodTextPaint.setColor(Color.WHITE);
		periodTextPaint.setAntiAlias(true);
		periodTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		periodTextPaint.setTextSize(0.05f);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			periodTextPaint.setLinearText(true);
		}
		
		accuracyTextPaint= new Paint();
		accuracyTextPaint.setColor(Color.YELLOW);
		accuracyTextPaint.setAntiAlias(true);
		accuracyTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		accuracyTextPaint.setTextSize(0.05f);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			accuracyTextPaint.setLinearText(true);
		}
		
		
		driftTextPaint= new Paint();
		driftTextPaint.setColor(Color.WHITE);
		driftTextPaint.setAntiAlias(true);
		driftTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		driftTextPaint.setTextSize(0.05f);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			driftTextPaint.setLinearText(true);
		}
		
				
		targetLinePaint= new Paint();
		targetLinePaint.setColor(Color.BLACK);
		targetLinePaint.setAntiAlias(true);
		targetLinePaint.setTypeface(Typeface.DEFAULT_BOLD);
		targetLinePaint.setStrokeWidth(0.005f);
		
		bearingLinePaint = new Paint();
		bearingLinePaint.setColor(Color.BLACK);
		bearingLinePaint.setAntiAlias(true);
		bearingLinePaint.setStrokeWidth(0.005f);
		
		swingTrailPaint = new Paint();
		swingTrailPaint.setColor(Color.BLACK);
		swingTrailPaint.setAntiAlias(true);
		swingTrailPaint.setTypeface(Typeface.DEFAULT_BOLD);
		swingTrailPaint.setStrokeWidth(0.001f);
		
		
		
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		
		// Draw the cached background, if there is one
		if(cacheBitmap != null)
		{
			canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
		}
		
		// Now we scale the canvas so that all further drawing can use
		// the unit-square coordinate system where (0, 0) is the top-left
		// corner and (1, 1) is the bottom-right
		float size = this.getWidth();
		// Both axes are scaled by the width; onMeasure keeps the view square so (1,1) is the
		// bottom-right corner.
		canvas.scale(size, size);
		
		drawText(canvas, "GPS Status:",
				0.03f, 0.04f, SwingView.statusTextPaint);
		drawText(canvas, SwingView.statusText,
				0.03f, 0.09f, SwingView.statusTextPaint);
		drawText(canvas, SwingView.statusDetail,
				0.03f, 0.14f, SwingView.statusTextPaint);
		
		drawText(canvas, "GPS Accuracy:",
				0.65f, 0.04f, SwingView.accuracyTextPaint);
		
		drawText(canvas, SwingView.accuracyText,
				0.78f, 0.09f, SwingView.accuracyTextPaint);
		
		drawText(canvas, "Drift Limit:",
				0.03f, 0.95f, SwingView.driftTextPaint);
		
		drawText(canvas, SwingView.driftText,
				0.03f, 1.0f, SwingView.driftTextPaint);
		
		drawText(canvas, "GPS Upd Period:",
				0.595f, 0.95f, SwingView.periodTextPaint);
		
		drawText(canvas, SwingView.periodText,
				0.75f, 1.0f, SwingView.periodTextPaint);
		
		
		if(SwingView.showSwing)
		{
			//draw the swing trail
			//get stored swing values from the swing display activity
			//and draw the trail leading to the starting point
			
			//get distance units
			int units = Prefs.getListUnits(SwingViewActivity.getAppContext());
			
			//get swing start point		
			double swingStartLatitude = SwingViewActivity.anchorLatitude;
			double swingStartLongitude = SwingViewActivity.anchorLongitude;
			
			//the trail begins at the target position
			float prevX = SwingView.targetX;
			float prevY = SwingView.targetY;
			
			
			//get stored points; fewer than 4 values give no meaningful trail
			if(SwingViewActivity.historyCount >= 4)
			{
			    //walk back through the stored longitude/latitude pairs
		    	//and draw the polyline connecting them all
				for(int i = SwingViewActivity.historyCount - 1; i >= 0; )
				{
					// Walking downward, the higher index of each pair is the longitude and the one
					// below it is the latitude.
					double incrementalLon = SwingViewActivity.historyAt(i--);
					double incrementalLat = SwingViewActivity.historyAt(i--);
					// A coordinate of 360 or more marks an unused slot and is skipped without
					// drawing a segment.
					if(incrementalLat >= 360.0 || incrementalLon >= 360.0)
					{
						continue;
					}
					
					//get distance between the point and the swing start point
					float lastPointNorthMeters = 0.0f;
					float lastPointEastMeters = 0.0f;
					float[] distances = new float[3];
					//first get distance in meters:				
					Location.distanceBetween(
							swingStartLatitude, swingStartLongitude, 
							swingStartLatitude, incrementalLon, distances);
					// distances[1] is the initial bearing; along a line of constant latitude a
					// positive bearing means the point lies east.
					if((int)distances[1] > 0)
					{//east of center
						lastPointEastMeters = distances[0];
					}
					else
					{//west of center
						lastPointEastMeters = -distances[0];
					}
					Location.distanceBetween(swingStartLatitude, swingStartLongitude, 
							incrementalLat, swingStartLongitude, distances);
					// A bearing between -90 and 90 means north; north is stored as negative
					// because screen y grows downward.
					if((int)distances[1] > -90 && (int)distances[1] < 90)
					{//north of center
						lastPointNorthMeters = -distances[0];
					}
					else
					{//south of center
						lastPointNorthMeters = distances[0];
					}
					//convert to feet if we are measuring in feet
					if(units == 1)
					{
						lastPointEastMeters = toFeet(lastPointEastMeters);
						lastPointNorthMeters = toFeet(lastPointNorthMeters);
					}
					//draw polyline to that point:
					float nextX = 0.5f + 
							(lastPointEastMeters/(float)scaleMeters)*0.4f;
					float nextY = 0.5f + 
							(lastPointNorthMeters/(float)scaleMeters)*0.4f;
					canvas.drawLine(prevX, prevY, nextX, nextY, SwingView.swingTrailPaint);
					prevX = nextX;
					prevY = nextY;
				}
			}
		}
		
		//draw the bearing lines if flag is true
		if(SwingView.showBearings)
		{
			//fix angle to compute range:
			if(SwingView.bearing1 >= 180){SwingView.bearing1 = SwingView.bearing1 - 360;}
			// sin gives the east offset and -cos the north offset on screen; bearing 90 ends at
			// (1.0, 0.5) on the dial edge.
			bearing1EndX = 0.5f+(float)Math.sin(Math.toRadians(SwingView.bearing1))*0.5f;
			bearing1EndY = 0.5f-(float)Math.cos(Math.toRadians(SwingView.bearing1))*0.5f;
			if(SwingView.bearing2 >= 180){SwingView.bearing2 = SwingView.bearing2 - 360;}
			bearing2EndX = 0.5f+(float)Math.sin(Math.toRadians(SwingView.bearing2))*0.5f;
			bearing2EndY = 0.5f-(float)Math.cos(Math.toRadians(SwingView.bearing2))*0.5f;

			canvas.drawLine(0.5f, 0.5f, 
					bearing1EndX, bearing1EndY, SwingView.bearingLinePaint);
			canvas.drawLine(0.5f, 0.5f, 
					bearing2EndX, bearing2EndY, SwingView.bearingLinePaint);
		}
		

		//draw the projected anchor position if we have one
		if(SwingView.hasTarget)
		{
			//first draw a line from the center of the view to the projected anchor location
			canvas.drawLine(0.5f, 0.5f, 
					SwingView.targetX, SwingView.targetY, SwingView.targetLinePaint);
			
			//now draw a circle representing the bounds with the 
			//projected anchor location at its center
			
			canvas.drawCircle(SwingView.targetX, 
					SwingView.targetY, 
					SwingView.targetRadius, 
					SwingView.targetRingPaint);
			
			canvas.drawCircle(SwingView.targetX, 
					SwingView.targetY, 
					0.01f, 
					SwingView.centerDotPaint);
		}
		
		canvas.restore();
	}
	
	
	public static void reset()
	{
		
	}

	
	@Override
	protected void onSizeChanged(int width, int height, int oldW, int oldH)
	{
		// Free up any previous cache bitmap
		if(cacheBitmap != null)
		{
			// The old bitmap is freed before a new one is made, so its memory is released at once
			// rather than waiting for garbage collection.
			cacheBitmap.recycle();
		}

		// Instantiate the new bitmap with ARGB-8888 color values
		cacheBitmap = Bitmap.createBitmap(
				this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		
		// The cache will be drawn-into using a wrapper around a regular canvas
		Canvas bufferCanvas = new Canvas(cacheBitmap);
		
		// Wrap the buffer-context in a scaling transformation
		float size = this.getWidth();
		// Scaling by width here means the cached dial shares the unit-square coordinates used in
		// onDraw.
		bufferCanvas.scale(size, size);
		
		// Draw the cached objects into the backing bitmap
		bufferCanvas.drawOval(outerBounds, dialFillPaint);
		bufferCanvas.drawOval(outerBounds, dialRimPaint);
		bufferCanvas.drawOval(innerBounds, innerRingPaint);
		bufferCanvas.drawText("N", 0.49f, 0.06f, compassLabelPaint);
		bufferCanvas.drawText("W", 0.03f, 0.51f, compassLabelPaint);
		bufferCanvas.drawText("E", 0.925f, 0.51f, compassLabelPaint);
		bufferCanvas.drawText("S", 0.49f, 0.96f, compassLabelPaint);
		bufferCanvas.drawCircle(0.5f, 0.5f, 0.005f, tickPaint);
		
	}
	
	public static void setTargetPosition(int scaleDistance, int targetDistance, int bearingStart)
	{
		// drawSin and drawCos use the bearing before the clamp below, so the clamp only affects
		// which case is chosen.
		float drawAngle = bearingStart;
		float drawCos = (float)Math.cos(Math.toRadians(drawAngle));
		float drawSin = (float)Math.sin(Math.toRadians(drawAngle));
		float defaultScale = 0.4f;		
		//each case deals with a specific drawAngle
		//the distance from the x and y center
		//is determined by the target distance relative to the scale distance
        float scaleF = scaleDistance;
        float distF = targetDistance;
        
        // Any bearing above 360 becomes -360, which falls through to the else branch and puts the
        // target at the center.
        if(bearingStart> 360)
        {
        	bearingStart = -360;
        }
        
		switch(bearingStart)
        {
        	case 0:
        	case 360:
        	{
        		// Distance is a fraction of the scale times 0.4; for example, a target 50 away on
        		// a scale of 100 lands at y = 0.5 - 0.2 = 0.3.
        		targetY = 0.5f - (distF/scaleF)*defaultScale;
        		targetX =0.5f;
        		break;
        	}     		
        	case 90:
        	{
        		targetX = 0.5f + (distF/scaleF)*defaultScale;
        		targetY =0.5f;
        		break;
        	}
        	case 180:
        	{
        		targetX = 0.5f;
        		targetY= 0.5f + (distF/scaleF)*defaultScale;
        		break;
        	}
        	case 270:
        	{
        		targetX = 0.5f - (distF/scaleF)*defaultScale;
        		targetY = 0.5f;
        		break;
        	}
        	default:
        	{
        		
        		// For every quadrant the offset works out to x = 0.5 + sin·r and y = 0.5 - cos·r;
        		// the double negatives in some branches cancel to this.
        		if(bearingStart > 0 && bearingStart < 90)
        		{
            		targetX = 0.5f + drawSin*(distF/scaleF)*defaultScale;
            		targetY = 0.5f - drawCos*(distF/scaleF)*defaultScale;
           	    }
        		
        		else if(bearingStart > 90 && bearingStart < 180)
        		{
            		targetX = 0.5f + drawSin*(distF/scaleF)*defaultScale;
            		targetY = 0.5f + -drawCos*(distF/scaleF)*defaultScale;
           	    }
        		
        		else if(bearingStart > 180 && bearingStart < 270)
        		{
            		targetX = 0.5f - -drawSin*(distF/scaleF)*defaultScale;
            		targetY = 0.5f + -drawCos*(distF/scaleF)*defaultScale;
           	    }
        		
        		else if(bearingStart > 270 && bearingStart < 360)
        		{
            		targetX = 0.5f - -drawSin*(distF/scaleF)*defaultScale;
            		targetY = 0.5f - drawCos*(distF/scaleF)*defaultScale;
        		}

        		else
        		{
        			targetX = 0.5f;
        			targetY = 0.5f;
        			
        		}
        	}	
       }
	}
	
	
	public static void setShowBearings(boolean b) 
	{
		SwingView.showBearings = b;
	}


	/**
	 * Constructor using a context only.
	 * Paints are instantiated once ready for use by onDraw().
	 * @param context
	 */
	public SwingView(Context context)
	{
		super(context);
		
		initPaints();
	}
	
	/**
	 * Constructor which takes a set of XML attributes.
	 * Paints are instantiated once ready for use by onDraw().
	 * @param context
	 * @param attrs
	 */
	public SwingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initPaints();
	}
	
	
	
	/**
	 * Construction using a context to be themed for, a set of attributes, and a default style
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SwingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initPaints();
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// A 'square' view: the height is the width
		int viewWidth = SwingView.measureDimension(300, widthMeasureSpec);
		int viewHeight = SwingView.measureDimension(300, heightMeasureSpec);
		// The smaller of the two offered sizes is used for both sides, keeping the dial square.
		viewWidth = Math.min(viewWidth, viewHeight);
		viewHeight = viewWidth;
		
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	private static int measureDimension(int desiredSize, int measureSpec)
	{
		int result = 0;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		// For AT_MOST the full allowed size is taken, not the 300 pixel default.
		if(specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		else
		{
			result = desiredSize;
		}
		
		return result;
	}
	
	
	
	private void drawText(Canvas canvas, String text, float x, float y, Paint paint)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			canvas.drawText(text, x, y, paint);
		}
		else
		{
			//draw with a larger text size on a scaled-down canvas
			float height = paint.getTextSize();
			float scale = 1000;
			canvas.save();
			// Text sizes around 0.05 are too small for some renderers, so the text is drawn at
			// 1000 times the size on a canvas shrunk by the same factor.
			canvas.scale(1/scale, 1/scale);
			paint.setTextSize(height*scale);
			canvas.drawText(text, 
					x * scale, 
					y * scale, 
					paint);
			canvas.restore();
			// The shared paint's original size is put back so later calls and other views see the
			// unchanged value.
			paint.setTextSize(height);
		}
	}
	
	public float toFeet(float metersF)
	{
		// 1 meter is 3.28084 feet; for example, 30 m becomes about 98.4 ft.
		return (metersF * 3.28084f);
	}

}
