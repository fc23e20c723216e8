/*
 * Clips all its drawing, background and children alike, to a circle centred in the view with a
 * radius of half the shorter side; the path is rebuilt on every size change and applied in draw
 * before the normal drawing runs.
 */
package com.dramerio.redrawkeyboard.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CircleFrameLayout extends FrameLayout {

    private Path clipPath;

    public CircleFrameLayout(Context context) {
        super(context);
        setupView();
    }

    public CircleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public CircleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView() {
        // Canvas.clipPath with a path is not hardware accelerated before API 18, hence the
        // software layer there.
        if (Build.VERSION.SDK_INT < 18) {
            // Use software rendering below API 18
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setWillNotDraw(false);
        clipPath = new Path();
    }


    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        int cx = xNew / 2;
        int cy = yNew / 2;

        int radius;

        // The shorter side sets the radius; a 200 x 100 view gets centre (100, 50) and radius 50.
        if (xNew <= yNew) {
            radius = cx;
        } else {
            radius = cy;
        }

        //Create circle path
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {

        //Clip the canvas to the previously defined circle path.
        canvas.clipPath(clipPath);

        super.draw(canvas);
    }


}
