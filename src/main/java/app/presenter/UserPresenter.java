/*
 * Clears the chat history with a friend or deletes the friend through the server. Each call
 * creates its api on the spot and passes the server's string answer to the FriendSettingView only
 * when the request got an answer, so a failed request is not reported.
 */
package app.presenter;

import com.sandy.guoguo.babylib.ui.BasePresenter;

import java.util.Map;

import api.ApiClient;
import api.ChatApi;
import api.FriendApi;
import n1.FriendSettingView;

public class UserPresenter extends BasePresenter<FriendSettingView> {

    public UserPresenter(FriendSettingView view) {
        super(view);
    }

    public void clearMessageHistory(String account) {
        ApiClient.<String>call(ApiClient.create(ChatApi.class).clearChat(Map.of("email", account)), String.class, r -> {
            if (r != null) view.onClearHistoryResult(r);
        });
    }

    /**
     * Deletes the friend.
     */
    public void deleteFriend(String account) {
        ApiClient.<String>call(ApiClient.create(FriendApi.class).deleteFriend(Map.of("email", account)), String.class, r -> {
            if (r != null) view.onDeleteFriendResult(r);
        });
    }
}
