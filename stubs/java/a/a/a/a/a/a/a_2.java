// Stand-in for the styled-toast library that AppUtils.showToast calls (no registry serves it), under the
// names the app calls it by: a builder of a plain Toast with the given text, length and style.
package a.a.a.a.a.a;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class a_2 {
    public static class a_3 {
        private final Context context;
        private String text = "";
        private int duration = Toast.LENGTH_SHORT;
        private int background;
        private int textSizeSp = 14;
        private int textColor;

        public a_3(Context context) {
            this.context = context;
        }

        /** Text. */
        public a_3 a(String text) {
            this.text = text;
            return this;
        }

        /** Length: 0 short, 1 long. */
        public a_3 a(int duration) {
            this.duration = duration;
            return this;
        }

        /** Background drawable resource. */
        public a_3 d(int background) {
            this.background = background;
            return this;
        }

        /** Text size in sp. */
        public a_3 b(int textSizeSp) {
            this.textSizeSp = textSizeSp;
            return this;
        }

        /** Text colour resource. */
        public a_3 c(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Builds the toast. */
        public Toast a() {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            if (background != 0) {
                view.setBackgroundResource(background);
            }
            if (textColor != 0) {
                view.setTextColor(context.getResources().getColor(textColor));
            }
            Toast toast = Toast.makeText(context, text, duration);
            toast.setView(view);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, pad * 4);
            return toast;
        }
    }
}
