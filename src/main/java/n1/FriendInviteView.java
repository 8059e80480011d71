package n1;

import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.Set;

public interface FriendInviteView {

    void onAcceptResult(MdlBaseHttpResp<String> resp);

    /**
     * Data: the applicants' emails; resp is null when the request failed.
     */
    void onInvitesLoaded(MdlBaseHttpResp<Set<String>> resp);

    void onRejectResult(MdlBaseHttpResp<String> resp);
}
