/*
 * Robolectric tests of the product card's review form and of likes tapped while signed out. Each
 * test drives the main activity from launch through helpers imported from the other card and
 * browse test classes. A test starts the activity, closes the launch dialog, opens a card or the
 * feed and taps. It then checks the views, the local like stores and the counts the server reports
 * for model 101. The error helper reads a field's error icon from whichever of the two form field
 * view types sits under the id.
 */
package com.talrabex.price;

import static com.talrabex.price.BrowseJobsTest.sidebar;
import static com.talrabex.price.CardActionsJobsTest.authDialog;
import static com.talrabex.price.CardActionsJobsTest.closeLaunchDialog;
import static com.talrabex.price.CardActionsJobsTest.model;
import static com.talrabex.price.CardActionsJobsTest.openCard;
import static com.talrabex.price.CardActionsJobsTest.reviewsOnServer;
import static com.talrabex.price.CardActionsJobsTest.rows;
import static com.talrabex.price.CardActionsJobsTest.send;
import static com.talrabex.price.CardActionsJobsTest.signInFromDialog;
import static com.talrabex.price.CardActionsJobsTest.start;
import static com.talrabex.price.CardActionsJobsTest.top;
import static com.talrabex.price.CardActionsJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.dialogs.ReviewDialog;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.fragments.CatalogFragment;
import com.talrabex.price.fragments.CommentFragment;
import com.talrabex.price.fragments.TapeProductFragment;
import com.talrabex.price.view.CommentNameView;
import com.talrabex.price.view.CommentView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Rules of the card's actions: the review form's checks, likes made while signed out. */
@RunWith(RobolectricTestRunner.class)
public class CardActionsRulesTest {

	/**
	 * JUnit runs this after every test, passed or failed, so AppHost.end() always comes before the
	 * next test's start.
	 */
	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	@Test
	public void reviewFormNeedsSignInAndFlagsEachMissingOrInvalidField() throws Exception {
		AportMainActivity main = start();
		closeLaunchDialog();
		CardProductFragment card = openCard(main, 0);
		View write = ((View) ReflectionHelpers.getField(card, "commentCard")).findViewById(R.id.card_header_comment_write);
		// declining to sign in leaves the form
		write.performClick();
		authDialog().findViewById(R.id.dlg_review_ok).performClick();
		assertTrue(top(main, Fragment.class) == card);

		write.performClick();
		CommentFragment form = top(main, CommentFragment.class);
		signInFromDialog(main);
		View v = form.getView();
		View summary = v.findViewById(R.id.fr_comment_not_filled_text);
		// An empty send flags the review, pros and cons fields, the star rating and the summary,
		// but not the name field.
		send(form);
		assertFalse(error(v, R.id.fr_comment_full_name));
		assertTrue(error(v, R.id.fr_comment_review) && error(v, R.id.fr_comment_adventages) && error(v, R.id.fr_comment_disadventages));
		assertEquals(View.VISIBLE, v.findViewById(R.id.star_error).getVisibility());
		assertEquals(View.VISIBLE, summary.getVisibility());

		((CommentNameView) v.findViewById(R.id.fr_comment_full_name)).setCommentText("R2-D2");
		type(v, R.id.fr_comment_review, "Fine.");
		type(v, R.id.fr_comment_adventages, "Price");
		type(v, R.id.fr_comment_disadventages, "None");
		((RatingBar) v.findViewById(R.id.card_header_comment_star_bar)).setRating(3);
		// A rating hides the star error at once, with no send.
		assertEquals(View.GONE, v.findViewById(R.id.star_error).getVisibility());
		// Every field but the name now passes; the name "R2-D2" is still flagged, so the summary
		// stays visible.
		send(form);
		assertTrue(error(v, R.id.fr_comment_full_name));
		assertFalse(error(v, R.id.fr_comment_review));
		assertEquals(View.VISIBLE, summary.getVisibility());
		// editing the name clears its error and, with no other field in error, the summary
		((CommentNameView) v.findViewById(R.id.fr_comment_full_name)).setCommentText("Anna-Maria Petrova");
		assertFalse(error(v, R.id.fr_comment_full_name));
		assertEquals(View.GONE, summary.getVisibility());

		// With no further send, 500 ms of idle time must bring no review dialog, and the server
		// must list 3 reviews for model 101.
		AppHost.idleFor(500);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
		assertEquals(3, reviewsOnServer(101));
	}

	@Test
	public void gridLikeSignedOutAsksToSignInAndIsSyncedOnceSignedIn() throws Exception {
		AportMainActivity main = start();
		closeLaunchDialog();
		ListView feed = rows(top(main, TapeProductFragment.class), R.id.fr_tape_product_cards_list);
		AppHost.waitFor(() -> feed.getChildCount() > 0);
		// The like is tapped signed out and the sign-in declined, so it waits in the temporary
		// store while the server count stays at 42.
		feed.getChildAt(0).findViewById(R.id.like_image_layout).performClick();
		authDialog().findViewById(R.id.dlg_review_ok).performClick();
		assertTrue(AppHost.app().getData().tmpLikeDataBase.getLikeIdList().contains(101));
		assertEquals(42, model(101).getInt("likes_count"));

		// signed in later from the drawer, on a screen without the feed: the pending like goes with sync/likes
		sidebar(main, R.string.side_bar_item_catalog);
		top(main, CatalogFragment.class);
		main.findViewById(R.id.authorization_user_layout).performClick();
		signInFromDialog(main);
		// Once the temporary store is empty the like has been sent, raising the server count by
		// one to 43.
		AppHost.waitFor(() -> AppHost.app().getData().tmpLikeDataBase.getLikeIdList().isEmpty());
		assertEquals(43, model(101).getInt("likes_count"));
	}

	@Test
	public void cardLikeSignedOutAsksToSignInAndIsSentOnReturn() throws Exception {
		AportMainActivity main = start();
		closeLaunchDialog();
		CardProductFragment card = openCard(main, 0);
		View like = ReflectionHelpers.getField(card, "likeButton");
		like.performClick();
		assertEquals(42, model(101).getInt("likes_count"));
		// the tap opened the sign-in dialog (beside the share dialog); signing in brings the user back to the card
		signInFromDialog(main);
		// Selection of the button marks the like as sent after sign-in returns to the card; it
		// must then be counted and kept in the signed-in store.
		AppHost.waitFor(like::isSelected);
		assertEquals(43, model(101).getInt("likes_count"));
		assertTrue(AppHost.app().getData().likeDataBase.getLikeIdList().contains(101));
	}

	/**
	 * Any view under the id that is not a CommentView is cast to CommentNameView, so another view
	 * type throws ClassCastException and a missing id throws NullPointerException.
	 */
	static boolean error(View form, int field) {
		View f = form.findViewById(field);
		return f instanceof CommentView ? ((CommentView) f).isVisibleIconError() : ((CommentNameView) f).isVisibleIconError();
	}
}
