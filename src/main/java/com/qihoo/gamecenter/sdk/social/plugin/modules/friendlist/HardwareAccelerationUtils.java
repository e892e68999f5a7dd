/*
 * Turns on hardware acceleration for an Android window by reading the FLAG_HARDWARE_ACCELERATED
 * constant of WindowManager.LayoutParams through reflection, so a missing class or field is logged
 * instead of thrown. ensureInitialized does the lookup once under the class lock, caching the
 * constant in flagValue and its success in available, and later calls just return the cached
 * answer. enableHardwareAcceleration asks for that answer and sets the flag on the window only
 * when it is true.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.view.Window;

import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class HardwareAccelerationUtils
{
  /**
   * Set on the first lookup attempt whether or not it succeeds, so a failed lookup is never
   * retried and later calls keep returning false.
   */
  public static boolean initialized = false;
  public static boolean available = false;
  /**
   * Holds the constant's value; it is meaningful only once available is true.
   */
  public static int flagValue = 0;
  private static boolean lookupDone = false;
  private static Field flagField = null;
  private static boolean classLookupDone = false;
  private static Class<?> layoutParamsClass = null;
  private static boolean methodLookupDone = false;
  private static Method setFlagsMethod = null;
  private static boolean flagsLookupDone = false;
  private static Method getFlagsMethod = null;

  // Reads WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED by reflection once and caches the result.
  private static boolean ensureInitialized()
  {
    boolean supported = false;
    // The class lock lets concurrent first calls run the reflection lookup only once and see its
    // finished result.
    synchronized (HardwareAccelerationUtils.class)
    {
      if (!initialized)
      {
        initialized = true;
        Class<?> paramsClass;
        try
        {
          paramsClass = Class.forName("android.view.WindowManager$LayoutParams");
        }
        catch (ClassNotFoundException e)
        {
          ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
          paramsClass = null;
        }
        catch (Throwable e)
        {
          ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
          paramsClass = null;
        }
        if (paramsClass != null)
        {
          Field acceleratedField;
          try
          {
            acceleratedField = paramsClass.getField("FLAG_HARDWARE_ACCELERATED");
          }
          catch (SecurityException e)
          {
            ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
            acceleratedField = null;
          }
          catch (NoSuchFieldException e)
          {
            ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
            acceleratedField = null;
          }
          catch (Throwable e)
          {
            ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
            acceleratedField = null;
          }
          if (acceleratedField != null)
          {
            try
            {
              // The target is null because the field is static.
              flagValue = acceleratedField.getInt(null);
              available = true;
            }
            catch (IllegalArgumentException e)
            {
              ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
            }
            catch (IllegalAccessException e)
            {
              ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
            }
            catch (Throwable e)
            {
              ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", e);
            }
            // When the class itself cannot be found, this line is never reached and supported
            // stays false.
            supported = available;
          }
        }
      }
      else
      {
        supported = available;
      }
    }
    return supported;
  }

  public static boolean enableHardwareAcceleration(Window window)
  {
    boolean enabled = false;
    if (window != null && ensureInitialized())
    {
      // Passing the flag as both value and mask sets that one bit and leaves every other window
      // flag as it was.
      window.setFlags(flagValue, flagValue);
      enabled = true;
    }
    return enabled;
  }
}
