/*
 * Checks sign-in, remembered credentials, sign-out and password change against the stub server.
 * Most tests fill the login form through the base class helper and then wait on the main looper
 * until the login screen starts the list. A second screen is opened on top only after that,
 * because open stops the screen that was previously on top.
 */
package com.garrevik.eqcomercial;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrevik.eqcomercial.Activities.ChangePwd.ChangePassword;
import com.garrevik.eqcomercial.Activities.Login.LoginActivity;
import com.garrevik.eqcomercial.Activities.MainList.MainListActivity;
import com.garrevik.eqcomercial.Managers.CLBSharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestSupport {

    private static String message(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.message)).getText().toString();
    }

    /** The user leaves the screen on top while the server answers, then comes back to it. */
    private void awayWhileTheServerAnswers() throws InterruptedException {
        // The login screen is stopped while the reply is still pending. The sleep lets the reply
        // come in during that time, and idle delivers it before the screen is started and resumed
        // again.
        leaveTop();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        returnToTop(null, 0, null);
    }

    @Test
    public void rightCredentialsOpenTheList() throws Exception {
        LoginActivity login = fillLoginAndSignIn(SELLER, SELLER_PASSWORD, false);
        // The status text changes as soon as the button is tapped, before any reply arrives.
        assertEquals("Connectando", message(login));
        waitFor("the list", () -> shadowOf(login).peekNextStartedActivity() != null);
        openStartedBy(login, MainListActivity.class);
        // Signing in as the seller is expected to store user id 2 in the manager.
        assertEquals(2, com.garrevik.eqcomercial.Managers.CLBLiferayManager.getInstance().getmUserInfo().getUserId());
        // With remember off, no credentials are kept.
        assertNull(CLBSharedPreferencesManager.getInstance().getUserCredentials(login));
    }

    @Test
    public void emptyUserOrPasswordAlertsAndSendsNothing() {
        // An empty password stops sign-in with an alert and leaves the button usable.
        LoginActivity login = fillLoginAndSignIn(SELLER, "", false);
        assertEquals("Introducir usuario , contraseña y compañía", latestAlertMessage());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = fillLoginAndSignIn(SELLER, "wrong", false);
        waitFor("the refusal", () -> message(login).equals("Error al hacer login."));
        // A refusal shows both the status message and an alert, and no screen is started.
        assertEquals("Login error", latestAlertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
    }

    @Test
    public void aSignInAnsweredWhileAwayCanBeTriedAgain() throws Exception {
        LoginActivity login = fillLoginAndSignIn(SELLER, SELLER_PASSWORD, false);
        // The button is disabled while the request is pending.
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        awayWhileTheServerAnswers();
        // A reply handled while the screen was away must still re-enable the button and hide the
        // progress bar, so the user can tap again.
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor("the list", () -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void rememberedCredentialsSignInByThemselvesUntilSignOut() throws Exception {
        LoginActivity first = fillLoginAndSignIn(SELLER, SELLER_PASSWORD, true);
        waitFor("the list", () -> shadowOf(first).peekNextStartedActivity() != null);

        // With remember on, a fresh login screen fills in the user and signs in by itself.
        LoginActivity next = open(LoginActivity.class);
        assertEquals(SELLER, ((TextView) next.findViewById(R.id.user)).getText().toString());
        waitFor("the list again", () -> shadowOf(next).peekNextStartedActivity() != null);

        MainListActivity list = openStartedBy(next, MainListActivity.class);
        // Signing out clears the stored credentials, closes the list and starts a login screen
        // with an empty user.
        shadowOf(list).clickMenuItem(R.id.action_logout);
        assertNull(CLBSharedPreferencesManager.getInstance().getUserCredentials(list));
        assertTrue(list.isFinishing());
        LoginActivity after = openStartedBy(list, LoginActivity.class);
        assertEquals("", ((TextView) after.findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void changePasswordChecksItsFieldsInOrder() {
        // Each tap is expected to stop at the first failing check: empty fields, then the two new
        // passwords differing, then the new password equalling the current one.
        ChangePassword screen = open(ChangePassword.class);
        screen.findViewById(R.id.change_pwd_btn).performClick();
        assertEquals("Hay campos vacíos.", latestAlertMessage());
        type(screen, R.id.actual_user, SELLER);
        type(screen, R.id.host, "demo");
        type(screen, R.id.actual_password, SELLER_PASSWORD);
        type(screen, R.id.new_password, "nueva-1");
        type(screen, R.id.new_password2, "nueva-2");
        screen.findViewById(R.id.change_pwd_btn).performClick();
        assertEquals("Las contraseñas nuevas tienen que ser iguales.", latestAlertMessage());
        type(screen, R.id.new_password, SELLER_PASSWORD);
        type(screen, R.id.new_password2, SELLER_PASSWORD);
        screen.findViewById(R.id.change_pwd_btn).performClick();
        assertEquals("La contraseña nueva tiene que ser distinta de la antigua.", latestAlertMessage());
    }

    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.change_pwd_btn).performClick();
        ChangePassword screen = openStartedBy(login, ChangePassword.class);
        type(screen, R.id.actual_user, SELLER);
        type(screen, R.id.host, "demo");
        type(screen, R.id.debugip, serverAddress);
        type(screen, R.id.actual_password, SELLER_PASSWORD);
        type(screen, R.id.new_password, "nueva-clave");
        type(screen, R.id.new_password2, "nueva-clave");
        screen.findViewById(R.id.change_pwd_btn).performClick();
        // The screen finishing marks a successful change, confirmed by the toast.
        waitFor("the change", screen::isFinishing);
        assertEquals("La contraseña se ha cambiado correctamente.", ShadowToast.getTextOfLatestToast());

        // Afterwards the old password is refused, and the new one signs in.
        LoginActivity old = fillLoginAndSignIn(SELLER, SELLER_PASSWORD, false);
        waitFor("the refusal", () -> message(old).equals("Error al hacer login."));
        signIn(SELLER, "nueva-clave");
    }
}
