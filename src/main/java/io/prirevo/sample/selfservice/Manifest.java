/*
 * Holds permission name constants, each the application package followed by a permission suffix.
 */
package io.prirevo.sample.selfservice;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="io.prirevo.sample.selfservice.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="io.prirevo.sample.selfservice.permission.MAPS_RECEIVE";
  }
}
