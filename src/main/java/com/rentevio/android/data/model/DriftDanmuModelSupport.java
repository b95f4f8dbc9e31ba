/*
 * Declares an empty public class with no fields or methods; its only constructor is the implicit
 * public no-argument one.
 */
package com.rentevio.android.data.model;

public class DriftDanmuModelSupport {
}
