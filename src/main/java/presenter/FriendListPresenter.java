/*
 * Fetches friends and friend applications through FriendApi. Each answer is parsed with the shared
 * list type and handed to the FriendListView.
 */
package presenter;

import com.belnofen.tais.entity.MdlImFriend;
import com.google.gson.reflect.TypeToken;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;
import com.sandy.guoguo.babylib.ui.BasePresenter;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.FriendApi;
import contract.FriendListView;

public class FriendListPresenter extends BasePresenter<FriendListView> {

    /**
     * Built once so that both requests parse their reply's data into the same list type.
     */
    private static final Type FRIENDS = new TypeToken<List<MdlImFriend>>() {
    }.getType();

    private final FriendApi api = ApiClient.create(FriendApi.class);

    public FriendListPresenter(FriendListView view) {
        super(view);
    }

    /**
     * Asks for the screen's current page and sets its page count from the answer.
     */
    public void requestFriendList() {
        ApiClient.<List<MdlImFriend>>call(api.listFriends(Map.of("page", currentPage(), "size", PAGE_SIZE)), FRIENDS, r -> {
            // The page count is updated only on a non-null answer with Code 0. The view hears
            // every answer, including a null one.
            if (r != null && r.Code == 0) setPageCount(r.Data);
            view.onFriendListResult(r);
        });
    }

    public void requestNewFriends() {
        // An empty map: the application list is requested with no parameters.
        ApiClient.<List<MdlImFriend>>call(api.listFriendApplies(Map.of()), FRIENDS, view::onNewFriendsResult);
    }
}
