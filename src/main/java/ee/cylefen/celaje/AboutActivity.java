/*
 * Builds the about screen: after applying the app theme it loads the layout, pads the root for
 * window insets, tints the logo with the theme's primary text color, shows the installed version
 * name and wires the privacy button to a click dispatcher.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.DispatchClickListener;
import unnamed.InsetsPaddingListener;
import unnamed.WeatherCalc;

/** App info + privacy notice. */
public final class AboutActivity extends Activity
{
    @Override
    public final void onCreate(Bundle state)
    {
        super.onCreate(state);
        WeatherCalc.applyTheme(this);
        setContentView(R.layout.activity_about);

        View root = findViewById(R.id.about_root);
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener(0));

        // light/dark acc. to theme
        TypedValue tv = new TypedValue();
        // tv.resourceId holds the color resource behind textColorPrimary, and SRC_IN recolors the
        // logo's opaque pixels with it.
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        ((ImageView) findViewById(R.id.about_logo)).setColorFilter(getColor(tv.resourceId),
                                                                   PorterDuff.Mode.SRC_IN);

        String ver = null;
        // Any failure while looking up the package info leaves ver null, so the version line is
        // shown empty instead of the screen failing.
        try { ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; }
        catch (Throwable ignored) {}
        String text = ver != null ? getString(R.string.about_version, ver) : null;
        ((TextView) findViewById(R.id.about_version)).setText(text != null ? text : "");

        ((TextView) findViewById(R.id.about_privacy_btn))
                .setOnClickListener(new DispatchClickListener(0, this));
    }
}
