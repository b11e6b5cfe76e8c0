package tv.buka.android.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import tv.buka.android.Screens;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.ui.interaction.InteractionActivity;
import tv.buka.android.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the home screens' tests share: logging in to the home screen, the screens it starts, its list rows. */
public final class Home {

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Logs the account (password "secret1") in on the login screen and starts the home screen it leads to. */
    public static MainActivity home(String phone) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent next = Screens.login(login, phone, "secret1");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The next activity the app starts, waited for; the list's permission request is passed over. */
    public static Intent next(Activity screen) {
        final Intent[] next = new Intent[1];
        Screens.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && !PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    static void noScreenStarted(Activity screen) {
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) assertEquals(PERMISSIONS, i.getAction());
    }

    /** The login info handed to the room screen, which the intent must start. */
    static RoomLoginInfoEntity room(Intent intent) {
        assertEquals(InteractionActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("room_login_info");
    }

    /** The list row (the view the list's click listener sits on) that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = Screens.find(list.getChildAt(i), text);
            while (found != null && found != list.getChildAt(i) && !found.hasOnClickListeners()) {
                found = (View) found.getParent();
            }
            if (found != null) return found;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Swipes the row to the left to open its menu and taps the menu item. */
    static void menu(RecyclerView list, String rowText, String menuItem) {
        View item = row(list, rowText);
        while (item.getParent() != list) item = (View) item.getParent();
        float x = list.getWidth() * 0.9f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        clickText(item, menuItem);
    }

    static void clickText(View root, String text) {
        View v = Screens.find(root, text);
        assertTrue("nothing shows " + text, v != null);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.idle();
    }
}
