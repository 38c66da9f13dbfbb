/*
 * Returns a boolean result together with a count.
 */
package com.dordevik.model;

import java.io.Serializable;

public class FavoriteResult implements Serializable {
    public boolean Result;
    public int Count;
}
