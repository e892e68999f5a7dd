package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.view.Window;

import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class HardwareAccelerationUtils
{
  public static boolean initialized = false;
  public static boolean available = false;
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
    boolean bool1 = false;
    synchronized (HardwareAccelerationUtils.class)
    {
      if (!initialized)
      {
        initialized = true;
        Class<?> localClass1;
        try
        {
          localClass1 = Class.forName("android.view.WindowManager$LayoutParams");
        }
        catch (ClassNotFoundException localClassNotFoundException)
        {
          ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localClassNotFoundException);
          localClass1 = null;
        }
        catch (Throwable localThrowable2)
        {
          ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localThrowable2);
          localClass1 = null;
        }
        if (localClass1 != null)
        {
          Field localField;
          try
          {
            localField = localClass1.getField("FLAG_HARDWARE_ACCELERATED");
          }
          catch (SecurityException localSecurityException)
          {
            ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localSecurityException);
            localField = null;
          }
          catch (NoSuchFieldException localNoSuchFieldException)
          {
            ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localNoSuchFieldException);
            localField = null;
          }
          catch (Throwable localThrowable1)
          {
            ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localThrowable1);
            localField = null;
          }
          if (localField != null)
          {
            try
            {
              flagValue = localField.getInt(null);
              available = true;
            }
            catch (IllegalArgumentException localIllegalArgumentException)
            {
              ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localIllegalArgumentException);
            }
            catch (IllegalAccessException localIllegalAccessException)
            {
              ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localIllegalAccessException);
            }
            catch (Throwable localThrowable3)
            {
              ErrorLog.logError("Launcher.HardwareAccelerationUtils", "exception", localThrowable3);
            }
            bool1 = available;
          }
        }
      }
      else
      {
        bool1 = available;
      }
    }
    return bool1;
  }

  public static boolean enableHardwareAcceleration(Window paramWindow)
  {
    boolean bool = false;
    if (paramWindow != null && ensureInitialized())
    {
      paramWindow.setFlags(flagValue, flagValue);
      bool = true;
    }
    return bool;
  }
}
