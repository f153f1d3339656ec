package ee.cylefen.celaje;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.InputWatcher;
import unnamed.InsetsPaddingListener;
import unnamed.WeatherCalc;

public final class BoilActivity extends Activity {
    public EditText altInput;
    public TextView outputView;
    public TextView noteView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherCalc.applyTheme(this);
        setContentView(R.layout.activity_boil);

        View root = findViewById(R.id.boil_root);
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener(2));

        altInput  = findViewById(R.id.boil_alt);
        outputView = findViewById(R.id.boil_out);
        noteView   = findViewById(R.id.boil_note);

        // The watcher gets this activity so it can read the altitude and write to outputView and
        // noteView. Those fields must be assigned before this line.
        altInput.addTextChangedListener(new InputWatcher(this, 0));
        // The text is set after the watcher is attached, so the watcher runs once at start and
        // fills the output for altitude 0 right away. Setting it before the watcher is attached
        // would leave the output empty until the first edit.
        altInput.setText("0");
    }
}
