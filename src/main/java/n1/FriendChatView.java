package n1;

import com.belnofen.tais.entity.MdlImMessage;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

/**
 * The chat list: the answers to loading history and to sending a text or a picture.
 */
public interface FriendChatView {

    void onRevokeResult(MdlBaseHttpResp<Integer> resp);

    void onMessagesLoaded(MdlBaseHttpResp<List<MdlImMessage>> resp);

    void onSendTextResult(MdlBaseHttpResp<MdlImMessage> resp);

    void onSendImageResult(MdlBaseHttpResp<MdlImMessage> resp);

    void onDeleteResult(MdlBaseHttpResp<Integer> resp);
}
