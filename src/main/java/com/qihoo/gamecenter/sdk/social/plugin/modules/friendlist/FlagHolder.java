/*
 * Holds one static flag that starts null and becomes true once activate is called.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

public final class FlagHolder
{
  private static Boolean activated = null;

  public static void activate()
  {
    activated = Boolean.valueOf(true);
  }
}
