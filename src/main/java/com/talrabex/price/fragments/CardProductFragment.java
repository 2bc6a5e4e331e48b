/*
 * Shows one product card as a scrollable multi-column list, loaded from the server either by
 * barcode or by model id taken from the fragment arguments. onViewCreated reads the arguments into
 * the shared AportParameter singletons and builds the list, footer and load-more listener. When
 * the card arrives, onSucceed builds the header stack (photo pager, offers, descriptions,
 * comments) and then starts paging similar models through SimilarCard. When that first similar
 * page returns, refreshAdapter sets the list adapter and starts loading offers and comments.
 * LikeCard sends like and unlike requests and keeps the local like databases and the like button
 * in step with the result.
 */
package com.talrabex.price.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.MultiColumnAdapter;
import com.talrabex.price.adapters.PhotoPagerAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.CommodityCard;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.data.models.TmpLikeRecord;
import com.talrabex.price.rest.HandlerConstants;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.DisplayUtil;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.CardCommentLayout;
import com.talrabex.price.view.CardProposeLayout;
import com.talrabex.price.view.FontTextView;
import com.talrabex.price.view.HackyRelativeLayout;
import com.talrabex.price.view.HackyViewPager;
import com.talrabex.price.view.PLA_ListScrollView;
import com.talrabex.price.view.TopScroller;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.List;

