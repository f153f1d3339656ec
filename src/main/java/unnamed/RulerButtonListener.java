/*
 * Applies one fixed action to its RulerActivity's calibration on each click and saves the result
 * straight away.
 */
package unnamed;

import android.view.View;

import ee.cylefen.celaje.RulerActivity;

/**
 * Click handler for the ruler scale buttons: action 0 lowers the scale,
 * action 1 raises it, any other action resets it to 1.0.
 */
public final class RulerButtonListener implements View.OnClickListener {
   public final int action;
   public final RulerActivity activity;

   public RulerButtonListener(RulerActivity activity, int action) {
      super();
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      RulerActivity activity = this.activity;
      switch (this.action) {
         case 0: {
            // Each click moves the factor by 0.005, so 1.0 becomes 0.995, and the result then goes
            // through WeatherCalc.coerceInDouble with bounds 0.5 and 2.0.
            activity.calibration = WeatherCalc.coerceInDouble(activity.calibration + -0.005, 0.5, 2.0);
            // Saving comes after the assignment, so the stored value is the adjusted one. Every
            // click triggers a save.
            activity.saveCalibration();
            return;
         }
         case 1: {
            activity.calibration = WeatherCalc.coerceInDouble(activity.calibration + 0.005, 0.5, 2.0);
            activity.saveCalibration();
            return;
         }
         default:
            activity.calibration = 1.0;
            activity.saveCalibration();
            return;
      }
   }
}
