package api;

import e5.d_2;
import e5.e_2;
import e5.o_2;

import i4.c0_2;

import java.util.Map;

import l3.f_2;

/**
 * @描述: 好友api
 */
public interface FriendApi {

    /**
     * 朋友列表
     */
    @e_2
    @o_2("friend/list")
    f_2<c0_2> listFriends(@d_2 Map<String, Object> data);

    /**
     * 申请列表
     */
    @e_2
    @o_2("friend/listApply")
    f_2<c0_2> listFriendApplies(@d_2 Map<String, Object> data);

    /**
     * 同意申请
     */
    @e_2
    @o_2("friend/agree")
    f_2<c0_2> agreeFriend(@d_2 Map<String, Object> options);

    /**
     * 拒绝申请
     */
    @e_2
    @o_2("friend/refuse")
    f_2<c0_2> refuseFriend(@d_2 Map<String, Object> options);

    /**
     * 删除好友
     */
    @e_2
    @o_2("friend/delete")
    f_2<c0_2> deleteFriend(@d_2 Map<String, Object> data);

    /**
     * 申请好友
     */
    @e_2
    @o_2("friend/apply")
    f_2<c0_2> applyFriend(@d_2 Map<String, Object> data);
}
