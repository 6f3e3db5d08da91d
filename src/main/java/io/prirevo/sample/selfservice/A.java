/*
 * Declares a class that adds no members to its superclass.
 */
package io.prirevo.sample.selfservice;

import io.prirevo.android.B;

public class A extends B {
}
