package tv.buka.android;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import android.content.Intent;

import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import tv.buka.android.ui.login.LoginActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives a screen as a user does: types, clicks, waits for the stand-ins' answers and reads what shows. */
public final class Screens {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

    /** Starts the stand-ins (once per JVM) and hands out a phone number no other test uses. */
    public static String newPhone() throws Exception {
        StandIns.start();
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Types the account into the login screen, taps login and waits for the next screen or an answer shown. */
    public static Intent login(LoginActivity screen, String phone, String pwd, String... shown) {
        type(screen, R.id.tv_phone, phone);
        type(screen, R.id.tv_pwd, pwd);
        click(screen, R.id.btn_login);
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                || shown.length > 0 && (text(screen).contains(shown[0]) || shown[0].equals(ShadowToast.getTextOfLatestToast())));
        return next[0];
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, failing after 20 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text the screen shows, one per line. */
    public static String text(Activity screen) {
        return text(screen.getWindow().getDecorView());
    }

    /** Every text the view and its children show, one per line. */
    public static String text(View root) {
        StringBuilder out = new StringBuilder();
        text(root, out);
        return out.toString();
    }

    /** The shown text view whose text is the given one, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void text(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
