/*
 * Declares an empty public class with no fields or methods.
 */
package com.dordevik.helper;

public class PhotoTakeHelper {
}