public class CardProductFragment extends SyncDataFragment implements
		PLA_AdapterView.OnItemClickListener,
		AcquireResponceCallback<CommodityCard>,
		PhotoPagerAdapter.SwipeListener {

	/**
	 * Description groups with index from 0 up to, but not including, 2 are always shown, and any
	 * further groups go into a collapsible block in addHeaderDescriptions.
	 */
	private static final int START_VISIBLE_POSITION_CHILD_DESCRIPTIONS = 0;
	private static final int END_VISIBLE_POSITION_CHILD_DESCRIPTIONS = 2;
	
	public static final String BARCODE = "barcode";
	public static final String METHOD = "method";

	public static final String MODEL_ID = "model_id";
	public static final String LIKE_MODEL = "like_model";

	/**
	 * The argument under METHOD holds one of these names: onViewCreated parses it with
	 * Method.valueOf, and onItemClick writes it with toString.
	 */
	public static enum Method {
		METHOD_BARCODE, METHOD_MODEL_ID
	}

	/**
	 * Header height in pixels at the end of the last finished resize animation, used by
	 * applyTransformation as the start of the next one.
	 */
	private int oldHeight;
	private String barcode;
	/**
	 * Counts consecutive failed card requests: onError retries until it reaches 3, and
	 * finishedLoadDataServer resets it on success.
	 */
	private int countError;
	private int screenHeight;
	private Method method;
	private LayoutInflater inflater;
	private ImageView likeProgress;
	private ImageView imageCardProgress;
	private PLA_ListScrollView listScrollView;
	
	private View header;
	private View headerSimilar;
	private View footerView;
	
	private View shareButton;
	private MultiColumnListView multiColumnListView;
	private MultiColumnAdapter adapter;
	private CommodityCard card;
	private ImageView likeButton;
	private LikeCard likeCard;
	private SimilarCard similarCard;
	private FontTextView textErrorCard;
	private TextView connectTextView;
	private View progressTitleView;

	private View footerPhoto;
	private PhotoPagerAdapter photoPagerAdapter;
	
	private FontTextView nameModelTextView;
	private CardCommentLayout commentCard;
	private CardProposeLayout proposeCard;
	private HackyRelativeLayout cardHeader;
	private ViewPager viewPager;
	
	private int dimensionOpenPictureHeight;
	
	private Animation animRotation;

	private ContainerListener containerListener;
	
	private View progressView;
	
	private static final int NUMBER_OF_MODELS_ON_THE_SAME_PAGE = 20; //number of models on the same page

	/**
	 * Pages through models similar to the current card into the multi-column adapter, one page of
	 * NUMBER_OF_MODELS_ON_THE_SAME_PAGE at a time. numberPage is the next page to ask for,
	 * isLoadingNewData stops overlapping requests, and isLastPage is set by the first empty page.
	 */
	private class SimilarCard implements
			AcquireResponceCallback<List<ProductCard>> {
		private int numberPage = 1;
		private boolean isLoadingNewData;
		private boolean isSetAdapter;
		private boolean isLastPage;

		/**
		 * Resets the similar-list parameters and seeds them with page 1 and the card id already
		 * set on ListCommodityCard; onSucceed of the fragment later overwrites the model id with
		 * the loaded card's id.
		 */
		public SimilarCard() {
			AportParameter.ListSimilarTapeCard.defaultListSimilarTapeCard();
			AportParameter.ListSimilarTapeCard.instance()
					.setLimit(NUMBER_OF_MODELS_ON_THE_SAME_PAGE)
					.setPage(numberPage)
					.setModelID(
							AportParameter.ListCommodityCard.instance()
									.getCardID());
		}

		private void loadNewDataFromServer() {
			// The flag is cleared only in refreshAdapter, which both callbacks reach, so a scroll
			// that triggers load-more during a request sends nothing new.
			if (!isLoadingNewData) {
				isLoadingNewData = true;
				getServiceHelper().getSimilarCards(this);
			}
		}

		private void checkNeedToShowHeader() {
			// The similar-list header stays hidden whenever the card has no offers, even right
			// after a non-empty page made it visible.
			if (card.getNumProposes() <= 0) {
				headerSimilar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			checkNeedToShowHeader();
			refreshAdapter();
		}

		@Override
		public void onSucceed(List<ProductCard> result) {
			// The page counter advances only on a non-empty page. For example, after pages 1 and 2
			// return data numberPage is 3, and an empty page 3 marks the end without moving the
			// counter.
			if (result.size() > 0) {
				headerSimilar.setVisibility(View.VISIBLE);
				numberPage++;
				adapter.addData(result);
			} else {
				isLastPage = true;
			}
			checkNeedToShowHeader();
			refreshAdapter();
		}

		/**
		 * Runs after every similar page, success or error. The first call attaches the adapter to
		 * the list, and each call ends the footer's load-more state and hides the progress views.
		 */
		private void refreshAdapter() {
			if (!isSetAdapter) {
				isSetAdapter = true;
				multiColumnListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			isLoadingNewData = false;
			listScrollView.onLoadMoreComplete();
			changeDeactiveStateView();

			// The offer and comment blocks load only once, after the first similar page has
			// settled; their own loaded flags stop later pages from loading them again.
			if (proposeCard != null && !proposeCard.isLoadedProposesCard())
				proposeCard.loadProposesCard();
			
			if (!commentCard.isLoadedCommentCard())
				commentCard.loadCommentCard();
		}
	}

	/**
	 * Sends one like (1) or unlike (0) request for the current card and applies the result to the
	 * like button and to the local like and temporary-like databases.
	 */
	private class LikeCard implements AcquireResponceCallback<Integer> {

		private final int like;

		public LikeCard(int like) {
			this.like = like;
		}

		private void performRequest() {
			if (card == null)
				return;
			boolean isLiked = AportApplication.getInstance().getData().likeDataBase
					.getLikeIdList().contains(card.getModelId());

			// The request goes out only when it would change the stored state: like 1 only when
			// the model is not yet in the local like list, and like 0 only when it is. For
			// example, like 1 on an already liked model returns here without showing the spinner.
			if ((like != 0 || !isLiked) && (like != 1 || isLiked))
				return;

			likeProgress.setVisibility(View.VISIBLE);
			likeButton.setVisibility(View.GONE);
			likeProgress.startAnimation(animRotation);

			// The parameter singleton is filled with the same model id and like value that are
			// passed straight to requestLikes.
			AportParameter.LikeCommodityCard.defaultLikeCommodityCard();
			AportParameter.LikeCommodityCard.instance()
					.setModelID(card.getModelId()).setLikes(like);

			getServiceHelper().requestLikes(card.getModelId(), like, this);
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			// A token error asks the main activity to check its token; any error then restores the
			// button and spinner the same way.
			if (errorCode == HandlerConstants.TOKEN_ERROR) {
				((AportMainActivity) getSherlockActivity())
						.checkToken(true);
			}
			likeButton.setVisibility(View.VISIBLE);
			likeProgress.setVisibility(View.GONE);
			likeProgress.clearAnimation();
			
			ProductCard productCard = getProductCard();

			// Even on failure the local like list is updated through insertLikeOrDelete. The
			// button's selected state is then read back from that list, and a temporary-like
			// record is stored when the model ends up liked.
			AportApplication.getInstance().getData().likeDataBase
					.insertLikeOrDelete(LikeRecord.fromProductCard(productCard));

			if (AportApplication.getInstance().getData().likeDataBase
					.getLikeIdList().contains(productCard.getModelID())) {
				likeButton.setSelected(true);
				AportApplication.getInstance().getData().tmpLikeDataBase
						.insertOrUpdate(TmpLikeRecord
								.fromProductCard(productCard));
			} else {
				likeButton.setSelected(false);
			}
		}

		@Override
		public void onSucceed(Integer result) {
			// On success the temporary record for the model is removed, the local like list is
			// updated, and the button flips its selected state. The returned integer is stored as
			// the model's statistic.
			ProductCard productCard = getProductCard();

			AportApplication.getInstance().getData().tmpLikeDataBase
					.deleteLike(TmpLikeRecord.fromProductCard(productCard));

			AportApplication.getInstance().getData().likeDataBase
					.insertLikeOrDelete(LikeRecord.fromProductCard(productCard));

			likeButton.setSelected(!likeButton.isSelected());
			likeButton.setVisibility(View.VISIBLE);
			likeProgress.setVisibility(View.GONE);
			likeProgress.clearAnimation();
			AportApplication.getInstance().getData()
					.setStatistic(card.getModelId(), result);

			/* BROADCAST */
			Intent i = new Intent();
			// The extra carries the name of this LikeCard class, so receivers can tell which
			// sender changed the like count.
			i.setAction("com.talrabex.price.BROADCAST_LIKES_COUNT_CHANGED");
			i.putExtra("com.talrabex.price.BROADCAST_FRAGMENT_NAME_EXTRA",
					this.getClass().getName());
			AportApplication.getInstance().sendBroadcast(i);
			/* BROADCAST */
		}
	}

	/**
	 * Builds a minimal ProductCard from the loaded card for the like databases: model id, the
	 * first image's original URL when any image exists, an empty description, model name and
	 * producer name. card must be loaded.
	 */
	private ProductCard getProductCard() {
		ProductCard productCard = new ProductCard();
		productCard.setModelID(card.getModelId());
		if (card.getImagesUrls().length > 0)
			productCard.setImageURL(card.getImagesUrls()[0]
					.getModelImageOriginal());
		productCard.setDescription("");
		productCard.setModelName(card.getModelName());
		productCard.setProducerName(card.getProducer().getProducerName());
		return productCard;
	}
	
	/**
	 * Hides the given view for cards whose model id passes checkModelId; both the like button and
	 * the comment block go through this.
	 */
	private void hideLikeField(View v, CommodityCard card){
		if (checkModelId(card.getModelId())) 
			v.setVisibility(View.GONE);
	}
	
	private boolean checkModelId(long id){
		return id > 1000000000L;
	}

	/**
	 * Reloads the card when the connection returns only if no card is loaded yet; an already shown
	 * card is kept as is.
	 */
	@Override
	protected void actionAvailableInternet() {
		connectTextView.setVisibility(View.GONE);
		if (card == null) {
			changeActiveStateView();
			loadNewDataFromServer();
		}
	}

	@Override
	protected void actionNotAvailableInternet() {
		// With no card yet, the empty-card text is shown without an error dialog; an already
		// loaded card stays visible under the connection notice.
		connectTextView.setVisibility(View.VISIBLE);
		if (card == null)
			changeDeactiveStateView(R.string.card_product_empty, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getAportActivity().getSupportActionBar().setTitle(
				getResources().getString(R.string.app_name));
		getAportActivity().setDrawerToogleIndicatorEnabled(false);
	}

	/**
	 * Runs after the base class finishes its data sync and starts the card request using the
	 * method chosen in onViewCreated.
	 */
	@Override
	public void processAfterSyncData() {
		super.processAfterSyncData();
		loadNewDataFromServer();
	}

	/**
	 * Animates the photo header from oldHeight to height over 500 ms, after first telling the
	 * pager adapter the new image size. For example, going from 0 to a half-open 700 px gives div
	 * 700, and a frame at interpolated time 0.5 sets the height to 350.
	 */
	private void applyTransformation(int height,
			final PhotoPagerAdapter.ImagePhotoPagerSize imageViewSize) {
		photoPagerAdapter.setImageViewSize(imageViewSize);
		final int div = height - oldHeight;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				ViewGroup.MarginLayoutParams mlpCardHeader = (ViewGroup.MarginLayoutParams) cardHeader
						.getLayoutParams();
				cardHeader.setLayoutParams(mlpCardHeader);
				int value = oldHeight + (int) (div * interpolatedTime);
				// Every frame writes its height, the last one (1f) the target, which oldHeight
				// records as the start of the next animation.
				if (interpolatedTime <= 1f) {
					mlpCardHeader.height = value;
				}
				cardHeader.setLayoutParams(mlpCardHeader);
				if (interpolatedTime == 1f) {
					oldHeight = mlpCardHeader.height;
				}
			}
		};
		a.setDuration(500);
		cardHeader.startAnimation(a);
	}

	/**
	 * progressView exists only in barcode mode, as it is looked up only in the barcode branch of
	 * onViewCreated, so all three state methods guard it with the method check.
	 */
	private void changeActiveStateView() {
		imageCardProgress.startAnimation(animRotation);
		progressTitleView.setVisibility(View.VISIBLE);
		textErrorCard.setVisibility(View.INVISIBLE);
		if (method == Method.METHOD_BARCODE)
			progressView.setVisibility(View.VISIBLE);
	}

	private void changeDeactiveStateView() {
		imageCardProgress.clearAnimation();
		progressTitleView.setVisibility(View.GONE);
		textErrorCard.setVisibility(View.INVISIBLE);
		if (method == Method.METHOD_BARCODE)
			progressView.setVisibility(View.GONE);
	}

	/**
	 * The error text appears only while no card is loaded, and the server-error dialog is shown
	 * only on request and only while the activity is not finishing.
	 */
	private void changeDeactiveStateView(int errorIDText, boolean showingDialog) {
		imageCardProgress.clearAnimation();
		progressTitleView.setVisibility(View.GONE);
		if (method == Method.METHOD_BARCODE)
			progressView.setVisibility(View.GONE);
		if (card == null) {
			textErrorCard.setText(errorIDText);
			textErrorCard.setVisibility(View.VISIBLE);
		}
		if (showingDialog && !DialogsUtil.isActivityFinishing(getAportActivity()))
			DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
	}

	@SuppressLint("DefaultLocale")
	private View createChildDescriptions(int start, int end, int top) {
		LinearLayout child = new LinearLayout(getAportActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		child.setLayoutParams(params);
		child.setOrientation(LinearLayout.VERTICAL);
		
		int paddingTop = top;
		CommodityCard.Descriptions[] descriptions = card.getDescriptions();
		for (int i = start; i < end; i++) {

			View headerName = inflater.inflate(
					R.layout.card_product_description_header, null);
			FontTextView ftv = (FontTextView) headerName
					.findViewById(R.id.card_product_description_header_name);
			ftv.setText(descriptions[i].getTitle().toUpperCase());
			headerName.setPadding(headerName.getPaddingLeft(), paddingTop,
					headerName.getPaddingRight(), headerName.getPaddingBottom());
			child.addView(headerName);
			for (int j = 0; j < descriptions[i].getItems().length; j++) {
				View v = inflater.inflate(R.layout.card_product_description,
						null);
				FontTextView textName = (FontTextView) v
						.findViewById(R.id.card_product_description_name);
				textName.setText(descriptions[i].getItems()[j].getName());
				FontTextView textDescription = (FontTextView) v
						.findViewById(R.id.card_product_description_cost);
				// An item marked neither true nor false shows its text value. Otherwise the text
				// is hidden and an on or off tick image is shown.
				if (!descriptions[i].getItems()[j].isBoolTRUE()
						&& !descriptions[i].getItems()[j].isBoolFALSE())
					textDescription.setText(descriptions[i].getItems()[j]
							.getValue());
				else {
					textDescription.setVisibility(View.GONE);
					ImageView imageTick = (ImageView) v
							.findViewById(R.id.card_product_description_on);
					imageTick
							.setBackgroundResource(descriptions[i].getItems()[j]
									.isBoolTRUE() ? R.drawable.on
									: R.drawable.off);
					imageTick.setVisibility(View.VISIBLE);
				}
				child.addView(v);
			}
			// A dotted divider follows each group in the block whenever the card has more groups
			// than end, so the last block never gets dividers.
			if (card.getDescriptions().length > end) {
				View divider = inflater.inflate(R.layout.card_line_dotted, null);
				divider.setPadding(divider.getPaddingLeft(), (int) DisplayUtil
						.convertDpToPixel(10, getAportActivity()), divider
						.getPaddingRight(), divider.getPaddingBottom());
				child.addView(divider);
			}
			paddingTop = (int) DisplayUtil.convertDpToPixel(10,
					getAportActivity());
		}
		return child;
	}

	private View createFooterView() {
		return inflater.inflate(
				R.layout.multi_column_list_footer, null, false);
	}
	
	private void showShareDialog(){
		ShareDialogFragment f = new ShareDialogFragment();
		Bundle b = new Bundle();
		b.putString("extraProductTitle", card.getModelName());
		b.putString("extraProductPriceFrom", String.valueOf(card.getMinPrice()));
		b.putString("extraProductPictureUrl", card.getImageURL());
		f.setArguments(b);
		f.show(getActivity().getSupportFragmentManager(), card.getModelName());
	}

	@SuppressLint("DefaultLocale")
	private View createHeaderView() {
		
		shareButton.setVisibility(View.VISIBLE);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		
		LinearLayout headerView = new LinearLayout(getAportActivity());
		PLA_AbsListView.LayoutParams params = new PLA_AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setLayoutParams(params);
		
		addHeaderPhoto(headerView);
		addHeaderProposeCard(headerView);
		addHeaderDescriptions(headerView);

		headerView.setBackgroundColor(getResources().getColor(R.color.white));

		hideLikeField(likeButton, card);
		
		return headerView;
	}
	
	private void addHeaderPhoto(ViewGroup headerView){
		View headerPhoto = inflater.inflate(
				R.layout.card_header_photo, null);

		cardHeader = (HackyRelativeLayout) headerPhoto
				.findViewById(R.id.card_header_photo_layout);
		viewPager = (HackyViewPager) headerPhoto
				.findViewById(R.id.card_header_photo_pager);

		// The footer layout, the model-name view and the dp margin used later by
		// setFullOpenedPicture depend on whether the card has any comments or reviews.
		screenHeight = DisplayUtil.screenHeight(getActivity());
		if (card.getCommentsCount() + card.getReviewsCount() <= 0) {
			footerPhoto = inflater.inflate(
					R.layout.card_header_photo_footer, null);
			nameModelTextView = (FontTextView) footerPhoto
					.findViewById(R.id.card_header_photo_name_model);
			nameModelTextView.setText(card.getModelName());
			dimensionOpenPictureHeight = 16;
		} else {
			footerPhoto = inflater.inflate(
					R.layout.card_header_photo_footer_rating, null);
			nameModelTextView = (FontTextView) footerPhoto
					.findViewById(R.id.card_header_photo_rating_name_model);
			nameModelTextView.setText(card.getModelName());
			RatingBar ratingBar = (RatingBar) footerPhoto
					.findViewById(R.id.card_header_photo_rating_star_bar);
			// The average rating is multiplied by the star count. For example, 0.8 with five stars
			// shows a rating of 4.
			ratingBar.setRating(card.getAverageRating()
					* ratingBar.getNumStars());
			dimensionOpenPictureHeight = 39;
		}
		likeProgress = (ImageView) footerPhoto.findViewById(R.id.like_progress);
		likeButton = (ImageView) footerPhoto.findViewById(R.id.like);

		likeButton.setSelected(AportApplication.getInstance().getData().likeDataBase
				.getLikeIdList().contains(card.getModelId()));

		// A click asks for unlike (0) when the button is already selected, else like (1). It sends
		// the request only for a user with stored info; otherwise it opens the auth dialog, and
		// the kept likeCard is sent again from onResume. A like click also opens the share dialog.
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AportUser user = AportUser.getCurrent(getActivity());

				boolean selected = likeButton.isSelected();
				likeCard = new LikeCard(selected ? 0 : 1);
				if (user.isContainInfo()) {
					likeCard.performRequest();
				} else {
					((AportMainActivity) getActivity()).startAuthDialog();
				}

				if (!selected) {
					showShareDialog();
				}
			}
		});
		if (card.getModelId() == 0){
			likeButton.setVisibility(View.VISIBLE);
		}
		footerPhoto.setOnTouchListener(new View.OnTouchListener() {
			private float y1 = 0;
			private float y2 = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the touch's start and end y. A downward move (end y larger) toggles
				// between full and half size. An upward move or a tap with no movement only
				// collapses a full header to half.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y1 = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					y2 = event.getY();
					if (y1 < y2) {
						if (photoPagerAdapter.getImageViewSize() == PhotoPagerAdapter.ImagePhotoPagerSize.FULL) {
							downToUpSwipePerformed();
							photoPagerAdapter
									.setImageViewSize(PhotoPagerAdapter.ImagePhotoPagerSize.HALF);
						} else {
							upToDownSwipePerformed();
							photoPagerAdapter
									.setImageViewSize(PhotoPagerAdapter.ImagePhotoPagerSize.FULL);
						}
					}
					if (y1 >= y2
							&& photoPagerAdapter.getImageViewSize() == PhotoPagerAdapter.ImagePhotoPagerSize.FULL) {
						downToUpSwipePerformed();
						photoPagerAdapter
								.setImageViewSize(PhotoPagerAdapter.ImagePhotoPagerSize.HALF);
					}
					break;
				}
				return true;
			}
		});

		// The pager pages are sized at 80% of the screen height, for example 1536 px on a 1920 px
		// screen.
		photoPagerAdapter = new PhotoPagerAdapter(getAportActivity(),
				card.getImagesUrls(), (int) (screenHeight * 0.8));
		photoPagerAdapter.setSwipeListener(this);
		viewPager.setAdapter(photoPagerAdapter);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerPhoto.setLayoutParams(relativeParams);

		((ViewGroup) headerPhoto).addView(footerPhoto);
		headerView.addView(headerPhoto);
	}
	
	/**
	 * The offers block is always built, because SimilarCard checks it, but it is added to the
	 * header only when the card has at least one offer. Its scroller brings the list back to the
	 * first position.
	 */
	private void addHeaderProposeCard(ViewGroup headerView){
		proposeCard = new CardProposeLayout(getAportActivity(),
				getServiceHelper(), containerListener, card.getMinPrice(),
				card.getNumProposes());
		proposeCard.setTopScroller(new TopScroller() {
			@Override
			public void scrollToTop(View child) {
				multiColumnListView.smoothScrollToPosition(0);
			}

		});
		proposeCard.setClickable(true);
		if (card.getNumProposes() > 0)
			headerView.addView(proposeCard);
	}
	
	private void addHeaderDescriptions(ViewGroup headerView){
		if (card.getDescriptions().length > 0) {
			View headerDescriptions = inflater
					.inflate(R.layout.card_header, null);
			headerView.addView(headerDescriptions);

			// Shows at most the first two groups: the end index is the smaller of 2 and the group
			// count. For example, a single group gives the range 0..1 and no collapsible part.
			View child = createChildDescriptions(START_VISIBLE_POSITION_CHILD_DESCRIPTIONS, END_VISIBLE_POSITION_CHILD_DESCRIPTIONS > card
					.getDescriptions().length ? card.getDescriptions().length
					: END_VISIBLE_POSITION_CHILD_DESCRIPTIONS, 0);
			headerView.addView(child);

			if (card.getDescriptions().length > END_VISIBLE_POSITION_CHILD_DESCRIPTIONS) {
				int startPaddingTop = (int) DisplayUtil.convertDpToPixel(10,
						getAportActivity());
				final View collapsibleDescriptions = createChildDescriptions(END_VISIBLE_POSITION_CHILD_DESCRIPTIONS, card.getDescriptions().length, startPaddingTop);
				collapsibleDescriptions.setVisibility(View.GONE);
				headerView.addView(collapsibleDescriptions);
				View groupDescriptions = inflater.inflate(
						R.layout.card_group_container, null);
				final FontTextView groupName = (FontTextView) groupDescriptions
						.findViewById(R.id.card_group_description_name);
				groupName
						.setText(R.string.text_title_group_expand);
				final ImageView groupArrow = (ImageView) groupDescriptions
						.findViewById(R.id.card_group_description_arrow);
				groupDescriptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation anim;
						// Expanding shows the extra groups and switches the label to collapse.
						// Collapsing hides them and scrolls the list up by the block's height,
						// measured before the change takes effect.
						if (collapsibleDescriptions.getVisibility() == View.GONE) {
							anim = AnimationUtils.loadAnimation(
									getAportActivity(), R.anim.turn_off_rotate3);
							groupName
									.setText(R.string.text_title_group_collapse);
							collapsibleDescriptions.setVisibility(View.VISIBLE);
						} else {
							anim = AnimationUtils.loadAnimation(
									getAportActivity(), R.anim.turn_on_rotate3);
							groupName
									.setText(R.string.text_title_group_expand);
							collapsibleDescriptions.setVisibility(View.GONE);
							performScrollUp(collapsibleDescriptions);
						}
						groupArrow.startAnimation(anim);
					}
				});
				headerView.addView(groupDescriptions);
			}
		}
	}

	@Override
	public void downToUpCloseSwipePerformed() {
	}

	@Override
	public void downToUpSwipePerformed() {
		setHalfOpenedPicture();
	}

	/**
	 * Called once the card is loaded. It resets the retry counter and requests the first similar
	 * page, whose callback then loads offers and comments.
	 */
	private void finishedLoadDataServer() {
		countError = 0;
		similarCard.loadNewDataFromServer();
	}

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_card_product;
	}

	/**
	 * Picks the request by the mode parsed from the arguments. Both use the parameters set in
	 * onViewCreated and report back to this fragment's onSucceed or onError.
	 */
	private void loadNewDataFromServer() {
		if (method == Method.METHOD_MODEL_ID)
			getServiceHelper().getCommodityCard(this);
		else
			getServiceHelper().getBarcodeCommodityCard(this);
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// The request is retried until three failures in a row. On the third failure the counter
		// resets, the empty text is shown, and a barcode scan is still saved to search history
		// with an empty name.
		countError++;
		if (countError >= 3) {
			countError = 0;
			changeDeactiveStateView(R.string.card_product_empty, false);
			if (method == Method.METHOD_BARCODE) {
				SearchRecord r = new SearchRecord();
				r.setRecordBarcode(barcode);
				r.setRecordDateNow();
				r.setRecordName("");
				r.setRecordPictureUrl("NULL");
				r.setRecordVersion(4);
				r.setRecordProducer("");
				AportApplication.getInstance().getData().recordDataBase
						.insertSearchOrUpdate(r);
			}
		} else
			loadNewDataFromServer();
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count the header views first. With the four headers added by
		// pagerSwipeScrollOperations, position 5 maps to adapter item 1, and taps on headers give
		// negative values and are ignored.
		position = position - multiColumnListView.getHeaderViewsCount();
		if (position >= 0) {
			CardProductFragment cardFragment = new CardProductFragment();

			Bundle args = new Bundle();
			// Opens another card by model id and passes along the adapter's like flag. isPopStack
			// is set so the view can be rebuilt from kept state when the user comes back.
			args.putString(CardProductFragment.METHOD,
					Method.METHOD_MODEL_ID.toString());
			args.putInt(CardProductFragment.MODEL_ID,
					((ProductCard) adapter.getItem(position)).getModelID());
			args.putBoolean(CardProductFragment.LIKE_MODEL,
					adapter.isLike(position));

			cardFragment.setArguments(args);
			isPopStack = true;
			getAportActivity().addFragment(cardFragment, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(
				AportMainActivity.TypeToogleMenuItem.COMMODITY_CARD);
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Sends the last like request again on each resume; the state check in performRequest
		// drops it once the local like list already matches.
		if (likeCard != null)
			likeCard.performRequest();

		if (card != null){
			shareButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSucceed(CommodityCard result) {
		// Only the first successful card is used; later results are ignored. Views are built only
		// while the fragment is attached.
		if (card == null) {
			card = result;
			if (isAdded()) {
				// The model id is copied into the price, comment, comment-user and similar-list
				// parameter singletons before any of those blocks issue requests.
				AportParameter.PriceCard.instance().setModelID(
						card.getModelId());
				AportParameter.CommentCard.instance().setModelID(
						card.getModelId());
				AportParameter.CommentUser.instance()
						.setModelID(card.getModelId());
				AportParameter.ListSimilarTapeCard.instance().setModelID(
						card.getModelId());
				header = createHeaderView();

				// commentCard must exist before pagerSwipeScrollOperations adds it as a header,
				// and before the similar-page callback calls its load method.
				commentCard = new CardCommentLayout(getAportActivity(),
						containerListener, getServiceHelper(),
						card.getReviewsCount() + card.getCommentsCount(),
						card.getAverageRating());
				commentCard.setTopScroller(new TopScroller() {

					@Override
					public void scrollToTop(View child) {
						performScrollUp(commentCard);
					}
				});
				
				hideLikeField(commentCard, card);
				
				pagerSwipeScrollOperations();

				finishedLoadDataServer();

				// A successful barcode lookup is saved to search history with the card's barcode,
				// name, first image URL or an empty string, and producer.
				if (method == Method.METHOD_BARCODE) {
					SearchRecord r = new SearchRecord();
					r.setRecordBarcode(card.getModelBarcode());
					r.setRecordDateNow();
					r.setRecordName(card.getModelName());
					if (card.getImagesUrls().length > 0)
						r.setRecordPictureUrl(card.getImagesUrls()[0]
								.getModelImageOriginal());
					else
						r.setRecordPictureUrl("");
					r.setRecordVersion(4);
					r.setRecordProducer(card.getProducer().getProducerName());
					AportApplication.getInstance().getData().recordDataBase
							.insertSearchOrUpdate(r);
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Bundle args = getArguments();

		shareButton = view.findViewById(R.id.share_image);
		
		// The card-request parameters are reset on every view creation and then filled with either
		// the barcode or the model id from the arguments.
		AportParameter.ListCommodityCard.defaultListCommodityCard();
		if (args != null) {
			method = Method.valueOf(args.getString(METHOD));
			if (method == Method.METHOD_BARCODE) {
				barcode = args.getString(BARCODE);
				AportParameter.ListCommodityCard.instance().setBarcode(barcode);

				progressView = view
						.findViewById(R.id.progress_scan_main_layout);

				progressTitleView = view
						.findViewById(R.id.progress_group_container);
				TextView barcodeText = (TextView) view
						.findViewById(R.id.progress_scan_progress_title);
				imageCardProgress = (ImageView) view
						.findViewById(R.id.progress_load_content);
				((FontTextView) view
						.findViewById(R.id.progress_load_title_process))
						.setText(R.string.text_search_barcode_title_data);
				barcodeText.setText(barcode);
			} else {
				progressTitleView = view
						.findViewById(R.id.progress_group_container);
				imageCardProgress = (ImageView) view
						.findViewById(R.id.progress_load_content);
				((FontTextView) view
						.findViewById(R.id.progress_load_title_process))
						.setText(R.string.text_load_card_title_data);
				AportParameter.ListCommodityCard.instance().setCardID(
						args.getInt(MODEL_ID));
			}
		}

		textErrorCard = (FontTextView) view
				.findViewById(R.id.fr_card_product_error_text);
		connectTextView = (TextView) view
				.findViewById(R.id.fr_card_product_internet_change_text);

		multiColumnListView = (MultiColumnListView) view
				.findViewById(R.id.fr_card_product_list_cards);
		
		// The first view creation builds the inflater, animation, SimilarCard, adapter, footer and
		// load-more listener. After returning from a fragment opened with isPopStack set, these
		// objects are kept, and the headers and adapter are attached to the new list again.
		if (!isPopStack) {
			AportParameter.CommentUser.defaulCommentUser();

			inflater = LayoutInflater.from(getAportActivity());
			animRotation = AnimationUtils.loadAnimation(
					getAportActivity(), R.anim.repeat_rotate);

			similarCard = new SimilarCard();
			footerView = createFooterView();
			headerSimilar = inflater.inflate(
					R.layout.card_header_similar, null);
			adapter = new MultiColumnAdapter(getAportActivity(),
					this.getClass().getName());

			multiColumnListView.addFooterView(footerView);
			listScrollView = new PLA_ListScrollView(getAportActivity(),
					footerView);
			listScrollView
					.setOnLoadMoreListener(new PLA_ListScrollView.LoadMoreScrollListener() {

						@Override
						public void onLoadMore() {
							// Before loading, each load-more request copies the next page number
							// into the similar-list parameters; after the last page it only ends
							// the footer's loading state.
							if (!similarCard.isLastPage) {
								AportParameter.ListSimilarTapeCard.instance()
										.setPage(similarCard.numberPage);
								similarCard.loadNewDataFromServer();
							} else
								listScrollView.onLoadMoreComplete();
						}
					});

			containerListener = new ContainerListener();
		} else {
			pagerSwipeScrollOperations();
			multiColumnListView.addFooterView(footerView);
			multiColumnListView.setAdapter(adapter);
		}
		multiColumnListView.setOnItemClickListener(this);
		multiColumnListView.requestFocus();
		multiColumnListView.setOnScrollListener(listScrollView);

		getAportActivity().getSupportActionBar().setTitle(
				getResources().getString(R.string.app_name));
		getAportActivity().setDrawerToogleIndicatorEnabled(false);
	}
	
	private void pagerSwipeScrollOperations(){
		// A 1 px empty header goes first, ahead of the photo, comment and similar headers.
		// onItemClick relies on this order and count through getHeaderViewsCount.
		LinearLayout fakeHeaderView = new LinearLayout(getAportActivity());
		PLA_AbsListView.LayoutParams params = new PLA_AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		fakeHeaderView.setLayoutParams(params);
		multiColumnListView.addHeaderView(fakeHeaderView);
		multiColumnListView.addHeaderView(header);
		multiColumnListView.addHeaderView(commentCard);
		multiColumnListView.addHeaderView(headerSimilar);

		nameModelTextView.setText(card.getModelName());
		// A fresh pager adapter is attached and the header starts half open, as the first resize
		// animation.
		photoPagerAdapter = new PhotoPagerAdapter(getAportActivity(),
				card.getImagesUrls(), (int) (screenHeight * 0.8));
		photoPagerAdapter.setSwipeListener(this);
		viewPager.setAdapter(photoPagerAdapter);
		setHalfOpenedPicture();
	}

	/**
	 * Scrolls up by the view's height, already in pixels, over 500 ms.
	 */
	private void performScrollUp(View v) {
		multiColumnListView.smoothScrollBy(-v.getHeight(), 500);
	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		if (conn)
			actionAvailableInternet();
		else
			actionNotAvailableInternet();
	}

	/**
	 * The full height is the screen height minus the action bar and photo footer heights, plus
	 * dimensionOpenPictureHeight in dp. For example, 1920 − 168 − 200 + 16 dp × 3 = 1600 px.
	 */
	private void setFullOpenedPicture() {
		applyTransformation(
				(int) (screenHeight - DisplayUtil.actionBarHeight(getAportActivity())
						- footerPhoto.getHeight() + DisplayUtil
						.convertDpToPixel(dimensionOpenPictureHeight,
								getAportActivity())),
				PhotoPagerAdapter.ImagePhotoPagerSize.FULL);
	}

	private void setHalfOpenedPicture() {
		// The half-open height is 35% of the screen, for example 672 px on a 1920 px screen.
		applyTransformation((int) (0.35 * screenHeight),
				PhotoPagerAdapter.ImagePhotoPagerSize.HALF);
	}

	@Override
	public void upToDownSwipePerformed() {
		setFullOpenedPicture();
	}

	/**
	 * Passed to the offers and comment blocks as a source of click listeners. Each listener sets
	 * isPopStack before pushing a new fragment, so this card's views are reused when the user
	 * comes back.
	 */
	public class ContainerListener {

		public class CardProductOpenWebViewClickListener implements
				View.OnClickListener {
			private String url;

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			@Override
			public void onClick(View v) {
				// Opens the URL set through setUrl in a web view fragment, under the argument key
				// webview_url.
				WebViewFragment fr = new WebViewFragment();
				Bundle args = new Bundle();

				args.putString("webview_url", url);

				fr.setArguments(args);
				isPopStack = true;
				getAportActivity().addFragment(fr, true);
			}
		}

		public class CommentOpenClickListener implements
				View.OnClickListener {

			@Override
			public void onClick(View v) {
				isPopStack = true;

				CommentFragment fr = new CommentFragment();

				getAportActivity().addFragment(fr, true);
			}

		}
	}

}
