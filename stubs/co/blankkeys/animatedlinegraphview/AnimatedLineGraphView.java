// Stand-in for co.blankkeys' AnimatedLineGraphView (not served by the registry here): draws the data as a line.
package co.blankkeys.animatedlinegraphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedLineGraphView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float[] data = new float[0];

    public AnimatedLineGraphView(Context context) {
        this(context, null);
    }

    public AnimatedLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xF7, 0x93, 0x1A));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setData(float[] data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = data.length;
        if (n == 0) return;
        float pad = paint.getStrokeWidth();
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        float min = data[0], max = data[0];
        for (float v : data) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        float range = max - min;
        path.reset();
        for (int i = 0; i < n; i++) {
            float x = pad + (n == 1 ? 0f : w * i / (n - 1));
            float y = pad + (range == 0f ? h / 2f : h - h * (data[i] - min) / range);
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        if (n == 1) path.lineTo(pad + w, pad + h / 2f);
        canvas.drawPath(path, paint);
    }
}
