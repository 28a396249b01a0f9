/*
 * Tests the contact screens by reading them the way a user would: rows() builds every adapter row
 * and joins section headers and names into one string, and groupRows() does the same for
 * department and unit lists. openContacts logs in and opens the Contacts tab. The other helpers
 * (tapMember, pullToRefresh, toggleStar, startChat) perform clicks and touch events and then idle
 * the looper, so handlers and server replies run before the next check. The select-screen tests
 * start ContactSelectActivityV2_ in pick mode and check its picked-member adapter, its confirm
 * button text and its result intent.
 */
package com.rallato.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallato.app.AppRun;
import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.activity.ContactSelectActivityV2;
import com.rallato.app.activity.ContactSelectActivityV2_;
import com.rallato.app.rongim.ImRun;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.lang.reflect.Method;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts tab: colleagues with the starred group and pinyin groups, search, pull to refresh, the cached copy. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @After
    public void tearDown() {
        // Stops the test server after every test.
        AppRun.stopServer();
    }

    /** Logs in as 张伟 and opens the Contacts tab; returns its fragment once the colleagues are listed. */
    static ContactListFragmentV2IV openContacts() {
        AppRun.start();
        Activity main = AppRun.login("13800000001", "123456");
        tab(main, "contact");
        ContactListFragmentV2IV f = fragment((FragmentActivity) main, null);
        // The list fills after a server reply, so the test polls until the logged-in user's own
        // row appears.
        assertTrue("colleagues listed", AppRun.runUntil(() -> rows(f).contains("张伟"), AppRun.TIMEOUT_MS));
        return f;
    }

    /** Switches the main screen to the tab of this menu name, as a tap on its indicator in the tab bar does. */
    static void tab(Activity main, String name) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MyApplication.getInstance().getMainTabIndex(name));
        // The tab index comes from MyApplication.getMainTabIndex for the menu name; the idle gives
        // the tab's fragment time to attach.
        AppRun.idle(200);
    }

    /** The shown ContactListFragmentV2IV of the activity (the one with the given orgid/categoryId when set). */
    static ContactListFragmentV2IV fragment(FragmentActivity a, String id) {
        // With id null, the first ContactListFragmentV2IV found is returned. Otherwise the one
        // whose orgid or categoryId equals id. Visibility is not checked.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactListFragmentV2IV && (id == null
                    || id.equals(((ContactListFragmentV2IV) f).orgid) || id.equals(((ContactListFragmentV2IV) f).categoryId))) {
                return (ContactListFragmentV2IV) f;
            }
        }
        // Names the current screen via AppRun.describe, so a failed lookup shows where the flow
        // stood.
        throw new AssertionError("no contact list on " + AppRun.describe());
    }

    static ListView list(ContactListFragmentV2IV f) {
        return f.getView().findViewById(R.id.listContactSub);
    }

    /** The list as the user reads it: "group:name,name|group:name". */
    static String rows(ContactListFragmentV2IV f) {
        ListView lv = list(f);
        ListAdapter a = lv.getAdapter();
        // Unwraps a HeaderViewListAdapter, so list header views are neither counted nor read as
        // rows.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        StringBuilder sb = new StringBuilder();
        // A list with no adapter yet reads as an empty string.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each row is built fresh from the adapter, so rows scrolled out of view are read too.
            View v = a.getView(i, null, lv);
            TextView section = v.findViewById(R.id.txtSection);
            // A section row adds "group:" (with "|" before it unless it is the first); a name row
            // adds the name, with a "," unless it follows ":" directly. Example: C, A, B, L, D
            // gives "C:A,B|L:D". A name row reads the last character written, so the first row
            // must be a section.
            if (section != null) {
                sb.append(sb.length() > 0 ? "|" : "").append(section.getText()).append(':');
            } else {
                CharSequence name = ((TextView) v.findViewById(R.id.txtName)).getText();
                sb.append(sb.charAt(sb.length() - 1) == ':' ? "" : ",").append(name);
            }
        }
        return sb.toString();
    }

    /** Taps the row of the member with this name. */
    static void tapMember(ContactListFragmentV2IV f, String name) {
        ListView lv = list(f);
        // Scans every adapter position, headers included, and taps the first row whose txtName
        // equals the name exactly; the position is passed as the row id.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView t = v.findViewById(R.id.txtName);
            if (t != null && name.contentEquals(t.getText())) {
                lv.performItemClick(v, i, i);
                AppRun.idle(200);
                return;
            }
        }
        // Fails with the whole list as read, so a missing name can be told from a wrong list.
        throw new AssertionError(name + " not in " + rows(f));
    }

    /** Scrolls the list to its top, pulls it down as a finger would, and lets go. */
    static void pullToRefresh(ContactListFragmentV2IV f) {
        // The list must sit at its top, or the swipe layout lets the list scroll instead of
        // starting a refresh.
        list(f).setSelection(0);
        AppRun.idle(100);
        ViewGroup swipe = f.getView().findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y 50, then moves every 30 pixels from 60 to 1200 with times offset by y, then up
        // at 1200: a pull of well over a thousand pixels.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        for (int y = 60; y <= 1200; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 200, 1200, 0));
        // isRefreshing proves the release was past the refresh threshold.
        assertTrue("released far enough to refresh", ((SwipeRefreshLayout) swipe).isRefreshing());
        // The spinner's view animation ends on a drawn frame, which Robolectric does not draw: end it as that frame would.
        try {
            // onAnimationEnd is not public, so it is looked up by reflection and called on each
            // child that still has an animation.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (swipe.getChildAt(i).getAnimation() != null) {
                    end.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test rather than passing silently.
            throw new AssertionError(e);
        }
        // Gives the refresh's request and list update time to finish.
        AppRun.idle(500);
    }

    @Test
    public void colleaguesStarredGroupsSideBarAndSearch() {
        ContactListFragmentV2IV f = openContacts();
        // The starred group comes first; a starred member is listed both there and under their
        // letter.
        assertEquals("常用联系人:李娜|C:陈静|L:李娜,刘洋|W:王芳|Z:张伟", rows(f));

        // the side bar holds "*" and the group letters: a touch on "C" brings that group to the top
        View side = f.getView().findViewById(R.id.sideBar);
        TextView letter = f.getView().findViewById(R.id.txtAlphabet);
        long t = SystemClock.uptimeMillis();
        // The side bar holds five equal slots ("*", C, L, W, Z); 1.5/5 of its height is the middle
        // of slot 1, "C". Rows 0 and 1 are the starred header and its member, so group C starts at
        // position 2.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, side.getHeight() * 1.5f / 5, 0));
        AppRun.idle(100);
        assertEquals(2, list(f).getFirstVisiblePosition());
        assertEquals("C", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Lifting the finger must hide the letter overlay again.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, side.getHeight() * 1.5f / 5, 0));
        assertEquals(View.GONE, letter.getVisibility());

        EditText search = f.getView().findViewById(R.id.edtSearch);
        // "li" is matched against the names' pinyin, so both L members come back under 搜索结果.
        search.setText("li");
        f.getView().findViewById(R.id.btnSearch).performClick();
        assertEquals("搜索结果:李娜,刘洋", rows(f));
        search.setText("王");
        f.getView().findViewById(R.id.btnSearch).performClick();
        assertEquals("搜索结果:王芳", rows(f));
        // Clearing the field restores the full list without a tap on the search button.
        search.setText("");
        assertEquals("常用联系人:李娜|C:陈静|L:李娜,刘洋|W:王芳|Z:张伟", rows(f));
    }

    /** "name count|name count" of a department or category list. */
    static String groupRows(ListView lv) {
        // Joins "name count" for each row with "|"; the rows are assumed to carry txtName and
        // txtCount.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            sb.append(i > 0 ? "|" : "").append(((TextView) v.findViewById(R.id.txtName)).getText())
                    .append(' ').append(((TextView) v.findViewById(R.id.txtCount)).getText());
        }
        return sb.toString();
    }

    static ContactListFragmentV2IV openGroup(Activity a, int position, String id) {
        ListView groups = a.findViewById(R.id.lsvGroup);
        // Waits for the group list's adapter before tapping the given position, then returns the
        // contact fragment that carries the given orgid or categoryId.
        assertTrue(AppRun.runUntil(() -> groups.getAdapter() != null, AppRun.TIMEOUT_MS));
        groups.performItemClick(groups.getAdapter().getView(position, null, groups), position, position);
        AppRun.idle(200);
        return fragment((FragmentActivity) a, id);
    }

    @Test
    public void byDepartmentAndByUnit() {
        ContactListFragmentV2IV f = openContacts();
        // rltByWhat opens the department screen; each department is shown with its member count.
        f.getView().findViewById(R.id.rltByWhat).performClick();
        Activity dept = AppRun.runUntilScreen("ContactListByDepartmentActivityV2_");
        assertTrue(AppRun.runUntil(() -> "研发部 2|市场部 2|行政部 1".equals(groupRows(dept.findViewById(R.id.lsvGroup))), AppRun.TIMEOUT_MS));
        // Position 0 is the first department, whose fragment carries orgid "d1".
        ContactListFragmentV2IV d1 = openGroup(dept, 0, "d1");
        assertTrue(AppRun.runUntil(() -> "W:王芳|Z:张伟".equals(rows(d1)), AppRun.TIMEOUT_MS));
        // Going back leaves the by-department screen, so the by-unit switch below is found on the
        // tab again.
        AppRun.back();

        // lltByUnit switches the tab to unit contacts; the header text changes to 单位分类 and the
        // same rltByWhat then opens the unit categories.
        f.getView().findViewById(R.id.lltByUnit).performClick();
        assertEquals("S:孙丽|Z:赵强", rows(f));
        assertEquals("单位分类", ((TextView) f.getView().findViewById(R.id.txtByWhat)).getText().toString());
        f.getView().findViewById(R.id.rltByWhat).performClick();
        Activity unit = AppRun.runUntilScreen("ContactListByUnitActivityV2_");
        assertTrue(AppRun.runUntil(() -> "供应商 1|客户 1".equals(groupRows(unit.findViewById(R.id.lsvGroup))), AppRun.TIMEOUT_MS));
        // Position 1 is the second category, 客户, whose fragment carries categoryId "k2".
        ContactListFragmentV2IV k2 = openGroup(unit, 1, "k2");
        assertTrue(AppRun.runUntil(() -> "S:孙丽".equals(rows(k2)), AppRun.TIMEOUT_MS));
        // a search within the unit's list
        ((EditText) k2.getView().findViewById(R.id.edtSearch)).setText("sun");
        k2.getView().findViewById(R.id.btnSearch).performClick();
        assertEquals("搜索结果:孙丽", rows(k2));
    }

    /** On 王芳's profile, taps the favourite switch and returns to the list, pulled to refresh. */
    static void toggleStar(ContactListFragmentV2IV f, String toast) {
        tapMember(f, "王芳");
        Activity info = AppRun.runUntilScreen("UserInfoNewActivity_");
        assertEquals("王芳", ((TextView) info.findViewById(R.id.txtName)).getText().toString());
        // The profile screen has no support action bar; it draws its own header.
        assertNull("only the screen's own header", ((BaseActivity) info).getSupportActionBar());
        ListView settings = info.findViewById(R.id.lsvSettings);
        // Scrolls to the last settings row, where the favourite switch is.
        settings.setSelection(settings.getCount() - 1);
        ImageView[] sw = new ImageView[1];
        // Polls until the last visible row has an imgAvatar view with a click listener; the
        // one-element array carries that view out of the lambda.
        assertTrue("favourite switch", AppRun.runUntil(() -> {
            View last = settings.getChildAt(settings.getChildCount() - 1);
            sw[0] = last == null ? null : last.findViewById(R.id.imgAvatar);
            return sw[0] != null && sw[0].hasOnClickListeners();
        }, AppRun.TIMEOUT_MS));
        sw[0].performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.toastShown(toast), AppRun.TIMEOUT_MS));
        // Back to the list and a pull to refresh, so the list reloads the starred state from the
        // server.
        AppRun.back();
        pullToRefresh(f);
    }

    @Test
    public void memberProfileStarSeenInStarredGroup() {
        ContactListFragmentV2IV f = openContacts();
        // Starring adds the member to the starred group, and unstarring removes them; the test
        // waits for each change after the refresh.
        toggleStar(f, "已标为常联系人");
        assertTrue(AppRun.runUntil(() -> rows(f).startsWith("常用联系人:李娜,王芳|C:"), AppRun.TIMEOUT_MS));
        toggleStar(f, "已取消常联系人");
        assertTrue(AppRun.runUntil(() -> rows(f).startsWith("常用联系人:李娜|C:"), AppRun.TIMEOUT_MS));
    }

    /** From the Messages tab's "+": one picked member opens a RongIM private chat, two a discussion. */
    static ContactSelectActivityV2 startChat(BaseActivity main, String... names) {
        // Presses back at most three times until the main screen is current, so a screen left open
        // by an earlier call does not block the next one.
        for (int i = 0; i < 3 && AppRun.current() != main; i++) {
            AppRun.back();
        }
        tab(main, "chat");
        // btnMore on the main screen is the Messages tab's "+" button.
        main.btnMore.performClick();
        ContactSelectActivityV2 sel = (ContactSelectActivityV2) AppRun.runUntilScreen("ContactSelectActivityV2_");
        ContactListFragmentV2IV list = fragment(sel, null);
        assertTrue(AppRun.runUntil(() -> rows(list).contains("王芳"), AppRun.TIMEOUT_MS));
        // The picker must not offer the logged-in user.
        assertFalse("own entry is not offered", rows(list).contains("张伟"));
        for (String name : names) {
            tapMember(list, name);
        }
        // The confirm button shows the number of picked members, e.g. "确定(2)" for two names.
        assertEquals("确定(" + names.length + ")", sel.txtMore.getText().toString());
        // Confirms and idles; the callers expect the returned select screen to be finishing.
        sel.btnMore.performClick();
        AppRun.idle(300);
        return sel;
    }

    static boolean chatOpened(String part) {
        // Returns true if any started intent's data URI contains the given text.
        for (Intent it : AppRun.startedIntents()) {
            if (it.getData() != null && it.getData().toString().contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startChatWithPickedMembers() {
        BaseActivity main = ImRun.loginConnected();
        assertTrue(startChat(main, "李娜").isFinishing());
        // One picked member opens a private conversation with that member's uid, "u2".
        assertTrue("private chat with 李娜", chatOpened("conversation/private?targetId=u2"));

        assertTrue(startChat(main, "李娜", "王芳").isFinishing());
        assertTrue("discussion", chatOpened("conversation/discussion?targetId="));
        // The IM client stays logged in as u1 after both chats.
        assertTrue(RongIMClient.getInstance().getCurrentUserId().equals("u1"));
    }

    @Test
    public void pickModeReturnsMembersButNotLockedOnes() {
        openContacts();
        // A member with uid u2 is passed as locked; the screen is started for result code 7 from
        // whatever screen is current.
        Member lina = new Member();
        lina.Uid = "u2";
        lina.UserName = "lina";
        List<Member> lock = new ArrayList<Member>();
        lock.add(lina);
        ContactSelectActivityV2_.intent(AppRun.current()).isPickMode(true).lockMembers(lock).startForResult(7);
        ContactSelectActivityV2 sel = (ContactSelectActivityV2) AppRun.runUntilScreen("ContactSelectActivityV2_");
        ContactListFragmentV2IV list = fragment(sel, null);
        assertTrue(AppRun.runUntil(() -> rows(list).contains("王芳"), AppRun.TIMEOUT_MS));
        tapMember(list, "李娜");
        // Tapping the locked member adds nothing to the picked strip.
        assertEquals(0, sel.getAdapter().getCount());
        tapMember(list, "王芳");
        tapMember(list, "陈静");
        assertEquals("确定(2)", sel.txtMore.getText().toString());
        // a tap on 王芳 in the picked strip takes her out again
        View strip = sel.findViewById(R.id.listContactSelect);
        // The first view in the picked strip is the member picked first; clicking it removes that
        // pick, so the count drops to 1.
        sel.getAdapter().getView(0, null, (ViewGroup) strip).performClick();
        assertEquals("确定(1)", sel.txtMore.getText().toString());
        sel.btnMore.performClick();
        // The result intent carries the picked members under "members", so only the remaining pick
        // comes back.
        Intent data = shadowOf(sel).getResultIntent();
        List<Member> members = (List<Member>) data.getSerializableExtra("members");
        assertEquals(1, members.size());
        assertEquals("陈静", members.get(0).NickName);
    }

    @Test
    public void pickWholeGroupAndByDepartment() {
        openContacts();
        ContactSelectActivityV2_.intent(AppRun.current()).isPickMode(true).startForResult(7);
        ContactSelectActivityV2 sel = (ContactSelectActivityV2) AppRun.runUntilScreen("ContactSelectActivityV2_");
        ContactListFragmentV2IV names = fragment(sel, null);
        assertTrue(AppRun.runUntil(() -> rows(names).contains("王芳"), AppRun.TIMEOUT_MS));
        // the check of group L picks both, a second tap takes both out
        ListView lv = list(names);
        // Finds the L section header and clicks its check, which picks both members of that group.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView section = v.findViewById(R.id.txtSection);
            if (section != null && "L".contentEquals(section.getText())) {
                v.findViewById(R.id.imgCheck).performClick();
                assertEquals("确定(2)", sel.txtMore.getText().toString());
                // The second click goes to a freshly built view of the same row and must remove
                // both picks.
                lv.getAdapter().getView(i, null, lv).findViewById(R.id.imgCheck).performClick();
                assertEquals(0, sel.getAdapter().getCount());
            }
        }
        // by department: 市场部 lists 李娜 and 陈静; a pick there is dropped on leaving the department
        sel.findViewById(R.id.txtByDepartment).performClick();
        AppRun.idle(200);
        ContactListFragmentV2IV d2 = openGroup(sel, 1, "d2");
        assertTrue(AppRun.runUntil(() -> "C:陈静|L:李娜".equals(rows(d2)), AppRun.TIMEOUT_MS));
        tapMember(d2, "李娜");
        assertEquals("确定(1)", sel.txtMore.getText().toString());
        // A back key inside a department leaves it, drops the picks made there, hides the confirm
        // button and keeps the picker open.
        sel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle(200);
        assertEquals(0, sel.getAdapter().getCount());
        assertEquals(View.GONE, sel.btnMore.getVisibility());
        assertFalse(sel.isFinishing());
    }
}
