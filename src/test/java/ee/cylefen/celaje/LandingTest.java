/*
 * Robolectric tests for the landing screen and the screens it leads to. A click on a button
 * records the intent it starts; the test takes that intent from the shadow and builds the next
 * activity from it. This follows the chain from landing to About to Privacy, and it also checks
 * the "Add widget" button with pinning unsupported and then supported.
 */
package ee.cylefen.celaje;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The landing screen (pin the widget, Tools, About) and About with Privacy. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /** Tools and About open their screens; About shows the manifest's version and opens Privacy. */
    @Test
    public void landingOpensToolsAndAboutWhichShowsVersionAndPrivacy() throws Exception {
        // Each click records a started intent; started() takes them in order, one per call.
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.landing_tools).performClick();
        assertEquals(ToolsActivity.class.getName(), started(landing).getComponent().getClassName());

        landing.findViewById(R.id.landing_about).performClick();
        Intent toAbout = started(landing);
        assertEquals(AboutActivity.class.getName(), toAbout.getComponent().getClassName());
        // About is built from the very intent that the landing screen sent.
        Activity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        assertEquals("Version 1.0", text(about, R.id.about_version));

        about.findViewById(R.id.about_privacy_btn).performClick();
        Intent toPrivacy = started(about);
        assertEquals(PrivacyActivity.class.getName(), toPrivacy.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, toPrivacy).setup().get();
        // Read relative to the working directory, so the test expects to run from the module
        // directory.
        String policy = new String(Files.readAllBytes(Paths.get("src/main/res/raw/privacy_policy.txt")),
                StandardCharsets.UTF_8);
        // The privacy screen shows the whole raw resource unchanged.
        assertEquals(policy, text(privacy, R.id.privacy_text));
    }

    /** "Add widget": a hint where the launcher can't pin (Robolectric's default), a pin request where it can. */
    @Test
    public void addWidgetShowsHintOrPinsTheWidget() {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        AppWidgetManager manager = landing.getSystemService(AppWidgetManager.class);
        ComponentName provider = new ComponentName(landing, WeatherWidget.class);

        landing.findViewById(R.id.add_widget_btn).performClick();
        assertEquals(landing.getString(R.string.widget_added_hint), ShadowToast.getTextOfLatestToast());
        // Without pin support no widget is created, only the hint.
        assertEquals(0, manager.getAppWidgetIds(provider).length);

        // Turns on pin support in the shadow; the next click's pin request adds one widget for the
        // provider.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        landing.findViewById(R.id.add_widget_btn).performClick();
        assertEquals(1, manager.getAppWidgetIds(provider).length);
        // The toast count is still 1, so the pinning click shows no toast of its own.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
