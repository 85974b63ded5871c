package com.jaldarix.DragNDrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltefen.flashcards.R;

/**
 * ListView whose rows can be dragged to a new place by their grabber (the ImageView01 of the row).
 * A drag calls onStartDrag, onDrag for each move and onStopDrag on the DragListener, then
 * DropListener.onDrop(from, to). While dragging, a picture of the row follows the finger. Touches
 * that do not start on a grabber are left to the ListView (clicks, long presses, context menu).
 */
public class DragNDropListView extends ListView {
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	private boolean mDragging;
	private int mStartPosition;
	private View mDragView;
	private Bitmap mDragBitmap;
	private int mDragOffsetY;
	private int mDragY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	/** Kept for callers; no gesture of this list removes a row (removal is done by the screen). */
	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (!mDragging && !(ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(x, y)))
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			if (mDragListener != null)
				mDragListener.onDrag(x, y, this);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(true, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false, y);
			break;
		}
		return true;
	}

	/** Starts a drag when (x, y) lies on the grabber of a row; returns whether it did. */
	private boolean startDrag(int x, int y) {
		if (mDragging)
			return true;
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return false;
		View row = getChildAt(position - getFirstVisiblePosition());
		View grabber = row.findViewById(R.id.ImageView01);
		if (grabber == null || grabber.getVisibility() != View.VISIBLE)
			return false;
		Rect r = new Rect();
		grabber.getDrawingRect(r);
		if (grabber != row)
			((ViewGroup) row).offsetDescendantRectToMyCoords(grabber, r);
		if (!r.contains(x - row.getLeft(), y - row.getTop()))
			return false;

		mDragging = true;
		mStartPosition = position;
		mDragView = row;
		mDragOffsetY = y - row.getTop();
		mDragY = y;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (mDragListener != null)
			mDragListener.onStartDrag(row);
		// Picture of the row as the listener left it (its drag colour, grabber hidden).
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(mDragBitmap));
		}
		invalidate();
		return true;
	}

	/** Ends the drag; on a release, the row moves to the place under y. */
	private void stopDrag(boolean drop, int y) {
		mDragging = false;
		if (mDragListener != null)
			mDragListener.onStopDrag(mDragView);
		mDragView = null;
		mDragBitmap = null;
		invalidate();
		if (drop && mDropListener != null && getChildCount() > 0)
			mDropListener.onDrop(mStartPosition, positionAt(y));
	}

	/** The row at height y; above the first row gives it, below the last row gives that one. */
	private int positionAt(int y) {
		int count = getChildCount();
		for (int i = 0; i < count - 1; i++) {
			if (y < getChildAt(i).getBottom())
				return getFirstVisiblePosition() + i;
		}
		return getFirstVisiblePosition() + count - 1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, mDragView.getLeft(), mDragY - mDragOffsetY, null);
	}
}
