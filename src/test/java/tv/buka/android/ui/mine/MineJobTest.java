/*
 * Tests of the Mine tab inside MainActivity, each starting from a real login against StandIns.
 * loggedIn stores the home controller in the field main, and open pauses and stops it while a
 * child screen runs. Tests later restart main to see values saved meanwhile, and closeMain
 * destroys it after each test. Outcomes are checked in three places: the StandIns user record, the
 * SPUtil preferences and the visible views. The nested Media provider backs MediaStore, so camera
 * and crop intents have real files to read and write.
 */
package tv.buka.android.ui.mine;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.ui.home.LiveListFragment;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab and what it offers: profile, nickname, avatar, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    /**
     * Home controller set by loggedIn; it stays null in tests that never log in, and closeMain
     * allows for that.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Skips activities that are already destroyed, so each controller is destroyed at most
        // once.
        if (main != null && !main.get().isDestroyed()) {
            main.destroy();
        }
    }

    @Test
    public void mineTabShowsTheProfileAndANicknameChangedFromIt() throws Exception {
        String phone = Screens.newPhone();
        int id = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        MainActivity home = loggedIn(phone, "secret1");
        // Home shows the live list first while Mine is hidden; the tags are those MainActivity
        // gives its fragments.
        assertTrue(tab(home, "HomeFragment") instanceof LiveListFragment);
        assertTrue(tab(home, "HomeFragment").isVisible());
        assertFalse(tab(home, "MineFragment").isVisible());

        Screens.click(home, R.id.tv_mine);
        assertTrue(tab(home, "MineFragment").isVisible());
        assertFalse(tab(home, "HomeFragment").isVisible());
        assertEquals("Tom", mineName(home));

        // open leaves home stopped, so it must be restarted before its tab can show new values.
        ModifyNicknameActivity screen = open(home, R.id.tv_modify_nickname, ModifyNicknameActivity.class).get();
        assertEquals("Tom", ((TextView) screen.findViewById(R.id.et_nickname)).getText().toString());
        Screens.type(screen, R.id.et_nickname, "Jerry_2");
        Screens.click(screen, R.id.tv_bar_right);
        // Waiting for the screen to finish puts the server and preference checks after the reply.
        Screens.await(screen::isFinishing);
        assertEquals("Jerry_2", StandIns.app().user(id).user_nickname);
        assertEquals("Jerry_2", SPUtil.get(home, "nickname", ""));

        // Bringing home back through restart, start and resume, then idling, lets the Mine tab
        // show the nickname saved while it was stopped.
        main.restart().start().resume();
        Screens.idle();
        assertEquals("Jerry_2", mineName(home));
        Screens.click(home, R.id.tv_home);
        assertTrue(tab(home, "HomeFragment").isVisible());
        assertFalse(tab(home, "MineFragment").isVisible());
    }

    @Test
    public void emptyOrIllFormedNicknameGetsTheScreensCheckAndARefusalTheServersMessage() throws Exception {
        // No user logs in here, so the preferences hold no nickname and no login.
        StandIns.start();
        ModifyNicknameActivity screen = Robolectric.setupActivity(ModifyNicknameActivity.class);
        // A single space counts as empty for the screen's check.
        Screens.type(screen, R.id.et_nickname, " ");
        Screens.click(screen, R.id.tv_bar_right);
        // Asserted straight after the click with no wait, so these first two checks happen on the
        // screen before any request.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        Screens.type(screen, R.id.et_nickname, "Tom Lee");
        Screens.click(screen, R.id.tv_bar_right);
        assertEquals("请勿输入特殊字符或空格", ShadowToast.getTextOfLatestToast());
        // Not logged in: the stand-in refuses the request without a valid token.
        Screens.type(screen, R.id.et_nickname, "Tom_Lee");
        Screens.click(screen, R.id.tv_bar_right);
        Screens.await(() -> Screens.text(screen).contains("登录已失效，请重新登录"));
        assertFalse(screen.isFinishing());
        // The nickname preference keeps its default, so the refused request stored nothing
        // locally.
        assertEquals("", SPUtil.get(screen, "nickname", ""));
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
        // Mounted external storage plus Media registered under MediaStore.AUTHORITY give the
        // avatar screen somewhere to put the photo and a resolver that can open it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        String phone = Screens.newPhone();
        int id = StandIns.app().addUser(phone, "secret1", "Amy").user_id;
        MainActivity home = loggedIn(phone, "secret1");
        Screens.click(home, R.id.tv_mine);
        ActivityController<ModifyAvatarActivity> avatar = open(home, R.id.tv_modify_avatar, ModifyAvatarActivity.class);
        ModifyAvatarActivity screen = avatar.get();

        // The camera writes its photo where it was told, while the system makes the screen anew; the crop is cancelled.
        Screens.click(screen, R.id.tv_modify_avatar);
        tap(screen, "拍照");
        // The request code is read now so onActivityResult can be called with it on the recreated
        // instance.
        int request = shadowOf(screen).getNextStartedActivityForResult().requestCode;
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Opened through the content resolver, so a Uri handed out by Media writes into the file
        // it registered.
        try (OutputStream out = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            image(Color.BLUE, 640).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes straight to the new instance with null data, so the screen must have
        // kept the photo location through recreation.
        screen = avatar.recreate().get();
        screen.onActivityResult(request, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // After a cancelled crop the screen starts nothing further.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The gallery hands back a picture; the crop writes the 260x260 square to the file it was given.
        Screens.click(screen, R.id.tv_modify_avatar);
        tap(screen, "从相册中选择");
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The picked picture is 800 pixels wide, so the crop request's 260 output is clearly a
        // reduction.
        write(image(Color.RED, 800), Uri.fromFile(picked));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(260, crop.getIntExtra("outputX", 0));
        // Acting as the crop app, the test writes a red 260-pixel square to the crop's
        // EXTRA_OUTPUT before reporting OK.
        write(image(Color.RED, 260), crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);

        // The preference changes to the manager's file URL only after the upload returns, so the
        // wait ends there.
        Screens.await(() -> ((String) SPUtil.get(home, "user_avatar", "")).startsWith("http://manager.example/file/load/avatar/"));
        String url = StandIns.app().user(id).user_avatar_url;
        assertEquals(url, SPUtil.get(home, "user_avatar", ""));
        // The part from "avatar/" on is the key under which StandIns.docs() stored the upload; for
        // example, ".../file/load/avatar/a.png" is looked up as "avatar/a.png".
        assertNotNull(StandIns.docs().file(url.substring(url.indexOf("avatar/"))));
        ImageView shown = (ImageView) screen.findViewById(R.id.iv_avatar);
        Screens.await(() -> loaded(shown));
        // A red pixel at (10,10) shows the cropped upload is displayed, not the blue camera photo.
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10));

        Screens.click(screen, R.id.iv_bar_back);
        // After going back, home is resumed so the Mine tab can load the new avatar URL.
        main.restart().start().resume();
        ImageView mine = (ImageView) tab(home, "MineFragment").getView().findViewById(R.id.iv_avatar);
        Screens.await(() -> loaded(mine));
    }

    @Test
    public void passwordChangeLogsOutAndOnlyTheNewPasswordLogsIn() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Pat");
        MainActivity home = loggedIn(phone, "secret1");
        Screens.click(home, R.id.tv_mine);
        ModifyPasswordActivity screen = open(home, R.id.tv_modify_password, ModifyPasswordActivity.class).get();
        // A null expected message makes changePassword wait for the next screen rather than a
        // toast.
        Intent next = changePassword(screen, "secret1", "secret2", "secret2", null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The default true in SPUtil.get means the check passes only if isLogin is actually stored
        // as false.
        assertFalse(BukaSDKManager.getConnectManager().isConnect());
        assertEquals(false, SPUtil.get(home, "isLogin", true));

        // Building the login screen from the returned Intent keeps whatever extras the password
        // screen passed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNull(Screens.login(login, phone, "secret1", "密码错误"));
        next = Screens.login(login, phone, "secret2");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCurrentMismatchedOrUnchangedPasswordGetsTheScreensCheck() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Pat");
        MainActivity home = loggedIn(phone, "secret1");
        Screens.click(home, R.id.tv_mine);
        ModifyPasswordActivity screen = open(home, R.id.tv_modify_password, ModifyPasswordActivity.class).get();
        // Each call resets the toast record and waits for its own message, so the three refusals
        // can run one after another on one screen.
        changePassword(screen, "secret9", "secret2", "secret2", "当前密码输入错误，请重新输入");
        changePassword(screen, "secret1", "secret2", "secret3", "两次输入不一致，请重新输入");
        changePassword(screen, "secret1", "secret1", "secret1", "新旧密码不能一致，请重新输入");
        // None of the refused attempts ended the session: it is still connected and logged in.
        assertTrue(BukaSDKManager.getConnectManager().isConnect());
        assertEquals(true, SPUtil.get(home, "isLogin", false));
    }

    @Test
    public void logoutFromMineTabDisconnectsAndTheNextStartAsksForLogin() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Liz");
        MainActivity home = loggedIn(phone, "secret1");
        Screens.click(home, R.id.tv_mine);
        Screens.click(home, R.id.tv_logout);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK leaves login as the only screen in its task, so back cannot
        // reach home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(BukaSDKManager.getConnectManager().isConnect());
        assertEquals(false, SPUtil.get(home, "isLogin", true));
        // The token is either cleared or stored empty.
        assertEquals("", SPUtil.get(home, "token", ""));

        Application app = RuntimeEnvironment.getApplication();
        // A fresh launch from the manifest after logout must show the login form again.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        assertTrue(login.findViewById(R.id.tv_phone).isShown());
    }

    /** Logs in through the login screen and starts the home screen from the Intent it started. */
    private MainActivity loggedIn(String phone, String pwd) {
        Intent next = Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, pwd);
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Draining the started queue drops the Intents home started by itself, so later
        // getNextStartedActivity calls see only what a test triggers.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // the home tab's permission request
        }
        return main.get();
    }

    private static Fragment tab(MainActivity home, String tag) {
        // Returns null when no fragment has that tag.
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String mineName(MainActivity home) {
        return ((TextView) tab(home, "MineFragment").getView().findViewById(R.id.tv_name)).getText().toString();
    }

    /** Taps an entry of the Mine tab and starts the screen from the Intent it started (home stops meanwhile). */
    private <T extends Activity> ActivityController<T> open(MainActivity home, int entry, Class<T> type) {
        Screens.click(home, entry);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Pausing and stopping home matches what the platform does when a screen covers it; later
        // restart calls depend on this stopped state.
        main.pause().stop();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Fills in the password form and taps done; waits for the toast {@code shown}, or for the next screen when null. */
    private static Intent changePassword(ModifyPasswordActivity screen, String old, String pwd, String confirm, String shown) {
        ShadowToast.reset();
        Screens.type(screen, R.id.et_old_pwd, old);
        Screens.type(screen, R.id.et_new_pwd, pwd);
        Screens.type(screen, R.id.et_new_pwd_confirm, confirm);
        Screens.click(screen, R.id.btn_done);
        final Intent[] next = new Intent[1];
        // A lambda can read only effectively final locals, so the one-element array carries the
        // Intent out. With shown null the Intent is taken inside the wait and returned; otherwise
        // the method returns null.
        Screens.await(() -> shown == null ? (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                : shown.equals(ShadowToast.getTextOfLatestToast()));
        return next[0];
    }

    /** Taps the button showing {@code text} in the screen's window (e.g. an action sheet's choice). */
    private static void tap(Activity screen, String text) {
        // Searching from the decor view also covers views added to the screen's window, such as an
        // action sheet; if nothing matches, assertNotNull fails with the text as its message.
        View button = Screens.find(screen.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        Screens.idle();
    }

    /** Whether the image shows a loaded picture rather than the placeholder avatar. */
    private static boolean loaded(ImageView view) {
        // A BitmapDrawable made from default_avatar still counts as not loaded.
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar;
    }

    private static Bitmap image(int color, int size) {
        // eraseColor fills every pixel, so any pixel read back returns the given color.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Writes a PNG where another app would: to a file Uri it was handed. */
    private static void write(Bitmap image, Uri to) throws Exception {
        // Writes to the Uri's path directly, so only file Uris work here.
        try (OutputStream out = new FileOutputStream(new File(to.getPath()))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device's media store as far as the app and the camera use it: scan a file, insert an image, read and write either. */
    public static class Media extends ContentProvider {
        /**
         * Files in the order they were added; a file's Uri id is its position plus one, so the
         * first file gets id 1.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is named from the count before it is added, so the first insert gets
            // media0.jpg with id 1.
            return add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
        }

        /** A media Uri whose streams read and write the file. */
        private Uri add(File file) {
            files.add(file);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
            // Each supplier opens a new stream every time the Uri is opened, so data written
            // earlier is seen by a later read.
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> stream(() -> new FileInputStream(file)));
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> stream(() -> new FileOutputStream(file)));
            return uri;
        }

        private static <T> T stream(Callable<T> open) {
            try {
                return open.call();
            } catch (Exception e) {
                // Wrapping the checked exception lets the supplier lambdas stay free of throws
                // clauses.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are kept, so every query returns null.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg, even when its file holds a PNG.
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without touching any file; delete does the same.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 1;
        }
    }
}
