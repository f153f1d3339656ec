/*
 * Pads a view by the system bar insets. On API 30 and above, kinds 2, 3 and 4 also add the
 * keyboard inset. The insets are returned unconsumed, so child views still receive them.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsPaddingListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int types = WindowInsets.Type.systemBars();
            // Boil, config and convert screens also make room for the keyboard
            if (this.kind == 2 || this.kind == 3 || this.kind == 4) {
                types |= WindowInsets.Type.ime();
            }
            Insets bars = insets.getInsets(types);
            // setPadding replaces the earlier padding, so repeated inset dispatches never add up.
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } else {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }

        return insets;
    }
}
