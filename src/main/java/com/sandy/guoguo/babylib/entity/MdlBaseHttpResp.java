package com.sandy.guoguo.babylib.entity;

/**
 * The server's answer: Code 0 is success, Message says why not, Data is the result.
 */
public class MdlBaseHttpResp<T> {

    public int Code;

    public String Message;

    public T Data;
}
