package contract;

import com.belnofen.tais.entity.MdlImFriend;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

public interface FriendListView {

    /**
     * The applicants to the signed-in user (null when the request failed).
     */
    void onNewFriendsResult(MdlBaseHttpResp<List<MdlImFriend>> resp);

    /**
     * One page of friends (null when the request failed).
     */
    void onFriendListResult(MdlBaseHttpResp<List<MdlImFriend>> resp);
}
