/*
 * Callbacks a friend-adding screen receives: its loading state and the answer to the add request.
 */
package n1;

import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;

public interface FriendAddView {

    void showLoading();

    void hideLoading();

    void onAddFriendResult(MdlBaseHttpResp<String> response);
}
