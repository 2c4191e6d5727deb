// Stand-in for the circular-reveal back-port (io.codetail), under the names the app calls it by.
package io.codetail.a;

import android.view.View;

public class e {
    /** createCircularReveal(view, centerX, centerY, startRadius, endRadius). */
    public static b a(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new b(view, false);
    }
}
