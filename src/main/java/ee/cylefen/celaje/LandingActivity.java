/*
 * Entry screen. It applies the app theme, pads the root view for window insets and tints the logo
 * with the theme's primary text colour. It then attaches a LandingClickListener to the add-widget
 * button, the tools view and the about view, using indices 0, 1 and 2.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;

import unnamed.InsetsPaddingListener;
import unnamed.LandingClickListener;
import unnamed.WeatherCalc;

public final class LandingActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        setContentView(R.layout.activity_landing);
        findViewById(R.id.landing_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(6));

        // Tint the logo with the theme's primary text colour.
        TypedValue primary = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, primary, true);
        ((ImageView) findViewById(R.id.landing_logo))
                .setColorFilter(getColor(primary.resourceId), PorterDuff.Mode.SRC_IN);

        ((Button) findViewById(R.id.add_widget_btn))
                .setOnClickListener(new LandingClickListener(this, 0));
        findViewById(R.id.landing_tools).setOnClickListener(new LandingClickListener(this, 1));
        findViewById(R.id.landing_about).setOnClickListener(new LandingClickListener(this, 2));
    }
}
