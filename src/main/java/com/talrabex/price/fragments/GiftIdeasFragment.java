/*
 * Builds a gift-ideas filter screen. It asks the service helper for the available filters, then
 * builds a list of occasion and category checkboxes, a male/female pair and from/to fields for age
 * and price. On the menu's choose action it writes those choices into the shared ListGiftCards
 * parameters and opens ResultGiftIdeasFragment. runActionChangeStatusInternet starts loading when
 * connectivity returns and nothing is loaded yet. onSucceed and onError lead to
 * finishedLoadDataServer, which shows either the error card or the new filterList inside
 * filterMainLayout. When the fragment returns from the back stack (isPopStack), the existing
 * filterList and the field texts are reattached instead of fetched again.
 */
package com.talrabex.price.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.FilterGiftIdeas;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.DisplayUtil;
import com.talrabex.price.util.KeyboardUtils;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class GiftIdeasFragment extends ProgressAbstractFragment implements
		AcquireResponceCallback<FilterGiftIdeas> {

	/**
	 * These two names are compared with the names of the server's age and price filter items, to
	 * find the bound used when a field is empty or not a whole number.
	 */
	private static final String NAME_FILTER_AGE_PRICE_MIN = "min";
	private static final String NAME_FILTER_AGE_PRICE_MAX = "max";
	private EditText txtPriceMin, txtPriceMax;
	private EditText txtAgeMin, txtAgeMax;
	private FrameLayout filterMainLayout;
	private TextView btnFemale;
	private TextView btnMale;
	private View btnResetFilter;
	private TextView connectTextView;

	/**
	 * Set when a request is sent and cleared in finishedLoadDataServer or onError, so
	 * loadNewDataFromServer never has two requests running.
	 */
	private boolean isLoadingNewData;
	/**
	 * Tick images that are currently visible. Rows add their tick when checked and remove it when
	 * unchecked, so the reset task can hide every tick at once. Recreated on each
	 * createFilterLayout call.
	 */
	private ArrayList<ImageView> listGiftIdeasImageClear;
	/**
	 * Failed requests in a row. onSucceed sets it back to zero, and so does onError on the third
	 * failure.
	 */
	private int countError;
	private FontTextView textErrorCard;
	/**
	 * Null until the first successful load. actionAvailableInternet uses that null to decide
	 * whether to fetch.
	 */
	private FilterGiftIdeas filterGiftIdeas;
	private LinearLayout filterList;
	/**
	 * Drives the initial selection of the gender buttons when the layout is rebuilt. Its default
	 * of false matches the MALE gender set in onCreate.
	 */
	private boolean isFemail;
	/**
	 * The four restore strings are copied from the previous view's EditTexts in onViewCreated when
	 * coming back from the back stack. onResume then writes them back.
	 */
	private String textAgeMaxRestore;
	private String textAgeMinRestore;
	private String textPriceMaxRestore;
	private String textPriceMinRestore;

	public interface onCloseActionDialog {
		void onClose(String message);
	}

	@Override
	protected int getProgressStringId() {
		return R.string.text_load_filters_gift_ideas_title_data;
	}

	/**
	 * Будем активировать View
	 */
	private void actionAvailableInternet() {

		// Loads only while no filters are held, so a reconnect after a successful load keeps the
		// current list.
		connectTextView.setVisibility(View.GONE);
		if (filterGiftIdeas == null) {
			changeActiveStateView();
			loadNewDataFromServer();
		}

	}

	/**
	 * Будем дезактивировать View
	 */
	private void actionNotAvailableInternet() {

		connectTextView.setVisibility(View.VISIBLE);
		// Passes false, so losing the connection shows only the empty-list text and not the
		// server-error dialog.
		changeDeactiveStateView(R.string.filter_list_empty, false);
	}

	/**
	 * Изменения состояния активированная View
	 */
	private void changeActiveStateView() {
		// Hides the soft keyboard and starts the inherited loading animation for the error card
		// area while a request is running.
		KeyboardUtils.hideKeyboard(getActivity());
		startAnimation(textErrorCard);
	}

	/**
	 * Изменения состояния дезактивированная View
	 */
	private void changeDeactiveStateView() {
		// Used after a successful load: stops the animation and hides the error card without
		// changing its text.
		stopAnimation();
		textErrorCard.setVisibility(View.INVISIBLE);
	}

	/**
	 * Изменения состояния дезактивированная View
	 */
	private void changeDeactiveStateView(int errorIDText,
			boolean showingDialog) {
		stopAnimation();

		// The error text is shown only while no filter list is shown.
		if (filterMainLayout.getChildCount() <= 0) {
			textErrorCard.setText(errorIDText);
			textErrorCard.setVisibility(View.VISIBLE);
		}

		if (showingDialog) {
			// The dialog is skipped when the activity is finishing, because showing a dialog over
			// a finishing activity can throw.
			if (!DialogsUtil.isActivityFinishing(getAportActivity())) {
				DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
			}
		}
	}

	/**
	 * Метод разрушения или убирания всех фильтров
	 */
	private void clearFilterAll(final List<ImageView> list) {

		// Runs from FilterClearAsyncTask.doInBackground, off the main thread. Each view change is
		// therefore wrapped in View.post, which runs the Runnable on the UI thread. The shared
		// gift-card parameters are reset directly.
		AportParameter.ListGiftCards.defaultListGiftCards();

		for (int i = 0; i < list.size(); i++) {
			// Copied into a final local so the anonymous Runnable can capture it.
			final ImageView v = list.get(i);
			v.post(new Runnable() {

				@Override
				public void run() {
					v.setVisibility(View.GONE);

				}
			});

		}

		txtAgeMax.post(new Runnable() {

			@Override
			public void run() {
				txtAgeMax.setText("");

			}
		});

		txtAgeMin.post(new Runnable() {

			@Override
			public void run() {
				txtAgeMin.setText("");

			}
		});

		txtPriceMax.post(new Runnable() {

			@Override
			public void run() {
				txtPriceMax.setText("");

			}
		});

		txtPriceMin.post(new Runnable() {

			@Override
			public void run() {
				txtPriceMin.setText("");

			}
		});

		AportParameter.ListGiftCards.defaultListGiftCards();
	}

	/**
	 * Метод создает контент для фильтра
	 */
	@SuppressLint("CutPasteId")
	private void createFilterLayout() {

		// Builds filterList top to bottom: the occasion group (only if the server sent one), the
		// gender pair, age from/to, price from/to, then the category group (only if sent). It
		// needs filterGiftIdeas to be non-null, and btnResetFilter and filterMainLayout to be set
		// by onViewCreated.
		LayoutInflater inflater = LayoutInflater.from(getAportActivity());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Нижний отступ 13 dp у последнего элемента группы
		LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// marginLayoutParams is shared by the last item of both the occasion and category groups.
		marginLayoutParams.setMargins(0, 0, 0, (int) DisplayUtil.convertDpToPixel(13,
				getAportActivity()));

		// A fresh list per build keeps ticks from an earlier layout out of the reset task's list.
		listGiftIdeasImageClear = new ArrayList<ImageView>();
		filterList = new LinearLayout(getAportActivity());
		filterList.setLayoutParams(params);
		filterList.setOrientation(LinearLayout.VERTICAL);

		// Фильтр по цели
		if (filterGiftIdeas.isExistFilterTarget()) {

			// Inflated with a null parent, so the root's XML layout attributes are not applied;
			// the header is sized by filterList.
			final View headerView = inflater.inflate(
					R.layout.filter_main_group_list_item, null);

			final LinearLayout filterChild = new LinearLayout(getAportActivity());
			filterChild.setOrientation(LinearLayout.VERTICAL);

			final ImageView expndOpen = (ImageView) headerView
					.findViewById(R.id.fr_filter_open);

			View headerNameLayout = headerView
					.findViewById(R.id.fr_filter_name_layout);
			// Tapping the header shows or hides the item rows and rotates the arrow.
			// turn_off_rotate2 plays when opening and turn_on_rotate2 when closing.
			headerNameLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(getActivity());
					Animation anim;
					if (filterChild.getVisibility() == View.GONE) {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(),
								R.anim.turn_off_rotate2);
						filterChild.setVisibility(View.VISIBLE);
					} else {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(),
								R.anim.turn_on_rotate2);
						filterChild.setVisibility(View.GONE);
					}
					expndOpen.startAnimation(anim);

				}
			});

			FontTextView ftv = (FontTextView) headerView
					.findViewById(R.id.fr_filter_name);

			ftv.setText(R.string.text_title_name_occasion_group_filter);

			FilterGiftIdeas.FilterTarget filterTarget = filterGiftIdeas
					.getFilterTarget();

			// One row per occasion item. Tapping a row toggles its tick and adds or removes that
			// item's id in the shared target collection.
			for (int i = 0; i < filterTarget.getItems().length; i++) {

				View v = inflater.inflate(R.layout.filter_list_item, null);

				final ImageView selected = (ImageView) v
						.findViewById(R.id.fr_filter_selected);

				FontTextView name = (FontTextView) v
						.findViewById(R.id.fr_filter_name);

				// The loop index is captured so the listener can look up this row's item id when
				// tapped.
				final int index = i;

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (selected.getVisibility() == View.GONE) {
							selected.setVisibility(View.VISIBLE);

							AportParameter.ListGiftCards.instance()
									.getTarget()
									.add(filterGiftIdeas.getFilterTarget()
											.getItems()[index].getId());

							listGiftIdeasImageClear.add(selected);

						} else {
							selected.setVisibility(View.GONE);

							// Held as an Integer so that the call passes an object to remove,
							// which on a List of Integer removes the id by value rather than
							// treating it as a position.
							Integer targetId = filterGiftIdeas
									.getFilterTarget().getItems()[index]
									.getId();
							AportParameter.ListGiftCards.instance().getTarget()
									.remove(targetId);
							listGiftIdeasImageClear.remove(selected);
						}

					}
				});

				name.setText(filterTarget.getItems()[i].getName());

				// Нижний отступ 13 dp у последнего элемента группы
				if (i >= filterTarget.getItems().length - 1) {
					v.setLayoutParams(marginLayoutParams);
				}

				filterChild.addView(v);

			}

			// Each group starts collapsed until its header is tapped.
			filterChild.setVisibility(View.GONE);

			filterList.addView(headerView);
			filterList.addView(filterChild);
		}

		// Фильтр по полу
		{
			// The gender pair comes from one inflated choose_element view holding both buttons.
			View v = inflater.inflate(R.layout.choose_element, null, false);
			this.btnMale = (TextView) v
					.findViewById(R.id.choose_element_only_first);
			btnMale.setText(R.string.text_title_name_male);
			btnMale.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(getActivity());
					// Runs only when switching to the other gender. It stores the new gender,
					// drops the current lists and the reset button, then fetches filters again for
					// that gender.
					if (!btnMale.isSelected()) {

						AportParameter.GiftIdeas.instance().setGender(
								AportParameter.Gender.MALE.getGender());			
						// the ticked occasions and categories go with their rows
						AportParameter.ListGiftCards.defaultListGiftCards();
						filterList.removeAllViews();
						filterMainLayout.removeAllViews();
						btnResetFilter.setVisibility(View.GONE);
						GiftIdeasFragment.this.changeActiveStateView();

						loadNewDataFromServer();
					}

					// Tapping the already selected button only repeats the selection state and
					// sends no request.
					isFemail = false;
					btnFemale.setSelected(false);
					btnMale.setSelected(true);

				}
			});
			// Initial state comes from isFemail, so a rebuilt layout keeps the last chosen gender.
			btnMale.setSelected(!isFemail);

			this.btnFemale = (TextView) v
					.findViewById(R.id.choose_element_only_second);
			btnFemale.setText(R.string.text_title_name_female);
			btnFemale.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(getActivity());
					if (!btnFemale.isSelected()) {

						AportParameter.GiftIdeas.instance().setGender(
								AportParameter.Gender.FEMALE.getGender());			
						// the ticked occasions and categories go with their rows
						AportParameter.ListGiftCards.defaultListGiftCards();
						filterList.removeAllViews();
						filterMainLayout.removeAllViews();
						btnResetFilter.setVisibility(View.GONE);
						GiftIdeasFragment.this.changeActiveStateView();

						loadNewDataFromServer();

					}

					isFemail = true;
					btnFemale.setSelected(true);
					btnMale.setSelected(false);
				}

			});
			btnFemale.setSelected(isFemail);

			filterList.addView(v);
		}

		//
		// Фильтр по возрасту
		//

		View vFrom = inflater.inflate(R.layout.gift_ideas_item_list, null,
				false);

		// Both age rows use the same item layout, which has a name label and a values EditText.
		// The min field comes from vFrom and the max field from vTo.
		RelativeLayout vTo = (RelativeLayout) inflater.inflate(
				R.layout.gift_ideas_item_list, null, false);

		FontTextView txtAgeTo = (FontTextView) vTo
				.findViewById(R.id.fr_gift_ideas_name);

		FontTextView txtAgeFrom = (FontTextView) vFrom
				.findViewById(R.id.fr_gift_ideas_name);

		vTo.findViewById(R.id.fr_gift_ideas_name);

		txtAgeMin = (EditText) vFrom.findViewById(R.id.fr_gift_ideas_values);
		txtAgeMax = (EditText) vTo.findViewById(R.id.fr_gift_ideas_values);

		txtAgeTo.setText(R.string.text_title_name_age_to_group_filter);
		txtAgeFrom.setText(R.string.text_title_name_age_from_group_filter);

		// getLayoutParams returns the very object given to filterList earlier. Setting its margin
		// changes that shared object, and vTo then receives it too.
		LinearLayout.LayoutParams ageToParams = (LinearLayout.LayoutParams) filterList
				.getLayoutParams();

		// Нижний отступ 13 dp
		ageToParams.setMargins(0, 0, 0, (int) DisplayUtil.convertDpToPixel(13,
				getAportActivity()));

		vTo.setLayoutParams(ageToParams);

		filterList.addView(vFrom);

		filterList.addView(vTo);

		//
		// Фильтр по цена
		//

		vFrom = inflater.inflate(R.layout.gift_ideas_item_list, null, false);

		// The price rows reuse the same item layout, with the unit label shown.
		txtPriceMin = (EditText) vFrom.findViewById(R.id.fr_gift_ideas_values);

		FontTextView txtUnitFrom = (FontTextView) vFrom
				.findViewById(R.id.fr_gift_ideas_unit);

		View vPriceTo = inflater.inflate(R.layout.gift_ideas_item_list, null,
				false);

		FontTextView txtPriceTo = (FontTextView) vPriceTo
				.findViewById(R.id.fr_gift_ideas_name);

		FontTextView txtPriceFrom = (FontTextView) vFrom
				.findViewById(R.id.fr_gift_ideas_name);

		txtPriceMax = (EditText) vPriceTo
				.findViewById(R.id.fr_gift_ideas_values);

		FontTextView txtUnitTo = (FontTextView) vPriceTo
				.findViewById(R.id.fr_gift_ideas_unit);

		txtPriceTo.setText(R.string.text_title_name_price_small_to);
		txtPriceFrom.setText(R.string.text_title_name_price_small_from);

		// Only the price rows make the unit label visible; the age rows leave it as inflated.
		txtUnitFrom.setVisibility(View.VISIBLE);
		txtUnitTo.setVisibility(View.VISIBLE);

		// Same object as params and ageToParams, so this sets the margin again.
		LinearLayout.LayoutParams priceToParams = (LinearLayout.LayoutParams) filterList
				.getLayoutParams();

		// Нижний отступ 13 dp
		priceToParams.setMargins(0, 0, 0, (int) DisplayUtil.convertDpToPixel(13,
				getAportActivity()));

		vPriceTo.setLayoutParams(priceToParams);

		filterList.addView(vFrom);
		filterList.addView(vPriceTo);
		// Фильтр по категориям
		if (filterGiftIdeas.isExistFilterCategory()) {

			// Built the same way as the occasion group, but ids go to the shared category
			// collection.
			final View headerView = inflater.inflate(
					R.layout.filter_main_group_list_item, null);

			final LinearLayout filterChild = new LinearLayout(getAportActivity());
			filterChild.setOrientation(LinearLayout.VERTICAL);

			final ImageView expndOpen = (ImageView) headerView
					.findViewById(R.id.fr_filter_open);

			View headerNameLayout = headerView
					.findViewById(R.id.fr_filter_name_layout);
			headerNameLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyboardUtils.hideKeyboard(getActivity());

					Animation anim;
					if (filterChild.getVisibility() == View.GONE) {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(),
								R.anim.turn_off_rotate2);
						filterChild.setVisibility(View.VISIBLE);
					} else {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(),
								R.anim.turn_on_rotate2);
						filterChild.setVisibility(View.GONE);
					}
					expndOpen.startAnimation(anim);

				}
			});

			FontTextView ftv = (FontTextView) headerView
					.findViewById(R.id.fr_filter_name);
			ftv.setText(R.string.text_title_name_product_category_group_filter);

			FilterGiftIdeas.FilterCategory filterCategory = filterGiftIdeas
					.getFilterCategory();

			for (int i = 0; i < filterCategory.getItems().length; i++) {

				View v = inflater.inflate(R.layout.filter_list_item, null);

				final ImageView selected = (ImageView) v
						.findViewById(R.id.fr_filter_selected);

				FontTextView name = (FontTextView) v
						.findViewById(R.id.fr_filter_name);

				final int index = i;

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						KeyboardUtils.hideKeyboard(getActivity());
						// Tick and shared category ids change together, so the visible state
						// matches what the choose action will send.
						if (selected.getVisibility() == View.GONE) {

							selected.setVisibility(View.VISIBLE);

							AportParameter.ListGiftCards.instance()
									.getCategory()
									.add(filterGiftIdeas.getFilterCategory()
											.getItems()[index].getId());

							listGiftIdeasImageClear.add(selected);

						} else {
							selected.setVisibility(View.GONE);

							Integer categoryId = filterGiftIdeas
									.getFilterCategory().getItems()[index]
									.getId();
							AportParameter.ListGiftCards.instance()
									.getCategory().remove(categoryId);
							listGiftIdeasImageClear.remove(selected);
						}

					}
				});

				// Row labels come from the server's category items, in the order they arrive.
				name.setText(filterCategory.getItems()[i].getName());

				// Нижний отступ 13 dp у последнего элемента группы
				if (i >= filterCategory.getItems().length - 1) {
					v.setLayoutParams(marginLayoutParams);
				}

				filterChild.addView(v);

			}

			filterChild.setVisibility(View.GONE);

			filterList.addView(headerView);
			filterList.addView(filterChild);

		}

		// Обработчик сброса

		if (!filterGiftIdeas.isFilterEmpty()) {

			// The reset button runs FilterClearAsyncTask on the current tick list. The task shows
			// a progress dialog while the shared parameters, ticks and text fields are cleared.
			btnResetFilter.setVisibility(View.VISIBLE);

			btnResetFilter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Обработчик разрушения всех фильтров
					new FilterClearAsyncTask(getResources().getString(
							R.string.text_clear_filters))
							.execute(listGiftIdeasImageClear);

				}
			});

		}

	}

	/**
	 * Метод для конца получения данных с сервера
	 */
	private void finishedLoadDataServer() {

		// Cleared before either branch, so a later reconnect or gender change can send a new
		// request.
		isLoadingNewData = false;

		// если данные с сервера не пришли
		if (filterGiftIdeas == null || filterGiftIdeas.isFilterEmpty()) {

			// No data, or empty data, shows the empty-list text while the filter container is
			// empty and shows the server-error dialog.
			changeDeactiveStateView(R.string.filter_list_empty, true);

			/** Если данные пришли */
		} else {

			changeDeactiveStateView();

			// filterList must be built before it can be added to the container.
			createFilterLayout();
			filterMainLayout.addView(filterList);

		}

	}

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_gift_ideas;
	}

	/**
	 * Метод для начала загрузки данных с сервера
	 */
	private void loadNewDataFromServer() {
		
			// Prevents a second request while one is in flight. The flag is cleared in
			// finishedLoadDataServer and onError.
			if (!isLoadingNewData) {

				isLoadingNewData = true;

				// The reply comes back to this fragment through onSucceed or onError.
				getServiceHelper().getFiltersGiftIdeas(this);

			}
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each new instance starts with MALE in the shared GiftIdeas parameters, matching btnMale
		// being selected by default.
		AportParameter.GiftIdeas.instance().setGender(
				AportParameter.Gender.MALE.getGender());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_gift_ideas_menu, menu);
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// После трех ошибок от сервера подряд прекращаем повторные запросы
		// The failed request no longer runs, so a retry may send a new one.
		isLoadingNewData = false;
		// Trace: the first failure sets the count to 1 and retries, the second sets it to 2 and
		// retries. The third reaches 3, resets it and ends loading through finishedLoadDataServer.
		countError++;

		if (countError >= 3) {

			countError = 0;

			finishedLoadDataServer();

		} else {

			loadNewDataFromServer();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		KeyboardUtils.hideKeyboard(getActivity());
		// Only the choose item is handled. It copies gender, age and price bounds into
		// ListGiftCards, checks both ranges and opens the result fragment.
		if (item.getItemId() == R.id.action_bar_choose) {

			// These stay 0 when a field is empty. The range checks below run only when both fields
			// of a pair have text.
			int ageMax = 0;
			int ageMin = 0;
			int priceMax = 0;
			int priceMin = 0;
			//
			// Выбор фильтра по полу
			//

			AportParameter.ListGiftCards.instance().setGender(
					btnMale.isSelected() ? AportParameter.Gender.MALE
							.getGender() : AportParameter.Gender.FEMALE
							.getGender());

			
			// A typed whole number becomes the bound. An empty field, or text that parseInt
			// rejects (such as a value beyond the int range), takes the getAvail value of the age
			// item named "max". For example, an empty field with a "max" item whose avail is 99
			// sends 99.
			if(!TextUtils.isEmpty(this.txtAgeMax.getText())){
				
				try {
					ageMax = Integer.parseInt(txtAgeMax.getText().toString());
					
					AportParameter.ListGiftCards.instance().setAgeMax(ageMax);
				
					
				} catch (NumberFormatException e) {
					// Если не количество
					for (int i = 0; i < filterGiftIdeas.getFilterAge()
							.getItems().length; i++) {
						if (filterGiftIdeas.getFilterAge().getItems()[i]
								.getName().equals(NAME_FILTER_AGE_PRICE_MAX)) {
								AportParameter.ListGiftCards.instance()
											.setAgeMax((int)filterGiftIdeas.getFilterAge().getItems()[i].getAvail());
								}	
					}
				}
				
			} else {
				// Если не количество
				for (int i = 0; i < filterGiftIdeas.getFilterAge()
						.getItems().length; i++) {
					if (filterGiftIdeas.getFilterAge().getItems()[i]
							.getName().equals(NAME_FILTER_AGE_PRICE_MAX)) {
							AportParameter.ListGiftCards.instance()
										.setAgeMax((int)filterGiftIdeas.getFilterAge().getItems()[i].getAvail());
							}	
				}
			}
			
			// Фильтр по возрасту "от"
			if(!TextUtils.isEmpty(this.txtAgeMin.getText())){
				
				try {
					ageMin = Integer.parseInt(txtAgeMin.getText().toString());
					
					AportParameter.ListGiftCards.instance().setAgeMin(ageMin);
				
					
				} catch (NumberFormatException e) {
					 // Если не количество
					for (int i = 0; i < filterGiftIdeas.getFilterAge()
							.getItems().length; i++) {
						if (filterGiftIdeas.getFilterAge().getItems()[i]
								.getName().equals(NAME_FILTER_AGE_PRICE_MIN)) {
								AportParameter.ListGiftCards.instance()
											.setAgeMin((int)filterGiftIdeas.getFilterAge().getItems()[i].getAvail());
								} 
					}
				}
			} else {
				 // Если не количество
				for (int i = 0; i < filterGiftIdeas.getFilterAge()
						.getItems().length; i++) {
					if (filterGiftIdeas.getFilterAge().getItems()[i]
							.getName().equals(NAME_FILTER_AGE_PRICE_MIN)) {
							AportParameter.ListGiftCards.instance()
										.setAgeMin((int)filterGiftIdeas.getFilterAge().getItems()[i].getAvail());
							} 
				}
			}
			
			 
			// Price bounds follow the same rule, falling back to the price filter items named
			// "max" and "min".
			if(!TextUtils.isEmpty(this.txtPriceMax.getText())){
				
				try {
					priceMax = Integer.parseInt(txtPriceMax.getText().toString());
					
					AportParameter.ListGiftCards.instance().setPriceMax(priceMax);
				
					
				} catch (NumberFormatException e) {
					 // Если не количество
					for (int i = 0; i < filterGiftIdeas.getFilterPrice()
							.getItems().length; i++) {
						if (filterGiftIdeas.getFilterPrice().getItems()[i]
								.getName().equals(NAME_FILTER_AGE_PRICE_MAX)) {
								AportParameter.ListGiftCards.instance()
											.setPriceMax(filterGiftIdeas.getFilterPrice().getItems()[i].getAvail());
							}
					}	
				}
				
			} else {
				
				 // Если не количество
				for (int i = 0; i < filterGiftIdeas.getFilterPrice()
						.getItems().length; i++) {
					if (filterGiftIdeas.getFilterPrice().getItems()[i]
							.getName().equals(NAME_FILTER_AGE_PRICE_MAX)) {
							AportParameter.ListGiftCards.instance()
										.setPriceMax(filterGiftIdeas.getFilterPrice().getItems()[i].getAvail());
						}
				}	
				
			}
			
			// Фильтр по цене "от"
			if(!TextUtils.isEmpty(this.txtPriceMin.getText())){
				
				
				try {
					priceMin = Integer.parseInt(txtPriceMin.getText().toString());
					
					AportParameter.ListGiftCards.instance().setPriceMin(priceMin);
				
					
				} catch (NumberFormatException e) {
					 // Если не количество
		
					for (int i = 0; i < filterGiftIdeas.getFilterPrice()
							.getItems().length; i++) {
						if (filterGiftIdeas.getFilterPrice().getItems()[i]
								.getName().equals(NAME_FILTER_AGE_PRICE_MIN)) {
								AportParameter.ListGiftCards.instance()
											.setPriceMin(filterGiftIdeas.getFilterPrice().getItems()[i].getAvail());
							}
					}	
				}
				
				
			} else {
				 // Если не количество
			
				for (int i = 0; i < filterGiftIdeas.getFilterPrice()
						.getItems().length; i++) {
					if (filterGiftIdeas.getFilterPrice().getItems()[i]
							.getName().equals(NAME_FILTER_AGE_PRICE_MIN)) {
							AportParameter.ListGiftCards.instance()
										.setPriceMin(filterGiftIdeas.getFilterPrice().getItems()[i].getAvail());
						}
				}	
			
			}
			
			
			// Price is checked before age, and either failed check keeps the user on this screen.
			// Example: from 500 and to 100 gives 100 < 500, so the toast shows "from > to" and no
			// fragment opens.
			if (!TextUtils.isEmpty(this.txtPriceMax.getText())
					&& !TextUtils.isEmpty(this.txtPriceMin.getText())
					&& priceMax < priceMin) {

				Toast.makeText(
						getActivity(),
						getActivity().getText(
								R.string.text_title_name_price_from)
								+ " > "
								+ getActivity().getText(
										R.string.text_title_name_price_to), Toast.LENGTH_LONG)
						.show();
				
			} else if (!TextUtils.isEmpty(this.txtAgeMax.getText())
					&& !TextUtils.isEmpty(this.txtAgeMin.getText())
					&& ageMax < ageMin) {

				Toast.makeText(
						getActivity(),
						getActivity().getText(
								R.string.text_title_name_age_from_group_filter)
								+ " > "
								+ getActivity().getText(
										R.string.text_title_name_age_to_group_filter),
						Toast.LENGTH_LONG).show();

			} else {
				ResultGiftIdeasFragment fr = new ResultGiftIdeasFragment();
				// Marks that this fragment will come back from the back stack, so onViewCreated
				// and onResume reuse filterList and the typed text.
				isPopStack = true;
				getAportActivity().replaceFragment(fr, true);

			}
			
	
		}
		// Returns true for every item, marking it handled here.
		return true;
	}


	@Override
	public void onResume() {
		super.onResume();

		// Runs after onViewCreated has saved the old field texts. The null checks cover a fragment
		// whose filter layout was never built.
		if (isPopStack) {

			if (this.txtAgeMax != null) {
				this.txtAgeMax.setText(textAgeMaxRestore);
			}

			if (this.txtAgeMin != null) {
				this.txtAgeMin.setText(textAgeMinRestore);
			}

			if (this.txtPriceMax != null) {
				this.txtPriceMax.setText(textPriceMaxRestore);
			}

			if (this.txtPriceMin != null) {
				this.txtPriceMin.setText(textPriceMinRestore);
			}

		}
	
		// Tells the host activity that the gift ideas entry is the active one in its toggle menu.
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.GIFT_IDEAS);
	}

	@Override
	public void onSucceed(FilterGiftIdeas result) {

		
		// A success ends any retry sequence. The options menu is enabled only now, so the choose
		// action appears once filters exist.
		countError = 0;

		setHasOptionsMenu(true);

		filterGiftIdeas = result;

		finishedLoadDataServer();
	}

	@SuppressWarnings("javadoc")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		textErrorCard = (FontTextView) view
				.findViewById(R.id.fr_gift_ideas_error_text);

		connectTextView = (TextView) view
				.findViewById(R.id.fr_gift_ideas_internet_change_text);

		btnResetFilter =  view
				.findViewById(R.id.fr_gift_ideas_reset);

		// On first creation the container is only looked up. When returning, the old EditTexts
		// still belong to the previous view tree, so their text is saved first. The old container
		// is emptied so filterList has no parent and can be added to the new one, since a view
		// with a parent cannot be added again.
		if (!isPopStack) {
			filterMainLayout = (FrameLayout) view
					.findViewById(R.id.fr_gift_ideas_list);
		} else {

			textAgeMaxRestore = txtAgeMax.getText().toString();
			textAgeMinRestore = txtAgeMin.getText().toString();
			textPriceMaxRestore = txtPriceMax.getText().toString();
			textPriceMinRestore = txtPriceMin.getText().toString();

			filterMainLayout.removeAllViews();
			filterMainLayout = (FrameLayout) view
					.findViewById(R.id.fr_gift_ideas_list);

			// The new view has a new reset button, so its visibility and click handler are set
			// again here.
			if (!filterGiftIdeas.isFilterEmpty()) {

				
				btnResetFilter.setVisibility(View.VISIBLE);

				btnResetFilter
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Обработчик разрушения всех фильтров
								new FilterClearAsyncTask(getResources()
										.getString(
												R.string.text_clear_filters))
										.execute(listGiftIdeasImageClear);

							}
						});

			}

			filterMainLayout.addView(filterList);

		}

		getAportActivity().getSupportActionBar()
				.setTitle(R.string.side_bar_item_gift_ideas);

		// The drawer indicator is turned off when the arguments mark this screen as opened from
		// the back stack of events, and on when there are no arguments.
		Bundle arg = getArguments();

		
		if (arg != null) {
			getAportActivity().setDrawerToogleIndicatorEnabled(!(arg.getBoolean(EVENTS_BACKSTACK)));
		} else {
			getAportActivity().setDrawerToogleIndicatorEnabled(true);
		}

	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {

		// Called with the current connectivity: true starts a load if needed, false shows the
		// connection message.
		if (conn) {
			actionAvailableInternet();
		} else {
			actionNotAvailableInternet();
		}

	}

	/**
	 * AsyncTask для разрушения всех фильтров у выбранных ответов
	 */
	private class FilterClearAsyncTask extends
			AsyncTask<List<ImageView>, Void, Void> {

		/**
		 * Text shown in the progress dialog while filters are cleared.
		 */
		private final String message;
		private ProgressDialog dialog;

		public FilterClearAsyncTask(String message) {
			super();
			this.message = message;
		}

		@Override
		protected Void doInBackground(List<ImageView>... params) {

			// Runs off the main thread; clearFilterAll posts each view change back to the UI
			// thread.
			clearFilterAll(params[0]);

			return null;
		}

		@Override
		protected void onCancelled() {

			// The dialog from onPreExecute is also closed on cancel, so it does not stay open.
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Empty title, indeterminate and not cancelable. The dialog blocks input until
			// onPostExecute or onCancelled dismisses it.
			dialog = ProgressDialog.show(getAportActivity(), "",
					message, true, false);
		}

	}
}
