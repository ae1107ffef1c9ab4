/*
 * Declares an empty public class with no fields or methods.
 */
package com.tx.video;

public class BuildPlugin {
}
