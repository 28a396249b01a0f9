/*
 * Exercises the app's REST client under Robolectric against the server that AppRun starts before
 * each test and stops after it. The first test sends requests three ways: through
 * Appmsgsrv8094Proxy, through HttpPost with JSON built by Utils, and through the tenant root URL,
 * which the proxy is switched to and back from. It walks through tenant lookup, login, the
 * colleague list and starring. The second test sends Request calls whose results arrive as Handler
 * messages and checks how Response turns a refusal, an expired session and a dead server into null
 * results, toasts and the login screen. The shared state is the application's stored login: after
 * putLoginResponse, every CacheUtils.getBaseRequest carries the new token.
 */
package com.rallato.app.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallato.app.AppRun;
import com.rallato.app.MyApplication;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.comm.okhttp.response.GetContactResponse;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.GetOrgUserListRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** Appmsgsrv8094, HttpPost and Request/Response against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    /**
     * The Robolectric application. Its stored login is what CacheUtils.getBaseRequest reads, so
     * putLoginResponse changes the token of every request built afterwards.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.startServer();
    }

    @After
    public void tearDown() {
        // Resets the proxy to the common root before the server stops. If a test fails inside
        // tenants() between the two URL switches, the tenant root would otherwise stay set for the
        // next test.
        Appmsgsrv8094Proxy.setCommonRootUrl();
        AppRun.stopServer();
    }

    /**
     * Tenant lookup uses another root URL. The proxy is switched to it, the request is sent
     * through a proxy created with 10000 as its argument, and then it is switched back so that
     * later create() calls reach the common root. If getTenantList throws, the switch back is
     * skipped and only tearDown restores it.
     */
    private GetTenantListResponse tenants(String user, String password) {
        Appmsgsrv8094Proxy.setTenantRootUrl();
        GetTenantListRequest r = new GetTenantListRequest();
        r.BaseRequest = CacheUtils.getBaseRequest(app);
        r.UserName = user;
        r.Password = password;
        GetTenantListResponse res = Appmsgsrv8094Proxy.create(10000).getTenantList(r);
        Appmsgsrv8094Proxy.setCommonRootUrl();
        return res;
    }

    /**
     * Builds a LoginRequest and posts it as JSON to the app host's /login through HttpPost, not
     * the proxy. It parses the reply without checking Ret, so callers assert on BaseResponse.Ret
     * themselves.
     */
    private LoginResponse login(String user, String password, String tenantId) throws Exception {
        LoginRequest r = new LoginRequest();
        r.BaseRequest = CacheUtils.getBaseRequest(app);
        r.UserName = user;
        r.Password = password;
        r.TenantId = tenantId;
        String json = HttpPost.getInstance().getResponseString(HostPath.getAppHost() + "/login", Utils.writeValueAsString(r));
        return Utils.readValue(json, LoginResponse.class);
    }

    /**
     * The BaseRequest is read at call time, so after putLoginResponse this request carries the
     * logged-in token the server needs.
     */
    private GetContactResponse colleagues() throws Exception {
        GetOrgUserListRequest r = new GetOrgUserListRequest();
        r.BaseRequest = CacheUtils.getBaseRequest(app);
        String json = HttpPost.getInstance().getResponseString(HostPath.getAppHost() + "/getColleague", Utils.writeValueAsString(r));
        return Utils.readValue(json, GetContactResponse.class);
    }

    /**
     * Keeps the members' order, so the list assertions check order as well as content.
     */
    private static List<String> uids(List<Member> members) {
        return members.stream().map(m -> m.Uid).collect(Collectors.toList());
    }

    @Test
    public void tenantsLoginColleaguesAndStar() throws Exception {
        // Ret 0 means success. A wrong password for the same user gives 65539 here, and login
        // gives the same code.
        GetTenantListResponse t = tenants("13800000001", "123456");
        assertEquals(0, t.BaseResponse.Ret.intValue());
        assertEquals(2, t.TenantList.size());
        assertEquals("星河科技", t.TenantList.get(0).name);
        assertEquals(65539, tenants("13800000001", "654321").BaseResponse.Ret.intValue());

        assertEquals(65539, login("13800000001", "bad", "t1").BaseResponse.Ret.intValue());
        LoginResponse res = login("13800000001", "123456", "t1");
        assertEquals(0, res.BaseResponse.Ret.intValue());
        assertEquals("u1", res.Uid);
        assertEquals("张伟", res.Member.NickName);
        // Storing the response is what makes getBaseRequest return the new token, as the next line
        // checks. colleagues() and the star requests depend on it.
        app.putLoginResponse(res);
        assertEquals(res.Token, CacheUtils.getBaseRequest(app).Token);

        GetContactResponse c = colleagues();
        // With the seed data, the colleague list is u1 to u5 in order, with only u2 starred.
        assertEquals(List.of("u1", "u2", "u3", "u4", "u5"), uids(c.MemberList));
        assertEquals(List.of("u2"), uids(c.StarMemberList));

        AddOrRemoveContactRequest star = new AddOrRemoveContactRequest();
        star.BaseRequest = CacheUtils.getBaseRequest(app);
        star.Uid = "u3";
        star.StarFriend = 1;
        // StarFriend 1 adds a star and 0 removes it. Starting from [u2], starring u3 gives [u2,
        // u3], and unstarring u2 then gives [u3]. Each check re-reads the list from the server, so
        // it reflects server state.
        AddOrRemoveContactResponse r = Appmsgsrv8094Proxy.create().addOrRemoveContact(star);
        assertEquals(0, r.BaseResponse.Ret.intValue());
        assertEquals(List.of("u2", "u3"), uids(colleagues().StarMemberList));
        star.Uid = "u2";
        star.StarFriend = 0;
        Appmsgsrv8094Proxy.create().addOrRemoveContact(star);
        assertEquals(List.of("u3"), uids(colleagues().StarMemberList));
        // a colleague of another company cannot be starred
        star.Uid = "u21";
        star.StarFriend = 1;
        // The refusal comes back as Ret 1, unlike the 65539 of a wrong password.
        assertEquals(1, Appmsgsrv8094Proxy.create().addOrRemoveContact(star).BaseResponse.Ret.intValue());
    }

    /** Sends a Request call and waits for its Handler's message. */
    private Message call(java.util.function.Consumer<Handler> request) {
        // A one-element array, so the anonymous Handler can store the message in a variable the
        // method reads afterwards.
        final Message[] got = new Message[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Takes a copy, because the Looper recycles msg once handleMessage returns.
                // Keeping msg itself would leave a cleared message.
                got[0] = Message.obtain(msg);
            }
        };
        request.accept(h);
        // Fails with "no answer" if the Handler has not been called by the time AppRun.runUntil
        // gives up after 10000.
        assertTrue("no answer", AppRun.runUntil(() -> got[0] != null, 10000));
        return got[0];
    }

    @Test
    public void refusedUnreachableAndTimedOutRequests() throws Exception {
        // Logs in directly and stores both the response and the member, so the Request calls have
        // a token and a local member that an expired session can clear.
        LoginResponse res = login("13800000001", "123456", "t1");
        app.putLoginResponse(res);
        app.putLocalMember(res.Member);

        // refused: succeed=false with the server message, shown as a toast
        Message m = call(h -> Request.getInstance().changePwd("000000", "abcdef", "abcdef", res.Token, res.Uid, h));
        // With true as the third argument, getResponse returns the raw map even for a refusal,
        // holding succeed=false and the server's msg. The two-argument form returns null for the
        // same message and shows msg as a toast, which is why the toast check comes after it.
        HashMap<String, Object> raw = Response.getInstance().getResponse(m, h(), true);
        assertEquals(false, raw.get("succeed"));
        assertEquals("原密码错误", raw.get("msg"));
        assertNull(Response.getInstance().getResponse(m, h()));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        // a timed-out session sends the user to the login screen
        m = call(h -> Request.getInstance().saveSuggestion("好用", "stale-token", res.Uid, h));
        // A stale token gives null, clears the local member, and queues the login activity as the
        // next started activity.
        assertNull(Response.getInstance().getResponse(m, h()));
        assertNull(app.getLocalMember());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.rallato.app.activity.LoginActivityV2_", next.getComponent().getClassName());

        // unreachable server
        AppRun.stopServer();
        m = call(h -> Request.getInstance().saveSuggestion("好用", res.Token, res.Uid, h));
        // With the server stopped, the Handler receives Response.FAILURE as what. getResponse then
        // returns null and shows the network error toast.
        assertEquals(Response.FAILURE, m.what);
        assertNull(Response.getInstance().getResponse(m, h()));
        assertEquals("网络连接错误！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A main-looper Handler passed to getResponse. The tests never read anything from it.
     */
    private static Handler h() {
        return new Handler(Looper.getMainLooper());
    }
}
