/*
 * Holds a type name, a name and a hash code, with no logic.
 */
package com.dordevik.model;

public class CacheWrapper
{
    public String TypeName;
    public String Name;
    public int HashCode;

}
