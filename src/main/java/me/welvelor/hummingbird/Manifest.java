/*
 * Holds permission name strings as compile-time constants in a nested permission class, so code
 * can refer to them by field.
 */
package me.welvelor.hummingbird;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.hekr.yidong.permission.MIPUSH_RECEIVE";
    public static final String yidong = "getui.permission.GetuiService.com.hekr.yidong";
  }
}
