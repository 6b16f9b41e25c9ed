package com.skt.tango.core.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import standin.StandInServer;

/**
 * SessionUtil: the user of a web session or of a mobile token. rest.properties maps the auth
 * service's host to the stand-in started here.
 */
class SessionUtilTest {

    /**
     * Shared by both tests, since it is started once in start.
     */
    static StandInServer authService;

    @BeforeAll
    static void start() throws Exception {
        authService = StandInServer.start(18090);
    }

    @AfterAll
    static void stop() {
        authService.stop();
    }

    private static MockHttpServletRequest mobile(String token) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The cookie value is four fields joined by "|": "tokenId", the token, "mobile" and
        // "true".
        request.setCookies(new Cookie("TANGOSESSION", "tokenId|" + token + "|mobile|true"));
        return request;
    }

    @Test
    void webSessionUserInfo() {
        MockServletContext context = new MockServletContext();
        context.setServletContextName("tango-app");
        MockHttpSession session = new MockHttpSession(context);
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("userId", "web01");
        session.setAttribute("userInfo", userInfo);
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        request.setServerName("app.example");
        request.setSession(session);

        assertEquals("web01", SessionUtil.getUserId(request));

        // on localhost the user lies in the auth application's context
        MockServletContext authContext = new MockServletContext();
        Map<String, Object> authUser = new HashMap<>();
        authUser.put("userId", "local01");
        authContext.setAttribute("userInfo", authUser);
        // MockServletContext.getContext returns this context for that path, which is where the
        // localhost lookup is expected to find the user.
        context.registerContext("/tango-common-business-biz", authContext);
        // The same request still holds the session with web01, yet local01 is expected, so on
        // localhost the session map is not the one used.
        request.setServerName("localhost");
        assertEquals("local01", SessionUtil.getUserId(request));
    }

    @Test
    void mobileTokens() {
        Map<String, Object> user = SessionUtil.getSessionInfo(mobile("token-user01"));
        assertEquals("user01", user.get("userId"));
        assertEquals("127.0.0.1", user.get("userAcssIp"));
        assertEquals(true, user.get("isMobile"));

        // An unknown token gives no user id rather than an exception.
        assertNull(SessionUtil.getUserId(mobile("token-unknown")));
        // exprnYn=Y
        assertNull(SessionUtil.getSessionInfo(mobile("token-expired")));
    }
}
