/*
 * Stand-in for the page indicator library's PageControl: a view that marks the current page of a
 * carousel with one white dot, placed in the page's column.
 */
package jp.hitting.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        canvas.drawCircle(radius * (3 * currentPage + 2), radius, radius, paint);
    }
}
