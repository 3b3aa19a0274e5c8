/*
 * Custom view that draws a wheel of equal pie slices from a list of LuckyItem, each filled in its
 * colour and labelled with its top text. It spins the wheel so that a slice chosen by the caller
 * stops under a pointer fixed at the top. startLuckyWheelWithTargetIndex animates the shared angle
 * field, and onDraw rotates only the slices by that angle. When the spin ends, the angle is folded
 * back into 0–360 and the listener receives the index.
 */
package dornevel.freebitcoin.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import dornevel.freebitcoin.wheel.model.LuckyItem;

/** A pie-slice wheel; the slices turn by {@code angle} while the pointer at the top stays put. */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    /**
     * The paints, oval and path are reused on every draw rather than allocated inside onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private List<LuckyItem> data = new ArrayList<>();
    private int borderColor = Color.WHITE;
    /**
     * Number of extra full turns before the stop; it also sets the spin's length at 1000 ms per
     * turn.
     */
    private int round = 3;
    private boolean touchEnabled = true;
    /**
     * Current rotation in degrees, clockwise. It can pass 360 during a spin.
     */
    float angle;
    private ValueAnimator animator;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setData(List<LuckyItem> data) {
        this.data = data;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setRound(int round) {
        this.round = Math.max(0, round);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        // An empty list gives no sweep to divide by, so the call does nothing and no listener
        // fires.
        if (data.isEmpty()) return;
        // Listeners are removed before cancel because cancelling runs onAnimationEnd, which would
        // otherwise report the old spin's index.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Example with 8 slices, round 3 and index 2: sweep is 45, so end = 1080 + 360 − 112.5 =
        // 1327.5. That is 247.5 mod 360, and the slice centre 112.5 + 247.5 lands on 360, the top.
        float sweep = 360f / data.size();
        float start = angle % 360f;
        // Slice centre (index + 0.5) * sweep, turned clockwise by the angle, must land at the top (0 mod 360).
        float end = round * 360f + (360f - (index + 0.5f) * sweep);
        // This only matters when round is 0. With 4 slices, index 3 and a start of 100, end is 45,
        // which becomes 405 so the wheel still turns forward.
        if (end < start) end += 360f;
        animator = ValueAnimator.ofFloat(start, end);
        // A round of 0 still takes 1000 ms; a round of 3 takes 3000 ms.
        animator.setDuration(Math.max(1, round) * 1000L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // Folding the angle keeps the next spin's start under 360 and the float small. For
                // example, 1327.5 becomes 247.5, which shows the same position.
                angle %= 360f;
                invalidate();
                if (listener != null) listener.LuckyRoundItemSelected(index);
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is disabled, every event is refused. While enabled, View's default handling
        // decides.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The wheel fits the shorter side. Before layout gives a size, nothing is drawn.
        if (size <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Example with size 400: border is 10, the pointer about 28.6, and r is 190, which leaves
        // room for the border stroke inside the view.
        float border = size / 40f, pointerSize = size / 14f;
        float r = size / 2f - border;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        canvas.save();
        // Only the slices and their text sit inside this save/restore, so the border and pointer
        // drawn afterwards do not turn.
        canvas.rotate(angle, cx, cy);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(r / 8f);
        int n = data.size();
        // With an empty list the loop runs zero times, so only the border and pointer appear. The
        // 360 only avoids dividing by zero.
        float sweep = n == 0 ? 360f : 360f / n;
        for (int i = 0; i < n; i++) {
            LuckyItem item = data.get(i);
            paint.setColor(item.color);
            // Canvas angles run clockwise from three o'clock, so −90 puts slice 0's leading edge
            // at twelve o'clock.
            canvas.drawArc(oval, -90f + i * sweep, sweep, true, paint);
            if (item.topText != null) {
                canvas.save();
                // Rotating to the slice's centre angle lets the label be drawn straight up from
                // the centre, along the slice's middle.
                canvas.rotate((i + 0.5f) * sweep, cx, cy);
                // The baseline sits at 72% of the radius from the centre, lowered by a third of
                // the text size so the glyphs sit roughly centred there.
                canvas.drawText(item.topText, cx, cy - r * 0.72f + textPaint.getTextSize() / 3f, textPaint);
                canvas.restore();
            }
        }
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, r, paint);

        // The pointer is a downward triangle. Its base lies on the border's outer edge and its tip
        // reaches pointerSize into the wheel.
        float top = cy - r - border / 2f;
        pointer.reset();
        pointer.moveTo(cx - pointerSize / 2f, top);
        pointer.lineTo(cx + pointerSize / 2f, top);
        pointer.lineTo(cx, top + pointerSize);
        pointer.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(pointer, paint);
    }
}
