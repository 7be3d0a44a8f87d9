/*
 * Declares an empty class with no fields or methods.
 */
package com.mivetor.buildnet.misc;

public class AppToJs {
}
