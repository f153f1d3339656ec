/*
 * Forwards every SeekBar progress value to a DaySwipeListener. fromUser is ignored, so
 * programmatic changes also reach the callback, and touch start and stop do nothing.
 */
package unnamed;

import android.widget.SeekBar;

public final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
   public final DaySwipeListener callback;

   public SeekBarProgressListener(DaySwipeListener callback) {
      super();
      this.callback = callback;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      this.callback.invoke(progress);
   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
