/*
 * Callbacks that return the previous or next navigation item.
 */
package com.dordevik.helper;

public interface NavigateItemHandler {
    NavigateItem onPrev();
    NavigateItem onNext();
}
