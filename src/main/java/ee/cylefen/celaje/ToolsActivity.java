/*
 * Applies the theme, inflates the tools layout, pads its root for window insets, and gives the
 * ruler, converter and boil buttons each a ToolsClickListener built with this activity and index
 * 0, 1 or 2.
 */
package ee.cylefen.celaje;

import android.app.Activity;
import android.os.Bundle;

import unnamed.InsetsPaddingListener;
import unnamed.ToolsClickListener;
import unnamed.WeatherCalc;

/**
 * The Tools section – hub for the utilities: the ruler, the converter and the
 * boiling tool.
 */
public final class ToolsActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views pick it up.
        WeatherCalc.applyTheme(this);
        setContentView(R.layout.activity_tools);
        findViewById(R.id.tools_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(12));

        findViewById(R.id.tool_ruler).setOnClickListener(new ToolsClickListener(this, 0));
        findViewById(R.id.tool_convert).setOnClickListener(new ToolsClickListener(this, 1));
        findViewById(R.id.tool_boil).setOnClickListener(new ToolsClickListener(this, 2));
    }
}
