package ee.cylefen.celaje;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does a launcher's part in Robolectric. It opens the launcher activity, adds the
 * weather widget to a home screen, opens the widget's configuration screen, and saves the three
 * screens as PNG files under target/. Run with: mvn -Pstart test. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        save(landing.getWindow().getDecorView(), "landing");

        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(manager).createWidget(WeatherWidget.class, R.layout.weather_widget);
        ShadowLooper.idleMainLooper();
        save(shadowOf(manager).getViewFor(widgetId), "widget");

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity config = Robolectric.buildActivity(ConfigActivity.class, configure).setup().get();
        save(config.getWindow().getDecorView(), "config");
    }

    /** Draws a view tree at its laid-out size (or 720x480 px when it has none) into target/NAME.png. */
    static File save(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 480);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A5F7F);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file);
        return file;
    }
}
