package ru.brasatia.dontfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.brasatia.dontfall.dialogs.AuthDialog;
import ru.brasatia.dontfall.utils.AuthFbBean;
import ru.brasatia.dontfall.utils.Prefs;
import ru.brasatia.dontfall.utils.SocState;
import social.SocialNetwork;

public class LoginTest extends AppTest {

	private MenuActivity loginFromMenu(int icon) throws Exception {
		MenuActivity menu = launchMenu();
		menu.findViewById(icon).performClick();
		// A success hides the VK icon and a refusal shows a toast. Waiting on either one lets this
		// helper serve both outcomes, whereas waiting only for the icon would not end on a
		// refusal.
		waitFor(() -> !visible(menu, R.id.imageMenuAuthVK) || ShadowToast.getLatestToast() != null);
		return menu;
	}

	@Test
	public void vkLoginFromMenuStoresTheUserAndANewStartKnowsIt() throws Exception {
		SocialNetwork.VK.setAccount("1001");
		MenuActivity menu = loginFromMenu(R.id.imageMenuAuthVK);
		assertFalse(visible(menu, R.id.imageMenuAuthFB));
		// Server users are keyed by a network prefix and the account id: vk:1001 here, fb:2001 in
		// the Facebook test.
		assertTrue(server.getUsers().containsKey("vk:1001"));
		assertTrue(SocialNetwork.VK.isToken(Prefs.getVKAccessToken(menu)));

		restartApp();
		menu = launchMenu();
		// On the new start the stored login must come back in three forms: the bean's id, the vk
		// state and a hidden VK icon.
		assertEquals("1001", AuthFbBean.getInstance().getData().getId());
		assertEquals(SocState.SState.vk, SocState.getState());
		assertFalse(visible(menu, R.id.imageMenuAuthVK));
	}

	@Test
	public void refusedLoginLeavesTheIcons() throws Exception {
		// No account is set on SocialNetwork.VK in this test, and it expects the error toast, the
		// icons still shown and no user created on the server.
		MenuActivity menu = loginFromMenu(R.id.imageMenuAuthVK);
		assertEquals(menu.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
		assertTrue(visible(menu, R.id.imageMenuAuthVK));
		assertTrue(server.getUsers().isEmpty());
	}

	@Test
	public void facebookLoginStoresTheUserAndANewStartReopensTheSession() throws Exception {
		SocialNetwork.FACEBOOK.setAccount("2001");
		MenuActivity menu = loginFromMenu(R.id.imageMenuAuthFB);
		assertFalse(visible(menu, R.id.imageMenuAuthVK));
		assertTrue(server.getUsers().containsKey("fb:2001"));

		restartApp();
		launchMenu();
		assertEquals(SocState.SState.fb, SocState.getState());
		// Session.openActiveSessionFromCache gives an already opened session from the token cached
		// at the first login, with no new sign-in.
		assertTrue(Session.getActiveSession().getState().isOpened());
	}

	@Test
	public void bannedStoredUserClosesTheMenu() throws Exception {
		// The account id is passed to startServer before the login, and on the next start the menu
		// must be finishing.
		startServer("1001");
		SocialNetwork.VK.setAccount("1001");
		loginFromMenu(R.id.imageMenuAuthVK);
		restartApp();
		assertTrue(launchMenu().isFinishing());
	}

	@Test
	public void authDialogVkLoginAnswersOk() throws Exception {
		SocialNetwork.VK.setAccount("1001");
		AuthDialog dialog = start(AuthDialog.class, null);
		dialog.findViewById(R.id.imageAuthVK).performClick();
		// The test waits for the dialog to finish and then, separately, for the toast, because the
		// result code and the toast text are read only after both have happened.
		waitFor(dialog::isFinishing);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(dialog.getString(R.string.auth_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(AuthFbBean.getInstance().isUser());
		assertTrue(SocialNetwork.VK.isToken(Prefs.getVKAccessToken(dialog)));
	}
}
