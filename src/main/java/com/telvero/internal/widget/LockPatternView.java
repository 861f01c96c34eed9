/*
 * Turns a touch stroke into an ordered list of distinct grid cells and reports it through a
 * listener. Finger-down clears any old pattern and starts a new one, moves add the cells the
 * finger passes near, and finger-up hands a copy of the list to onPatternDetected. onDraw paints
 * nine dots sized from the view and, only in practice mode, the joined path plus a line to the
 * finger. Cells are equal thirds of the width and height, so a view that is not square gets
 * stretched cells.
 */
package com.telvero.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvero.internal.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the finger joins them into a pattern, cell by cell.
 */
public class LockPatternView extends View {

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Point> pattern);

        void onPatternDetected(List<Point> pattern);
    }

    /**
     * Cells in the order they were hit; addCellAt keeps each cell in the list at most once.
     */
    private final List<Point> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private boolean practiceMode;
    /**
     * True from finger-down until finger-up or cancel; onDraw uses it for the trailing line.
     */
    private boolean drawing;
    /**
     * Last touch position, kept so onDraw can draw the line to the finger.
     */
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * In practice mode the path is drawn as the finger makes it; otherwise only the dots show.
     */
    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public boolean hasPattern() {
        return !pattern.isEmpty();
    }

    public void clearPattern() {
        // The listener is told of the clear even when the pattern was already empty, as on a
        // cancel with nothing drawn.
        pattern.clear();
        invalidate();
        if (listener != null)
            listener.onPatternCleared();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finished pattern stays on screen until the next touch begins.
                if (hasPattern())
                    clearPattern();
                drawing = true;
                if (listener != null)
                    listener.onPatternStart();
                addCellAt(touchX, touchY);
                // A stroke that starts on a dot is this view's, not the pager's around it.
                if (hasPattern())
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A stroke that never hit a dot reports nothing. Listeners get a copy, so the next
                // stroke does not change a list they kept.
                if (hasPattern() && listener != null)
                    listener.onPatternDetected(new ArrayList<>(pattern));
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
        }
        // Every event redraws, so the trailing line follows the finger even when no cell is added.
        invalidate();
        // Returning true claims the whole gesture, including strokes that miss every dot.
        return true;
    }

    /**
     * A cell is hit within a third of its width from its centre, so a path can pass between cells.
     */
    private void addCellAt(float x, float y) {
        // Example: on a view 300 wide, x 160 gives 160 * 3 / 300 = 1, the middle column. x equal
        // to the width gives 3, which is rejected below.
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        // Chosen cells are skipped, so passing back over a dot adds nothing. Cells between two
        // hits are not filled in; only cells that touch points land near are added.
        if (row < 0 || row > 2 || column < 0 || column > 2 || isSelected(row, column))
            return;
        // With width 300, column 1's centre is at 150 and the reach is 33.3. x 160 is close enough
        // to hit, while x 190 is not.
        float dx = x - centerX(column), dy = y - centerY(row), reach = getWidth() / 9f;
        if (dx * dx + dy * dy > reach * reach)
            return;
        pattern.add(new Point(row, column));
        if (listener != null)
            listener.onPatternCellAdded(new ArrayList<>(pattern));
    }

    private boolean isSelected(int row, int column) {
        for (Point point : pattern)
            if (point.row == row && point.column == column)
                return true;
        return false;
    }

    private float centerX(int column) {
        // Example: width 300 gives centres at 50, 150 and 250.
        return (column + 0.5f) * getWidth() / 3;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is a fifteenth of the shorter side, 20 pixels on a 300 by 300 view, and
        // lines are half that thick.
        float radius = Math.min(getWidth(), getHeight()) / 15f;
        paint.setStrokeWidth(radius / 2);
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++) {
                // Outside practice mode chosen dots stay white, so nothing on screen shows the
                // path.
                paint.setColor(practiceMode && isSelected(row, column) ? Color.CYAN : Color.WHITE);
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
            }
        if (!practiceMode)
            return;
        paint.setColor(Color.CYAN);
        // The loop starts at 1 so each segment joins a cell to the one before it.
        for (int i = 1; i < pattern.size(); i++) {
            Point from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        // The trailing line runs from the last hit cell to the finger only while drawing, so it
        // disappears on finger-up.
        if (drawing && hasPattern()) {
            Point last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }
}
