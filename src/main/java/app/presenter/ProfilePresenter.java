/*
 * Lists, agrees to and refuses friend invites through the friend api, passing the answers to the
 * FriendInviteView on the main thread. loadInvites turns the received friend list into the set of
 * inviter emails before handing it on. Agree and refuse forward the server's string answer, and
 * say nothing when the request failed.
 */
package app.presenter;

import com.belnofen.tais.entity.MdlImFriend;
import com.google.gson.reflect.TypeToken;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.BasePresenter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import api.ApiClient;
import api.FriendApi;
import n1.FriendInviteView;

/**
 * The invites to the signed-in user: list, agree and refuse.
 */
public class ProfilePresenter extends BasePresenter<FriendInviteView> {

    private final FriendApi api = ApiClient.create(FriendApi.class);

    public ProfilePresenter(FriendInviteView view) {
        super(view);
    }

    public void loadInvites() {
        ApiClient.<List<MdlImFriend>>call(api.listFriendApplies(Map.of()), new TypeToken<List<MdlImFriend>>() {
        }.getType(), r -> {
            if (r == null) {
                view.onInvitesLoaded(null);
                return;
            }
            // The new answer keeps the same Code and Message but carries only the emails, in
            // arrival order; the LinkedHashSet drops an email listed twice, so [a, b, a] becomes
            // [a, b].
            MdlBaseHttpResp<Set<String>> emails = new MdlBaseHttpResp<>();
            emails.Code = r.Code;
            emails.Message = r.Message;
            emails.Data = new LinkedHashSet<>();
            // A null Data gives an empty set, not null, so the view can tell an empty list from a
            // failed request.
            if (r.Data != null) for (MdlImFriend f : r.Data) emails.Data.add(f.friendUserEmail);
            view.onInvitesLoaded(emails);
        });
    }

    public void agreeFriend(String inviter) {
        ApiClient.<String>call(api.agreeFriend(Map.of("email", inviter)), String.class, r -> {
            if (r != null) view.onAcceptResult(r);
        });
    }

    public void refuseFriend(String inviter) {
        ApiClient.<String>call(api.refuseFriend(Map.of("email", inviter)), String.class, r -> {
            if (r != null) view.onRejectResult(r);
        });
    }
}
