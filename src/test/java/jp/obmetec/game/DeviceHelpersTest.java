/*
 * Checks the static device helpers on AppActivity and the utility classes: mail and share intents,
 * clipboard, keep-screen-on, locale, version and memory figures, and the GL surface size.
 * UserInfoUtility's getSMGameUserIdForJni is shadowed for every test in the class.
 */
package jp.obmetec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

import jp.obmetec.utils.SystemUtility;
import jp.obmetec.utils.UserInfoUtility;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHelpersTest.ShadowUserInfoUtility.class)
public class DeviceHelpersTest {

    /**
     * Makes getSMGameUserIdForJni return a fixed id, so the last test can check that
     * getSMUserGameId passes it through.
     */
    @Implements(UserInfoUtility.class)
    public static class ShadowUserInfoUtility {
        @Implementation
        protected static String getSMGameUserIdForJni() {
            return "user-42";
        }
    }

    private AppActivity activity;

    @Before
    public void launch() {
        // Each test gets a fresh, fully set up activity, and the helpers' started intents are read
        // from it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mailerTwitterClipboardSleepAndLocale() {
        AppActivity.bootMailer("Score", "<b>1200</b>");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("<b>1200</b>", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The text is appended to the share URL as is; the expected string keeps its space, so
        // nothing is percent-encoded.
        AppActivity.bootTwitter("I won!");
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("http://twitter.com/share?text=I won!", tweet.getData().toString());

        AppActivity.copyClipBoard("ABC-123");
        // idle() runs anything posted to the main looper before the clipboard is read.
        idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        AppActivity.triggerSleepMode(true);
        idle();
        // Masking with the flag checks FLAG_KEEP_SCREEN_ON alone: true sets it and false clears
        // it.
        assertEquals(keepScreenOn, activity.getWindow().getAttributes().flags & keepScreenOn);
        AppActivity.triggerSleepMode(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepScreenOn);

        assertEquals(Locale.getDefault().getCountry(), AppActivity.getLocaleCountory());
    }

    @Test
    public void systemInfoAndSurfaceSize() {
        // Version name and version code both come back as strings.
        assertEquals("1.0", SystemUtility.getVersionName());
        assertEquals("1", SystemUtility.getVersionCode());
        assertEquals(Build.MODEL, SystemUtility.getModelName());
        assertEquals(3, SystemUtility.getJavaNativeHeapInfo().length);
        int[] dalvik = SystemUtility.getJavaDalvikHeapInfo();
        // Index 1 of the Dalvik heap figures is the runtime's max memory cast to int, and index 2
        // must be positive.
        assertEquals((int) Runtime.getRuntime().maxMemory(), dalvik[1]);
        assertTrue(dalvik[2] > 0);

        // The size lands in the layout params of the shared surface view instance.
        SystemUtility.setGLSurfaceViewSize(640, 360);
        ViewGroup.LayoutParams size = Cocos2dxGLSurfaceView.getInstance().getLayoutParams();
        assertEquals(640, size.width);
        assertEquals(360, size.height);
    }

    @Test
    public void userGameIdComesFromTheNativeHalf() {
        assertEquals("user-42", UserInfoUtility.getSMUserGameId());
    }
}
