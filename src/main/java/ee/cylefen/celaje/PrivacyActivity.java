package ee.cylefen.celaje;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.Charsets;
import unnamed.InsetsPaddingListener;
import unnamed.WeatherCalc;

/**
 * In-app privacy policy view. The text is read from the raw resource
 * {@code privacy_policy}.
 */
public final class PrivacyActivity extends Activity {
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_root).setOnApplyWindowInsetsListener(new InsetsPaddingListener(8));
        InputStream stream = getResources().openRawResource(R.raw.privacy_policy);
        String policy;
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(stream, Charsets.UTF_8))) {
        policy = WeatherCalc.readAll(reader);
        } catch (IOException e) {
            // Wraps the IOException so it propagates unchecked. sneakyThrow always throws, and the
            // throw keyword only lets the compiler treat policy as assigned.
            throw sneakyThrow(e);
        }
        ((TextView) findViewById(R.id.privacy_text)).setText(policy);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the checked exception is rethrown as is without being wrapped.
        throw (T) thrown;
    }
}
