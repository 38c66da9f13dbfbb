/*
 * Tests that drive the app's account screens end to end under Robolectric, against a backend that
 * AppHost.launch starts in-process and that the tests read and change through its store. Each test
 * calls start(), then opens screens by clicking; AppHost.next builds the activity that the
 * previous screen started, because Robolectric records started intents without creating them.
 * Results from picker screens are not delivered by themselves, so returnTo passes them back. Waits
 * go through AppHost.waitFor, which advances the main looper's clock. SMS codes are read from the
 * backend store, and tearDown stops the app loop and the backend after each test.
 */
package com.dordevik.myLawyers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordevik.activity.MyEditText;
import com.dordevik.activity.MyInfobar;
import com.dordevik.activity.MyWizard;
import com.dordevik.db.AreaDbHelper;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.db.LawSpecDbHelper;
import com.dordevik.helper.CryptographyHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.SessionHelper;
import com.dordevik.model.Area;
import com.dordevik.model.LawSpec;
import com.dordevik.model.Lawyer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Accounts and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The current MainActivity. start() sets it and restart() replaces it, so helpers that use it
	 * always reach the live one.
	 */
	private MainActivity main;

	/**
	 * Stops the app's loop and the backend so that the next test's launch starts with a new server
	 * and store.
	 */
	@After
	public void tearDown() {
		AppHost.stop();
	}

	/**
	 * Registration as a member, including the protocol screen, the minimum password length and the
	 * session that sign-up opens.
	 */
	@Test
	public void memberRegistersWithTheSmsCodeAndIsLoggedIn() throws Exception {
		start();
		click(main, R.id.btnRegister);
		final RegisterActivity reg = AppHost.next(main);
		click(reg, R.id.txtReadProtocol);
		RegisterProtocolActivity protocol = AppHost.next(reg);
		assertTrue(((TextView) protocol.findViewById(R.id.textView)).getText().length() > 0);
		click(protocol, R.id.btnOK);
		assertTrue(protocol.isFinishing());
		passCodeStep(reg, "13900000001");
		edit(reg, R.id.txtPassword).setText("12345");
		edit(reg, R.id.txtRePassword).setText("12345");
		click(reg, R.id.btnOK);
		// A five-character password is refused with a toast, and the screen stays open for a
		// second try.
		toast("密码不能少于 6 位");
		edit(reg, R.id.txtPassword).setText("secret1");
		edit(reg, R.id.txtRePassword).setText("secret1");
		click(reg, R.id.btnOK);
		ok("您的用户账户已注册成功");
		// The success dialog is dismissed first. The login that follows runs asynchronously, so
		// the test waits until both the session and its Member part exist.
		AppHost.waitFor(() -> SessionHelper.isLogin() && SessionHelper.ActiveUser.Member != null);
		assertTrue(reg.isFinishing());
		Store.Account a = account("13900000001");
		assertEquals(CryptographyHelper.encrypt("secret1"), a.password);
		// Every recorded query string is checked, so the password may travel only in request
		// bodies, never in a URL.
		assertFalse(AppHost.backend.queries.toString().contains("password="));
		assertEquals(a.token, ConfigDbHelper.getTokenID());
		AppHost.waitFor(() -> "匿名用户".equals(text(main, R.id.txtName)));
		// The number is masked by keeping its first 3 and last 4 digits: 13900000001 becomes
		// 139****0001.
		assertEquals("139****0001", text(main, R.id.txtPhoneNum));
	}

	/**
	 * A lawyer signs up and files the real-name profile, which waits for approval, and later edits
	 * it once approved.
	 */
	@Test
	public void lawyerRegistersWithAProfileAndLaterEditsIt() throws Exception {
		start();
		String phone = "13900000002";
		click(main, R.id.btnRegister);
		RegisterActivity reg = AppHost.next(main);
		passCodeStep(reg, phone);
		edit(reg, R.id.txtPassword).setText("secret1");
		edit(reg, R.id.txtRePassword).setText("secret1");
		// The second radio button in the user-type group selects the lawyer type, so OK leads to
		// the lawyer profile instead of closing.
		AppHost.find(reg.findViewById(R.id.llUserType), RadioButton.class).get(1).setChecked(true);
		click(reg, R.id.btnOK);
		// The profile screen is started from main, not from the register screen, so its intent is
		// taken from main.
		final LawyerProfileActivity p = AppHost.next(main);
		click(p, R.id.ibPhoto);
		pickPhoto(p);
		// The upload is asynchronous, and the view's tag holds the server path once it finishes.
		AppHost.waitFor(() -> String.valueOf(p.findViewById(R.id.ibPhoto).getTag()).startsWith("~/Uploads/LawyerPhoto/"));
		click(p, R.id.ibPracticeImg);
		pickPhoto(p);
		AppHost.waitFor(() -> String.valueOf(p.findViewById(R.id.ibPracticeImg).getTag()).startsWith("~/Uploads/PracticeImg/"));
		bar(p, R.id.ibName).setText("张明");
		bar(p, R.id.ibIDCard).setText("330102198001011234");
		bar(p, R.id.ibPracticeNum).setText("13301200810123456");
		bar(p, R.id.ibUnit).setText("西湖律师事务所");
		click(p, R.id.ibLawSpec);
		LawyerLawSpecActivity spec = AppHost.next(p);
		// Checkbox positions 0 and 6 in the seeded law-spec table map to IDs 2 and 8. The
		// assertion below depends on that order.
		AppHost.find(spec.findViewById(R.id.tblLawSpec), CheckBox.class).get(0).performClick();
		AppHost.find(spec.findViewById(R.id.tblLawSpec), CheckBox.class).get(6).performClick();
		click(spec, R.id.btnOK);
		// The law-spec screen's result has to be handed back by hand, or the profile would never
		// see the chosen specialties.
		returnTo(p, spec);
		pickArea(p, "杭州");
		introduce(p, "十年执业，擅长劳动争议");
		click(p, R.id.btnOK);
		ok("律师实名认证资料已提交");
		assertTrue(p.isFinishing() && reg.isFinishing());
		Store.Account a = account(phone);
		assertEquals(Lawyer.ELawyerStatus.审核中, a.lawyer.Status);
		// One joined string checks six fields at once. The specialty IDs and names are
		// comma-joined in the order they were checked.
		assertEquals("张明|西湖律师事务所|杭州|2,8|程序法务,劳动争议|13301200810123456", a.lawyer.Name + "|" + a.lawyer.LawOffice + "|"
				+ a.lawyer.AreaName + "|" + a.lawyer.LawSpecID + "|" + a.lawyer.LawSpecName + "|" + a.lawyer.PracticeNum);
		// The stored paths begin with "~", while the store's file map is keyed by the same path
		// without that first character.
		assertTrue(AppHost.backend.store.files.containsKey(a.lawyer.Photo.substring(1)));
		assertTrue(AppHost.backend.store.files.containsKey(a.lawyer.PracticeImg.substring(1)));

		// Approval lets the profile open in edit mode, where the name is locked and only some
		// fields can change.
		AppHost.backend.reviewLawyer(phone, true);
		final LawyerProfileActivity edit = openProfile();
		AppHost.waitFor(() -> "西湖律师事务所".equals(bar(edit, R.id.ibUnit).getText()));
		assertFalse(edit.findViewById(R.id.ibName).isEnabled());
		introduce(edit, "十五年执业，擅长劳动争议");
		click(edit, R.id.btnOK);
		ok("您的个人资料已修改");
		assertEquals("十五年执业，擅长劳动争议", account(phone).lawyer.Introduction);
		// Saving only the introduction must keep the ID card that was filed at sign-up.
		assertEquals("330102198001011234", account(phone).lawyer.IDCard);
	}

	/** UpdateProfile's rule: an approved lawyer's change of office waits for review and locks the form. */
	@Test
	public void approvedLawyersOfficeChangeWaitsForReview() throws Exception {
		start();
		AppHost.signIn("13900000012", "secret1", true);
		Store.Account a = account("13900000012");
		// Backend requests run on other threads and use the store as their lock, so the account is
		// changed in place under it.
		synchronized (AppHost.backend.store) {
			Lawyer l = a.lawyer;
			l.Name = "李华";
			l.IDCard = "330102198001011234";
			l.PracticeNum = "13301200810123457";
			l.Photo = l.PracticeImg = "~/Uploads/x.jpg";
			l.LawOffice = "旧律所";
			l.LawSpecID = "3";
			l.AreaID = 2;
			l.AreaName = "杭州";
			l.Introduction = "简介";
			l.Status = Lawyer.ELawyerStatus.已通过;
		}
		final LawyerProfileActivity p = openProfile();
		AppHost.waitFor(() -> "旧律所".equals(bar(p, R.id.ibUnit).getText()));
		bar(p, R.id.ibUnit).setText("新律所");
		click(p, R.id.btnOK);
		// The dialog announces the pending check, and the form's OK button is disabled afterwards.
		ok("客服会在 3 个工作日内进行审核");
		assertFalse(p.findViewById(R.id.btnOK).isEnabled());
		// The live record keeps the old office while pendingLawyer holds the change until
		// approval.
		assertEquals("旧律所", a.lawyer.LawOffice);
		assertEquals("新律所", a.pendingLawyer.LawOffice);
		final LawyerProfileActivity again = openProfile();
		// Opening the profile again shows the under-check popup and fills the form from the
		// pending values, with OK still disabled.
		popup("客服正在审核中");
		assertEquals("新律所", bar(again, R.id.ibUnit).getText());
		assertFalse(again.findViewById(R.id.btnOK).isEnabled());
		// Approval copies the pending office into the live lawyer record.
		AppHost.backend.reviewLawyer("13900000012", true);
		assertEquals("新律所", account("13900000012").lawyer.LawOffice);
	}

	/**
	 * Covers login, auto-login from stored credentials after a restart, logout, and being logged
	 * out when the same account signs in from elsewhere.
	 */
	@Test
	public void logInAutoLogInAtTheNextStartLogOutAndASecondLoginElsewhere() throws Exception {
		start();
		String phone = "13900000003";
		AppHost.backend.createUser(phone, CryptographyHelper.encrypt("secret1"), false);
		click(main, R.id.btnLogin);
		final LoginActivity login = AppHost.next(main);
		logIn(login, phone, "secret1");
		AppHost.waitFor(() -> SessionHelper.isLogin() && login.isFinishing());
		AppHost.waitFor(() -> "139****0003".equals(text(main, R.id.txtPhoneNum)));

		// restart clears the app's statics, so any session seen afterwards must come from the
		// stored credentials.
		restart();
		AppHost.waitFor(() -> SessionHelper.isLogin());
		// Auto-login must also keep the password out of the recorded query strings.
		assertFalse(AppHost.backend.queries.toString().contains("password="));
		AppHost.waitFor(() -> main.findViewById(R.id.llUser).getVisibility() == View.VISIBLE);
		click(main, R.id.ibLogout);
		popup("您确定要退出登录吗").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertFalse(SessionHelper.isLogin());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llLogin).getVisibility());
		// After an explicit logout the stored credentials must no longer log in. The looper runs
		// two seconds so that a late auto-login would have shown up.
		restart();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(SessionHelper.isLogin());

		click(main, R.id.btnLogin);
		logIn(AppHost.next(main), phone, "secret1");
		AppHost.waitFor(() -> SessionHelper.isLogin());
		// A second login is posted straight to the backend as a form body, the way another device
		// would do it.
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.baseUrl() + "api/V1/User/Login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("phoneNum=" + phone + "&password=" + CryptographyHelper.encrypt("secret1")).getBytes("UTF-8"));
		}
		// The "\A" delimiter makes the Scanner return the whole response as one token.
		assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"isSuccess\":true"));
		// The app notices the other login, shows the dialog and drops its own session.
		ok("您的账户已在其他设备登录");
		assertFalse(SessionHelper.isLogin());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llLogin).getVisibility());
	}

	@Test
	public void findAForgottenPassword() throws Exception {
		start();
		String phone = "13900000004";
		AppHost.backend.createUser(phone, CryptographyHelper.encrypt("oldpass1"), false);
		click(main, R.id.btnLogin);
		final LoginActivity login = AppHost.next(main);
		click(login, R.id.btnFindPassword);
		final FindPasswordActivity f = AppHost.next(login);
		edit(f, R.id.txtPhoneNum).setText(phone);
		click(f, R.id.btnSendValidCode);
		AppHost.waitFor(() -> f.findViewById(R.id.llValidCode).getVisibility() == View.VISIBLE);
		edit(f, R.id.txtValidCode).setText(code(phone));
		AppHost.waitFor(() -> f.findViewById(R.id.btnOK).getVisibility() == View.VISIBLE);
		edit(f, R.id.txtPassword).setText("newpass1");
		edit(f, R.id.txtRePassword).setText("newpass1");
		click(f, R.id.btnOK);
		ok("您的登录密码已成功修改");
		assertTrue(f.isFinishing());
		assertEquals(CryptographyHelper.encrypt("newpass1"), account(phone).password);
		// The login screen stayed open under the find-password screen, so the same instance is
		// reused with the new password.
		logIn(login, phone, "newpass1");
		AppHost.waitFor(() -> SessionHelper.isLogin() && login.isFinishing());
		assertFalse(AppHost.backend.queries.toString().contains("password="));
	}

	/**
	 * Password change through an SMS code, then the phone-number wizard that checks the old
	 * number's code and then the new one's.
	 */
	@Test
	public void changeThePasswordAndTheBoundPhoneNumber() throws Exception {
		start();
		String phone = "13900000005", newPhone = "13900000055";
		AppHost.signIn(phone, "secret1", false);
		AccountSafetyActivity safety = openSafety();
		click(safety, R.id.ibPassword);
		final PasswordActivity pw = AppHost.next(safety);
		// Typing a character and clearing it again must keep the password section hidden. One
		// second of looper time lets any delayed reaction run.
		edit(pw, R.id.txtValidCode).setText("1");
		edit(pw, R.id.txtValidCode).setText("");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, pw.findViewById(R.id.llPassword).getVisibility());
		// sendCode clears the last toast first, so an earlier identical toast cannot satisfy the
		// wait.
		sendCode(pw, R.id.btnReSendValidCode);
		edit(pw, R.id.txtValidCode).setText(code(phone));
		AppHost.waitFor(() -> pw.findViewById(R.id.llPassword).getVisibility() == View.VISIBLE);
		edit(pw, R.id.txtPassword).setText("newpass1");
		edit(pw, R.id.txtRePassword).setText("newpass1");
		click(pw, R.id.btnOK);
		ok("您的密码已成功修改");
		assertEquals(CryptographyHelper.encrypt("newpass1"), account(phone).password);
		// The locally stored password is updated as well, so auto-login goes on working with the
		// new one.
		assertEquals(CryptographyHelper.encrypt("newpass1"), ConfigDbHelper.getPassword());
		assertFalse(AppHost.backend.queries.toString().contains("password="));

		click(safety, R.id.ibPhoneNum);
		PhoneNumActivity pn = AppHost.next(safety);
		MyWizard wizard = (MyWizard) pn.findViewById(R.id.myWizard);
		// The wizard's views are reached through findViewById2 because they live inside the
		// wizard's pages.
		sendCode(wizard.findViewById2(R.id.btnReSendValidCode));
		((MyEditText) wizard.findViewById2(R.id.txtValidCode)).setText(code(phone));
		// Letting the looper run after the right code moves the wizard to the new-number page.
		AppHost.idle();
		((MyEditText) wizard.findViewById2(R.id.txtNewPhoneNum)).setText(newPhone);
		sendCode(wizard.findViewById2(R.id.btnNewSendValidCode));
		((MyEditText) wizard.findViewById2(R.id.txtNewValidCode)).setText(code(newPhone));
		// No button is pressed here: entering the new number's code is enough for the change to be
		// submitted.
		ok("您的手机号码已成功修改");
		assertTrue(pn.isFinishing());
		// The account is now found under the new number, and the main screen's masked number
		// follows.
		assertEquals(newPhone, account(newPhone).phone);
		AppHost.waitFor(() -> "139****0055".equals(text(main, R.id.txtPhoneNum)));
	}

	@Test
	public void memberEditsNameAndPhotoAndTheAccountCentreShowsThem() throws Exception {
		start();
		AppHost.signIn("13900000006", "secret1", false);
		final ImageView photo = (ImageView) main.findViewById(R.id.ivUserPhoto);
		// width is 0 until a bitmap is shown, so this waits for the first photo and records its
		// width for comparison.
		AppHost.waitFor(() -> width(photo) > 0);
		final int before = width(photo);
		SettingActivity set = openSetting();
		click(set, R.id.ibProfile);
		final MemberProfileActivity m = AppHost.next(set);
		click(m, R.id.ibPhoto);
		pickPhoto(m);
		AppHost.waitFor(() -> String.valueOf(m.findViewById(R.id.ibPhoto).getTag()).startsWith("~/Uploads/Member/"));
		bar(m, R.id.ibName).setText("王小明");
		click(m, R.id.btnOK);
		ok("您的用户资料已成功保存");
		assertEquals("王小明", account("13900000006").member.Name);
		assertEquals(m.findViewById(R.id.ibPhoto).getTag(), account("13900000006").member.PhotoUrl);
		AppHost.waitFor(() -> "王小明".equals(text(main, R.id.txtName)));
		// The main screen shows the new photo once its bitmap width differs from the one recorded
		// before.
		AppHost.waitFor(() -> width(photo) != before);
	}

	/**
	 * A member sets the Alipay account after checking the login password and an SMS code.
	 */
	@Test
	public void setTheAlipayAccountForWithdrawals() throws Exception {
		start();
		AppHost.signIn("13900000007", "secret1", false);
		AccountSafetyActivity safety = openSafety();
		click(safety, R.id.ibPayAccount);
		final AlipayAccountActivity al = AppHost.next(safety);
		// An account that has none shows this placeholder text.
		assertEquals("<未设置>", bar(al, R.id.ibPayAccount).getText());
		edit(al, R.id.txtPassword).setText("secret1");
		click(al, R.id.btnIDCard);
		AppHost.waitFor(() -> al.findViewById(R.id.llValidCode).getVisibility() == View.VISIBLE);
		// The code request must succeed, confirmed by its toast, before the entered code can
		// match.
		sendCode(al.findViewById(R.id.btnReSendValidCode));
		edit(al, R.id.txtValidCode).setText(code("13900000007"));
		AppHost.waitFor(() -> al.findViewById(R.id.llPassword).getVisibility() == View.VISIBLE);
		edit(al, R.id.txtAccount).setText("pay@example.com");
		edit(al, R.id.txtAccount2).setText("pay@example.com");
		click(al, R.id.btnOK);
		ok("您的支付宝账号已成功修改");
		assertEquals("pay@example.com", account("13900000007").member.AlipayAccount);
		// The in-memory session user is updated along with the backend record.
		assertEquals("pay@example.com", SessionHelper.ActiveUser.Member.AlipayAccount);
	}

	@Test
	public void settingsAboutAndFeedback() throws Exception {
		start();
		AppHost.signIn("13900000008", "secret1", false);
		SettingActivity set = openSetting();
		click(set, R.id.ibAbout);
		Activity about = AppHost.next(set);
		assertTrue(AppHost.visibleTexts(about.getWindow().getDecorView()).contains("关于" + about.getString(R.string.app_name)));
		assertTrue(((TextView) about.findViewById(R.id.txtContent)).getText().length() > 0);
		click(set, R.id.ibFeedback);
		FeedbackActivity fb = AppHost.next(set);
		// An empty feedback is refused with a toast before anything is sent.
		click(fb, R.id.btnOK);
		toast("请留下您宝贵的意见");
		((EditText) fb.findViewById(R.id.txtInfo)).setText("希望增加夜间咨询");
		click(fb, R.id.btnOK);
		ok("您的反馈意见已成功提交");
		assertTrue(fb.isFinishing());
		String[] feedback = AppHost.backend.store.feedbacks.get(0);
		// Each stored feedback is an array of the sender's phone and the text.
		assertEquals("13900000008|希望增加夜间咨询", feedback[0] + "|" + feedback[1]);
		// Closing the settings screen pauses, stops and destroys it. Afterwards no data-event
		// listener may still belong to it or to a class nested in it.
		AppHost.close(set);
		assertFalse(AppHost.listening(set));
	}

	/**
	 * A newer version offered on the settings screen, the hidden run-mode screen, the APK install
	 * intent, and a forced update that the back key cannot dismiss.
	 */
	@Test
	public void updateCheckRunModeScreenAndForcedUpdate() throws Exception {
		start();
		synchronized (AppHost.backend.store) {
			AppHost.backend.store.version.Name = "2.1";
			// A version value above the app's own marks an update. MinValue is raised only later,
			// so the update stays optional until then.
			AppHost.backend.store.version.VerValue = EnvironmentHelper.Version + 10;
		}
		final SettingActivity set = openSetting();
		AppHost.waitFor(() -> AppHost.visibleTexts(set.getWindow().getDecorView()).contains("2.1"));
		click(set, R.id.ibUpdate);
		// The controller is kept so the update screen can be destroyed below.
		ActivityController<UpdateActivity> c = Robolectric.buildActivity(UpdateActivity.class, shadowOf(set).getNextStartedActivity()).setup();
		final UpdateActivity update = c.get();
		// The shown version joins the name and the value: for an app version of 5 it reads
		// "2.1.15".
		assertEquals("2.1." + (EnvironmentHelper.Version + 10), text(update, R.id.txtVersion));
		assertEquals(View.VISIBLE, update.findViewById(R.id.btnOK).getVisibility());
		// A long press on this area opens the run-mode screen.
		update.findViewById(R.id.llDebug).performLongClick();
		DebugModeActivity debug = AppHost.next(update);
		// Dev mode is checked because launch stored run mode 2 and pointed the dev base URL at the
		// backend.
		assertTrue(((RadioButton) debug.findViewById(R.id.rbDev)).isChecked());
		assertEquals(AppHost.backend.baseUrl(), ((EditText) debug.findViewById(R.id.txtBaseUrl)).getText().toString());
		((RadioButton) debug.findViewById(R.id.rbTest)).setChecked(true);
		// Checking a radio button switches the run mode at once: test is 1 and dev is 2.
		assertEquals(1, EnvironmentHelper.RunMode);
		((RadioButton) debug.findViewById(R.id.rbDev)).setChecked(true);
		assertEquals(2, EnvironmentHelper.RunMode);
		click(update, R.id.btnOK);
		AppHost.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file's bytes are compared as text with what the backend serves for the
		// package.
		assertEquals("myLawyers.apk", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		c.pause().stop().destroy();

		// A minimum version above the app's own forces the update, and main starts the update
		// screen by itself while the clock advances.
		synchronized (AppHost.backend.store) {
			AppHost.backend.store.version.MinValue = EnvironmentHelper.Version + 1;
		}
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		UpdateActivity forced = AppHost.next(main);
		assertEquals(View.VISIBLE, forced.findViewById(R.id.txtInfo).getVisibility());
		// onKeyDown returns true for back, so the key is consumed and the forced screen stays.
		assertTrue(forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	/** Refusals the backend gives and the app shows: log-in, sign-up, password reset, a lawyer's Alipay check. */
	@Test
	public void wrongPasswordTakenPhoneAndUnknownPhoneAreRefused() throws Exception {
		start();
		AppHost.backend.createUser("13900000009", CryptographyHelper.encrypt("secret1"), false);
		click(main, R.id.btnLogin);
		LoginActivity login = AppHost.next(main);
		logIn(login, "13900000009", "secret2");
		// A wrong password gives a toast and leaves the session closed.
		toast("手机号或密码错误");
		assertFalse(SessionHelper.isLogin());
		click(login, R.id.btnRegister);
		RegisterActivity reg = AppHost.next(login);
		edit(reg, R.id.txtPhoneNum).setText("13900000009");
		click(reg, R.id.btnSendValidCode);
		toast("该手机号已被注册");
		// A taken number gets no code step, so the code section stays hidden.
		assertEquals(View.GONE, reg.findViewById(R.id.llValidCode).getVisibility());
		// The login screen is still open under the register screen, so its find-password button
		// can be used directly.
		click(login, R.id.btnFindPassword);
		FindPasswordActivity f = AppHost.next(login);
		edit(f, R.id.txtPhoneNum).setText("13900000010");
		click(f, R.id.btnSendValidCode);
		toast("该手机号尚未注册");
		// A refused code request leaves no code in the store for that number.
		assertNull(code("13900000010"));

		// For a lawyer the Alipay check also takes the ID card, which must match the one on file.
		Store.Account lawyer = AppHost.backend.createUser("13900000011", CryptographyHelper.encrypt("secret1"), true);
		lawyer.lawyer.IDCard = "330102198001011234";
		SessionHelper.login("13900000011", CryptographyHelper.encrypt("secret1"), null);
		AppHost.waitFor(() -> SessionHelper.isLogin());
		AccountSafetyActivity safety = openSafety();
		click(safety, R.id.ibPayAccount);
		final AlipayAccountActivity al = AppHost.next(safety);
		edit(al, R.id.txtIDCard).setText("330102198001011234");
		edit(al, R.id.txtPassword).setText("secret2");
		click(al, R.id.btnIDCard);
		toast("登录密码错误");
		edit(al, R.id.txtPassword).setText("secret1");
		click(al, R.id.btnIDCard);
		AppHost.waitFor(() -> al.findViewById(R.id.llValidCode).getVisibility() == View.VISIBLE);
	}

	// --- helpers ---

	private void start() throws Exception {
		// Storage is reported as mounted so that features that write to external storage can run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = AppHost.launch();
		// Ends only once the seeded law-spec and area lists are in the local database, since later
		// screens read them.
		AppHost.waitFor(() -> LawSpecDbHelper.getList(LawSpec.ELawSpecType.法务专长).size() > 0 && AreaDbHelper.getList().size() > 0);
	}

	/** The app closed and started again: the same device data and backend, a new MainActivity. */
	private void restart() throws Exception {
		// Finishing main and clearing the statics leaves only what the app saved on the device and
		// the running backend.
		main.finish();
		AppHost.resetStatics();
		Application app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// Waiting for the splash to go shows that startup, auto-login included, has had its turn.
		AppHost.waitFor(() -> main.findViewById(R.id.ivSplash).getVisibility() == View.GONE);
	}

	private SettingActivity openSetting() {
		click(main, R.id.ibSetting);
		return AppHost.next(main);
	}

	private AccountSafetyActivity openSafety() {
		SettingActivity set = openSetting();
		click(set, R.id.ibSafety);
		return AppHost.next(set);
	}

	private LawyerProfileActivity openProfile() throws Exception {
		SettingActivity set = openSetting();
		click(set, R.id.ibProfile);
		return AppHost.next(set);
	}

	/**
	 * Runs the looper after the click so that posted work and started activities are in place for
	 * the next step.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle();
	}

	private static MyEditText edit(Activity a, int id) {
		return (MyEditText) a.findViewById(id);
	}

	private static MyInfobar bar(Activity a, int id) {
		return (MyInfobar) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns 0 for any drawable that is not a bitmap, which includes an empty image view.
	 */
	private static int width(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	/**
	 * Takes the store's lock because backend threads may change accounts at the same moment.
	 */
	private static Store.Account account(String phone) {
		synchronized (AppHost.backend.store) {
			return AppHost.backend.store.byPhone(phone);
		}
	}

	/** The SMS the backend sent to the phone. */
	private static String code(String phone) {
		synchronized (AppHost.backend.store) {
			return AppHost.backend.store.codes.get(phone);
		}
	}

	private static void toast(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text is overwritten
		// as soon as a newer one appears.
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Waits for the latest shown alert whose message contains the text, then returns the latest
	 * alert again.
	 */
	private static AlertDialog popup(String text) throws Exception {
		AppHost.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Confirms the dialog with its positive button and lets the looper run what that triggers.
	 */
	private static void ok(String text) throws Exception {
		popup(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static void sendCode(Activity a, int button) throws Exception {
		sendCode(a.findViewById(button));
	}

	private static void sendCode(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		toast("验证码已发送");
	}

	/**
	 * Walks the first step of sign-up: the number, the code request, then the code from the store.
	 * OK appears only once the code is accepted.
	 */
	private static void passCodeStep(final RegisterActivity reg, String phone) throws Exception {
		edit(reg, R.id.txtPhoneNum).setText(phone);
		click(reg, R.id.btnSendValidCode);
		AppHost.waitFor(() -> reg.findViewById(R.id.llValidCode).getVisibility() == View.VISIBLE);
		edit(reg, R.id.txtValidCode).setText(code(phone));
		AppHost.waitFor(() -> reg.findViewById(R.id.btnOK).getVisibility() == View.VISIBLE);
	}

	/**
	 * Does not wait for the outcome. Callers wait for the session or for a toast.
	 */
	private static void logIn(LoginActivity login, String phone, String password) {
		edit(login, R.id.txtPhoneNum).setText(phone);
		edit(login, R.id.txtPassword).setText(password);
		click(login, R.id.btnOK);
	}

	/** PhotoTakeActivity's gallery pick, answered as the device would with a small image. */
	private static void pickPhoto(Activity from) throws Exception {
		// The pick screen was started by the caller's photo button, so it is built from the
		// caller's last started intent.
		PhotoTakeActivity take = AppHost.next(from);
		click(take, R.id.btnSelect);
		Intent pick = shadowOf(take).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		// A 40 by 30 PNG written to the cache directory is the picked file, and its file URI is
		// returned as the gallery's result.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		AppHost.idle();
		assertTrue(take.isFinishing());
	}

	/** Hands a picker's result back to the screen that started it for a result. */
	private static void returnTo(Activity caller, Activity picker) {
		// The picker's own intent, result code and data are delivered to the caller as if the
		// system had returned them.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppHost.idle();
	}

	private static void pickArea(Activity p, String city) {
		click(p, R.id.ibWorkArea);
		AreaActivity areas = AppHost.next(p);
		ListView list = (ListView) areas.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Area a = (Area) list.getAdapter().getItem(i);
			// Only entries with a positive ID count. If no city matches, nothing is clicked and
			// whatever result the screen holds is still passed back.
			if (a.ID > 0 && city.equals(a.Name)) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		returnTo(p, areas);
	}

	/**
	 * Opens the introduction editor, saves the text, and passes the editor's result back to the
	 * profile.
	 */
	private static void introduce(Activity p, String text) {
		click(p, R.id.ibIntroduction);
		LawyerProfileSummaryActivity summary = AppHost.next(p);
		((EditText) summary.findViewById(R.id.txtContent)).setText(text);
		click(summary, R.id.btnOK);
		returnTo(p, summary);
	}
}
