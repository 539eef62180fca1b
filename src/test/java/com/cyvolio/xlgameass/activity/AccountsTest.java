/*
 * Drives the sign-in screens under Robolectric against the inherited test `server`, then checks
 * what the app stored in ConfigUtil and what the server's state records. Each test builds an
 * activity, types into its fields through `type`, clicks buttons, and waits on conditions before
 * it asserts. `solveImageCode` joins the image-code step to the server: it takes the key from the
 * app's last logged `user_verify_code` GET and types the code that SignInEndpoints gives for that
 * key. Login state is read from AssLogInManager's single instance, which the shared `LOGGED_IN`
 * condition polls.
 */
package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.server.Request;
import com.cyvolio.server.SignInEndpoints;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Constant;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTestCase {
	/**
	 * The condition captures no view, so every test can share it; it turns true once
	 * AssLogInManager's instance reports a login.
	 */
	private static final Callable<Boolean> LOGGED_IN = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return AssLogInManager.getInstance().isLogIn();
		}
	};

	/**
	 * A lookup that finds nothing or a view that is not an EditText fails the test with an
	 * exception, not an assertion.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Waits for the image code that the screen asked for, then types the code that it shows. */
	private static void solveImageCode(View root) throws Exception {
		// The ImageView starts with the placeholder drawable, so a drawable made from any other
		// resource means the fetched image code has been set.
		final ImageView image = (ImageView) root.findViewById(R.id.verify_img);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.accounts_verify_img;
			}
		});
		// If no matching request was logged, key stays null when it is passed to `verifyCode`.
		String key = null;
		// The whole log is scanned and later matches overwrite earlier ones, so a refreshed image
		// code wins over the first.
		for (Request request : server.log) {
			if (request.name().equals("user_verify_code") && request.method.equals("GET")) {
				key = request.param("key");
			}
		}
		type(root, R.id.verifyimg_code_edit, SignInEndpoints.of(server).verifyCode(key));
	}

	@Test
	public void registerByPhoneAndSmsCodeEndsLoggedInAndLogoutEndsTheSession() throws Exception {
		// `setup()` takes the activity through create, start and resume, so its views exist before
		// typing.
		final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		type(root, R.id.phoneno_edit, "13812345678");
		activity.findViewById(R.id.get_verifycode_btn).performClick();
		final SignInEndpoints signIn = SignInEndpoints.of(server);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The resend countdown starts once the code was sent.
				return ((TextView) activity.findViewById(R.id.get_verifycode_btn)).getText().toString().startsWith("重新发送");
			}
		});
		// The code is read from the server side for the same number, the way a user would read the
		// text message.
		type(root, R.id.verifycode_edit, signIn.smsCode("13812345678"));
		activity.findViewById(R.id.login_btn).performClick();
		waitFor(LOGGED_IN);
		// Type 1 is what the phone-and-SMS path stores; the account login test expects 2.
		assertEquals(1, ConfigUtil.getType());
		assertEquals("13812345678", ConfigUtil.getPhoneNo());
		String uid = String.valueOf(ConfigUtil.getUid());
		String session = ConfigUtil.getSessionId();
		// The uid and session must together match a session that the server opened.
		assertTrue(server.state().isSession(uid, session));
		assertTrue(activity.isFinishing());

		// Logging out in the personal centre ends that session at the server too.
		final PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(R.id.logout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return center.isFinishing();
			}
		});
		// The uid and session are the values captured before logout, so this checks that the
		// server ended the session, not only that the local copy was cleared.
		assertFalse(server.state().isSession(uid, session));
	}

	@Test
	public void theThirdSmsCodeOfTheDayAsksForTheImageCodeBeforeTheNext() throws Exception {
		// The counter is seeded as today's date and a count of 2 joined by '&', so the click below
		// is the day's third send.
		ConfigUtil.setSendSmsCnt(Utils.getCurDate() + "&2");
		final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		type(root, R.id.phoneno_edit, "19912345678");
		final View send = activity.findViewById(R.id.get_verifycode_btn);
		send.performClick();
		waitFor(shown(activity.findViewById(R.id.verify_img_editor)));
		// The third SMS is still sent; only the next one waits for the image code.
		assertNotNull(SignInEndpoints.of(server).smsCode("19912345678"));
		// The send button stays disabled until the image code is solved and the wait below sees it
		// enabled again.
		assertFalse(send.isEnabled());

		solveImageCode(root);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return send.isEnabled();
			}
		});
	}

	@Test
	public void accountLoginTellsAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// Without the server's config the image code comes first and the password waits for it.
		final View password = activity.findViewById(R.id.login_psw);
		// At this point the screen has not received the server's config, so only the image code is
		// offered.
		assertEquals(View.GONE, password.getVisibility());
		solveImageCode(root);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return password.getVisibility() == View.VISIBLE;
			}
		});

		type(root, R.id.login_account, "gamer2015");
		type(root, R.id.login_psw, "wrong");
		activity.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A wrong password produces a toast and no login.
		assertFalse(AssLogInManager.getInstance().isLogIn());

		type(root, R.id.login_psw, "play2015");
		activity.findViewById(R.id.login_btn).performClick();
		waitFor(LOGGED_IN);
		// The uid and nickname come from the server's record for this account, not from anything
		// that was typed.
		assertEquals(2, ConfigUtil.getType());
		assertEquals(600001, ConfigUtil.getUid());
		assertEquals("游戏达人", ConfigUtil.getNickName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bindQQStoresTheNumber() throws Exception {
		// The session is opened on the server and handed to the login manager directly, which
		// skips the sign-in screens.
		String session = server.state().openSession("600002");
		AssLogInManager.getInstance().logIn(2, 600002, session, "小明", "");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_bind_layout).performClick();
		// The settings row only starts an intent; the test builds the bind dialog from that intent
		// itself.
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(BindDialogActivity.class.getName(), started.getComponent().getClassName());
		BindDialogActivity dialog = Robolectric.buildActivity(BindDialogActivity.class, started).setup().get();
		final View root = dialog.getWindow().getDecorView();
		final TextView result = (TextView) root.findViewById(R.id.bind_result_desc);

		type(root, R.id.exchange_input, "12345678");
		root.findViewById(R.id.bind_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result.isShown();
			}
		});
		// A successful bind shows up in three places: ConfigUtil, the server's record for the uid,
		// and the settings label.
		assertEquals("恭喜您绑定成功！", result.getText().toString());
		assertEquals("12345678", ConfigUtil.getBindQQ());
		assertEquals("12345678", SignInEndpoints.of(server).boundQQ("600002"));
		assertEquals("12345678", ((TextView) settings.findViewById(R.id.setting_bind_text)).getText().toString());

		// A session that the server no longer knows gets its message and the retry buttons.
		server.state().closeSession(session);
		// Retry resets the dialog so that the second number can be typed and submitted.
		root.findViewById(R.id.bind_retry_bt).performClick();
		type(root, R.id.exchange_input, "87654321");
		root.findViewById(R.id.bind_submit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result.isShown();
			}
		});
		assertEquals("登录已失效，请重新登录", result.getText().toString());
		assertTrue(root.findViewById(R.id.bind_error_group).isShown());
		// The failed bind leaves the stored number from the first bind unchanged.
		assertEquals("12345678", ConfigUtil.getBindQQ());
	}

	@Test
	public void personalCenterPicksAHeadAndLogoutClearsTheState() throws Exception {
		// The phone number is set before login, so the personal centre shows it in place of a
		// nickname.
		ConfigUtil.setPhoneNo("13912345678");
		logIn(700100);
		ConfigUtil.setBindQQ("12345678");
		final PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// The masked form keeps the first three and the last four digits.
		assertEquals("139****5678", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());

		ImageView head = (ImageView) activity.findViewById(R.id.head_img);
		head.performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) picker.getWindow().findViewById(R.id.gridView);
		// The picker's grid holds one entry for each element of `Constant.HEADIMGS`.
		assertEquals(Constant.HEADIMGS.length, grid.getAdapter().getCount());
		// This picks position 2 with id 2; the stored choice is kept per uid and must match
		// `HEADIMGS[2]`.
		grid.performItemClick(null, 2, 2);
		assertEquals(2, ConfigUtil.getHeadImgID(700100));
		assertEquals(Constant.HEADIMGS[2], shadowOf(head.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.logout_text).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertFalse(AssLogInManager.getInstance().isLogIn());
		// After logout the uid reads -1 and the session and bound QQ read as empty strings.
		assertEquals(-1, ConfigUtil.getUid());
		assertEquals("", ConfigUtil.getSessionId());
		assertEquals("", ConfigUtil.getBindQQ());
	}
}
