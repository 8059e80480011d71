/*
 * Drives the friend tab of the home screen and the invite, add and chat-settings screens against a
 * Backend with five accounts, signed in as ann. Friendships and requests are set up on the server
 * through post() and befriend(). The UI is then read with rows() and badge(), and pushes are
 * delivered by broadcasting a JPush intent and draining the looper. FriendStore is static and is
 * cleared before each test. tab() builds a fresh HomeActivity each call and returns its friend
 * fragment, and home keeps that activity for result passing.
 */
package com.belnofen.tais.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.tais.Backend;
import com.belnofen.tais.ui.HomeActivity;
import com.belnofen.tais.ui.tab.TabItemFriendFragment;
import com.coco.gplove.R;
import com.sandy.guoguo.babylib.widgets.MyRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;
import store.FriendStore;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private Backend backend;

    /**
     * Set by tab(); the chat-settings test uses it to start the chat and to feed the chat's result
     * back.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        backend = new Backend("ann@x.io:pw:Ann", "bob@x.io:pw:Bob", "cy@x.io:pw:Cy", "dan@x.io:pw:Dan", "eve@x.io:pw:Eve");
        backend.signIn("ann@x.io", "pw");
        FriendStore.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void post(String as, String path, String email) {
        // Each call logs in again to get the acting user's token; every account uses the password
        // "pw".
        backend.post(backend.token(as, "pw"), path, "email", email);
    }

    private void befriend(String email) {
        // ann applies and the other user agrees, so the friendship exists on the server before any
        // screen loads.
        post("ann@x.io", "friend/apply", email);
        post(email, "friend/agree", "ann@x.io");
    }

    private boolean friends(String a, String b) {
        // The check looks for b's email anywhere in a's friend list response text.
        return backend.post(backend.token(a, "pw"), "friend/list").toString().contains(b);
    }

    /** The main screen's friend tab. */
    private TabItemFriendFragment tab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.rgHomeTabs)).getChildAt(2).performClick();
        idle();
        return (TabItemFriendFragment) home.getSupportFragmentManager().getFragments().get(1);
    }

    private static MyRecyclerView<?> list(TabItemFriendFragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    /** "email|preview" of each row, once count rows show. */
    private static String rows(TabItemFriendFragment tab, int count) {
        MyRecyclerView<?> list = list(tab);
        // The adapter count includes the header row, so count rows means count + 1 items.
        Backend.until(() -> list.getAdapter().getItemCount() == count + 1);
        idle();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append(((TextView) row.findViewById(R.id.tvUsername)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tvContent)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    private static String badge(TabItemFriendFragment tab) {
        TextView badge = tab.getView().findViewById(R.id.tvNewFriendCount);
        // A hidden badge reads as the empty string, so "no new requests" compares as "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Scrolls to the end and lets the list settle there, as a user's swipe does. */
    private static void scrollToEnd(MyRecyclerView<?> list) {
        // scrollToPosition alone reports no scroll state, so the idle state is reported by hand;
        // the paging tests rely on this to load the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        list.onScrollStateChanged(MyRecyclerView.SCROLL_STATE_IDLE);
    }

    private static void push(String type, String data) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.coco.gplove").putExtra(JPushInterface.EXTRA_MESSAGE, "{type:" + type + ",data:" + data + "}"));
        idle();
    }

    @Test
    public void friendListPagesAndBadge() {
        // 21 friends is one more than the 20 rows the first page shows; bob's pending request
        // makes the badge read 1.
        for (int i = 0; i < 21; i++) {
            backend.server.addUser("f" + i + "@x.io", "pw", "F");
            befriend("f" + i + "@x.io");
        }
        post("bob@x.io", "friend/apply", "ann@x.io");
        TabItemFriendFragment tab = tab();
        rows(tab, 20);
        Backend.until(() -> badge(tab).equals("1"));
        scrollToEnd(list(tab));
        rows(tab, 21);
        // Scrolling is repeated inside the poll until the end-of-list toast appears, since one
        // report may come before the last load ends.
        Backend.until(() -> {
            scrollToEnd(list(tab));
            return "Everything is loaded".equals(toast());
        });
    }

    /** With page 2 loaded, an accepted push reloads from page 1 instead of appending page 2 again. */
    @Test
    @Config(qualifiers = "h4000dp")
    public void acceptedPushAfterPageTwoListsEachFriendOnce() {
        // The screen is 4000dp tall so all 24 rows stay attached. 23 friends fill page 1 with 20
        // and page 2 with 3, and eve becomes the 24th.
        for (int i = 0; i < 23; i++) {
            backend.server.addUser("f" + i + "@x.io", "pw", "F");
            befriend("f" + i + "@x.io");
        }
        TabItemFriendFragment tab = tab();
        rows(tab, 20);
        scrollToEnd(list(tab));
        rows(tab, 23);
        befriend("eve@x.io");
        push("accepted", "'eve@x.io'");
        rows(tab, 20);
        scrollToEnd(list(tab));
        // rows(tab, 24) waits for 24 items, and 24 distinct rows shows that no friend is listed
        // twice.
        assertEquals(24, Arrays.stream(rows(tab, 24).split(" ")).distinct().count());
    }

    /** With the server gone, a pull to refresh on each list still ends its spinner (the list's header row). */
    @Test
    public void failedRefreshEndsEachSpinner() {
        // Each list gets exactly one entry (bob as friend, cy's invite, bob's "hi"), so each shows
        // the header plus one row, which is 2 children.
        befriend("bob@x.io");
        post("cy@x.io", "friend/apply", "ann@x.io");
        backend.post(backend.token("bob@x.io", "pw"), "chatMsg/sendMsg", "receiverEmail", "ann@x.io", "msgContent", "hi", "msgType", "1");
        Intent toChat = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class).putExtra("_ACCOUNT", "bob@x.io");
        MyRecyclerView<?>[] lists = {list(tab()),
                Robolectric.buildActivity(FriendInviteActivity.class).setup().get().findViewById(R.id.recyclerView),
                Robolectric.buildActivity(FriendChatActivity.class, toChat).setup().get().findViewById(R.id.recyclerView)};
        for (MyRecyclerView<?> list : lists) {
            Backend.until(() -> list.getChildCount() == 2);
        }
        backend.stop();
        for (MyRecyclerView<?> list : lists) {
            // With the server stopped, refresh shows the header spinner at once, and the failed
            // load must then hide it again.
            list.refresh();
            assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
            Backend.until(() -> list.getChildAt(0).getVisibility() == View.GONE);
        }
    }

    @Test
    public void addFriend() {
        FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        EditText account = add.findViewById(R.id.etAccount);
        // Each account is paired with the toast it must produce: empty, self, unknown user, then a
        // valid request.
        String[][] cases = {{"", "The account must not be empty"}, {"ann@x.io", "You cannot add yourself"},
                {"who@x.io", "This user does not exist"}, {"bob@x.io", "Friend request sent"}};
        for (String[] c : cases) {
            account.setText(c[0]);
            add.findViewById(R.id.toolbarRight).performClick();
            Backend.until(() -> c[1].equals(toast()));
            // One second of looper time runs between cases, so each case starts after the previous
            // one's delayed work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The successful request closes the screen, and ann has no incoming application, so the
        // request went to bob.
        assertTrue(add.isFinishing());
        assertEquals(0, backend.post(backend.token("ann@x.io", "pw"), "friend/listApply").getAsJsonArray("Data").size());
        post("bob@x.io", "friend/agree", "ann@x.io");
        add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etAccount)).setText("bob@x.io");
        add.findViewById(R.id.toolbarRight).performClick();
        // Once bob has agreed, a new request for him is refused with this exact toast text.
        Backend.until(() -> " is already your friend".equals(toast()));
    }

    /** Opens the invites, taps the button on the first one and waits for the screen to close. */
    private static void answerInvite(int button) {
        FriendInviteActivity invites = Robolectric.buildActivity(FriendInviteActivity.class).setup().get();
        MyRecyclerView<?> list = invites.findViewById(R.id.recyclerView);
        Backend.until(() -> list.getChildCount() > 1);
        // Child 1 is the first invite; button is the view id to tap inside it, agree or refuse.
        list.getChildAt(1).findViewById(button).performClick();
        Backend.until(invites::isFinishing);
    }

    @Test
    public void inviteAcceptedAndRefused() {
        post("bob@x.io", "friend/apply", "ann@x.io");
        post("cy@x.io", "friend/apply", "ann@x.io");
        TabItemFriendFragment tab = tab();
        // Two pending requests give a badge of 2; each answered invite lowers it, and the badge
        // hides at zero.
        Backend.until(() -> badge(tab).equals("2"));
        answerInvite(R.id.tvAgree);
        assertEquals("bob@x.io|", rows(tab, 1));
        Backend.until(() -> badge(tab).equals("1"));
        answerInvite(R.id.tvRefuse);
        assertEquals("", badge(tab));
        assertEquals("bob@x.io|", rows(tab, 1));
        // Refusing adds no row locally, and cy is not ann's friend on the server.
        assertFalse(friends("cy@x.io", "ann@x.io"));
    }

    @Test
    public void chatSettingsClearAndDelete() {
        befriend("bob@x.io");
        befriend("cy@x.io");
        TabItemFriendFragment tab = tab();
        rows(tab, 2);
        // Rows are bob then cy, so child 2 opens the chat with cy.
        list(tab).getChildAt(2).performClick();
        Intent toChat = shadowOf(home).getNextStartedActivity();
        FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class, toChat).setup().get();
        for (int button = 0; button < 2; button++) {
            chat.findViewById(R.id.toolbarRight).performClick();
            Intent toSettings = shadowOf(chat).getNextStartedActivity();
            FriendChatSettingActivity settings = Robolectric.buildActivity(FriendChatSettingActivity.class, toSettings).setup().get();
            ((ViewGroup) ((ViewGroup) settings.findViewById(R.id.flBaseContent)).getChildAt(0)).getChildAt(button).performClick();
            if (button == 1) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Backend.until(settings::isFinishing);
            // The settings screen finishes with result code 4129 for button 0 and 4130 for button
            // 1, and each code is passed back to the chat.
            assertEquals(4129 + button, shadowOf(settings).getResultCode());
            shadowOf(chat).receiveResult(toSettings, 4129 + button, null);
        }
        assertFalse(friends("cy@x.io", "ann@x.io"));
        // The chat's own result is handed to the home screen, after which the tab lists only bob.
        shadowOf(home).receiveResult(toChat, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals("bob@x.io|", rows(tab, 1));
    }

    @Test
    public void pushes() {
        befriend("bob@x.io");
        befriend("cy@x.io");
        TabItemFriendFragment tab = tab();
        assertEquals("bob@x.io| cy@x.io|", rows(tab, 2));
        post("dan@x.io", "friend/apply", "ann@x.io");
        // An invite push shows a toast naming the requester and raises the badge once the request
        // exists on the server.
        push("invite", "'dan@x.io'");
        assertEquals("dan@x.io asks to be your friend", toast());
        Backend.until(() -> badge(tab).equals("1"));
        push("chat", "{senderEmail:'bob@x.io',receiverEmail:'ann@x.io',msgContent:hi,msgType:1}");
        // A chat push addressed to another receiver leaves cy's preview empty, while bob's row
        // shows "hi".
        push("chat", "{senderEmail:'cy@x.io',receiverEmail:'zed@x.io',msgContent:yo,msgType:1}");
        assertEquals("bob@x.io|hi cy@x.io|", rows(tab, 2));
        // a friend request sent from the add screen, accepted on the server and announced by a push
        post("ann@x.io", "friend/apply", "eve@x.io");
        post("eve@x.io", "friend/agree", "ann@x.io");
        push("accepted", "'eve@x.io'");
        // The accepted push adds eve after the existing rows.
        assertEquals("bob@x.io|hi cy@x.io| eve@x.io|", rows(tab, 3));
    }
}
