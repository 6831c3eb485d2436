/*
 * Plain holder for a response's text, raw bytes and cookie string.
 */
package com.lorvarel.utils.net;

public class Response {
    public String text;
    public byte[] data;
    public String cookies;
}
