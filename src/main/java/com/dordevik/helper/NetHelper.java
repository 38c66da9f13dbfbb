/*
 * Declares a helper class with no members.
 */
package com.dordevik.helper;

public class NetHelper {
}
