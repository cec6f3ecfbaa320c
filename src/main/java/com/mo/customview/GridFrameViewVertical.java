/*
 * Draws a red outline grid of square cells over an ImageView's content and reports where each cell
 * lies on screen. The cell count (4, 6 or 8) comes from the gridCount XML attribute or from
 * setGridCount. Each layout pass turns that count into an array of corner points in view
 * coordinates, onDraw strokes lines between those points, and getGridRect reads the same points to
 * build one cell's rectangle. The array's size and index layout differ per count, so the draw and
 * rect code for a count must match the init method for that count. Touches are not consumed.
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
import android.widget.ImageView;

import com.mo.mopic.R;

/**
 * 垂直的视图，即高大于宽
 */

public class GridFrameViewVertical extends ImageView {
    /**
     * One stroke paint shared by all three draw methods: red, anti-aliased, 2 px wide, outline
     * only.
     */
    private Paint       paint;
    /**
     * Cell corner points in view coordinates, rebuilt on each layout. Indexes run down one
     * vertical grid line, then continue down the next line to the right. Four cells give 2 lines
     * of 5 points, six cells give 3 lines of 4, and eight cells give 3 lines of 5. The field is
     * null until the first layout pass.
     */
    private Point[]     mPoint;
    /**
     * Selects which init, draw and rect branch is used. A value other than 4, 6 or 8, possible
     * from XML, matches no branch, so no points are built and nothing is drawn.
     */
    private int gridCount;

