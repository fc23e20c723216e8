// Stand-in for the WaveView widget com.john.waveview.WaveView (not served by Maven Central): a
// view filled from the bottom up to the given progress (0..100) with one plain colour.
package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4FC3F7);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() * (100 - progress) / 100f;
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
