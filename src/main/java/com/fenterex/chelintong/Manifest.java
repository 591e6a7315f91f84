/*
 * Holds the app's custom permission name string for JPush messages.
 */
package com.fenterex.chelintong;

public final class Manifest
{
  public static final class permission
  {
    public static final String JPUSH_MESSAGE = "com.fenterex.chelintong.permission.JPUSH_MESSAGE";
  }
}
