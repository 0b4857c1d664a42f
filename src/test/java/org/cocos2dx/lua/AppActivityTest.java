/*
 * Starts the game activity under Robolectric and talks to it as Lua does: a request string goes
 * into AppActivity.doSdkReq, the answers are read back from the messages logged under the tag
 * Cocos2dxLuaJavaBridge, and SDK calls are read from the messages logged under the tag PwrdSDK,
 * newest last. setUp builds a fresh activity for each test, and its onCreate replaces the static
 * handler that doSdkReq uses.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game activity started as the launcher starts it; Lua's side is the static entry and the Lua
 * bridge stand-in's log of each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Kept so a test can drive lifecycle steps, such as pause, after setup.
     */
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the handler is in place before the first
        // request.
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Message texts for one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String lastSdkCall() {
        List<String> calls = logs("PwrdSDK");
        return calls.get(calls.size() - 1);
    }

    /** The answers that Lua received, oldest first. */
    private static List<JSONObject> replies() throws Exception {
        // Each bridge message is parsed from just after its first space.
        List<JSONObject> replies = new ArrayList<>();
        for (String message : logs("Cocos2dxLuaJavaBridge")) {
            replies.add(new JSONObject(message.substring(message.indexOf(' ') + 1)));
        }
        return replies;
    }

    /**
     * Returns the newest answer even when this request added none, so tests that expect no answer
     * compare counts instead.
     */
    private static JSONObject ask(String req) throws Exception {
        AppActivity.doSdkReq(req);
        List<JSONObject> replies = replies();
        return replies.get(replies.size() - 1);
    }

    private static String errno(JSONObject reply) throws Exception {
        // The data field holds a nested JSON string; for example errno 13 under cmd 2 reads "13
        // tagged 2".
        return new JSONObject(reply.getString("data")).get("errno") + " tagged " + reply.getInt("cmd");
    }

    @Test
    public void gameStartInitialisesSdkAndForwardsLifecycle() {
        assertEquals("crash reporting started for YOUR_BUGLY_APP_ID (debug false)", logs("CrashReport").get(0));
        assertTrue(logs("PwrdSDK").get(1).startsWith("initPwrd"));
        game.pause();
        assertTrue(lastSdkCall().startsWith("onPause"));
    }

    @Test
    public void luaRequestsAreAnswered() throws Exception {
        // Command 29 answers String.valueOf(hasLogin), which is "false" before any login.
        assertEquals("false", ask("{\"cmd\":29}").getString("data"));

        AppActivity.doSdkReq("{\"cmd\":1}");
        List<JSONObject> login = replies();
        // The login produces at least two answers; the one before the last carries errno 1 under
        // cmd 1, and after it hasLogin is true.
        assertEquals("1 tagged 1", errno(login.get(login.size() - 2)));
        assertEquals("true", ask("{\"cmd\":29}").getString("data"));

        assertEquals("13 tagged 2", errno(ask("{\"cmd\":2,\"itemId\":\"gem\",\"orderId\":\"o1\"}")));
        assertTrue(lastSdkCall().startsWith("gameAddCash [gem, o1,"));

        // Command 8 clears hasLogin, so command 29 reports "false" again.
        assertEquals("21 tagged 8", errno(ask("{\"cmd\":8}")));
        assertEquals("false", ask("{\"cmd\":29}").getString("data"));

        // Each entry is a command number and the SDK method that command must reach.
        for (String view : new String[]{"36 userCenterByPwrdView", "102 openAIHelpElva", "103 openUrlByGame"}) {
            int cmd = Integer.parseInt(view.split(" ")[0]);
            JSONObject reply = ask("{\"cmd\":" + cmd + ",\"url\":\"https://help.example\"}");
            assertEquals(cmd, reply.getInt("cmd"));
            assertFalse(reply.has("data"));
            assertTrue(lastSdkCall().startsWith(view.split(" ")[1]));
        }

        int sdkCalls = logs("PwrdSDK").size();
        // An unknown command is still answered, echoing its cmd, but no SDK call is made.
        JSONObject unknown = ask("{\"cmd\":77}");
        assertEquals(77, unknown.getInt("cmd"));
        assertFalse(unknown.has("data"));
        assertEquals(sdkCalls, logs("PwrdSDK").size());

        int answered = replies().size();
        // parseReq returns null both for a request without "cmd" and for a string that is not
        // JSON, so neither is answered.
        AppActivity.doSdkReq("{\"url\":\"https://help.example\"}");
        AppActivity.doSdkReq("not json");
        assertEquals(answered, replies().size());

        // Command 3 answers and then finishes the activity.
        assertEquals(3, ask("{\"cmd\":3}").getInt("cmd"));
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void trackedEventsReachSdk() throws Exception {
        JSONObject reply = ask("{\"cmd\":101,\"type\":1,\"roleId\":\"r1\",\"zoneId\":\"z1\",\"vip\":\"3\",\"level\":\"40\",\"ip\":\"game.example\",\"port\":\"9000\"}");
        assertEquals(101, reply.getInt("cmd"));
        List<String> calls = logs("PwrdSDK");
        assertEquals("trackEventRoleLogin [r1, z1, 3, 40, game.example, 9000]", calls.get(calls.size() - 2));
        assertEquals("registerPwrdPush [r1, z1]", lastSdkCall());

        int sdkCalls = calls.size();
        // Command 101 without its fields is answered but reaches no SDK method.
        assertEquals(101, ask("{\"cmd\":101}").getInt("cmd"));
        assertEquals(sdkCalls, logs("PwrdSDK").size());
    }
}
