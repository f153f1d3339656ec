/*
 * Selection listener for the conversion screen; index 0 marks the category spinner, which rebuilds
 * the "from" spinner's adapter with that category's unit names, resets it to the first unit and
 * recomputes, while any other index just recomputes results. onNothingSelected does nothing, so
 * the last results stay shown.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ee.cylefen.celaje.ConvertActivity;

import java.util.List;

public final class UnitSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int index;
    public final ConvertActivity activity;

    public UnitSpinnerListener(ConvertActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        ConvertActivity activity = this.activity;
        switch (this.index) {
            case 0:
                // category changed: refill the "from" unit spinner
                Spinner fromSpin = activity.fromSpinner;
                if (fromSpin == null) {
                    // Should throwUninitialized return, throw null still ends the branch, so the
                    // code below only runs with a non-null fromSpin.
                    WeatherCalc.throwUninitialized("fromSpin");
                    throw null;
                }
                List units = ConvertActivity.getUnitNames(position);
                ArrayAdapter adapter = new ArrayAdapter(activity,
                    android.R.layout.simple_spinner_item, units);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fromSpin.setAdapter(adapter);
                fromSpin = activity.fromSpinner;
                if (fromSpin == null) {
                    WeatherCalc.throwUninitialized("fromSpin");
                    throw null;
                }
                // Resetting to position 0 before updateResults keeps the result from using a
                // position left over from the previous category's list.
                fromSpin.setSelection(0);
                activity.updateResults();
                break;
            default:
                // unit changed -> updateResults()
                activity.updateResults();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
