/*
 * An ImageView that draws a red grid over its image with 4, 6 or 8 cells, set by the gridCount XML
 * attribute or by setGridCount. onMeasure sizes the view from its width alone. onLayout builds
 * mPoint, the grid corners inset 10 px from the edges, and onDraw strokes lines between those
 * corners. getGridRect maps a cell number to a screen rectangle from the same points, so it and
 * onDraw work only after a layout pass has filled mPoint. Touches are not consumed and pass on to
 * other views.
 */
package com.mo.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mo.mopic.R;

public class GridFrameView extends ImageView
{
	/**
	 * Red, anti-aliased, 2 px outline strokes for the grid lines.
	 */
	private Paint paint = new Paint();
	/**
	 * Corner points stored column by column from the left, each column top to bottom; rebuilt as a
	 * new array on every layout pass.
	 */
	private Point[]mPoint;
	
	private int gridCount;
	public  GridFrameView(Context context) 
	{
		this(context,null);
	}
	
	public  GridFrameView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		gridCount = 4;
		if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom_view);
			// The XML value is not checked, so counts other than 4, 6 or 8 can arrive here; such a
			// count keeps a square size, builds no points and draws no grid.
			gridCount = a.getInt(R.styleable.custom_view_gridCount, 4);
			a.recycle();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the gesture goes on to the parent or to
		// views beneath.
		return false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) 
	{
		// Only the size of the width is used, whatever the spec mode. Example: width 300 gives
		// heights 300, 201 and 151 for 4, 6 and 8 cells, and the rows match the column spacing
		// worked out in the init methods.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = width;
		
		switch(gridCount)
		{
		case 6:
			height = width*2/3 + 1;
			break;
		case 8:
			height = width/2 + 1;
			break;
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		switch(gridCount)
		{
		case 4:
			 init4GridPoint(left,top,right,bottom);
			 break;
		case 6:
			 init6GridPoint(left,top,right,bottom);
			 break;
		case 8:
			 init8GridPoint(left,top,right,bottom);
			 break;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		switch(gridCount)
		{
		case 4:
			 draw4Grid(canvas);
			 break;
		case 6:
			 draw6Grid(canvas);
			 break;
		case 8:
			 draw8Grid(canvas);
			 break;
		}
	}
	
	private void draw4Grid(Canvas canvas)
	{
		// With index = column*3 + row, the first three lines are the verticals and the last three
		// join the top, middle and bottom rows across.
		canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[2].x, mPoint[2].y, paint);
		canvas.drawLine(mPoint[3].x, mPoint[3].y, mPoint[5].x, mPoint[5].y, paint);
		canvas.drawLine(mPoint[6].x, mPoint[6].y, mPoint[8].x, mPoint[8].y, paint);
		
		canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[6].x, mPoint[6].y, paint);
		canvas.drawLine(mPoint[1].x, mPoint[1].y, mPoint[7].x, mPoint[7].y, paint);
		canvas.drawLine(mPoint[2].x, mPoint[2].y, mPoint[8].x, mPoint[8].y, paint);
	}
	
	private void draw6Grid(Canvas canvas)
	{
		// Four verticals split three columns, and three horizontals split two rows.
		canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[2].x, mPoint[2].y, paint);
		canvas.drawLine(mPoint[3].x, mPoint[3].y, mPoint[5].x, mPoint[5].y, paint);
		canvas.drawLine(mPoint[6].x, mPoint[6].y, mPoint[8].x, mPoint[8].y, paint);
		canvas.drawLine(mPoint[9].x, mPoint[9].y, mPoint[11].x, mPoint[11].y, paint);
		
		canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[9].x, mPoint[9].y, paint);
		canvas.drawLine(mPoint[1].x, mPoint[1].y, mPoint[10].x, mPoint[10].y, paint);
		canvas.drawLine(mPoint[2].x, mPoint[2].y, mPoint[11].x, mPoint[11].y, paint);
	}
	
	private void draw8Grid(Canvas canvas)
	{
		// Five verticals split four columns, and three horizontals split two rows.
		canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[2].x, mPoint[2].y, paint);
		canvas.drawLine(mPoint[3].x, mPoint[3].y, mPoint[5].x, mPoint[5].y, paint);
		canvas.drawLine(mPoint[6].x, mPoint[6].y, mPoint[8].x, mPoint[8].y, paint);
		canvas.drawLine(mPoint[9].x, mPoint[9].y, mPoint[11].x, mPoint[11].y, paint);
		canvas.drawLine(mPoint[12].x, mPoint[12].y, mPoint[14].x, mPoint[14].y, paint);
		
		canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[12].x, mPoint[12].y, paint);
		canvas.drawLine(mPoint[1].x, mPoint[1].y, mPoint[13].x, mPoint[13].y, paint);
		canvas.drawLine(mPoint[2].x, mPoint[2].y, mPoint[14].x, mPoint[14].y, paint);
	}
	
	private void init4GridPoint(int left, int top, int right, int bottom)
	{
		mPoint = new Point[9];
		for(int i = 0; i < mPoint.length; i++)
		{
			mPoint[i] = new Point();
		}
		// m1 is the width inside a 10 px margin on each side; left cancels out, so the points are
		// in view coordinates and only the width matters. Example: width 300 gives m1 = 280 and
		// lines at 10, 150 and 290.
		int m1 = (right - 10) - (left + 10);
		mPoint[0].x = 10;                   mPoint[0].y = 10;
		mPoint[1].x = 10;                   mPoint[1].y = (m1/2) + 10;
		mPoint[2].x = 10;                   mPoint[2].y = m1 + 10;
		
		mPoint[3].x = (m1/2) + 10;   mPoint[3].y = 10;
		mPoint[4].x = (m1/2) + 10;   mPoint[4].y = (m1/2) + 10;
		mPoint[5].x = (m1/2) + 10;   mPoint[5].y = m1 + 10;
		
		mPoint[6].x = m1 + 10;        mPoint[6].y = 10;
		mPoint[7].x = m1 + 10;        mPoint[7].y = (m1/2) + 10;
		mPoint[8].x = m1 + 10;        mPoint[8].y = m1 + 10;
	}
	
	private void init6GridPoint(int left, int top, int right, int bottom)
	{
		mPoint = new Point[12];
		for(int i = 0; i < mPoint.length; i++)
		{
			mPoint[i] = new Point();
		}
		// Thirds of m1 give four column lines and three row lines. Example: width 300 gives m1 =
		// 280, columns at 10, 103, 196 and 290, and rows at 10, 103 and 196.
		int m1 = (right - 10) - (left + 10);
		mPoint[0].x = 10;                        mPoint[0].y  = 10;
		mPoint[1].x = 10;                        mPoint[1].y  = m1/3 + 10;
		mPoint[2].x = 10;                        mPoint[2].y = (m1*2)/3 + 10;
		 
		mPoint[3].x = m1/3 + 10;           mPoint[3].y  = 10;
		mPoint[4].x = m1/3 + 10;           mPoint[4].y  = m1/3 + 10;
		mPoint[5].x = m1/3 + 10;           mPoint[5].y = (m1*2)/3 + 10;
		
		mPoint[6].x = (m1*2)/3 + 10;   mPoint[6].y  = 10;
		mPoint[7].x = (m1*2)/3 + 10;   mPoint[7].y  = m1/3 + 10;
		mPoint[8].x = (m1*2)/3 + 10;    mPoint[8].y = (m1*2)/3 + 10;
		
		mPoint[9].x = m1 + 10;                   mPoint[9].y  = 10;
		mPoint[10].x = m1 + 10;                  mPoint[10].y  = m1/3 + 10;
		mPoint[11].x = m1 + 10;                  mPoint[11].y = (m1*2)/3 + 10;
	}
	
	private void init8GridPoint(int left,int top,int right,int bottom)
	{
		mPoint = new Point[15];
		for(int i = 0; i < mPoint.length; i++)
		{
			mPoint[i] = new Point();
		}
		// Quarters of m1 give five column lines, but rows reach only half of m1. Example: width
		// 300 gives columns at 10, 80, 150, 220 and 290, and rows at 10, 80 and 150.
		int m1 = (right - 10) - (left + 10);
		mPoint[0].x = 10;                        mPoint[0].y = 10;
		mPoint[1].x = 10;                        mPoint[1].y = m1/4 + 10;
		mPoint[2].x = 10;                        mPoint[2].y = m1/2 + 10;
		
		mPoint[3].x = m1/4 + 10;             mPoint[3].y = 10;
		mPoint[4].x = m1/4 + 10;             mPoint[4].y = m1/4 + 10;
		mPoint[5].x = m1/4 + 10;             mPoint[5].y = m1/2 + 10;
		
		mPoint[6].x = m1/2 + 10;             mPoint[6].y = 10;
		mPoint[7].x = m1/2 + 10;             mPoint[7].y = m1/4 + 10;
		mPoint[8].x = m1/2 + 10;             mPoint[8].y = m1/2 + 10;
		
		mPoint[9].x = m1*3/4 + 10;        mPoint[9].y = 10;
		mPoint[10].x = m1*3/4 + 10;       mPoint[10].y = m1/4 + 10;
		mPoint[11].x = m1*3/4 + 10;       mPoint[11].y = m1/2 + 10;
		
		mPoint[12].x = m1 + 10;               mPoint[12].y  = 10;
		mPoint[13].x = m1 + 10;              mPoint[13].y  = m1/4 + 10;
		mPoint[14].x = m1 + 10;              mPoint[14].y  = m1/2 + 10;
	}
	
	/**
	 * Values other than 4, 6 and 8 are ignored. A new count asks for a layout pass, which
	 * measures and rebuilds the point array for it, and a redraw.
	 */
	public void setGridCount( int gridCount)
	{
		
		switch(gridCount)
		{
		case 4:
		case 6:
		case 8:
			this.gridCount =gridCount;
			requestLayout();
			invalidate();
			break;
		default:
			break;
		}
	}
	
	public int getGridCount()
	{
		return gridCount;
	}
	
	/**
	 * Returns the live array, which the next layout pass replaces; it is null before the first
	 * layout.
	 */
	public Point[] getPoints()
	{
		return mPoint;
	}
	
	/**
	 * Cells are numbered down each column, then left to right: in the 4-grid, 1 and 2 are the left
	 * column and 3 and 4 the right. Numbers above gridCount or below 1 give null. Example: width
	 * 300 with four cells gives cell 1 as 10,10 to 150,150 before the screen offset.
	 */
	public Rect getGridRect(int num)
	{
		Rect rect = null;
		if(num > gridCount)
			return rect;
		else
			rect =  new Rect();
		switch(num)
		{
			case 1:
				rect.left = mPoint[0].x;
				rect.top = mPoint[0].y;
				rect.right = mPoint[4].x;
				rect.bottom = mPoint[4].y;
				break;
			case 2:
				rect.left = mPoint[1].x;
				rect.top = mPoint[1].y;
				rect.right = mPoint[5].x;
				rect.bottom = mPoint[5].y;
				break;
			case 3:
				rect.left = mPoint[3].x;
				rect.top = mPoint[3].y;
				rect.right = mPoint[7].x;
				rect.bottom = mPoint[7].y;
				break;
			case 4:
				rect.left = mPoint[4].x;
				rect.top = mPoint[4].y;
				rect.right = mPoint[8].x;
				rect.bottom = mPoint[8].y;
				break;
			case 5:
				rect.left = mPoint[6].x;
				rect.top = mPoint[6].y;
				rect.right = mPoint[10].x;
				rect.bottom = mPoint[10].y;
				break;
			case 6:
				rect.left = mPoint[7].x;
				rect.top = mPoint[7].y;
				rect.right = mPoint[11].x;
				rect.bottom = mPoint[11].y;
				break;
			case 7:
				rect.left = mPoint[9].x;
				rect.top = mPoint[9].y;
				rect.right = mPoint[13].x;
				rect.bottom = mPoint[13].y;
				break;
			case 8:
				rect.left = mPoint[10].x;
				rect.top = mPoint[10].y;
				rect.right = mPoint[14].x;
				rect.bottom = mPoint[14].y;
				break;
			default:
				return null;
		}
		// convert to screen coordinates
		int[] xy = new int[2];
		// The view's top-left on screen is added to every edge, so the result goes stale if the
		// view moves after this call.
		getLocationOnScreen(xy);
        rect.left = rect.left+xy[0];
        rect.right = rect.right+xy[0];
        rect.top =rect.top + xy[1];
        rect.bottom = rect.bottom+xy[1];
		return  rect;
	}
}
