/*
 * Pairs a Version with a message count.
 */
package com.dordevik.model;

import java.io.Serializable;

public class Live implements Serializable {
    public Version Version;
    public int MessageCount;
}
