/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.privivio.juba;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.privivio.juba.permission.JPUSH_MESSAGE";
  }
}
