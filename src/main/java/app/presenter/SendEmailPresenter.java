/*
 * Sends a friend request by email and shows a loading state around it. The loading is hidden on
 * success and on failure alike, but the view hears the result only when the request got an answer.
 */
package app.presenter;

import com.sandy.guoguo.babylib.ui.BasePresenter;

import java.util.Map;

import api.ApiClient;
import api.FriendApi;
import n1.FriendAddView;

public class SendEmailPresenter extends BasePresenter<FriendAddView> {

    public SendEmailPresenter(FriendAddView view) {
        super(view);
    }

    /**
     * Sends a friend request to the account (an email).
     */
    public void requestByEmail(String account) {
        view.showLoading();
        ApiClient.<String>call(ApiClient.create(FriendApi.class).applyFriend(Map.of("email", account)), String.class, r -> {
            view.hideLoading();
            if (r != null) view.onAddFriendResult(r);
        });
    }
}
