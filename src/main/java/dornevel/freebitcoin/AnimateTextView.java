package dornevel.freebitcoin;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Counts the text of a TextView from 0 up to point over 1000 ms, as ValueActivity.animate does for
 * a float.
 */
public class AnimateTextView {

    public AnimateTextView(int point, final TextView textView) {
        if (point != 0) {
            ValueAnimator animator = ValueAnimator.ofInt(0, point);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    textView.setText(animation.getAnimatedValue().toString());
                }
            });
            animator.start();
        } else {
            textView.setText(String.valueOf(point));
        }
    }
}
