package tv.pelbevex.icntvplayersdk.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;

import android.widget.FrameLayout;

import com.elvafen.core.IVideoPlayer;
import com.elvafen.core.PlayAuthListener;
import com.elvafen.weileiottplayer.WeiLaiOttPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.media.HlsStream;
import stubs.newtvsdk.ShadowNativeApiClass;
import stubs.servers.AuthServer;
import stubs.servers.LoopbackServer;
import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.icntvplayersdk.PlayerTests;
import tv.pelbevex.icntvplayersdk.utils.AesCodec;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/** Play authorisation on the ExoPlayer path, behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class NewTVAuthenticationTest {
    @Rule
    public final PlayerTests env = new PlayerTests();
    private AuthServer auth;
    /**
     * tearDown runs these in the order the players were made, and only then stops the auth server.
     * A test that has to free a player early takes it off the front with releases.remove(0).
     */
    private final List<Runnable> releases = new ArrayList<>();
    private final List<String> events = PlayerTests.calls();
    private final List<String> results = PlayerTests.calls();

    @Before
    public void setUp() throws Exception {
        auth = new AuthServer();
        // Points the SDK's account centre at the local AuthServer, so every authorisation in these
        // tests goes to it.
        NewtvSdk.getInstance().setServerAddress(Collections.singletonMap("ACCOUNT_CENTER", auth.url()));
    }

    @After
    public void tearDown() {
        releases.forEach(Runnable::run);
        auth.stop();
    }

    /** What the page's player does with no url: the programme id and the caller's token. */
    private WeiLaiOttPlayer play(String id, String token) {
        WeiLaiOttPlayer p = new WeiLaiOttPlayer(env.context);
        p.setVideoPlayerListener(PlayerTests.recorder(IVideoPlayer.class, events));
        p.setPlayAuthListener(PlayerTests.recorder(PlayAuthListener.class, results));
        // The url, the last argument, is empty, so the player first authorises id with token. The
        // page's own player takes the programme id and token from here.
        p.play(0, "col", "prog", "series", 0, "HD", 0, 10000, id, token, "user-1", "");
        releases.add(p::release);
        return p;
    }

    private BasePlayer sdkPlayer(NewTVPlayerInfo info) {
        BasePlayer p = NewTvPlayerWrapper.getInstance().getPlayer(env.context, new FrameLayout(env.context), info,
                PlayerTests.recorder(NewTVPlayerInterface.class, events),
                PlayerTests.recorder(NewTVAuthentication.PlaybackAuthListener.class, results), true);
        releases.add(p::release);
        return p;
    }

    private static AuthRequestBean programme(String id) {
        AuthRequestBean bean = new AuthRequestBean();
        bean.id = id;
        return bean;
    }

    private static NewTVPlayerInfo loginRequest(String clientId) {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setAuthRequestBean(programme("ep-1"));
        LoginRequestBean login = new LoginRequestBean();
        login.clientId = clientId;
        login.clientSecret = "secret-1";
        login.openId = "open-1";
        info.setLoginRequestBean(login);
        return info;
    }

    private boolean prepared() {
        return events.stream().anyMatch(e -> e.startsWith("onPrepar"));
    }

    @Test
    public void playWithNoUrlAuthorisesThenPlaysTheAuthorisedUrl() throws Exception {
        auth.tokens.add("tok-1");
        auth.programmes.put("ep-1", HlsStream.serve(env.media, "vod", 3, 2, false));
        WeiLaiOttPlayer player = play("ep-1", "tok-1");

        await("prepared", player::isPrePared);
        assertEquals(Collections.singletonList("onAuthResult(0,成功)"), results);
        assertTrue(env.media.requests.contains("/vod/media.m3u8"));
        assertEquals(1, auth.requests.size());
        // Each request is recorded as the token, a space and then the JSON body, which has to
        // carry the programme id.
        assertTrue(auth.requests.get(0), auth.requests.get(0).startsWith("tok-1 {") && auth.requests.get(0).contains("\"id\":\"ep-1\""));
    }

    @Test
    public void aBadTokenFailsWithTheServersCodeAndNothingPlays() throws Exception {
        auth.programmes.put("ep-1", HlsStream.serve(env.media, "vod", 3, 2, false));
        play("ep-1", "forged");

        await("auth result", () -> !results.isEmpty());
        // Runs 5 s of the app's clock after the failure, so a late prepare or media request would
        // show up in the asserts below.
        PlayerTests.idle(5000);
        assertEquals(Collections.singletonList("onAuthResult(" + AuthServer.BAD_TOKEN + ",invalidaccesstoken)"), results);
        assertFalse(prepared());
        assertTrue(env.media.requests.isEmpty());
    }

    @Test
    public void aStaleTokenAnswerIsAskedAgainOnceOnly() throws Exception {
        auth.tokens.add("tok-1");
        auth.programmes.put("ep-1", HlsStream.serve(env.media, "vod", 3, 2, false));
        // The next two answers say the token is stale. The player asks again only once, so there
        // are two requests and the failure is reported.
        auth.staleNext(2);
        play("ep-1", "tok-1");
        await("auth result", () -> !results.isEmpty());
        assertEquals("onAuthResult(" + AuthServer.STALE_TOKEN + ",accesstokenexpired)", results.get(0));
        assertEquals(2, auth.requests.size());

        releases.remove(0).run(); // gives back the setup permit that a failed player holds
        // Now only one stale answer comes, so the single retry succeeds. That makes two more
        // requests, four in all.
        auth.staleNext(1);
        WeiLaiOttPlayer next = play("ep-1", "tok-1");
        await("prepared after the retry", next::isPrePared);
        assertEquals("onAuthResult(0,成功)", results.get(1));
        assertEquals(4, auth.requests.size());
    }

    @Test
    public void aLoginRequestGetsItsTokenFromTheUserCentreAndHandsOnTheEncryptedUrl() throws Exception {
        // The shadowed user centre knows client-1 with secret-1. The token it gives is made of the
        // client id and the open id, as the request prefix below shows.
        ShadowNativeApiClass.ucClients.put("client-1", "secret-1");
        String url = HlsStream.serve(env.media, "vod", 3, 2, false);
        auth.programmes.put("ep-1", url);
        sdkPlayer(loginRequest("client-1"));

        await("prepared", this::prepared);
        assertTrue(auth.requests.get(0), auth.requests.get(0).startsWith("token-client-1-open-1 {"));
        String success = results.get(0);
        assertTrue(success, success.startsWith("onAuthSuccess("));
        // The text between "onAuthSuccess(" and the closing parenthesis is the authorised url,
        // encrypted with AesCodec.
        assertEquals(url, AesCodec.decrypt(success.substring("onAuthSuccess(".length(), success.length() - 1)));
        assertTrue(env.media.requests.contains("/vod/media.m3u8"));
    }

    @Test
    public void aRefusedLoginOrAnUnreachableServerEndsInOnAuthFailed() throws Exception {
        auth.programmes.put("ep-1", HlsStream.serve(env.media, "vod", 3, 2, false));
        // The user centre does not know this client, so the login is refused. The server's
        // bad-token code reaches onAuthFailed.
        sdkPlayer(loginRequest("client-unknown"));
        await("auth result", () -> !results.isEmpty());
        assertEquals("onAuthFailed(" + AuthServer.BAD_TOKEN + ",invalidaccesstoken)", results.get(0));

        releases.remove(0).run();
        // With the server stopped, the next request cannot connect and ends in -1000.
        auth.stop();
        ShadowNativeApiClass.ucClients.put("client-1", "secret-1");
        sdkPlayer(loginRequest("client-1"));
        await("auth result", () -> results.size() == 2);
        assertEquals("onAuthFailed(-1000,authrequestnetworkerror)", results.get(1));
        PlayerTests.idle(3000);
        assertFalse(prepared());
    }

    @Test
    public void aZeroAnswerWithAnEmptyMediaListOrPlayUrlFailsWithACodeOtherThanZero() throws Exception {
        // A one-element array, so the handler reads whatever media list the current pass of the
        // loop set.
        String[] media = new String[1];
        HttpServer server = LoopbackServer.create(0);
        server.createContext(AuthServer.PATH, ex -> {
            ex.getRequestBody().readAllBytes();
            LoopbackServer.reply(ex, 200, ("{\"errorCode\":\"0\",\"errorMessage\":\"success\",\"data\":{\"cdnurl\":"
                    + "[{\"cdnid\":1,\"media\":" + media[0] + "}]}}").getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        releases.add(() -> server.stop(0));
        NewtvSdk.getInstance().setServerAddress(Collections.singletonMap("ACCOUNT_CENTER", "http://127.0.0.1:" + server.getAddress().getPort()));
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setAuthRequestBean(programme("ep-1"));
        // Both answers carry errorCode 0 but give nothing to play: an empty media list, and one
        // M3U8 entry with an empty playUrl.
        for (String answer : new String[]{"[]", "[{\"mediaType\":\"M3U8\",\"playUrl\":\"\"}]"}) {
            media[0] = answer;
            NewTVAuthentication.AuthResult result = NewTVAuthentication.getInstance().maybePlayAuth(info);
            assertFalse(answer, result.isAuthSuccess());
            // getErrorCode gives the code as a string, so the constant is compared as text.
            assertEquals(answer, String.valueOf(NewTVAuthentication.AuthResult.AUTH_UNKNOWN_ERROR_CODE), result.getErrorCode());
        }
    }

    @Test
    public void liveIsAuthorisedForTheProgrammeAndPlaysTheBeansPid() throws Exception {
        auth.tokens.add("tok-1");
        auth.programmes.put("cctv1", HlsStream.serve(env.media, "vod", 3, 2, false));
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(PlayerConstants.PLAY_TYPE_LIVE);
        AuthRequestBean bean = programme("cctv1");
        // The pid is a separate live stream. The asserts show that live plays it rather than the
        // url authorised for cctv1.
        bean.pid = HlsStream.serve(env.media, "live", 3, 2, true);
        info.setAuthRequestBean(bean);
        LoginResultBean login = new LoginResultBean();
        login.setAccessToken("tok-1");
        info.setLoginResultBean(login);
        sdkPlayer(info);

        await("prepared", this::prepared);
        assertTrue(env.media.requests.contains("/live/media.m3u8"));
        assertFalse(env.media.requests.toString(), env.media.requests.stream().anyMatch(r -> r.startsWith("/vod/")));
    }

    @Test
    public void localPlayModePlaysTheDecryptedUrlWithoutAskingTheServer() throws Exception {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setLocalPlayMode(true);
        info.setAuthRequestBean(programme("ep-1"));
        // Local play mode takes the url encrypted with AesCodec. The asserts show it makes no
        // request to the server.
        info.setPlayUrl(AesCodec.encrypt(HlsStream.serve(env.media, "vod", 3, 2, false)));
        sdkPlayer(info);

        await("prepared", this::prepared);
        assertTrue(env.media.requests.contains("/vod/media.m3u8"));
        assertTrue(auth.requests.isEmpty());
    }
}
