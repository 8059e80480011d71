package api;

import e5.d_2;
import e5.e_2;
import e5.l_2;
import e5.o_2;
import e5.q_2;

import i4.a0_2;
import i4.c0_2;
import i4.v_2;

import java.util.Map;

import l3.f_2;

public interface ChatApi {
    //发消息
    @e_2
    @o_2("chatMsg/sendMsg")
    f_2<c0_2> sendMsg(@d_2 Map<String, Object> data);
    /**
     * Uses the same chatMsg/sendMsg path as sendMsg, but sends the image, msgType and
     * receiverEmail as separate arguments instead of a map.
     */
    @l_2
    @o_2("chatMsg/sendMsg")
    f_2<c0_2> sendMediaMsg(@q_2 v_2.b_2 imgBase64,
                                             @q_2("msgType") a0_2 msgType,
                              @q_2("receiverEmail") a0_2 receiverEmail);
    /**
     * Each map-based call here sends the whole map as the request fields.
     */
    @e_2
    @o_2("chatMsg/clear")
    f_2<c0_2> clearChat(@d_2 Map<String, Object> data);
    @e_2
    @o_2("chatMsg/sendControl")
    f_2<c0_2> sendControl(@d_2 Map<String, Object> data);
    /**
     * 聊天列表
     */
    @e_2
    @o_2("chatMsg/historyList")
    f_2<c0_2> listChatHistory(@d_2 Map<String, Object> data);
}
