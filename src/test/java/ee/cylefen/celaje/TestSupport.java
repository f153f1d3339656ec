package ee.cylefen.celaje;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** What the tests share: the stand-in server, waiting for the app's threads, a seeded widget. */
final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once on a free port and points the app's services at it. */
    static void useServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("celaje.api.base", "http://127.0.0.1:" + server.port());
    }

    /** Runs the main looper until the condition holds; the app's own threads post their results there. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves places for a widget as its configuration screen does: JSON list under locs_ID. */
    static void seedPlaces(int widgetId, String json) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ilm", Context.MODE_PRIVATE).edit()
                .putString("locs_" + widgetId, json).commit();
    }
}
