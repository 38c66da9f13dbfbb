/*
 * Serializable holder for a current item, its neighbours and navigation flags.
 */
package com.dordevik.helper;

import java.io.Serializable;

public class NavigateItem implements Serializable {
    public Object prevItem;
    public Object item;
    public Object nextItem;
    public boolean hasPrev;
    public boolean hasNext;
    public boolean hasNaviBar;
}
