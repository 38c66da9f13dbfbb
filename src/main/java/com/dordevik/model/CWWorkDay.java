/*
 * Ties a lawyer ID to a day held as an int rather than a Date.
 */
package com.dordevik.model;

import java.io.Serializable;

public class CWWorkDay implements Serializable
{
    public int ID;
    public int LawyerID;
    public int Date;
}
