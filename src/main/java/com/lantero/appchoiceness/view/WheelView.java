/*
 * Vertical wheel picker drawn on a canvas. The adapter supplies the item texts, currentItem is the
 * item on the centre line, and scrollOffset is the partial drag between items. Touch moves and
 * scroller steps both go through doScroll, which turns each whole item height of offset into a
 * change of currentItem, reported to the listeners through setCurrentItem. When the finger lifts,
 * a fast release starts a fling on the Scroller and a slow one calls snap. computeScroll feeds the
 * scroller into doScroll and snaps once the scroller stops, so the wheel settles on a whole item.
 */
package com.lantero.appchoiceness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.lantero.appchoiceness.dao.OnWheelChangedListener;
import com.lantero.appchoiceness.dao.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件: 显示适配器中可见的几项, 当前项高亮, 手指拖动/快速滑动后对齐到整项
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	/** 拖动产生的偏移(像素), 正值表示内容向下移动 */
	private int scrollOffset = 0;
	/**
	 * Last touch Y, so each ACTION_MOVE scrolls by the difference from the previous event.
	 */
	private int lastY;
	/**
	 * Scroller position already handed to doScroll; it is reset to 0 whenever a fling or snap
	 * starts, because both start the scroller at 0.
	 */
	private int lastScrollerY;
	/**
	 * True while a finger is down, which keeps computeScroll from snapping in the middle of a
	 * drag.
	 */
	private boolean touching = false;
	private Scroller scroller;
	/**
	 * Obtained on the first event of a gesture and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private Paint itemPaint;
	private Paint currentPaint;
	private Paint linePaint;
	/**
	 * Told of every change of currentItem, with the old and new index, in the order they were
	 * added.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF999999);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(0xFF333333);
		currentPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		// Default text size: 3 × 8 = 24sp.
		updateTextSize(3);
	}

	/** 字体大小: size × 8sp */
	public void updateTextSize(int size) {
		// For example, size 3 gives 24sp, which is 48 px on a screen of density 2. Both paints
		// share the size, and layout is requested because the measured size depends on it.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size * 8,
				getResources().getDisplayMetrics());
		itemPaint.setTextSize(px);
		currentPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		// Must be at least 1, because getItemHeight divides the view height by it.
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clears any partial drag left from the previous adapter; currentItem is not reset here.
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps into range: index -1 with 10 items gives (-1 % 10 + 10) % 10 = 9, and 12 gives
			// 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			// When the wheel is not cyclic, an out-of-range index is dropped with no notice.
			return;
		}
		// Listeners fire only on a real change. scrollOffset is not touched here; doScroll sets it
		// after this call.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		if (getHeight() > 0) {
			// A view 500 px tall with 5 visible items gives 100 px per item.
			return getHeight() / visibleItems;
		}
		// Before layout the height is 0, so each item is taken as twice the text size, the same
		// figure onMeasure uses.
		return (int) (itemPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Wide enough for the longest item in digit widths plus two, and at least four: a maximum
		// length of 6 gives 8 widths of "0".
		int width = (int) (itemPaint.measureText("0") * (Math.max(maxLength, 2) + 2));
		// Two text heights per row times the row count; resolveSize lets the parent's spec cap or
		// fix both figures.
		int height = (int) (itemPaint.getTextSize() * 2) * visibleItems;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		// The two lines frame the centre slot, half an item above and half an item below the
		// centre.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One more than half the visible count on each side. With 5 visible items, i runs from -3
		// to 3, so seven items are drawn and an item sliding in from an edge is already there
		// during a drag.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// The highlight follows slot 0, not whichever item is nearest the centre during a
			// drag.
			Paint paint = i == 0 ? currentPaint : itemPaint;
			// Rows sit one item height apart and shift with the drag. Subtracting half of ascent
			// plus descent puts the middle of the text on the row centre, since ascent is
			// negative.
			float y = centerY + i * itemHeight + scrollOffset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			// The events are consumed even when there is nothing to scroll.
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// A new touch stops a running fling or snap so the finger takes over.
			scroller.forceFinished(true);
			lastY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			doScroll(y - lastY);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// The velocity is in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollerY = 0;
			// Above 300 px/s the wheel flings, with bounds far wider than any drag. On a
			// non-cyclic wheel the ends come from doScroll stopping the scroller, not from these
			// bounds.
			if (Math.abs(velocity) > 300) {
				scroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
				invalidate();
			} else {
				snap();
			}
			break;
		}
		return true;
	}

	/** 按偏移滚动, 每滚过一整项就改变当前项 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollOffset += delta;
		// Integer division truncates toward zero. With 100 px items, currentItem 5 and an offset
		// of 250, moved is 2, the new item is 3 and 50 px remain. A positive offset, with the
		// content moving down, selects earlier items.
		int moved = scrollOffset / itemHeight;
		int pos = currentItem - moved;
		boolean atEnd = false;
		// In cyclic mode pos may leave the range, and setCurrentItem wraps it.
		if (!cyclic) {
			// Clamped at the first item, and any further downward drag is discarded. For example,
			// currentItem 1 with an offset of 180 gives moved 1, pos 0 and 80 px left over, so
			// atEnd is set and the offset drops to 0.
			if (pos <= 0) {
				moved = currentItem;
				pos = 0;
				atEnd = scrollOffset - moved * itemHeight > 0;
			} else if (pos >= count - 1) {
				moved = currentItem - count + 1;
				pos = count - 1;
				atEnd = scrollOffset - moved * itemHeight < 0;
			}
		}
		// The remainder after whole items, taken before the item change.
		int offset = scrollOffset - moved * itemHeight;
		setCurrentItem(pos);
		scrollOffset = atEnd ? 0 : offset;
		if (atEnd) {
			// Reaching an end also stops a fling, so it does not keep pushing against the end.
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 对齐到最近的一项 */
	private void snap() {
		// Here the offset lies strictly between minus one and plus one item height, since doScroll
		// keeps only the remainder.
		int itemHeight = getItemHeight();
		int target = 0;
		// Past half an item, the wheel completes the move to the neighbour. With 100 px items, an
		// offset of 60 scrolls 40 more until doScroll reaches 100 and rolls to the previous item
		// with offset 0; an offset of 30 scrolls back by -30 to 0.
		if (scrollOffset > itemHeight / 2) {
			target = itemHeight;
		} else if (scrollOffset < -itemHeight / 2) {
			target = -itemHeight;
		}
		if (target != scrollOffset) {
			lastScrollerY = 0;
			// Animated over 300 ms, with computeScroll feeding each step into doScroll.
			scroller.startScroll(0, 0, 0, target - scrollOffset, 300);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// This guard also protects doScroll, which reads the adapter's count.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the change since the last step is applied, as with touch moves.
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			// Requests another frame so computeScroll runs again until the scroller finishes.
			invalidate();
		} else if (!touching && scrollOffset != 0) {
			snap();
		}
	}
}
