package com.belnofen.tais.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belnofen.tais.Backend;
import com.coco.gplove.R;
import com.sandy.guoguo.babylib.widgets.MyRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import store.FriendStore;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private Backend backend;

    private String bob;

    @Before
    public void setUp() {
        backend = new Backend("ann@x.io:pw:Ann", "bob@x.io:pw:Bob", "cy@x.io:pw:Cy");
        backend.signIn("ann@x.io", "pw");
        bob = backend.token("bob@x.io", "pw");
        FriendStore.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean friends(String token, String email) {
        return backend.post(token, "friend/list").toString().contains(email);
    }

    @Test
    public void addFriend() {
        FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        EditText account = add.findViewById(R.id.etAccount);
        String[][] cases = {{"", "The account must not be empty"}, {"Ann", "You cannot add yourself"},
                {"who@x.io", "This user does not exist"}, {"bob@x.io", "Friend request sent"}};
        for (String[] c : cases) {
            account.setText(c[0]);
            add.findViewById(R.id.toolbarRight).performClick();
            Backend.until(() -> c[1].equals(toast()));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertTrue(add.isFinishing());
        backend.post(bob, "friend/agree", "email", "ann@x.io");
        add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etAccount)).setText("bob@x.io");
        add.findViewById(R.id.toolbarRight).performClick();
        Backend.until(() -> " is already your friend".equals(toast()));
    }

    private FriendInviteActivity answerInvite(String from, int button) {
        backend.post(backend.token(from, "pw"), "friend/apply", "email", "ann@x.io");
        FriendStore.add(from);
        FriendInviteActivity invites = Robolectric.buildActivity(FriendInviteActivity.class).setup().get();
        MyRecyclerView<?> list = invites.findViewById(R.id.recyclerView);
        Backend.until(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(button).performClick();
        Backend.until(invites::isFinishing);
        return invites;
    }

    @Test
    public void inviteAcceptedAndRefused() {
        answerInvite("bob@x.io", R.id.tvAgree);
        assertTrue(friends(bob, "ann@x.io"));
        answerInvite("cy@x.io", R.id.tvRefuse);
        assertTrue(!friends(backend.token("cy@x.io", "pw"), "ann@x.io"));
        assertTrue(FriendStore.getNewFriends().isEmpty());
    }

    @Test
    public void chatSettingsClearAndDelete() {
        backend.post(bob, "friend/apply", "email", "ann@x.io");
        backend.post(backend.token("ann@x.io", "pw"), "friend/agree", "email", "bob@x.io");
        Intent intent = new Intent().putExtra("_ACCOUNT", "bob@x.io");
        FriendChatSettingActivity settings = Robolectric.buildActivity(FriendChatSettingActivity.class, intent).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.flBaseContent)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        Backend.until(settings::isFinishing);
        assertEquals(4129, shadowOf(settings).getResultCode());

        settings = Robolectric.buildActivity(FriendChatSettingActivity.class, intent).setup().get();
        buttons = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.flBaseContent)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.until(settings::isFinishing);
        assertEquals(4130, shadowOf(settings).getResultCode());
        assertTrue(!friends(bob, "ann@x.io"));
    }
}
