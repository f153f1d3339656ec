/*
 * Defines the selectable units as key and label Pairs, and turns raw readings into rounded numbers
 * or formatted text for a chosen unit key. Each helper compares the key exactly against fixed
 * strings, so case matters. Any key a helper does not recognize falls back to a default, such as
 * hPa or km/h.
 */
package unnamed;

import java.util.List;

/**
 * Unit choices and conversion and formatting helpers for temperature,
 * wind speed, precipitation and pressure.
 */
public abstract class UnitsKt {
   public static final List<Pair> temperatureUnits;
   public static final List<Pair> windUnits;
   public static final List<Pair> precipUnits;
   public static final List<Pair> pressureUnits;

   static {
      // The first string of each Pair matches the keys that the helpers below compare against.
      temperatureUnits = ListUtils.listOf(new Pair[]{new Pair("C", "°C"), new Pair("F", "°F"), new Pair("K", "K")});
      windUnits = ListUtils.listOf(new Pair[]{new Pair("kmh", "km/h"), new Pair("ms", "m/s"), new Pair("mph", "mph"), new Pair("kn", "knots"), new Pair("bft", "Beaufort")});
      precipUnits = ListUtils.listOf(new Pair[]{new Pair("mm", "mm"), new Pair("inch", "inch")});
      pressureUnits = ListUtils.listOf(new Pair[]{new Pair("hpa", "hPa"), new Pair("mmhg", "mmHg"), new Pair("inhg", "inHg")});
   }

   /**
    * Rounds a Celsius temperature, shifting it to Kelvin when the unit is K.
    */
   public static int roundTemperature(double celsius, String unit) {
      double value;
      if (unit.equals("K")) {
         // Only K shifts the value; any other key, F included, rounds the input unchanged. For
         // example, 20.4 with K gives 293.55, which rounds to 294.
         value = celsius + 273.15D;
      } else {
         value = celsius;
      }

      return (int) Math.round(value);
   }

   /**
    * Rounds a wind speed, or maps a speed in m/s to the Beaufort scale when the unit is bft.
    */
   public static int roundWind(double speed, String unit) {
      if (unit.equals("bft")) {
         // Bands are upper-exclusive, so 5.5 falls in the below-8.0 band and gives 4, and anything
         // at or above 32.7 gives 12.
         if (speed < 0.5D) return 0;
         if (speed < 1.6D) return 1;
         if (speed < 3.4D) return 2;
         if (speed < 5.5D) return 3;
         if (speed < 8.0D) return 4;
         if (speed < 10.8D) return 5;
         if (speed < 13.9D) return 6;
         if (speed < 17.2D) return 7;
         if (speed < 20.8D) return 8;
         if (speed < 24.5D) return 9;
         if (speed < 28.5D) return 10;
         return speed < 32.7D ? 11 : 12;
      } else {
         // Math.round returns a long here, which is narrowed to int.
         return (int) Math.round(speed);
      }
   }

   /**
    * Formats an hPa pressure in the selected unit, followed by the unit label.
    */
   public static String formatPressure(double hpa, String unit) {
      String value = formatPressureValue(hpa, unit);
      String label;
      if (unit.equals("mmhg")) {
         label = "mmHg";
      } else if (unit.equals("inhg")) {
         label = "inHg";
      } else {
         // Any key other than mmhg or inhg, including unknown ones, is labelled hPa.
         label = "hPa";
      }

      return "" + value + " " + label;
   }

   public static String formatPressureValue(double hpa, String unit) {
      String format;
      if (unit.equals("inhg")) {
         // For example, 1013.25 hPa gives 29.92 in inHg and 760 in mmHg. Every unit except inHg
         // gets zero decimals.
         format = "%.2f";
      } else {
         format = "%.0f";
      }

      if (unit.equals("mmhg")) {
         hpa = hpa * 0.750061683D;
      } else if (unit.equals("inhg")) {
         hpa = hpa * 0.029529983D;
      }

      // String.format uses the default locale, so the decimal separator may be a comma.
      return String.format(format, hpa);
   }

   public static String formatTemperature(int temperature, String unit) {
      String text;
      if (unit.equals("K")) {
         text = "" + temperature + " K";
      } else {
         // Non-Kelvin temperatures get only a degree sign, with no unit letter.
         text = "" + temperature + '\u00b0';
      }

      return text;
   }

   /**
    * Maps a wind unit to the unit to request; Beaufort is requested as m/s.
    */
   public static String normalizeWindUnit(String unit) {
      int hash = unit.hashCode();
      String result;
      // Each branch checks the string's hash first and then confirms with equals, so only exact
      // matches of kn, ms, bft or mph count. bft maps to ms because roundWind's Beaufort bands
      // take a speed in m/s, and every other key becomes kmh.
      if (hash != 3427) {
         if (hash != 3494) {
            if (hash != 97456) {
               if (hash != 108325 || !unit.equals("mph")) {
                  result = "kmh";
               } else {
                  result = "mph";
               }
            } else if (unit.equals("bft")) {
               result = "ms";
            } else {
               result = "kmh";
            }
         } else if (unit.equals("ms")) {
            result = "ms";
         } else {
            result = "kmh";
         }
      } else if (unit.equals("kn")) {
         result = "kn";
      } else {
         result = "kmh";
      }
      return result;
   }

   public static String windUnitLabel(String unit) {
      int hash = unit.hashCode();
      // Uses the same hash-then-equals dispatch, and unknown keys, including kmh, get km/h.
      if (hash != 3427) {
         if (hash != 3494) {
            if (hash != 97456) {
               if (hash == 108325 && unit.equals("mph")) {
                  return "mph";
               }
            } else if (unit.equals("bft")) {
               return "Bft";
            }
         } else if (unit.equals("ms")) {
            return "m/s";
         }
      } else if (unit.equals("kn")) {
         return "kn";
      }

      return "km/h";
   }
}
