/*
 * Uses reflection, once at class load, to look up Throwable's public addSuppressed method that
 * takes exactly one Throwable parameter. The first method matching both name and parameter type is
 * stored. If none matches, the field stays null, so callers must check it before invoking.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableMethods {
   public static final Method addSuppressedMethod;

   static {
      Method[] methods = Throwable.class.getMethods();
      Method found = null;
      for (Method method : methods) {
         if (WeatherCalc.equalsNullable(method.getName(), "addSuppressed")) {
            Class[] parameterTypes = method.getParameterTypes();
            Object parameterType = null;
            if (parameterTypes.length == 1) {
               parameterType = parameterTypes[0];
            }

            if (WeatherCalc.equalsNullable(parameterType, Throwable.class)) {
               found = method;
               break;
            }
         }
      }

      addSuppressedMethod = found;

      for (Method method : methods) {
         if (WeatherCalc.equalsNullable(method.getName(), "getSuppressed")) {
            break;
         }
      }
   }

}
