/*
 * Robolectric tests that drive the account flows through real views: sign-up, mobile verification,
 * forgotten and changed passwords, profile edit, the account menu, info pages, language and
 * logout. Each test sets up state with inherited helpers such as signedIn, guideSeen and launch,
 * then acts with the private helpers at the bottom, which idle the main looper for 100 ms after
 * each action. Results are checked in three places: the next screen taken from Host, the user
 * stored through PreferenceUser, and the records held by the inherited server. The tests about
 * leaving a screen destroy it before the answer arrives and then let Host run for 1.5 s. Those
 * without a final assertion pass as long as nothing throws.
 */
package app.renbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Ui.Activities.FaqsActivity;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.LoginRegisterActivity;
import app.renbero.Ui.Activities.SplashActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Fragments.ChangePasswordFragment;
import app.renbero.Ui.Fragments.EditProfileFragment;
import app.renbero.Ui.Fragments.InfoFragment;
import app.renbero.Ui.Fragments.VerifyFragment;
import app.renbero.dev.Host;

import com.google.android.material.navigation.NavigationView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AccountTest extends AppTest {
    /**
     * A signed-in user whose mobile is not verified, in 966 form. Its local form 0500000002 is
     * used to sign in, and as the already-taken number when editing the profile.
     */
    private static final String OMAR = "966500000002";

    // ---- 1. register

    @Test
    public void registerCreatesACustomerAndTheCodeFromTheServerOpensHome() {
        // The register form opens inside the sign-in activity itself, so the same Activity serves
        // every field and click below.
        Activity form = registerForm();
        // The privacy link starts a screen of its own, which is checked by its text before the
        // form is filled.
        click(form, R.id.text_privacy);
        assertTrue(texts(Host.next()).contains("We never sell your data"));
        // The mobile is typed in local form, and the assertions below expect "0500000099" to
        // become "966500000099". The privacy box on the next line is ticked with setChecked, which
        // skips any click handling.
        fill(form, "Nour Saleh", "nour@renbero.test", "0500000099", "secret1");
        ((CheckBox) form.findViewById(R.id.checkBox_privacy)).setChecked(true);
        pickCity(form, "Jeddah");
        click(form, R.id.btnAction);
        // Register stores the user before the code is checked. So the name is already saved, and
        // the verify screen shows the number in 966 form.
        Activity verify = Host.follow(5000);
        assertTrue(fragment(verify) instanceof VerifyFragment);
        assertTrue(texts(verify).contains("966500000099"));
        assertEquals("Nour Saleh", PreferenceUser.User(app).getName());
        String saved = server.userJson("966500000099");
        // The picked city reaches the server as an id: the test expects Jeddah to be saved as
        // city_id 2.
        assertTrue(saved, saved.contains("\"email\":\"nour@renbero.test\"") && saved.contains("\"city_id\":2"));
        // The code the server issued for this number is typed in, so the test never needs to know
        // its value.
        type(verify, R.id.txt_pin_entry, server.lastCode("966500000099"));
        click(verify, R.id.btn_action);
        until(() -> dialogText().contains("Verified"));
        closeDialog();
        assertEquals(HomeCustomerActivity.class, Host.follow(5000).getClass());
    }

    @Test
    public void registerChecksItsFieldsInOrderAndRefusesATakenMobile() {
        // Each click fixes only the field that the previous click refused, which proves the order
        // of checks: name, email, mobile, privacy box, city, and then the server's own check.
        Activity form = registerForm();
        click(form, R.id.btnAction);
        assertNotNull(error(form, R.id.editTextUserName));
        fill(form, "Nour Saleh", "nour@renbero", "0500000001", "secret1");
        click(form, R.id.btnAction);
        assertEquals(app.getString(R.string.valid_email_address), error(form, R.id.editTextEmail));
        type(form, R.id.editTextEmail, "nour@renbero.test");
        // "0600000001" has ten digits, yet it is refused with the mobile dialog rather than a
        // field error.
        type(form, R.id.editTextMobile, "0600000001");
        click(form, R.id.btnAction);
        assertTrue(dialogText().contains(app.getString(R.string.mobilenumberdigits)));
        type(form, R.id.editTextMobile, "0500000001");
        click(form, R.id.btnAction);
        assertTrue(dialogText().contains(app.getString(R.string.agreePrivacyPolicy)));
        ((CheckBox) form.findViewById(R.id.checkBox_privacy)).setChecked(true);
        click(form, R.id.btnAction);
        assertEquals(app.getString(R.string.SelectCity), error(form, R.id.textSelectCity));
        pickCity(form, "Riyadh");
        // All local checks pass now. 0500000001 belongs to the existing customer, so the server
        // refuses it and no screen is started.
        click(form, R.id.btnAction);
        until(() -> dialogText().contains("The mobile number is already registered"));
        assertNull(Host.next());
    }

    // ---- 2. verify mobile

    @Test
    public void unverifiedUserAtStartVerifiesWithAResentCode() {
        signedIn(OMAR);
        // A stored but unverified user lands on the verify screen at start.
        Activity verify = launch(null);
        assertTrue(fragment(verify) instanceof VerifyFragment);
        TextView resend = verify.findViewById(R.id.text_new_code);
        resend.performClick();
        // Resending disables the link while the countdown runs.
        assertFalse(resend.isEnabled());
        // The first tick alone: each redrawn tick moves Robolectric's clock, so one idle can run the whole countdown.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(resend.getText().toString().matches("00:\\d\\d"));
        until(() -> dialogText().contains("A new code has been sent"));
        // Sixty-one seconds of fake time run the countdown out, and the link shows its request
        // text again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.Request_verification_code), resend.getText().toString());
        // The old dialog is kept so that the wait below needs a newly shown dialog, not the first
        // one still holding the same text.
        android.app.Dialog first = dialog();
        resend.performClick();
        until(() -> dialog() != first && dialogText().contains("A new code has been sent"));
        type(verify, R.id.txt_pin_entry, server.lastCode(OMAR));
        click(verify, R.id.btn_action);
        until(() -> dialogText().contains("Verified"));
        closeDialog();
        Activity home = Host.follow(5000);
        assertEquals(HomeCustomerActivity.class, home.getClass());
        assertNotNull(PreferenceUser.User(app).getMobile_verified_at());
        // Once the number is verified, the profile menu no longer offers the verify row.
        assertFalse(texts(drawer(home, R.id.nav_profile)).contains(app.getString(R.string.VerifyMobile)));
    }

    @Test
    public void resendAnswerAfterLeavingTheVerifyScreenIsDropped() {
        signedIn(OMAR);
        // Skip leaves the verify screen for home. From there the profile menu reopens it as a
        // separate UserActionActivity that opened() can destroy.
        click(launch(null), R.id.btn_skip);
        tap(drawer(Host.follow(5000), R.id.nav_profile), app.getString(R.string.VerifyMobile));
        ActivityController<UserActionActivity> verify = opened();
        verify.get().findViewById(R.id.text_new_code).performClick();
        // The resend request is still in flight when the screen is destroyed. Host.run then
        // delivers its answer, and the test passes if that does not throw.
        leave(verify);
        Host.run(1500);
    }

    @Test
    public void unverifiedSignInIsRefusedAWrongCodeAndSkipGoesHome() {
        guideSeen();
        // 0500000002 is the local form of OMAR's number. Signing in with it opens the verify
        // screen instead of home.
        Activity verify = signIn(launch(null), "0500000002", "123456");
        assertTrue(fragment(verify) instanceof VerifyFragment);
        // "12345" is refused with the not-correct message. Skip still goes home afterwards, and
        // the user stays unverified.
        type(verify, R.id.txt_pin_entry, "12345");
        click(verify, R.id.btn_action);
        until(() -> dialogText().contains("The code is not correct"));
        click(verify, R.id.btn_skip);
        assertEquals(HomeCustomerActivity.class, Host.follow(5000).getClass());
        assertNull(PreferenceUser.User(app).getMobile_verified_at());
    }

    // ---- 3. forgotten password

    @Test
    public void forgottenPasswordSendsACodeAndResetsThePassword() {
        guideSeen();
        Activity login = launch(null);
        click(login, R.id.textForgetPassword);
        // The forgot link starts a UserActionActivity, and both recovery steps run as fragments
        // inside it.
        Activity forget = Host.next();
        type(forget, R.id.editTextEmail, "0500000001");
        click(forget, R.id.btn_action);
        // The pin field appears only after the server answers and the reset fragment has replaced
        // the forget fragment.
        until(() -> forget.findViewById(R.id.txt_pin_entry) != null);
        // The number reaches the reset step as typed, not in the 966 form that was sent.
        assertEquals("0500000001", text(forget, R.id.editTextEmail));
        type(forget, R.id.txt_pin_entry, server.lastCode(CUSTOMER));
        type(forget, R.id.edittext_new_password, "654321");
        type(forget, R.id.edittext_re_password, "654321");
        click(forget, R.id.btn_action);
        // After the reset the app ends on the sign-in screen; follow() passes over any screens
        // started on the way.
        Activity again = follow();
        assertEquals(LoginRegisterActivity.class, again.getClass());
        // The old password is now refused, so signIn returns null, while the new password opens
        // home.
        assertNull(signIn(again, "0500000001", "123456"));
        assertEquals(HomeCustomerActivity.class, signIn(again, "0500000001", "654321").getClass());
    }

    @Test
    public void forgottenPasswordRefusesABadMobileAndAWrongCode() {
        guideSeen();
        click(launch(null), R.id.textForgetPassword);
        Activity forget = Host.next();
        // "966500000001" has 12 characters, so ForgetPasswordWebService refuses it before any
        // request is sent.
        type(forget, R.id.editTextEmail, "966500000001");
        click(forget, R.id.btn_action);
        assertTrue(dialogText().contains(app.getString(R.string.mobilenumberdigits)));
        // "500000001" has 9 characters, so it is accepted and sent as 966500000001.
        type(forget, R.id.editTextEmail, "500000001");
        click(forget, R.id.btn_action);
        until(() -> forget.findViewById(R.id.txt_pin_entry) != null);
        type(forget, R.id.txt_pin_entry, "12345");
        type(forget, R.id.edittext_new_password, "654321");
        type(forget, R.id.edittext_re_password, "654321");
        click(forget, R.id.btn_action);
        until(() -> dialogText().contains("The code is not correct"));
        // Back on the reset step, an 8-character number is refused there too. Comparing against
        // the earlier dialog proves that a new one was shown.
        type(forget, R.id.editTextEmail, "50000000");
        android.app.Dialog before = dialog();
        click(forget, R.id.btn_action);
        assertTrue(dialog() != before && dialogText().contains(app.getString(R.string.mobilenumberdigits)));
        assertNull(Host.next());
    }

    @Test
    public void resetAnswerAfterLeavingTheScreenIsDropped() {
        guideSeen();
        click(launch(null), R.id.textForgetPassword);
        ActivityController<UserActionActivity> screen = opened();
        Activity forget = screen.get();
        type(forget, R.id.editTextEmail, "0500000001");
        click(forget, R.id.btn_action);
        until(() -> forget.findViewById(R.id.txt_pin_entry) != null);
        type(forget, R.id.txt_pin_entry, server.lastCode(CUSTOMER));
        type(forget, R.id.edittext_new_password, "654321");
        type(forget, R.id.edittext_re_password, "654321");
        // performClick is called without idling, so the screen is destroyed before the reset
        // request is answered.
        forget.findViewById(R.id.btn_action).performClick();
        leave(screen);
        Host.run(1500);
        // The late answer must not start any screen.
        assertNull(Host.next());
    }

    // ---- 4. change password

    @Test
    public void changePasswordRestartsAndTheNewPasswordSignsIn() {
        // The old password 123456 is correct, so the change succeeds and closing the dialog
        // restarts on home.
        Activity form = changePasswordForm("123456");
        until(() -> dialogText().contains("Your password has been changed"));
        closeDialog();
        assertEquals(HomeCustomerActivity.class, follow().getClass());
        // Writing "0" as userJson sets the signed-out state that the logout tests also check, so
        // the next launch shows sign-in.
        AppPreferences.saveString(app, "userJson", "0");
        Activity login = launch(null);
        assertNull(signIn(login, "0500000001", "123456"));
        assertEquals(HomeCustomerActivity.class, signIn(login, "0500000001", "654321").getClass());
    }

    @Test
    public void changePasswordRefusesAWrongOldPassword() {
        // 111111 is not the current password, so the server refuses it and nothing is started.
        changePasswordForm("111111");
        until(() -> dialogText().contains("The current password is wrong"));
        assertNull(Host.next());
    }

    @Test
    public void changePasswordAnswerAfterLeavingIsDropped() {
        signedIn(CUSTOMER);
        tap(drawer(launch(null), R.id.nav_profile), app.getString(R.string.ChangePassword));
        ActivityController<UserActionActivity> form = opened();
        type(form.get(), R.id.edittext_old_password, "123456");
        type(form.get(), R.id.edittext_new_password, "654321");
        type(form.get(), R.id.edittext_re_password, "654321");
        // Clicked without idling, so that destroy comes before the answer.
        form.get().findViewById(R.id.btn_action).performClick();
        leave(form);
        Host.run(1500);
        assertNull(Host.next());
    }

    // ---- 5. edit profile

    @Test
    public void editProfileSavesTheFieldsAndUploadsTheAvatar() throws Exception {
        Activity edit = editProfileForm();
        // The stored mobile 966500000001 is shown in local form.
        assertEquals("0500000001", text(edit, R.id.editTextMobile));
        type(edit, R.id.editTextUserName, "Sara Ali");
        type(edit, R.id.editTextMobile, "0500000077");
        click(edit, R.id.btn_action);
        until(() -> dialogText().contains("Your profile has been updated"));
        assertEquals("Sara Ali", PreferenceUser.User(app).getName());
        // The local form typed in comes back stored in 966 form, both on the device and on the
        // server.
        assertEquals("966500000077", PreferenceUser.User(app).getMobile());
        assertTrue(server.userJson("966500000077").contains("\"name\":\"Sara Ali\""));

        // Storage permission is granted first. The test then expects the avatar click to start a
        // GET_CONTENT intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(edit, R.id.img_avatar);
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(app.getCacheDir(), "picked.png");
        // A real 8×8 PNG is written to the cache, so the picked Uri points at a readable file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        String seeded = PreferenceUser.User(app).getAvatar();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The stored avatar URL changes once the upload is done, and the new URL must answer 200.
        until(() -> !seeded.equals(PreferenceUser.User(app).getAvatar()));
        HttpURLConnection avatar = (HttpURLConnection) new URL(PreferenceUser.User(app).getAvatar()).openConnection();
        assertEquals(200, avatar.getResponseCode());

        // Two images picked at once come as clip data without a Uri: the first one is the avatar.
        String first = PreferenceUser.User(app).getAvatar();
        // The second pick uses a new picker intent. Both clip items are the same file, and the
        // wait needs the stored URL to differ from the first upload's.
        click(edit, R.id.img_avatar);
        Intent two = new Intent();
        two.setClipData(ClipData.newRawUri(null, Uri.fromFile(image)));
        two.getClipData().addItem(new ClipData.Item(Uri.fromFile(image)));
        shadowOf(edit).receiveResult(started(), Activity.RESULT_OK, two);
        until(() -> !first.equals(PreferenceUser.User(app).getAvatar()));
    }

    @Test
    public void editProfileRefusesABadEmailAndATakenMobile() {
        Activity edit = editProfileForm();
        // "sara@" fails the email check locally and gets a field error.
        type(edit, R.id.editTextEmail, "sara@");
        click(edit, R.id.btn_action);
        assertEquals(app.getString(R.string.valid_email_address), error(edit, R.id.editTextEmail));
        type(edit, R.id.editTextEmail, "sara@renbero.test");
        // 0500000002 belongs to the unverified user, so the server refuses it and the stored
        // mobile stays the same.
        type(edit, R.id.editTextMobile, "0500000002");
        click(edit, R.id.btn_action);
        until(() -> dialogText().contains("The mobile number is already registered"));
        assertEquals("966500000001", PreferenceUser.User(app).getMobile());
    }

    // ---- 6. account menu

    @Test
    public void accountMenuRowsOpenTheirScreens() {
        signedIn(OMAR);
        click(launch(null), R.id.btn_skip);
        // menu stays the same activity across taps. Each tap starts one screen, which Host.next()
        // takes off the list and which is checked by its fragment or class.
        Activity menu = drawer(Host.follow(5000), R.id.nav_profile);
        tap(menu, app.getString(R.string.EditProfile));
        assertTrue(fragment(Host.next()) instanceof EditProfileFragment);
        tap(menu, app.getString(R.string.ChangePassword));
        assertTrue(fragment(Host.next()) instanceof ChangePasswordFragment);
        tap(menu, app.getString(R.string.VerifyMobile));
        assertTrue(fragment(Host.next()) instanceof VerifyFragment);
        tap(menu, app.getString(R.string.common_questions));
        assertEquals(FaqsActivity.class, Host.next().getClass());
    }

    // ---- 7. about, privacy, terms, contact links

    @Test
    public void infoPagesShowTheInstallSettingsAndContactLinksOpen() {
        signedIn(CUSTOMER);
        Activity home = launch(null);
        // The privacy, terms and contact pages must show the texts the test expects from the
        // install settings.
        assertTrue(texts(drawer(home, R.id.nav_privacy)).contains("We never sell your data"));
        assertTrue(texts(drawer(home, R.id.nav_terms)).contains("Orders are paid after the partner accepts them"));
        Activity about = drawer(home, R.id.nav_contact_us);
        assertTrue(texts(about).contains("Renbero connects you with trusted freelancers"));
        // Each contact icon starts an intent. started() takes them off the list in order, so each
        // assertion sees the icon just clicked.
        click(about, R.id.img_phone);
        assertEquals("https://api.whatsapp.com/send?phone=966500000000", started().getDataString());
        click(about, R.id.img_email);
        // The email icon wraps the mailto intent in EXTRA_INTENT, as a chooser does.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("support@renbero.example", mail.getData().getSchemeSpecificPart());
        click(about, R.id.img_instagram);
        assertEquals("https://instagram.com/renbero", started().getDataString());
        click(about, R.id.img_fb);
        assertEquals("https://twitter.com/renbero", started().getDataString());
    }

    @Test
    public void privacyPulledThenLeftWithinTheDelayReloadsNothing() {
        signedIn(CUSTOMER);
        ((NavigationView) launch(null).findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        // The drawer action is run and idled by hand here. The opened privacy screen is then
        // refreshed and destroyed at once.
        idle();
        ActivityController<UserActionActivity> privacy = opened();
        ((InfoFragment) fragment(privacy.get())).onRefresh();
        leave(privacy);
        // Three seconds of fake time let anything the refresh scheduled run after the screen is
        // gone; the test passes if that throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    // ---- 8. language

    @Test
    public void languageOfASignedInUserGoesToTheServerAndTheAppRestartsInIt() {
        signedIn(CUSTOMER);
        Activity home = launch(null);
        drawer(home, R.id.nav_lang);
        // The language choice is a dialog with no screen of its own, so the drawer() result is not
        // used.
        dialog().findViewById(R.id.arabicBtn).performClick();
        Activity again = follow();
        assertEquals(HomeCustomerActivity.class, again.getClass());
        assertEquals("ar", AppLanguage.getLanguage(app));
        // For a signed-in user, the choice is also saved on the server as app_locale.
        assertTrue(server.userJson(CUSTOMER).contains("\"app_locale\":\"ar\""));
        // The restarted activity must resolve R.string.logout from the Arabic resources.
        assertEquals("تسجيل الخروج", again.getString(R.string.logout));
    }

    @Test
    public void languageOfAGuestIsSavedLocally() {
        guideSeen();
        // Started straight from an empty intent, with no user stored.
        Activity home = start(HomeCustomerActivity.class, new Intent());
        drawer(home, R.id.nav_lang);
        dialog().findViewById(R.id.arabicBtn).performClick();
        // A guest's change restarts from SplashActivity and is kept only on the device.
        assertEquals(SplashActivity.class, Host.next().getClass());
        assertEquals("ar", AppLanguage.getLanguage(app));
    }

    // ---- 9. logout

    @Test
    public void logoutFromTheDrawerSignsOutAndTheDrawerOffersLogin() {
        signedIn(CUSTOMER);
        Activity home = launch(null);
        String token = PreferenceUser.User(app).getAccess_token();
        // Logout first shows a confirm dialog and starts nothing until button1, the positive
        // button, is pressed.
        assertNull(drawer(home, R.id.nav_logout));
        dialog().findViewById(android.R.id.button1).performClick();
        assertEquals(LoginRegisterActivity.class, follow().getClass());
        assertEquals("0", AppPreferences.getString(app, "userJson", ""));
        // The token taken before logout must no longer be signed in on the server.
        assertFalse(server.signedIn(token));
        Activity guest = start(HomeCustomerActivity.class, new Intent());
        NavigationView nav = guest.findViewById(R.id.nav_view);
        // With no user stored, the drawer's logout item is titled Login.
        assertEquals(app.getString(R.string.Login), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
    }

    @Test
    public void logoutFromTheAccountMenu() {
        signedIn(CUSTOMER);
        Activity menu = drawer(launch(null), R.id.nav_profile);
        tap(menu, app.getString(R.string.logout));
        dialog().findViewById(android.R.id.button1).performClick();
        assertEquals(LoginRegisterActivity.class, follow().getClass());
        assertEquals("0", AppPreferences.getString(app, "userJson", ""));
    }

    @Test
    public void logoutWithTheServerDownSignsOutLocallyInAFreshTask() throws Exception {
        signedIn(CUSTOMER);
        Activity home = launch(null);
        // The current server address is saved and restored in finally, so the following tests
        // still reach the server even if the wait fails.
        String address = System.getProperty("renbero.server");
        pointAt(closedAddress());
        try {
            drawer(home, R.id.nav_logout);
            dialog().findViewById(android.R.id.button1).performClick();
            // peek leaves the intent on the list, so it can be read again below and then followed.
            until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } finally {
            pointAt(address);
        }
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash must start in a new task, and the user must be signed out locally.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("0", AppPreferences.getString(app, "userJson", ""));
        assertEquals(LoginRegisterActivity.class, follow().getClass());
    }

    // ---- the user's steps

    private Activity registerForm() {
        // With the guide marked seen, launch(null) gives the sign-in screen that holds the
        // create-account link.
        guideSeen();
        Activity login = launch(null);
        click(login, R.id.textCreateAccount);
        return login;
    }

    private static void fill(Activity form, String name, String email, String mobile, String password) {
        type(form, R.id.editTextUserName, name);
        type(form, R.id.editTextEmail, email);
        type(form, R.id.editTextMobile, mobile);
        type(form, R.id.editTextPassword, password);
    }

    private void pickCity(Activity form, String city) {
        click(form, R.id.textSelectCity);
        // The city list is a dialog, so its row is found by text inside the dialog's own window.
        tap(dialog().getWindow().getDecorView(), city);
        assertEquals(city, text(form, R.id.textSelectCity));
    }

    private Activity changePasswordForm(String oldPassword) {
        // Opens the form from the profile menu as the signed-in customer, enters the new password
        // 654321 twice and submits it with the given old one.
        signedIn(CUSTOMER);
        Activity menu = drawer(launch(null), R.id.nav_profile);
        tap(menu, app.getString(R.string.ChangePassword));
        Activity form = Host.next();
        type(form, R.id.edittext_old_password, oldPassword);
        type(form, R.id.edittext_new_password, "654321");
        type(form, R.id.edittext_re_password, "654321");
        click(form, R.id.btn_action);
        return form;
    }

    private Activity editProfileForm() {
        signedIn(CUSTOMER);
        Activity menu = drawer(launch(null), R.id.nav_profile);
        tap(menu, app.getString(R.string.EditProfile));
        return Host.next();
    }

    /** Signs in on the sign-in screen: the screen it opens, or null when refused. */
    private static Activity signIn(Activity login, String mobile, String password) {
        type(login, R.id.editTextMobile, mobile);
        type(login, R.id.editTextPassword, password);
        // The dialog showing before the click is kept, so an old "wrong" dialog cannot end the
        // wait. The array lets the lambda store the screen it found.
        android.app.Dialog before = dialog();
        click(login, R.id.btnAction);
        Activity[] next = new Activity[1];
        until(() -> (next[0] = Host.next()) != null || (dialog() != before && dialogText().contains("wrong")));
        return next[0];
    }

    /** A drawer item of home: the screen it opens, or null. */
    private static Activity drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Lets the drawer's action run before reading what it started.
        idle();
        return Host.next();
    }

    /** Follows each started activity until the app stays on one. */
    private static Activity follow() {
        Activity screen = null;
        // Loops until Host.follow(3000) returns null and keeps the last screen it returned.
        for (Activity next; (next = Host.follow(3000)) != null; ) screen = next;
        return screen;
    }

    /** The next screen the app started, with its controller so that the user can leave it. */
    private ActivityController<UserActionActivity> opened() {
        // setup() takes the activity through create, start and resume, which turns the started
        // intent into a live screen the test controls.
        return Robolectric.buildActivity(UserActionActivity.class, started()).setup();
    }

    /** The user leaves the screen before the server answers: it is destroyed at once. */
    private static void leave(ActivityController<?> screen) {
        screen.destroy();
    }

    /** The next intent the app started, taken off the list. */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Fragment fragment(Activity a) {
        // Both flows load their fragments into R.id.container, which is what the instanceof checks
        // inspect.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // ---- views

    private static void idle() {
        // 100 ms of fake time runs what the last action posted without running long countdowns to
        // their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Returns null when the view has no error set.
        return e == null ? null : e.toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void closeDialog() {
        // close_dialog is the close button of the app's dialogs, and idling lets its action run.
        dialog().findViewById(R.id.close_dialog).performClick();
        idle();
    }

    /** Taps the row or button that shows this text. */
    private static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        idle();
        View v = find(root, text);
        // The text may sit in a child that has no listener, so the loop climbs to the first
        // ancestor that has one, such as the whole row.
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * Depth-first search in child order. It returns the first view whose whole text equals the
     * given text, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
