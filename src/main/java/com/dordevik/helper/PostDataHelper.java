/*
 * Collects form fields in order through chained add calls, converting ints and Editable text to
 * strings. get returns the internal list itself, not a copy, so later adds, or passing the list to
 * JsonHelper.post (which appends its own fields), change that same list.
 */
package com.dordevik.helper;

import android.text.Editable;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostDataHelper
{
    ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();

    public static PostDataHelper create()
    {
        return new PostDataHelper();
    }

    public PostDataHelper add(String name, int val)
    {
        postData.add(new BasicNameValuePair(name, String.valueOf(val)));
        return this;
    }

    public PostDataHelper add(String name, Editable text)
    {
        postData.add(new BasicNameValuePair(name, text.toString()));
        return this;
    }

    public PostDataHelper add(String name, String val)
    {
        postData.add(new BasicNameValuePair(name, val));
        return this;
    }

    public ArrayList<NameValuePair> get()
    {
        return postData;
    }
}
