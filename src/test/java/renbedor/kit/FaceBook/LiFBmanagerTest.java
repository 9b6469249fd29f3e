/*
 * Runs the Facebook manager under Robolectric, starting it through LiCoreManager.initialize with a
 * chosen flag and key. Listeners are dynamic proxies that append to one list, so each test asserts
 * the order of events. Login is driven by reading back the activity started for result and feeding
 * its request code to onActivityResult, with an access_token extra. The tests cover a missing key
 * or disabled switch, cancel and token, a session that outlasts a restart, wall posts, and logout
 * and revoke.
 */
package renbedor.kit.FaceBook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.LiAsyncFacebookRunner.LiRequestListener;
import com.facebook.android.LiFacebook;
import com.renbedor.RenbedorManager.LiConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Proxy;
import java.util.*;

import renbedor.LiCore.LiCoreManager;
import renbedor.LiCore.communication.LiRequestConst.RequestAction;

@RunWith(RobolectricTestRunner.class)
public class LiFBmanagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A synchronized list, because some listeners answer on other threads while the test polls its
     * size.
     */
    private final List<String> heard = new Vector<>();
    private final LiFaceBookListener tokens = listener(LiFaceBookListener.class);
    private final LiFacebook.LiDialogListener posts = listener(LiFacebook.LiDialogListener.class);

    /** Notes each call's first argument, or its name. */
    private <T> T listener(Class<T> type) {
        // Example: onCancel() records "onCancel", onFacebookError(error) records
        // "onFacebookError", and OnTokenReceived("TOKEN", action) records "TOKEN".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                heard.add(args == null || args[0] instanceof Throwable ? method.getName() : String.valueOf(args[0]))));
    }

    @Before
    public void setUp() {
        start(true, "1234567890");
    }

    private void start(boolean enabled, String key) {
        // mFacebook is static and outlives a start, so it is cleared before each initialize.
        LiFBmanager.mFacebook = null;
        LiConfig.EnableFacebook = enabled;
        LiConfig.FbApplicationKey = key;
        LiCoreManager.initialize(activity);
    }

    private void login(int resultCode) {
        // With no session, a token request is expected to start the login activity, whose request
        // code the shadow reports.
        LiFBmanager.mLiFBmanager.getToken(RequestAction.LOGOUT_USER, tokens);
        Intent data = new Intent().putExtra("access_token", "TOKEN");
        LiFBmanager.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, data);
    }

    @Test
    public void noKeyNoSession() {
        // LiConfig's default key must leave getFacebook null and let an activity result pass
        // without error; with Facebook disabled, a token request must yield only onFacebookError.
        start(true, "<Facebook application key>");
        assertNull(LiFBmanager.getFacebook());
        LiFBmanager.onActivityResult(32665, Activity.RESULT_OK, null);
        start(false, "1234567890");
        new LiFBmanager().getToken(RequestAction.LOGOUT_USER, tokens);
        assertEquals(List.of("onFacebookError"), heard);
    }

    @Test
    public void loginGivesTokenAndKeepsSession() {
        // The cancelled login records onCancel and the next one TOKEN; after a fresh start the
        // token is answered straight away and no login activity is started.
        login(Activity.RESULT_CANCELED);
        login(Activity.RESULT_OK);
        start(true, "1234567890");
        LiFBmanager.mLiFBmanager.getToken(RequestAction.LOGOUT_USER, tokens);
        assertEquals(List.of("onCancel", "TOKEN", "TOKEN"), heard);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void postsReachTheFeed() {
        Bundle post = new Bundle();
        post.putString("message", "hi");
        // Before login the post must fail with onFacebookError; login then records TOKEN through
        // the token listener.
        LiFBmanager.postOnUserWall(activity, posts);
        login(Activity.RESULT_OK);
        LiFBmanager.postOnUserWall(activity, posts);
        LiFBmanager.postOnUserWall(activity, post, posts);
        LiFBmanager.postOnFriendsWallWithDialog(activity, "42", new Bundle(post), posts);
        LiFBmanager.postOnFriendsWall(activity, "42", post, posts);
        // Dialog posts answer with a post_id bundle, and direct posts with a result bundle holding
        // the raw JSON reply. Numbers count the posts per feed, dialog and direct together, so
        // me/feed and 42/feed each reach 2.
        assertEquals("[onFacebookError, TOKEN, Bundle[{post_id=me/feed_1}], Bundle[{result={\"id\":\"me/feed_2\"}}], "
                + "Bundle[{post_id=42/feed_1}], Bundle[{result={\"id\":\"42/feed_2\"}}]]", heard.toString());
    }

    @Test
    public void logoutAndRevokeEndTheSession() throws Exception {
        login(Activity.RESULT_OK);
        // The logout listener must keep the session for a user not marked as a Facebook user and
        // end it once the flag is set; the flag is set after the first logout because logoutUser
        // replaces the user.
        LiCoreManager.logoutUser();
        assertTrue(LiFBmanager.getFacebook().isSessionValid());
        LiCoreManager.currentUser.UserIsRegisteredFacebook = true;
        LiCoreManager.logoutUser();
        assertFalse(LiFBmanager.getFacebook().isSessionValid());
        login(Activity.RESULT_OK);
        // The revoke result arrives on another thread, so the loop waits up to about 5 seconds
        // (100 × 50 ms) for the third entry, "true".
        LiFBmanager.mLiFBmanager.revokePermission(listener(LiRequestListener.class));
        for (int i = 0; i < 100 && heard.size() < 3; i++)
            Thread.sleep(50);
        assertEquals(List.of("TOKEN", "TOKEN", "true"), heard);
        assertFalse(LiFBmanager.getFacebook().isSessionValid());
    }
}
