/*
 * Keys a marker by two enum levels, a tag string and a user ID. Unlike most models here it is not
 * Serializable.
 */
package com.dordevik.model;

import com.dordevik.helper.HotPointHelper;
import com.dordevik.myLawyers.MainActivity;

public class HotPoint
{
    public MainActivity.EFragment Level1;
    public HotPointHelper.EType Level2;
    public String TagString;
    public String UnityUserID;
}
