// Stand-in for the circular-reveal back-port (io.codetail, no registry serves it), under the names the app
// calls it by. There is no clipping before API 21: the reveal starts and ends at once and tells its listener.
package io.codetail.a;

import android.view.View;
import android.view.animation.Interpolator;

public class b {
    private final View view;
    private final boolean reverse;
    private a_2 listener;

    b(View view, boolean reverse) {
        this.view = view;
        this.reverse = reverse;
    }

    /** The listener of a reveal: a() start, b() end, c() cancel, d() repeat. */
    public interface a_2 {
        void a();

        void b();

        void c();

        void d();
    }

    /** Sets the interpolator. */
    public void a(Interpolator interpolator) {
    }

    /** Sets the duration. */
    public void a(int duration) {
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Starts the reveal. */
    public void a() {
        if (listener != null) {
            listener.a();
        }
        view.setVisibility(reverse ? View.INVISIBLE : View.VISIBLE);
        if (listener != null) {
            listener.b();
        }
    }

    /** The same reveal played backwards. */
    public b c() {
        return new b(view, !reverse);
    }
}