    /**
     * Inflation constructor. The count defaults to 4 when there are no attributes or the gridCount
     * attribute is absent. The XML value is not checked against 4, 6 or 8 here.
     */
    public GridFrameViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        gridCount = 4;
        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.custom_view);
            gridCount = tArray.getInt(R.styleable.custom_view_gridCount, 4);
            // The TypedArray is recycled once read so the framework can reuse it.
            tArray.recycle();
        }
    }

    /**
     * Code-only constructor; with null attributes the count stays at 4.
     */
    public GridFrameViewVertical(Context context) {
        this(context, null);
    }

    /**
     * Returning false leaves every touch unhandled, so the event falls through to the parent and
     * the grid is display-only.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Points are rebuilt on every layout pass, even when the bounds did not change, and the
        // array is replaced each time. They are in the view's own coordinates, where it draws.
        super.onLayout(changed, left, top, right, bottom);
        // Other counts build nothing, leaving mPoint as it was.
        switch (gridCount) {
            case 4:
                init4GridPoint(0, 0, right - left, bottom - top);
                break;
            case 6:
                init6GridPoint(0, 0, right - left, bottom - top);
                break;
            case 8:
                init8GridPoint(0, 0, right - left, bottom - top);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw method indexes the array built by the matching init method, so this dispatch
        // must follow the same count as onLayout.
        switch (gridCount) {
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
    /**
     * One column of four cells. The two vertical lines join points 0–4 and 5–9. Then five
     * horizontal lines join each left point to the right point at the same height, giving the top,
     * three dividers and the bottom.
     */
    private void draw4Grid(Canvas canvas) {
        canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[4].x, mPoint[4].y, paint);
        canvas.drawLine(mPoint[5].x, mPoint[5].y, mPoint[9].x, mPoint[9].y, paint);

        canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[5].x, mPoint[5].y, paint);
        canvas.drawLine(mPoint[1].x, mPoint[1].y, mPoint[6].x, mPoint[6].y, paint);
        canvas.drawLine(mPoint[2].x, mPoint[2].y, mPoint[7].x, mPoint[7].y, paint);
        canvas.drawLine(mPoint[3].x, mPoint[3].y, mPoint[8].x, mPoint[8].y, paint);
        canvas.drawLine(mPoint[4].x, mPoint[4].y, mPoint[9].x, mPoint[9].y, paint);
    }

    /**
     * Two columns of three cells. Three vertical lines are drawn: left 0–3, middle 4–7 and right
     * 8–11. Then four horizontal lines run from each left point straight across to the right-edge
     * point 8 positions further on.
     */
    private void draw6Grid(Canvas canvas) {
        canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[3].x, mPoint[3].y, paint);
        canvas.drawLine(mPoint[4].x, mPoint[4].y, mPoint[7].x, mPoint[7].y, paint);
        canvas.drawLine(mPoint[8].x, mPoint[8].y, mPoint[11].x, mPoint[11].y, paint);

        canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[8].x, mPoint[8].y, paint);
        canvas.drawLine(mPoint[1].x, mPoint[1].y, mPoint[9].x, mPoint[9].y, paint);
        canvas.drawLine(mPoint[2].x, mPoint[2].y, mPoint[10].x, mPoint[10].y, paint);
        canvas.drawLine(mPoint[3].x, mPoint[3].y, mPoint[11].x, mPoint[11].y, paint);
    }

    /**
     * Two columns of four cells. Vertical lines join 0–4, 5–9 and 10–14. Then five horizontal
     * lines run from each left point to the right-edge point 10 positions on, crossing the middle
     * line.
     */
    private void draw8Grid(Canvas canvas) {
        canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[4].x, mPoint[4].y, paint);
        canvas.drawLine(mPoint[5].x, mPoint[5].y, mPoint[9].x, mPoint[9].y, paint);
        canvas.drawLine(mPoint[10].x, mPoint[10].y, mPoint[14].x, mPoint[14].y, paint);

        canvas.drawLine(mPoint[0].x, mPoint[0].y, mPoint[10].x, mPoint[10].y, paint);
        canvas.drawLine(mPoint[1].x, mPoint[1].y, mPoint[11].x, mPoint[11].y, paint);
        canvas.drawLine(mPoint[2].x, mPoint[2].y, mPoint[12].x, mPoint[12].y, paint);
        canvas.drawLine(mPoint[3].x, mPoint[3].y, mPoint[13].x, mPoint[13].y, paint);
        canvas.drawLine(mPoint[4].x, mPoint[4].y, mPoint[14].x, mPoint[14].y, paint);
    }

    /**
     * Builds 10 points for one column of four square cells. The cell side is a quarter of the
     * padded height, the width is not used in sizing, and the column is centred horizontally.
     * Example: a 400×1000 view gives start 10,100, frame 380×800 and side 200, so x0 = 190+10−100
     * = 100. Points 0–4 sit at x 100 with y 100, 300, 500, 700 and 900, and points 5–9 at x 300.
     */
    private void init4GridPoint(int left, int top, int right, int bottom) {
        //4grid,10个点
        mPoint = new Point[10];
        for (int i = 0; i < mPoint.length; i++) {
            mPoint[i] = new Point();
        }
        // Fixed margins in pixels, separate from the view's own padding. The column touches the
        // top and bottom margins.
        int paddingLeft = 10;
        int paddingRight = 10;
        int paddingTop = 100;
        int paddingBottom = 100;
        int start_left = left + paddingLeft;
        int start_top = top + paddingTop;
        int frame_width = right - paddingRight - start_left;
        int frame_height =  bottom - paddingBottom - start_top;
        //计算出格子的宽
        int grid_w = frame_height / 4;
        // Starts half a cell left of the frame centre, so the one-cell-wide column is centred.
        mPoint[0].x = frame_width / 2 + start_left - grid_w / 2;
        mPoint[0].y = start_top;

        mPoint[1].x = mPoint[0].x;
        mPoint[1].y = mPoint[0].y + grid_w;

        mPoint[2].x = mPoint[0].x;
        mPoint[2].y = mPoint[0].y + grid_w * 2;

        mPoint[3].x = mPoint[0].x;
        mPoint[3].y = mPoint[0].y + grid_w * 3;

        mPoint[4].x = mPoint[0].x;
        mPoint[4].y = mPoint[0].y + grid_w * 4;

        mPoint[5].x = mPoint[0].x + grid_w;
        mPoint[5].y = mPoint[0].y;

        mPoint[6].x = mPoint[5].x;
        mPoint[6].y = mPoint[1].y;

        mPoint[7].x = mPoint[5].x;
        mPoint[7].y = mPoint[2].y;

        mPoint[8].x = mPoint[5].x;
        mPoint[8].y = mPoint[3].y;

        mPoint[9].x = mPoint[5].x;
        mPoint[9].y = mPoint[4].y;
    }

    /**
     * Builds 12 points for two columns of three square cells, centred both ways. The side is the
     * smaller of half the padded width and a third of the padded height, so the 2×3 block fits the
     * frame in both directions. Example: 400×1000 gives frame 300×800 and side min(150, 266) =
     * 150, so x0 = 150+50−150 = 50 and y0 = 400+100−225 = 275. Columns fall at x 50, 200 and 350,
     * rows at y 275, 425, 575 and 725.
     */
    private void init6GridPoint(int left, int top, int right, int bottom) {
        //6grid,12个点
        mPoint = new Point[12];
        for (int i = 0; i < mPoint.length; i++) {
            mPoint[i] = new Point();
        }
        int paddingLeft = 50;
        int paddingRight = 50;
        int paddingTop = 100;
        int paddingBottom = 100;
        int start_left = left + paddingLeft;
        int start_top = top + paddingTop;
        int frame_width = right - paddingRight - start_left;
        int frame_height =  bottom - paddingBottom - start_top;
        //计算出格子的宽
        int grid_w = Math.min(frame_width / 2, frame_height / 3);
        mPoint[0].x = frame_width / 2 + start_left - grid_w;
        // Subtracting one and a half cells from the frame's vertical centre centres the three
        // rows. Multiplying by 3 before dividing by 2 rounds only once, e.g. side 151 gives 226
        // rather than 225.
        mPoint[0].y = frame_height / 2 + start_top - grid_w * 3 / 2 ;

        mPoint[1].x = mPoint[0].x;
        mPoint[1].y = mPoint[0].y + grid_w;

        mPoint[2].x = mPoint[0].x;
        mPoint[2].y = mPoint[0].y + grid_w * 2;

        mPoint[3].x = mPoint[0].x;
        mPoint[3].y = mPoint[0].y + grid_w * 3;

        mPoint[4].x = mPoint[0].x + grid_w;
        mPoint[4].y = mPoint[0].y;

        mPoint[5].x = mPoint[4].x;
        mPoint[5].y = mPoint[1].y;

        mPoint[6].x = mPoint[4].x;
        mPoint[6].y = mPoint[2].y;

        mPoint[7].x = mPoint[4].x;
        mPoint[7].y = mPoint[3].y;

        // Right edge, two cells from the left line; points 8–11 reuse the row heights of points
        // 0–3.
        mPoint[8].x = mPoint[0].x + grid_w * 2;
        mPoint[8].y = mPoint[0].y;

        mPoint[9].x = mPoint[8].x;
        mPoint[9].y = mPoint[1].y;

        mPoint[10].x = mPoint[8].x;
        mPoint[10].y = mPoint[2].y;

        mPoint[11].x = mPoint[8].x;
        mPoint[11].y = mPoint[3].y;
    }

    /**
     * Builds 15 points for two columns of four square cells. As with four cells, the side is a
     * quarter of the padded height and the width is ignored. The block is centred by starting one
     * full cell left of the frame centre. Example: 400×1000 gives side 200 and x0 = 190+10−200 =
     * 0, so lines fall at x 0, 200 and 400, with rows from y 100 to 900 in steps of 200.
     */
    private void init8GridPoint(int left, int top, int right, int bottom) {
        //8grid,15个点
        mPoint = new Point[15];
        for (int i = 0; i < mPoint.length; i++) {
            mPoint[i] = new Point();
        }
        int paddingLeft = 10;
        int paddingRight = 10;
        int paddingTop = 100;
        int paddingBottom = 100;
        int start_left = left + paddingLeft;
        int start_top = top + paddingTop;
        int frame_width = right - paddingRight - start_left;
        int frame_height =  bottom - paddingBottom - start_top;
        //计算出格子的宽
        int grid_w = frame_height / 4;
        mPoint[0].x = frame_width / 2 + start_left - grid_w;
        mPoint[0].y = start_top;

        mPoint[1].x = mPoint[0].x;
        mPoint[1].y = mPoint[0].y + grid_w;

        mPoint[2].x = mPoint[0].x;
        mPoint[2].y = mPoint[0].y + grid_w * 2;

        mPoint[3].x = mPoint[0].x;
        mPoint[3].y = mPoint[0].y + grid_w * 3;

        mPoint[4].x = mPoint[0].x;
        mPoint[4].y = mPoint[0].y + grid_w * 4;

        mPoint[5].x = mPoint[0].x + grid_w;
        mPoint[5].y = mPoint[0].y;

        mPoint[6].x = mPoint[5].x;
        mPoint[6].y = mPoint[1].y;

        mPoint[7].x = mPoint[5].x;
        mPoint[7].y = mPoint[2].y;

        mPoint[8].x = mPoint[5].x;
        mPoint[8].y = mPoint[3].y;

        mPoint[9].x = mPoint[5].x;
        mPoint[9].y = mPoint[4].y;

        // Right line: points 10–14 share one x and copy the row heights of points 0–4.
        mPoint[10].x = mPoint[0].x + grid_w * 2;
        mPoint[10].y = mPoint[0].y;

        mPoint[11].x = mPoint[10].x;
        mPoint[11].y = mPoint[1].y;

        mPoint[12].x = mPoint[10].x;
        mPoint[12].y = mPoint[2].y;

        mPoint[13].x = mPoint[10].x;
        mPoint[13].y = mPoint[3].y;

        mPoint[14].x = mPoint[10].x;
        mPoint[14].y = mPoint[4].y;
    }

    /**
     * Only 4, 6 and 8 are accepted; any other value leaves the count unchanged. A new count asks
     * for a layout pass, which rebuilds the point array for it, and a redraw.
     */
    public void setGridCount(int gridCount) {
        switch (gridCount) {
            case 4:
            case 6:
            case 8:
                this.gridCount = gridCount;
                requestLayout();
                invalidate();
                break;
        }
    }

    public int getGridCount() {
        return  gridCount;
    }

    /**
     * Returns the live array, not a copy, so callers see the points from the latest layout. It is
     * null before the first layout, and its length depends on the count.
     */
    public Point[] getPoints() {
        return mPoint;
    }


    /**
     * 获取矩形框的坐标
     *
     * @param num：矩形框的序号,从左从上到下。
     */
    public Rect getGridRect(int num) {
        // Cells are numbered from 1. A number above the count returns null, and zero or a negative
        // number reaches a default branch that also returns null.
        if (num > gridCount) {
            return null;
        }
        Rect rect = new Rect();
        // Four and eight cells share index patterns. Left-column cell n (1–4) spans point n−1 to
        // point n+5, and right-column cells 5–8 span point n to point n+6. With four cells,
        // numbers 5–8 are rejected above, so indexes 11–14 are never read.
        switch (gridCount) {
            case 4:
            case 8:
                switch (num) {
                    case 1:
                        rect.left = mPoint[0].x;
                        rect.top = mPoint[0].y;
                        rect.right = mPoint[6].x;
                        rect.bottom = mPoint[6].y;
                        break;
                    case 2:
                        rect.left = mPoint[1].x;
                        rect.top = mPoint[1].y;
                        rect.right = mPoint[7].x;
                        rect.bottom = mPoint[7].y;
                        break;
                    case 3:
                        rect.left = mPoint[2].x;
                        rect.top = mPoint[2].y;
                        rect.right = mPoint[8].x;
                        rect.bottom = mPoint[8].y;
                        break;
                    case 4:
                        rect.left = mPoint[3].x;
                        rect.top = mPoint[3].y;
                        rect.right = mPoint[9].x;
                        rect.bottom = mPoint[9].y;
                        break;
                    case 5:
                        rect.left = mPoint[5].x;
                        rect.top = mPoint[5].y;
                        rect.right = mPoint[11].x;
                        rect.bottom = mPoint[11].y;
                        break;
                    case 6:
                        rect.left = mPoint[6].x;
                        rect.top = mPoint[6].y;
                        rect.right = mPoint[12].x;
                        rect.bottom = mPoint[12].y;
                        break;
                    case 7:
                        rect.left = mPoint[7].x;
                        rect.top = mPoint[7].y;
                        rect.right = mPoint[13].x;
                        rect.bottom = mPoint[13].y;
                        break;
                    case 8:
                        rect.left = mPoint[8].x;
                        rect.top = mPoint[8].y;
                        rect.right = mPoint[14].x;
                        rect.bottom = mPoint[14].y;
                        break;
                    default:
                        return null;
                }
                break;
            // Each grid line holds 4 points here. Cells 1–3 fill the left column from point n−1 to
            // point n+4, and cells 4–6 fill the right column from point n to point n+5.
            case 6:
                switch (num) {
                    case 1:
                        rect.left = mPoint[0].x;
                        rect.top = mPoint[0].y;
                        rect.right = mPoint[5].x;
                        rect.bottom = mPoint[5].y;
                        break;
                    case 2:
                        rect.left = mPoint[1].x;
                        rect.top = mPoint[1].y;
                        rect.right = mPoint[6].x;
                        rect.bottom = mPoint[6].y;
                        break;
                    case 3:
                        rect.left = mPoint[2].x;
                        rect.top = mPoint[2].y;
                        rect.right = mPoint[7].x;
                        rect.bottom = mPoint[7].y;
                        break;
                    case 4:
                        rect.left = mPoint[4].x;
                        rect.top = mPoint[4].y;
                        rect.right = mPoint[9].x;
                        rect.bottom = mPoint[9].y;
                        break;
                    case 5:
                        rect.left = mPoint[5].x;
                        rect.top = mPoint[5].y;
                        rect.right = mPoint[10].x;
                        rect.bottom = mPoint[10].y;
                        break;
                    case 6:
                        rect.left = mPoint[6].x;
                        rect.top = mPoint[6].y;
                        rect.right = mPoint[11].x;
                        rect.bottom = mPoint[11].y;
                        break;
                    default:
                        return null;
                }
                break;
            // An unsupported count yields no cell rectangle at all.
            default:
                return null;
        }
        int[] location = new int[2];
        // The point coordinates are in the view's own coordinates. Adding the view's
        // on-screen position gives the rect in screen coordinates. A new Rect is returned on each
        // call.
        getLocationOnScreen(location);
        rect.left = rect.left + location[0];
        rect.right = rect.right + location[0];

        rect.top = rect.top + location[1];
        rect.bottom = rect.bottom + location[1];
        return rect;
    }
}
