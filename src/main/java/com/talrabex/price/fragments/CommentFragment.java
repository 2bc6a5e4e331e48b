/*
 * A review form for signed-in users that collects name, review text, pros, cons, a star rating and
 * a recommend choice, validates them, and sends them through the service helper. onResume opens
 * the authorization dialog when the current user has no stored info, going back if it is
 * cancelled, and fills the name field from that user. Selecting a menu item runs requestComment,
 * which validates every field, copies the values into the shared CommentUser parameter object,
 * hides the send item and starts the request. onSucceed shows a success dialog and goes back;
 * onError shows a failure dialog and brings the send item back. Each field's text listener clears
 * its own error and updates the shared "not filled" notice from the other three fields.
 */
package com.talrabex.price.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dialogs.AuthorizationDialog;
import com.talrabex.price.dialogs.ReviewDialog;
import com.talrabex.price.typeclass.BOOL;
import com.talrabex.price.util.KeyboardUtils;
import com.talrabex.price.view.CommentNameView;
import com.talrabex.price.view.CommentView;
import com.talrabex.price.view.CommentViewChangeText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class CommentFragment extends OnlyAuthorizedAbstractFragment<Object> {

	/**
	 * matches() needs the whole name to be letters, hyphens or spaces, at least one character:
	 * "Anna-Maria Lee" passes, "J. Smith" fails on the dot, and an empty name fails.
	 */
	private static final Pattern PATTERN_FULL_NAME = Pattern.compile("[\\p{L}- ]+");
	private CommentNameView commentFullName;
	private CommentView commentReview;
	private CommentView commentAdventages;
	private CommentView commentDisadventages;
	private TextView validateTextView;
	private RatingBar ratingBar;
	private MenuItem sendItem;
	private ImageView starError;
	private TextView btnRecommended;
	private TextView btnNoRecommended;
	private TextView connectTextView;

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_comment;
	}

	private boolean isValidateComment() {
		// Only emptiness is checked, so text made only of spaces counts as filled.
		return !commentReview.getCommentText().isEmpty();
	}

	private boolean isValidateFullName() {
		return PATTERN_FULL_NAME.matcher(commentFullName.getCommentText()).matches();
	}

	private boolean isValidateNegativeComment() {
		return !commentDisadventages.getCommentText().isEmpty();
	}

	private boolean isValidatePositiveComment() {
		return !commentAdventages.getCommentText().isEmpty();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_comment_menu, menu);
	}

	/** {@inheritDoc} */
	@Override
	public void onError(final int errorCode, final String errorMessage) {
		super.onError(errorCode, errorMessage);
		stopAnimation();
		// An answer that comes after the form was left shows nothing.
		if (getAportActivity() == null) {
			return;
		}
		ReviewDialog dlg = new ReviewDialog(getAportActivity());
		dlg.show();
		dlg.setTextMessage(getAportActivity().getResources().getString(R.string.text_unsuccesfull_send_review));
		// Shows the send item again so the user can retry after a failed send.
		sendItem.setVisible(true);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// No item ID is checked: any selected menu item is kept as the send item and starts a
		// send.
		sendItem = item;

		requestComment();
		return true;
	}

	private void requestComment() {
		KeyboardUtils.hideKeyboard(getActivity());
		if (validateEnterData()) {
			AportParameter.CommentUser.instance().setName(commentFullName.getCommentText());
			AportParameter.CommentUser.instance().setText(commentReview.getCommentText());
			AportParameter.CommentUser.instance().setRating((int) ratingBar.getRating());
			AportParameter.CommentUser.instance().setPositiveReview(commentAdventages.getCommentText());
			AportParameter.CommentUser.instance().setNegativeReview(commentDisadventages.getCommentText());
			AportParameter.CommentUser.instance().setCommentType("review");
			AportParameter.CommentUser.instance().setRecommend(
					new BOOL(btnNoRecommended.isSelected() ? 2 : 1));
			// Formats the send time as day, full month name and four-digit year in the device's
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
			Date currentDate = new Date();
			AportParameter.CommentUser.instance().setCreateAt(sdf.format(currentDate));

			startAnimation();

			getServiceHelper().requestComment(this);

			// Hidden while the request runs so the form cannot be sent twice; onError shows it
			// again.
			sendItem.setVisible(false);
		}
	}

	@SuppressLint("Recycle")
	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.COMMENT_FRAGMENT);
		// Without stored user info the authorization dialog opens, and cancelling it leaves this
		// screen.
		if (!AportUser.getCurrent(getAportActivity()).isContainInfo()) {
			getAportActivity().startAuthDialog(new AuthorizationDialog.CancelAuthorizationDialog() {
				/** {@inheritDoc} */
				@Override
				public void cancelAuthorizationDialog() {
					getAportActivity().onBackPressed();
				}
			});
		}
		// The null check covers a resume before the view exists; refilling here shows a name from
		// a login made in the dialog.
		if (commentFullName != null && AportUser.getCurrent(getAportActivity()).isContainInfo()) {
			commentFullName.setCommentText(String.format("%s %s", AportUser.getCurrent(getAportActivity())
					.getFirstName(), AportUser.getCurrent(getAportActivity()).getLastName()));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		KeyboardUtils.hideKeyboard(getActivity());
	}

	/** {@inheritDoc} */
	@Override
	public void onSucceed(final Object result) {
		// Unlike onError, no check for a detached activity is made before showing the dialog and
		// going back.
		stopAnimation();
		ReviewDialog dlg = new ReviewDialog(getAportActivity());
		dlg.show();
		dlg.setTextMessage(getResources().getString(R.string.text_succesfull_send_review));
		getAportActivity().onBackPressed();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.starError = (ImageView) view.findViewById(R.id.star_error);
		this.connectTextView = (TextView) view.findViewById(R.id.fr_comment_internet_change_text);
		this.commentFullName = (CommentNameView) view.findViewById(R.id.fr_comment_full_name);
		if (AportUser.getCurrent(getAportActivity()).isContainInfo()) {
			commentFullName.setCommentText(String.format("%s %s", AportUser.getCurrent(getAportActivity())
					.getFirstName(), AportUser.getCurrent(getAportActivity()).getLastName()));
		}
		commentFullName.setCommentViewChangeText(new CommentViewChangeText() {
			/** {@inheritDoc} */
			@Override
			public void changeText() {
				commentFullName.setError(false);
				// The listener reads validateTextView and the other fields when text changes, not
				// now, so it can be registered before those fields are assigned below.
				validateTextView.setVisibility(commentReview.isVisibleIconError()
						|| commentAdventages.isVisibleIconError() || commentDisadventages.isVisibleIconError() ? View.VISIBLE
						: View.GONE);
			}
		});

		this.commentReview = (CommentView) view.findViewById(R.id.fr_comment_review);
		commentReview.setCommentViewChangeText(new CommentViewChangeText() {
			/** {@inheritDoc} */
			@Override
			public void changeText() {
				commentReview.setError(false);
				validateTextView.setVisibility(commentFullName.isVisibleIconError()
						|| commentAdventages.isVisibleIconError() || commentDisadventages.isVisibleIconError() ? View.VISIBLE
						: View.GONE);
			}
		});

		this.commentAdventages = (CommentView) view.findViewById(R.id.fr_comment_adventages);
		commentAdventages.setCommentViewChangeText(new CommentViewChangeText() {
			/** {@inheritDoc} */
			@Override
			public void changeText() {
				commentAdventages.setError(false);
				validateTextView.setVisibility(commentFullName.isVisibleIconError()
						|| commentReview.isVisibleIconError() || commentDisadventages.isVisibleIconError() ? View.VISIBLE
						: View.GONE);
			}
		});

		this.commentDisadventages = (CommentView) view.findViewById(R.id.fr_comment_disadventages);
		commentDisadventages.setCommentViewChangeText(new CommentViewChangeText() {
			/** {@inheritDoc} */
			@Override
			public void changeText() {
				commentDisadventages.setError(false);
				validateTextView.setVisibility(commentFullName.isVisibleIconError() || commentReview.isVisibleIconError()
						|| commentAdventages.isVisibleIconError() ? View.VISIBLE : View.GONE);
			}
		});
		this.validateTextView = (TextView) view.findViewById(R.id.fr_comment_not_filled_text);
		this.ratingBar = (RatingBar) view.findViewById(R.id.card_header_comment_star_bar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			/** {@inheritDoc} */
			@Override
			public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
				// A rating above zero hides the star error; only validateStars shows it again.
				if (rating > 0) {
					starError.setVisibility(View.GONE);
				}
			}
		});
		this.btnRecommended = (TextView) view.findViewById(R.id.fr_comment_recommend_review);
		this.btnNoRecommended = (TextView) view.findViewById(R.id.fr_comment_no_recommend_review);
		// The two buttons work as a pair: selecting one deselects the other.
		btnRecommended.setOnClickListener(new View.OnClickListener() {

			/** {@inheritDoc} */
			@Override
			public void onClick(final View v) {
				btnRecommended.setSelected(true);
				btnNoRecommended.setSelected(false);
			}
		});
		btnNoRecommended.setOnClickListener(new View.OnClickListener() {

			/** {@inheritDoc} */
			@Override
			public void onClick(final View v) {
				btnRecommended.setSelected(false);
				btnNoRecommended.setSelected(true);
			}
		});
		setHasOptionsMenu(true);
		getAportActivity().getSupportActionBar().setTitle(R.string.side_bar_item_review);
		getAportActivity().setDrawerToogleIndicatorEnabled(false);
	}

	/** {@inheritDoc} */
	@Override
	public void runActionChangeStatusInternet(final boolean conn) {
		if (conn) {
			// Only the notice changes; sending is not blocked while offline.
			connectTextView.setVisibility(View.GONE);
		} else {
			connectTextView.setVisibility(View.VISIBLE);
		}
	}

	private void validateEnterCommentData() {
		if (!isValidateComment()) {
			commentReview.setError(true);
		} else {
			commentReview.setError(false);
		}
	}

	private boolean validateEnterData() {
		// Each check runs before the combined test, so every invalid field is marked at once.
		// Example: rating 0 and empty cons show the star error and the cons error, the notice
		// becomes visible, and false is returned.
		boolean setStars = validateStars();
		validateEnterNameData();
		validateEnterCommentData();
		validateEnterNegativeCommentData();
		validateEnterPositiveCommentData();

		validateTextView.setVisibility((!isValidateComment() || !isValidateFullName()
				|| !isValidateNegativeComment() || !isValidatePositiveComment() || !setStars) ? View.VISIBLE
				: View.GONE);
		// The result is read back from the notice's visibility, so it is true only when all five
		// checks passed.
		return validateTextView.getVisibility() != View.VISIBLE;
	}

	private boolean validateStars() {
		boolean result = false;
		// Only shows the star error; hiding it is left to the rating listener.
		if (ratingBar.getRating() <= 0) {
			starError.setVisibility(View.VISIBLE);
		} else {
			result = true;
		}
		return result;
	}

	private void validateEnterNameData() {
		if (!isValidateFullName()) {
			commentFullName.setError(true);
		} else {
			commentFullName.setError(false);
		}
	}

	private void validateEnterNegativeCommentData() {
		if (!isValidateNegativeComment()) {
			commentDisadventages.setError(true);
		} else {
			commentDisadventages.setError(false);
		}
	}

	private void validateEnterPositiveCommentData() {
		if (!isValidatePositiveComment()) {
			commentAdventages.setError(true);
		} else {
			commentAdventages.setError(false);
		}
	}

	@Override
	protected int getProgressStringId() {
		return R.string.text_load_send_review_title_data;
	}

	@Override
	protected void runActionAfterRelogin() {
			// After a new login the whole form is validated and sent again from the current field
			// values.
			requestComment();
	}
}
