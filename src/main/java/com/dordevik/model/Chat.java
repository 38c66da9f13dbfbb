/*
 * Describes one chat message on an order: its content, mode, direction and voice playback data.
 * Both enums map JSON codes through SerializedName.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Chat implements Serializable
{
    public int ID;
    public String UnityUserID;
    public String OrderID;
    public String Content;
    public EMode Mode;
    public EConsultType Type;
    public boolean HasPlay;
    public int VoiceTime;
    public Date Time;

    public boolean isRowGroup;

    /**
     * JSON codes 0–2 pick the content mode of Content.
     */
    public enum EMode
    {
        @SerializedName("0")
        文字,
        @SerializedName("1")
        图片,
        @SerializedName("2")
        语音;

    }

    public enum EConsultType
    {
        @SerializedName("0")
        客户咨询,
        @SerializedName("1")
        律师答复;
    }
}
