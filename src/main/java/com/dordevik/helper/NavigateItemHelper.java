/*
 * Builds a NavigateItem for one list index, filling in its neighbours and flags. dataIndex must be
 * a valid index; for a three-item list, index 2 gives the previous item and hasNext false.
 */
package com.dordevik.helper;

import java.util.List;

public class NavigateItemHelper {
    public static <T> NavigateItem getItem(List<T> dataItems, int dataIndex)
    {
        NavigateItem item = new NavigateItem();
        item.hasNaviBar = true;
        item.hasNext = false;
        item.hasPrev = false;
        item.item = dataItems.get(dataIndex);
        if (dataIndex + 1 < dataItems.size())
        {
            item.nextItem = dataItems.get(dataIndex+1);
            item.hasNext = true;
        }
        if (dataIndex > 0 && (dataIndex -1) < dataItems.size())
        {
            item.prevItem = dataItems.get(dataIndex-1);
            item.hasPrev = true;
        }
        return item;
    }
}
