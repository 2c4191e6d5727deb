// Stand-in for the circular-reveal back-port (io.codetail, no registry serves it): the calls the app
// makes. There is no clipping before API 21: the reveal starts and ends at once and tells its listener.
package io.codetail.animation;

import android.view.View;
import android.view.animation.Interpolator;

public class SupportAnimator {
    private final View view;
    private final boolean reverse;
    private AnimatorListener listener;

    SupportAnimator(View view, boolean reverse) {
        this.view = view;
        this.reverse = reverse;
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    /**
     * Ignored here, as is setDuration; the real reveal uses both.
     */
    public void setInterpolator(Interpolator interpolator) {
    }

    public void setDuration(int duration) {
    }

    public void addListener(AnimatorListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onAnimationStart();
        }
        // The real reveal only clips and leaves visibility to the caller.
        view.setVisibility(reverse ? View.INVISIBLE : View.VISIBLE);
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /** The same reveal played backwards. */
    public SupportAnimator reverse() {
        return new SupportAnimator(view, !reverse);
    }
}
