/*
 * main hands its arguments to the Robolectric test Run through the start.login system property and
 * runs that test in this JVM with JUnitCore. It then prints any failure traces and exits with 1 on
 * failure, or 0 otherwise. Run prints each screen's visible texts through the two print methods.
 */
package tv.buka.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: starts the stand-ins in stubs/, lets Robolectric (the app's host here) create the
 * application from the manifest and launch the launcher activity, and prints what that screen shows.
 * Given a phone number and a password it logs in on that screen and prints the screen that follows.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        StandIns.start();
        System.setProperty("start.login", String.join(" ", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            // Takes whichever activity the manifest marks as launcher instead of naming a class.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() brings the activity up to visible, so its views are attached before print
            // reads isShown.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            print(screen);
            // Example: the arguments a and b give "a b", so the phone is a and the password is b.
            // No arguments give "", which splits into one empty element, so the run stops after
            // the first screen.
            String[] login = System.getProperty("start.login").trim().split(" ");
            if (login.length < 2) {
                return;
            }
            ((TextView) screen.findViewById(R.id.tv_phone)).setText(login[0]);
            ((TextView) screen.findViewById(R.id.tv_pwd)).setText(login[1]);
            screen.findViewById(R.id.btn_login).performClick();
            Intent next = null;
            // Polls every 50 ms for up to 20 s. Each pass runs the main looper's queued work, then
            // reads the next activity the screen started, which Robolectric records rather than
            // launches.
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                print(screen);
                return;
            }
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(screen);
        }

        private static void print(Activity screen) {
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            System.out.println();
        }

        /**
         * A view with isShown false is skipped along with its whole subtree, whose views cannot be
         * shown either.
         */
        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Buttons and edit fields are TextViews too, so an empty field prints its hint.
                CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
                if (shown != null && shown.length() > 0) {
                    System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
