package com.talrabex.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.activity.FacebookActivity;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.fragments.ProfileUserFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.gcm.GcmBroadcastReceiver;
import com.talrabex.price.stub.api.ApiServer;
import com.talrabex.price.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Token validity and expiry, failed and cancelled sign-ins, and the GCM registration retry. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	static String header(AportMainActivity main) {
		return SocialJobsTest.text(main.getWindow().getDecorView(), R.id.authorization_name_user);
	}

	/** Signed out: the header invites to sign in, no profile is stored and the sidebar has no logout. */
	static void signedOut(AportMainActivity main) {
		assertEquals(main.getString(R.string.text_sign_in), header(main));
		assertFalse(AportUser.getCurrent(main).isContainInfo());
		assertFalse(SocialJobsTest.sidebarIds(main).contains(9));
	}

	/** Passes main-looper time while the app's worker thread may still answer. */
	static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			AppHost.idleFor(100);
			Thread.sleep(50);
		}
	}

	@Test
	public void tokenLastsTheServersTermAndLikesArePulledOnlyWhileItIsValid() throws Exception {
		AppHost.boot();
		long before = System.currentTimeMillis();
		AportMainActivity main = SocialJobsTest.signedIn("facebook", 0);
		long term = SocialJobsTest.serverAuth().getLong("expired");
		long live = AportUser.getCurrent(main).getTokenLive();
		assertTrue(live >= before + term && live <= System.currentTimeMillis() + term);

		SocialJobsTest.likeElsewhere(104);
		main.findViewById(R.id.authorization_user_layout).performClick();
		SocialJobsTest.open(main, ProfileUserFragment.class);
		AppHost.waitFor(() -> AppHost.app().getData().likeDataBase.getLikeIdList().contains(104));

		// the term ends (the clock cannot be moved here, so the stored end is set to now): the user
		// is still shown, but the profile asks for no likes
		PreferencesUtil.setTokenLive(main, System.currentTimeMillis() - 1);
		SocialJobsTest.likeElsewhere(105);
		SocialJobsTest.sidebarTap(main, 8);
		SocialJobsTest.open(main, TapeProductFragment.class);
		main.findViewById(R.id.authorization_user_layout).performClick();
		SocialJobsTest.open(main, ProfileUserFragment.class);
		settle();
		assertEquals("Dmitry Sokolov", header(main));
		assertFalse(AppHost.app().getData().likeDataBase.getLikeIdList().contains(105));
	}

	@Test
	public void failedSignInLeavesTheAppSignedOutAndARetryWorks() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		ApiServer.stop(); // the token exchange cannot reach the server
		SocialJobsTest.tapNetwork(main, SocialJobsTest.authDialog(), "google");
		signedOut(main);

		ApiServer.start(android.net.Uri.parse(main.getString(R.string.base_url)).getPort());
		main.findViewById(R.id.authorization_user_layout).performClick();
		SocialJobsTest.tapNetwork(main, SocialJobsTest.authDialog(), "google");
		assertEquals("Dmitry Sokolov", header(main));
	}

	@Test
	public void aProfileThatCannotBeFetchedEndsTheSignIn() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		SocialJobsTest.tap(SocialJobsTest.authDialog(), "facebook");
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// the server answers the token exchange, then goes down before the profile is asked for
		for (int i = 0; i < 500 && ((AportUser) ReflectionHelpers.getField(facebook, "user")).getAportToken() == null; i++) {
			Thread.sleep(20);
		}
		ApiServer.stop();
		AppHost.waitFor(facebook::isFinishing);
	}

	@Test
	public void cancelledSignInLeavesTheAppSignedOutAndARetryWorks() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		SocialJobsTest.tap(SocialJobsTest.authDialog(), "facebook");
		// the user backs out of the sign-in screen at once
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
		facebook.onBackPressed();
		shadowOf(main).receiveResult(started.intent, shadowOf(facebook).getResultCode(), null);
		settle();
		signedOut(main);

		main.findViewById(R.id.authorization_user_layout).performClick();
		SocialJobsTest.tapNetwork(main, SocialJobsTest.authDialog(), "facebook");
		assertEquals("Dmitry Sokolov", header(main));
	}

	@Test
	public void aFailedGcmRegistrationIsRetriedAtMostThreeTimes() throws Exception {
		AppHost.boot();
		AportMainActivity main = AppHost.launch();
		Intent registration = new Intent(GcmBroadcastReceiver.C2DM_REGISTRATION).addCategory(main.getPackageName());
		main.sendBroadcast(new Intent(registration).putExtra(GcmBroadcastReceiver.REG_ID_EXTRA, "given-id"));
		AppHost.idle();
		assertEquals("given-id", PreferencesUtil.getGcmRegistrationId(main));

		// a registration without an id asks the stand-in for a new one, three times per start
		for (int i = 0; i < 4; i++) {
			PreferencesUtil.setGcmRegistrationId(main, null);
			main.sendBroadcast(registration);
			settle();
			if (i < 3) {
				AppHost.waitFor(() -> PreferencesUtil.getGcmRegistrationId(main) != null);
			} else {
				assertNull(PreferencesUtil.getGcmRegistrationId(main));
			}
		}
	}
}
