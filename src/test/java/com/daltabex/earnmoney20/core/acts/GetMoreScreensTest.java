/*
 * Checks the screens that Get More opens: a game list loaded from the server, a list of built-in
 * mini games, and web screens whose loaded URL carries the signed-in user's id. Each test signs in
 * first, because tearDown stops TestHost.server without a null check. Web screens are judged by
 * the shadow WebView's last loaded URL, read through lastUrl.
 */
package com.daltabex.earnmoney20.core.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.TestHost;
import com.daltabex.earnmoney20.core.game.math.FreakingMathActivity;
import com.daltabex.earnmoney20.core.game.mines.MinesweeperGame;
import com.daltabex.earnmoney20.core.game.zero.TwoZeroActivity;

import com.instal.discovery.DiscoveryWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The list and web screens Get More opens. */
@RunWith(RobolectricTestRunner.class)
public class GetMoreScreensTest {

    @After
    public void tearDown() {
        TestHost.server.stop();
    }

    @Test
    public void gameListShowsTheServersGamesAndATapOpensOne() throws Exception {
        TestHost.signIn("games@example.com");
        ListGameActivity activity = Robolectric.buildActivity(ListGameActivity.class).setup().get();
        // The wait holds until three rows are laid out, matching the server's three games; index 1
        // is the one titled Snake.
        assertTrue(TestHost.waitFor(() -> activity.recyclerView.getChildCount() == 3));
        assertEquals("Snake", activity.games.get(1).getTitle());

        // Tapping the second row starts ACTION_VIEW on the server's website path with that game's
        // query.
        activity.recyclerView.getChildAt(1).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:" + TestHost.server.port() + "/website?game=snake", intent.getDataString());
    }

    @Test
    public void miniGameListOpensEachGame() throws Exception {
        TestHost.signIn("mini@example.com");
        ListMiniGameActivity activity = Robolectric.buildActivity(ListMiniGameActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mini_game_list);
        Class<?>[] games = {FreakingMathActivity.class, TwoZeroActivity.class, MinesweeperGame.class};
        assertEquals(games.length, list.getAdapter().getCount());
        for (int i = 0; i < games.length; i++) {
            // The inflated row is passed with position and id both set to i, so the list order
            // must match the games array.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(games[i].getName(), intent.getComponent().getClassName());
            // Each started Intent is then built into its own activity to show that the game screen
            // comes up visible.
            Activity game = Robolectric.buildActivity(games[i].asSubclass(Activity.class), intent).setup().get();
            assertTrue(game.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void offerAndWebsiteScreensLoadTheirUrlWithTheUserId() throws Exception {
        JSONObject user = TestHost.signIn("web@example.com").getJSONObject("user");
        String id = user.getString("user_id");
        // The user id from sign-in fills the subid parameter of the loaded URL.
        assertEquals("https://cpalead.com/mobile/locker/?pub=YOUR_CPALEAD_PUB_ID&gateid=YOUR_CPALEAD_GATE_ID&subid=" + id
                + "&password=YOUR_CPALEAD_PASSWORD", lastUrl(Robolectric.buildActivity(CpaleadActivity.class).setup().get(), R.id.cpalead_web));
        // Both the offer-wall screen and the website screen load a path on the local server,
        // ending in a user_id query.
        assertEquals("http://localhost:" + TestHost.server.port() + "/offerwall?user_id=" + id,
                lastUrl(Robolectric.buildActivity(OfferwallAnnecyActivity.class).setup().get(), R.id.web_view));
        assertEquals("http://localhost:" + TestHost.server.port() + "/website?user_id=" + id,
                lastUrl(Robolectric.buildActivity(VisitWebsiteAcitivity.class).setup().get(), R.id.web_view));

        InstalActivity instal = Robolectric.buildActivity(InstalActivity.class).setup().get();
        // InstalActivity puts a DiscoveryWebView as the first child of its content, so it is
        // checked by appId rather than by URL.
        assertEquals("YOUR_INSTAL_APP_ID", ((DiscoveryWebView) ((ViewGroup) instal.findViewById(android.R.id.content)).getChildAt(0)).appId);

        Intent direct = new Intent().putExtra("urlpartner", "https://example.com/offer");
        // WebViewDirect loads the "urlpartner" extra unchanged.
        assertEquals("https://example.com/offer",
                lastUrl(Robolectric.buildActivity(WebViewDirect.class, direct).setup().get(), R.id.web_view));
    }

    static String lastUrl(Activity activity, int webViewId) {
        return Shadows.shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }
}
