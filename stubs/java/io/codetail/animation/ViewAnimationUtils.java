// Stand-in for the circular-reveal back-port (io.codetail): the call the app makes.
package io.codetail.animation;

import android.view.View;

public class ViewAnimationUtils {
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius,
            float endRadius) {
        // The centre and radii are ignored, unlike the real reveal.
        return new SupportAnimator(view, false);
    }
}
