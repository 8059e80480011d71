/*
 * Callbacks carrying the answers to deleting a friend and to clearing the chat history.
 */
package n1;

import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;

public interface FriendSettingView {

    void onDeleteFriendResult(MdlBaseHttpResp resp);

    void onClearHistoryResult(MdlBaseHttpResp resp);
}
