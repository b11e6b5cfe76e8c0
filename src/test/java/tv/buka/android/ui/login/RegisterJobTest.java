/*
 * Registration and password reset run through RegisterOrForgotPwdActivity, which is reached
 * through the links on LoginActivity. Each test takes a fresh phone and requests a code with
 * getCode, which waits for the sent toast. It then reads the code StandIns.app() recorded for that
 * phone and hands it to submit. Success is confirmed by logging in through Screens.login, and
 * failures by the absence of a user record.
 */
package tv.buka.android.ui.login;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.ui.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and reset a forgotten password from the login screen's links, with the SMS code the stand-in sends. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @Test
    public void registeredAccountLogsIn() throws Exception {
        String phone = Screens.newPhone();
        RegisterOrForgotPwdActivity screen = open(R.id.tv_register);
        // One activity serves both links; the title text shows which mode the register link
        // opened.
        assertTrue(Screens.text(screen).contains("注册"));
        getCode(screen, phone);
        submit(screen, StandIns.app().smsCode(phone), "secret1", "Ann", "注册成功");
        assertTrue(screen.isFinishing());
        assertEquals("Ann", StandIns.app().userByPhone(phone).user_nickname);

        Intent next = Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "oldpwd1", "Bob");
        RegisterOrForgotPwdActivity screen = open(R.id.tv_forgot_password);
        // In reset mode the nickname field is hidden, so submit gets an empty nickname for it.
        assertFalse(screen.findViewById(R.id.et_nickname).isShown());
        getCode(screen, phone);
        submit(screen, StandIns.app().smsCode(phone), "newpwd1", "", "密码已重置，请重新登录");
        assertTrue(screen.isFinishing());

        assertNull(Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "oldpwd1", "密码错误"));
        Intent next = Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "newpwd1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void screenChecksAndServerErrorsShowInTheDialog() throws Exception {
        String used = Screens.newPhone();
        StandIns.app().addUser(used, "secret1", "Cat");
        RegisterOrForgotPwdActivity screen = open(R.id.tv_register);
        Screens.type(screen, R.id.et_phone, used);
        Screens.click(screen, R.id.tv_get_code);
        // A phone already added with addUser is refused at the code request, before the form is
        // ever submitted.
        Screens.await(() -> Screens.text(screen).contains("该手机号已注册"));

        String phone = Screens.newPhone();
        getCode(screen, phone);
        submit(screen, "", "secret1", "Ann", "验证码不能为空");
        String code = StandIns.app().smsCode(phone);
        // Picks a six-digit code that surely differs from the real one: if the sent code is 000000
        // the test uses 000001, otherwise it uses 000000.
        submit(screen, code.equals("000000") ? "000001" : "000000", "secret1", "Ann", "验证码错误或已过期");
        assertFalse(screen.isFinishing());
        // No user exists for the phone after both refusals, so neither rejected submission
        // registered anything.
        assertNull(StandIns.app().userByPhone(phone));
    }

    /** Taps a link on the login screen and starts the screen from the Intent it started. */
    private static RegisterOrForgotPwdActivity open(int link) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Screens.click(login, link);
        // The shadow records the Intent instead of launching it, so the screen is built from that
        // Intent to keep whatever extras the link set.
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterOrForgotPwdActivity.class, next).setup().get();
    }

    private static void getCode(RegisterOrForgotPwdActivity screen, String phone) {
        // Resetting the toast record stops an earlier toast with the same text from ending the
        // wait at once.
        ShadowToast.reset();
        Screens.type(screen, R.id.et_phone, phone);
        Screens.click(screen, R.id.tv_get_code);
        Screens.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills in the form, submits it and waits until the toast or dialog shows {@code shown}. */
    private static void submit(RegisterOrForgotPwdActivity screen, String code, String pwd, String nickname, String shown) {
        ShadowToast.reset();
        Screens.type(screen, R.id.et_code, code);
        Screens.type(screen, R.id.et_pwd, pwd);
        Screens.type(screen, R.id.et_nickname, nickname);
        Screens.click(screen, R.id.btn_done);
        // The wait accepts either a toast or on-screen text, because successes and errors in this
        // form show up in different ways.
        Screens.await(() -> shown.equals(ShadowToast.getTextOfLatestToast()) || Screens.text(screen).contains(shown));
    }
}
