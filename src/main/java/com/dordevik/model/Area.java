/*
 * Describes an area with name spellings, a parent, a slash-separated Path, a sort order and a hot
 * flag.
 */
package com.dordevik.model;

import java.io.Serializable;

public class Area implements Serializable
{
    public int ID;
    public String Name;
    public String Quanpin;
    public String Jianpin;
    public String ParentName;
    public String ParentQuanpin;
    public String ParentJianpin;
    public int ParentID;

    public String Path;

    public int SortID;

    public boolean Hot;

    /**
     * True when a '/' occurs after index 0, so "1/23" is true while "1" and "/1" are false; a null
     * Path throws.
     */
    public boolean getIsCity(){
        return Path.lastIndexOf('/') > 0;
    }
}
