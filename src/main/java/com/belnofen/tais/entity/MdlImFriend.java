package com.belnofen.tais.entity;

/**
 * A friend in the friend list, with the latest message between the two (null when none).
 */
public class MdlImFriend {

    public String friendUserEmail;

    public String friendUserNickname;

    public MdlImMessage latestChatMsg;
}
