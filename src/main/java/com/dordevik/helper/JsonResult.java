/*
 * Generic envelope for a server answer: payload, message and success flag.
 */
package com.dordevik.helper;

public class JsonResult<T> {
    public T Data;
    /**
     * 返回信息
     */
    public String Message;
    public boolean isSuccess;
}
