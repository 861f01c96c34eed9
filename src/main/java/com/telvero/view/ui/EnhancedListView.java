/*
 * Tracks one touch gesture at a time so that a row can follow a sideways drag. ACTION_DOWN records
 * the row under the finger, and ACTION_MOVE starts a swipe once the drag passes the touch slop in
 * an allowed direction. ACTION_UP or CANCEL then either hands the row's position to the callback
 * or animates the row back. Swiping works only after both enableSwipeToDismiss and
 * setDismissCallback; otherwise every event goes to the plain ListView.
 */
package com.telvero.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows can be swiped sideways to dismiss them. A row dragged past a third of the
 * list's width is handed to the dismiss callback; a shorter drag springs back; a tap is a click.
 */
public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        SwipeUndo onDismiss(EnhancedListView listView, int position);
    }

    /**
     * What a dismiss callback may give back to undo the dismissal.
     */
    public interface SwipeUndo {
    }

    /**
     * START is a swipe towards the start of the row (left), END towards its end.
     */
    public enum SwipeDirection {
        BOTH, START, END
    }

    /**
     * Smallest movement, in pixels and scaled for screen density, that counts as a drag rather
     * than a tap.
     */
    private final int touchSlop;
    private OnDismissCallback dismissCallback;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private boolean swipeEnabled;
    /**
     * True from the move that passes the slop until the finger lifts; while it is true, moves are
     * consumed here and never reach the list.
     */
    private boolean swiping;
    private float downX;
    private int downPosition;
    private View downView;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    private boolean allows(float dx) {
        // For example, with START a dx of -50 is allowed and a dx of 50 is not; with END it is the
        // reverse.
        return swipeDirection == SwipeDirection.BOTH || (swipeDirection == SwipeDirection.START) == (dx < 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || dismissCallback == null)
            return super.onTouchEvent(event);
        // Measured from the last ACTION_DOWN; during ACTION_DOWN itself this value is stale and
        // unused.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = pointToPosition((int) downX, (int) event.getY());
                // Child views are numbered from the first visible row, so position 12 with row 10
                // at the top is child 2.
                downView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                // A sideways drag on a row is this list's, not the pager's around it.
                if (downView != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (downView != null && !swiping && Math.abs(dx) > touchSlop && allows(dx)) {
                    swiping = true;
                    // The list stops tracking the press, so the row is not clicked.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // In a 900-pixel-wide list, a 350-pixel drag dismisses the row and a 250-pixel
                    // drag springs back. A drag that ends on the other side of its start point
                    // fails allows and also springs back.
                    if (Math.abs(dx) > getWidth() / 3f && allows(dx)) {
                        // The translation is reset before the callback, so the view holds no
                        // offset whatever the callback then does with the row.
                        downView.setTranslationX(0);
                        dismissCallback.onDismiss(this, downPosition);
                    } else {
                        downView.animate().translationX(0);
                    }
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }
}
