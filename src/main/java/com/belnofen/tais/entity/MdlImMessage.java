package com.belnofen.tais.entity;

/**
 * A chat message. msgType 1 is text (control strings included), 2 a picture whose msgContent is its URL; msgDirect is
 * "send" or "receive" as seen by the signed-in user; msgCreateTime is in epoch milliseconds.
 */
public class MdlImMessage {

    public String senderEmail;

    public String receiverEmail;

    public String msgContent;

    public int msgType;

    public String msgDirect;

    public int msgDuration;

    public long msgCreateTime;
}
