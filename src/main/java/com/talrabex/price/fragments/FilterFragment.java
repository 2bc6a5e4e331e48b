/*
 * Loads the filter description for one catalog category, builds a nested, collapsible view tree
 * from it, and records the user's choices in the shared ListCatalogCards instance. Loading starts
 * when connectivity is reported and no filter is held yet. The result arrives in onSucceed or
 * onError, and finishedLoadDataServer then builds the tree once with createFilterLayout. Each
 * group click adds or removes a value in ListCatalogCards and tracks the visible checkmark in
 * listFilterImageClear, which the reset button clears on a worker thread. Apply validates the
 * price range and pushes ResultFilterFragment; isPopStack then makes onViewCreated reattach the
 * already built tree instead of resetting the parameters.
 */
package com.talrabex.price.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.R;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.aportapi.parametr.AportParameter.ListCatalogCards;
import com.talrabex.price.classes.AportConstApplication;
import com.talrabex.price.dao.FilterCategory;
import com.talrabex.price.dao.FilterCategory.FilterDescription;
import com.talrabex.price.dao.FilterCategory.FilterFirm;
import com.talrabex.price.dao.FilterCategory.FilterProducer;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.DisplayUtil;
import com.talrabex.price.util.KeyboardUtils;
import com.talrabex.price.util.MathUtil;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Фрагмент для просмотра доступных фильтров по каталогу и фильтраци из
 * категории
 * 
 */
@SuppressLint("DefaultLocale")
public class FilterFragment extends ProgressAbstractFragment implements
		AcquireResponceCallback<FilterCategory> {
	/** {@link TextView} item заглушка при наличии проблем с интернетом */
	private TextView connectTextView;
	/** {@link TextView} сброса фильтров */
	private TextView btnResetFilter;
	/** {@link FilterCategory} Фильтры */
	private FilterCategory filterCategory;
	/** {@link FontTextView} item сообщение об ошибки */
	private FontTextView textErrorCard;
	/** {@link FrameLayout} контейнер списка фильтров */
	private FrameLayout filterMainLayout;
	/** {@link LinearLayout} для фильтра */
	private LinearLayout filterList;
	/** {@link ArrayList} список установленних картинок фильтра */
	private ArrayList<ImageView> listFilterImageClear;
	/** {@link View} выбранный магазин */
	private View filterShopSelectedView;
	/** {@link EditText} цена от */
	private EditText editPriceMin;
	/** {@link EditText} цена до */
	private EditText editPriceMax;
	/**
	 * Digits-only price text written by the watchers and read by onActionBarApply. The Restore
	 * pair holds field text captured at a pause and when returning from the back stack.
	 */
	private String textPriceMax = "";
	private String textPriceMin = "";
	private String textPriceMaxRestore = "";
	private String textPriceMinRestore = "";
	/** {@code true} - показываем что происходит загрузка данных */
	private boolean isLoadingNewData;
	/** ID каталога */
	private int catID;
	/** {@link Integer} Колличество ошибок при загрузке */
	private int countError;

	/**
	 * Очистить фильтр
	 * 
	 * @param list
	 *            {@link List} список фильтров
	 */
	private void clearFilterAll(List<ImageView> list) {
		// Resets the shared parameters first. The loop below then hides every checkmark in the
		// list it is given, which is listFilterImageClear when called from the reset button.
		ListCatalogCards.defaultListCatalogCards();
		for (int i = 0; i < list.size(); i++) {
			final ImageView v = list.get(i);
			// This method runs in FilterClearAsyncTask.doInBackground, off the UI thread, so every
			// view change is posted to the view's own queue rather than made directly.
			v.post(new Runnable() {
				@Override
				public void run() {
					v.setVisibility(View.GONE);
				}

			});
		}
		// The price fields exist only if the price group was built. Clearing their text goes
		// through each field's watcher, which rewrites textPriceMin or textPriceMax from the new
		// text.
		if (editPriceMax != null) {
			editPriceMax.post(new Runnable() {
				@Override
				public void run() {
					editPriceMax.setText("");
				}
			});
		}
		if (editPriceMin != null) {
			editPriceMin.post(new Runnable() {
				@Override
				public void run() {
					editPriceMin.setText("");
				}
			});
		}

		// Forgetting the selected shop makes the next shop click start a fresh single selection.
		filterShopSelectedView = null;
		// The category id is written again after defaultListCatalogCards, so it stays set whatever
		// the reset left there.
		ListCatalogCards.instance().setCategoryID(catID);
	}

	/** Реализация GUI для отображение фильтра */
	@SuppressLint({ "DefaultLocale", "UseValueOf", "InflateParams" })
	private void createFilterLayout() {
		// Builds filterList from filterCategory with one block per group present, in the order
		// description, price, producer, shop. Each block is a header row plus a child container
		// that starts hidden and is toggled by the header. It needs filterCategory and
		// btnResetFilter to be set, and it replaces listFilterImageClear, editPriceMin and
		// editPriceMax with new instances.
		final LayoutInflater inflater = LayoutInflater
				.from(getAportActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Same as params plus a 13dp bottom margin. This one instance is shared by the
		// expand/collapse row and by the last row of the producer and shop groups.
		LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		marginLayoutParams
				.setMargins(
						0,
						0,
						0,
						(int) DisplayUtil.convertDpToPixel(
								13.0F,
								getAportActivity()));
		filterList = new LinearLayout(getAportActivity());
		filterList.setLayoutParams(params);
		filterList.setOrientation(LinearLayout.VERTICAL);

		// Holds the checkmark images that are currently visible, so reset can hide them. Each
		// toggle below adds or removes its image here.
		listFilterImageClear = new ArrayList<ImageView>();
		// Описание фильтра
		if (filterCategory.isExistFilterDescription()) {
			// The description group has two levels. firstChild shows entry 0 of the description
			// array under the header, and filterChild holds entries 1 and up; filterChild is
			// revealed by the expand/collapse row added last.
			final View descriptionHeaderView = inflater.inflate(
					R.layout.filter_main_group_list_item, null);
			final LinearLayout filterChild = new LinearLayout(
					getAportActivity());
			filterChild.setLayoutParams(params);
			filterChild.setOrientation(LinearLayout.VERTICAL);
			final LinearLayout firstChild = new LinearLayout(getAportActivity());
			firstChild.setLayoutParams(params);
			firstChild.setOrientation(LinearLayout.VERTICAL);
			final ImageView expndOpen = (ImageView) descriptionHeaderView
					.findViewById(R.id.fr_filter_open);

			final View expandColapseView = inflater.inflate(
					R.layout.filter_expand_colapse, null);
			final FontTextView textExpCol = (FontTextView) expandColapseView
					.findViewById(R.id.filter_expand_colapse_name);
			final ImageView expndChildOpen = (ImageView) expandColapseView
					.findViewById(R.id.filter_expand_colapse_selected);
			final View descriptionNameLayout = descriptionHeaderView
					.findViewById(R.id.fr_filter_name_layout);
			// Opening shows entry 0 and the expand/collapse row. Closing also hides filterChild,
			// rotates its arrow back and restores the expand label, so that
			// OpenFilterChildClickListener, which decides by filterChild's visibility, starts from
			// the collapsed state on the next open.
			descriptionNameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation anim;
					if (firstChild.getVisibility() == View.GONE) {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(), R.anim.turn_off_rotate2);
						firstChild.setVisibility(View.VISIBLE);
						if (expandColapseView != null)
							expandColapseView.setVisibility(View.VISIBLE);
					} else {
						anim = AnimationUtils.loadAnimation(getAportActivity(),
								R.anim.turn_on_rotate2);
						Animation childArrowAnim = AnimationUtils.loadAnimation(
								getAportActivity(), R.anim.turn_on_rotate);
						if (expandColapseView != null)
							expandColapseView.setVisibility(View.GONE);
						firstChild.setVisibility(View.GONE);
						if (filterChild != null) {
							filterChild.setVisibility(View.GONE);
							expndChildOpen.startAnimation(childArrowAnim);
							textExpCol
									.setText(R.string.text_title_name_expand);
						}
					}
					expndOpen.startAnimation(anim);
				}
			});

			FontTextView ftv = (FontTextView) descriptionHeaderView
					.findViewById(R.id.fr_filter_name);
			ftv.setText(R.string.text_title_name_general_group_filter);
			final FilterDescription[] filterDescription = filterCategory
					.getFilterDescription();
			View headerView = inflater.inflate(
					R.layout.search_history_text_item, null);
			final FontTextView headerText = (FontTextView) headerView
					.findViewById(R.id.text_title_search_history);
			// Entry 0 is read without a length check, so this block requires at least one
			// description entry whenever isExistFilterDescription is true.
			headerText.setText(filterDescription[0].getTitle().toUpperCase());
			firstChild.addView(headerView);
			// Each item of entry 0 gets a row that toggles an internalChild container holding one
			// selectable row per value of that item.
			for (int i = 0; i < filterDescription[0].getItems().length; i++) {
				final int indexI = i;
				View v = inflater.inflate(R.layout.filter_expand_colapse, null);
				final View expandedChildOpenView = v
						.findViewById(R.id.filter_expand_colapse_selected);
				FontTextView expandedChildName = (FontTextView) v
						.findViewById(R.id.filter_expand_colapse_name);
				final ImageView expandedChildOpen = (ImageView) v
						.findViewById(R.id.filter_expand_colapse_selected);
				final LinearLayout internalChild = new LinearLayout(
						getAportActivity());
				internalChild.setLayoutParams(params);
				internalChild.setOrientation(LinearLayout.VERTICAL);
				for (int j = 0; j < filterDescription[0].getItems()[i]
						.getValues().length; j++) {
					final int indexJ = j;
					View internalV = inflater.inflate(
							R.layout.filter_list_item, null);
					final ImageView selected = (ImageView) internalV
							.findViewById(R.id.fr_filter_selected);
					FontTextView name = (FontTextView) internalV
							.findViewById(R.id.fr_filter_name);
					// Toggles one value. The key is "itemId-valueId", for example item 12 and
					// value 7 give "12-7". Deselecting removes the same string, so add and remove
					// match by equal text.
					internalV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selected.getVisibility() == View.GONE) {
								selected.setVisibility(View.VISIBLE);
								listFilterImageClear.add(selected);
								final String prop = String
										.format("%s-%s",
												filterDescription[0].getItems()[indexI]
														.getId(),
												filterDescription[0]
														.getItems()[indexI]
														.getValues()[indexJ]
														.getId());
								ListCatalogCards.instance().getProp().add(prop);
							} else {
								selected.setVisibility(View.GONE);
								final String prop = String
										.format("%s-%s",
												filterDescription[0].getItems()[indexI]
														.getId(),
												filterDescription[0]
														.getItems()[indexI]
														.getValues()[indexJ]
														.getId());
								ListCatalogCards.instance().getProp()
										.remove(prop);
								listFilterImageClear.remove(selected);
							}
						}
					});
					name.setText(filterDescription[0].getItems()[i]
							.getValues()[j].getName());
					internalChild.addView(internalV);
				}
				// Opening a value list uses turn_off_rotate2 and closing it uses turn_on_rotate2,
				// the same pairing as the group headers, so all arrows rotate the same way.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation anim;
						if (internalChild.getVisibility() == View.GONE) {
							anim = AnimationUtils.loadAnimation(
									getAportActivity(), R.anim.turn_off_rotate2);
							internalChild.setVisibility(View.VISIBLE);
						} else {
							anim = AnimationUtils.loadAnimation(
									getAportActivity(), R.anim.turn_on_rotate2);
							internalChild.setVisibility(View.GONE);
						}
						expandedChildOpen.startAnimation(anim);
					}
				});

				internalChild.setVisibility(View.GONE);
				expandedChildName
						.setText(filterDescription[0].getItems()[i].getName());

				firstChild.addView(v);
				firstChild.addView(internalChild);

			}
			// Both description containers start closed; they are added in order header, entry 0,
			// other entries.
			firstChild.setVisibility(View.GONE);
			filterChild.setVisibility(View.GONE);
			filterList.addView(descriptionHeaderView);
			filterList.addView(firstChild);
			filterList.addView(filterChild);

			// Entries from index 1 get the same item and value structure inside filterChild. The
			// loop counters are copied to final locals because the anonymous listeners can only
			// capture final variables, and the counters keep changing.
			for (int i = 1; i < filterDescription.length; i++) {

				View headerMainView = inflater.inflate(
						R.layout.search_history_text_item, null);
				final FontTextView headerMainText = (FontTextView) headerMainView
						.findViewById(R.id.text_title_search_history);
				headerMainText.setText(filterDescription[i].getTitle()
						.toUpperCase());
				filterChild.addView(headerMainView);
				for (int j = 0; j < filterDescription[i].getItems().length; j++) {
					final int indexI = i;
					final int indexJ = j;
					final View v = inflater.inflate(
							R.layout.filter_expand_colapse, null);
					final View expandedChildOpenView = v
							.findViewById(R.id.filter_expand_colapse_selected);
					FontTextView expandedChildName = (FontTextView) v
							.findViewById(R.id.filter_expand_colapse_name);
					final ImageView expandedChildOpen = (ImageView) v
							.findViewById(R.id.filter_expand_colapse_selected);

					final LinearLayout internalChild = new LinearLayout(
							getAportActivity());
					internalChild.setLayoutParams(params);
					internalChild.setOrientation(LinearLayout.VERTICAL);

					for (int k = 0; k < filterDescription[i].getItems()[j]
							.getValues().length; k++) {
						final int indexK = k;
						View internalV = inflater.inflate(
								R.layout.filter_list_item, null);
						final ImageView selected = (ImageView) internalV
								.findViewById(R.id.fr_filter_selected);

						FontTextView name = (FontTextView) internalV
								.findViewById(R.id.fr_filter_name);
						// Uses the same "itemId-valueId" key as entry 0, here built from indexI,
						// indexJ and indexK.
						internalV.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (selected.getVisibility() == View.GONE) {
									selected.setVisibility(View.VISIBLE);
									listFilterImageClear.add(selected);
									final String prop = String
											.format("%s-%s", filterDescription[indexI]
													.getItems()[indexJ].getId(),
													filterDescription[indexI]
															.getItems()[indexJ]
															.getValues()[indexK]
															.getId());
									ListCatalogCards.instance().getProp()
											.add(prop);
								} else {
									selected.setVisibility(View.GONE);
									final String prop = String
											.format("%s-%s", filterDescription[indexI]
													.getItems()[indexJ].getId(),
													filterDescription[indexI]
															.getItems()[indexJ]
															.getValues()[indexK]
															.getId());
									ListCatalogCards.instance().getProp()
											.remove(prop);
									listFilterImageClear.remove(selected);
								}
							}
						});
						name.setText(filterDescription[i].getItems()[j]
								.getValues()[k].getName());
						internalChild.addView(internalV);
					}
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Animation anim;
							if (internalChild.getVisibility() == View.GONE) {
								anim = AnimationUtils.loadAnimation(
										getAportActivity(),
										R.anim.turn_off_rotate2);
								internalChild.setVisibility(View.VISIBLE);
							} else {
								anim = AnimationUtils.loadAnimation(
										getAportActivity(),
										R.anim.turn_on_rotate2);
								internalChild.setVisibility(View.GONE);
							}
							expandedChildOpen.startAnimation(anim);
						}
					});

					internalChild.setVisibility(View.GONE);
					expandedChildName.setText(filterDescription[i].getItems()[j]
							.getName());
					filterChild.addView(v);
					filterChild.addView(internalChild);
				}
			}

			// The expand/collapse row starts hidden with the expand label. It becomes visible only
			// when the description header opens firstChild.
			textExpCol.setText(R.string.text_title_name_expand);
			expandColapseView.setOnClickListener(new OpenFilterChildClickListener(
					filterChild, expndChildOpen, textExpCol));
			expandColapseView.setVisibility(View.GONE);
			expandColapseView.setLayoutParams(marginLayoutParams);

			filterList.addView(expandColapseView);
		}

		// Фильтр цены
		if (filterCategory.isExistFilterPrice()) {
			// The price block holds a "from" field and a "to" field. Their watchers keep
			// textPriceMin and textPriceMax in step with what is typed.
			final View priceHeaderView = inflater.inflate(
					R.layout.filter_main_group_list_item, null);
			final LinearLayout filterChild = new LinearLayout(getAportActivity());
			filterChild.setOrientation(LinearLayout.VERTICAL);
			final ImageView expndOpen = (ImageView) priceHeaderView
					.findViewById(R.id.fr_filter_open);
			final View priceNameLayout = priceHeaderView
					.findViewById(R.id.fr_filter_name_layout);
			priceNameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation anim;
					if (filterChild.getVisibility() == View.GONE) {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(), R.anim.turn_off_rotate2);
						filterChild.setVisibility(View.VISIBLE);
					} else {
						anim = AnimationUtils.loadAnimation(getAportActivity(),
								R.anim.turn_on_rotate2);
						filterChild.setVisibility(View.GONE);
					}
					expndOpen.startAnimation(anim);
				}
			});

			final FontTextView ftv = (FontTextView) priceHeaderView
					.findViewById(R.id.fr_filter_name);
			ftv.setText(R.string.text_title_name_price_group_filter);

			filterChild.setLayoutParams(params);
			View priceFromView = inflater.inflate(R.layout.filter_price, null);
			final FontTextView textFrom = (FontTextView) priceFromView
					.findViewById(R.id.filter_price_name);
			textFrom.setPadding(
					textFrom.getPaddingLeft(),
					(int) DisplayUtil.convertDpToPixel(13.0F,
							getAportActivity()), textFrom.getPaddingRight(),
					textFrom.getPaddingBottom());
			textFrom.setText(R.string.text_title_name_price_from);
			// The saved text is set before the watcher is attached, so restoring it does not pass
			// through the cleaning logic.
			editPriceMin = (EditText) priceFromView
					.findViewById(R.id.filter_price);
			// скопируем сохранённые данные в Edittext
			editPriceMin.setText(textPriceMin);
			// Cleans every user edit and writes the result back, keeping the cursor where the edit
			// happened. The write-back calls setText, which fires the watcher again. editable and
			// assumePosCursor make that nested pass skip the cursor bookkeeping and the cleaning.
			editPriceMin.addTextChangedListener(new TextWatcher() {
				// editable is true only between this watcher's own setText and the
				// afterTextChanged call that setText triggers.
				private boolean editable = false;
				private int posCursor;
				private int sizeAfter;
				// While true, beforeTextChanged and onTextChanged leave the recorded cursor data
				// alone during the watcher's own setText.
				private boolean assumePosCursor;
				// Holds the old length after beforeTextChanged, then the change in length after
				// afterTextChanged.
				private int offsetCursor = 1;
				private boolean endCursor;
				private boolean editOnlyZero;

				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					// Если редактирование уже производилось не выполняем
					if (editable) {
						editable = false;
						assumePosCursor = false;
					} else {
						// The text starts with "0" and has more than one character. It is reduced
						// with MathUtil.removeUntil(text, "0"); an empty result becomes "0", and
						// the cursor goes to position 0.
						if (editOnlyZero) {
							text = MathUtil.removeUntil(text, "0");
							if (text.isEmpty()) {
								text = "0";
							}
							posCursor = 0;
							offsetCursor = 0;
						} else {
							// Example insert: the text is "123", a "4" is typed at position 1, and
							// the cleaned text stays "1423". offsetCursor becomes 4 - 3 = 1 and
							// posCursor stays 1, so the cursor lands at 2, just after the new
							// digit. The clamp keeps posCursor + offsetCursor from going below
							// zero.
							text = MathUtil.digitString(text);
							offsetCursor = text.length() - offsetCursor;
							posCursor = posCursor + offsetCursor < 0 ? -offsetCursor
									: posCursor;
						}

						textPriceMin = text;
						editable = true;
						assumePosCursor = true;
						// Stored before setText, so the Apply action reads the cleaned text even
						// though the nested watcher pass returns early.
						editPriceMin.setText(textPriceMin);

						// A selected range was replaced, so the cursor goes to the end of the text
						// rather than to the computed position.
						if (endCursor) {
							editPriceMin.setSelection(text.length());
							endCursor = false;
						} else {
							// Example delete: "1423" with the "4" at position 1 deleted. posCursor
							// is 1 and becomes 2 in onTextChanged, offsetCursor is 3 - 4 = -1, and
							// the cursor lands at 1, where the deleted digit was.
							editPriceMin.setSelection(posCursor + offsetCursor);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// The old length and the edit start are recorded only for user edits, not for
					// the watcher's own setText.
					if (!assumePosCursor) {
						posCursor = start;
						sizeAfter = s.toString().length();
						offsetCursor = s.toString().length();
						// True when the selection start and end differ, meaning the user is
						// replacing a range rather than typing at a caret.
						endCursor = editPriceMin.getSelectionStart()
								- editPriceMin.getSelectionEnd() != 0;
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					int length = s.toString().length();
					// A shorter text means a deletion. The extra step balances the negative
					// offsetCursor, so the cursor ends at the start of the deleted span.
					if (!assumePosCursor && sizeAfter > length) {
						posCursor++;
					}
					// A leading zero with more characters after it switches afterTextChanged to
					// the zero-stripping branch.
					editOnlyZero = length > 1
							&& s.toString().substring(0, 1).equals("0");
				}
			});

			View priceToView = inflater.inflate(R.layout.filter_price, null);
			editPriceMax = (EditText) priceToView
					.findViewById(R.id.filter_price);
			// скопируем сохранённые данные в Edittext
			editPriceMax.setText(textPriceMax);
			// Same cursor logic as the minimum field's watcher, but it writes textPriceMax and
			// updates editPriceMax.
			editPriceMax.addTextChangedListener(new TextWatcher() {
				private boolean editable = false;
				private int posCursor;
				private int sizeAfter;
				private boolean assumePosCursor;
				private int offsetCursor = 1;
				private boolean endCursor;
				private boolean editOnlyZero;

				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					// Если редактирование уже производилось не выполняем
					if (editable) {
						editable = false;
						assumePosCursor = false;
					} else {
						if (editOnlyZero) {
							text = MathUtil.removeUntil(text, "0");
							if (text.isEmpty()) {
								text = "0";
							}
							posCursor = 0;
							offsetCursor = 0;
						} else {
							text = MathUtil.digitString(text);
							offsetCursor = text.length() - offsetCursor;
							posCursor = posCursor + offsetCursor < 0 ? -offsetCursor
									: posCursor;
						}
						textPriceMax = text;
						editable = true;
						assumePosCursor = true;
						editPriceMax.setText(textPriceMax);

						if (endCursor) {
							editPriceMax.setSelection(text.length());
							endCursor = false;
						} else {
							editPriceMax.setSelection(posCursor + offsetCursor);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					if (!assumePosCursor) {
						posCursor = start;
						sizeAfter = s.toString().length();
						offsetCursor = s.toString().length();
						endCursor = editPriceMax.getSelectionStart()
								- editPriceMax.getSelectionEnd() != 0;
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					int length = s.toString().length();
					if (!assumePosCursor && sizeAfter > length) {
						posCursor++;
					}
					editOnlyZero = length > 1
							&& s.toString().substring(0, 1).equals("0");
				}
			});
			FontTextView textTo = (FontTextView) priceToView
					.findViewById(R.id.filter_price_name);
			textTo.setText(R.string.text_title_name_price_to);
			// The price rows are added in the order "from", then "to", and the group starts
			// closed.
			filterChild.addView(priceFromView);
			filterChild.addView(priceToView);
			filterChild.setVisibility(View.GONE);
			filterList.addView(priceHeaderView);
			filterList.addView(filterChild);
		}

		// Фильтр производителей
		if (filterCategory.isExistFilterProducer()) {
			// Producers allow several choices. Each row toggles its own checkmark and adds or
			// removes its id in ListCatalogCards.getProducerId().
			final View producerHeaderView = inflater.inflate(
					R.layout.filter_main_group_list_item, null);
			final LinearLayout filterChild = new LinearLayout(getAportActivity());
			filterChild.setOrientation(LinearLayout.VERTICAL);
			final ImageView expndOpen = (ImageView) producerHeaderView
					.findViewById(R.id.fr_filter_open);
			final View producerNameLayout = producerHeaderView
					.findViewById(R.id.fr_filter_name_layout);
			producerNameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation anim;
					if (filterChild.getVisibility() == View.GONE) {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(), R.anim.turn_off_rotate2);
						filterChild.setVisibility(View.VISIBLE);

					} else {
						anim = AnimationUtils.loadAnimation(getAportActivity(),
								R.anim.turn_on_rotate2);
						filterChild.setVisibility(View.GONE);
					}
					expndOpen.startAnimation(anim);
				}
			});

			FontTextView ftv = (FontTextView) producerHeaderView
					.findViewById(R.id.fr_filter_name);
			ftv.setText(R.string.text_title_name_producer_group_filter);
			FilterProducer filterProducer = filterCategory.getFilterProducer();
			for (int i = 0; i < filterProducer.getItems().length; i++) {
				final int index = i;
				View v = inflater.inflate(R.layout.filter_list_item, null);
				final ImageView selected = (ImageView) v
						.findViewById(R.id.fr_filter_selected);
				FontTextView name = (FontTextView) v
						.findViewById(R.id.fr_filter_name);
				v.setOnClickListener(new OnClickListener() {
					@SuppressWarnings("null")
					@Override
					public void onClick(View v) {
						if (selected.getVisibility() == View.GONE) {
							selected.setVisibility(View.VISIBLE);
							ListCatalogCards
									.instance()
									.getProducerId()
									.add(Integer.valueOf(filterCategory
										.getFilterProducer()
										.getItems()[index].getId()));
							listFilterImageClear.add(selected);
						} else {
							selected.setVisibility(View.GONE);
							// The id is held as an Integer, so remove receives it as an object
							// rather than as a position if the collection is a List.
							final Integer producerId = filterCategory
									.getFilterProducer().getItems()[index]
									.getId();
							ListCatalogCards.instance().getProducerId()
									.remove(producerId);
							listFilterImageClear.remove(selected);
						}
					}
				});
				name.setText(filterProducer.getItems()[i].getName());
				// Only the last row gets the 13dp bottom margin, which separates this group from
				// the next header.
				if (i >= filterProducer.getItems().length - 1) {
					v.setLayoutParams(marginLayoutParams);
				}
				filterChild.addView(v);
			}
			filterChild.setVisibility(View.GONE);
			filterList.addView(producerHeaderView);
			filterList.addView(filterChild);
		}

		// Фильтр магазинов
		if (filterCategory.isExistFilterFirm()) {
			// Shops allow one choice at a time. filterShopSelectedView points at the one visible
			// checkmark, and ListCatalogCards holds the matching shop id.
			View firmHeaderView = inflater.inflate(
					R.layout.filter_main_group_list_item, null);
			final LinearLayout filterChild = new LinearLayout(getAportActivity());
			filterChild.setOrientation(LinearLayout.VERTICAL);
			final ImageView expndOpen = (ImageView) firmHeaderView
					.findViewById(R.id.fr_filter_open);
			final View firmNameLayout = firmHeaderView
					.findViewById(R.id.fr_filter_name_layout);
			firmNameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation anim;
					if (filterChild.getVisibility() == View.GONE) {
						anim = AnimationUtils.loadAnimation(
								getAportActivity(), R.anim.turn_off_rotate2);
						filterChild.setVisibility(View.VISIBLE);
					} else {
						anim = AnimationUtils.loadAnimation(getAportActivity(),
								R.anim.turn_on_rotate2);
						filterChild.setVisibility(View.GONE);
					}
					expndOpen.startAnimation(anim);
				}
			});

			FontTextView ftv = (FontTextView) firmHeaderView
					.findViewById(R.id.fr_filter_name);
			ftv.setText(R.string.text_title_name_shop_group_filter);
			FilterFirm filterFirm = filterCategory.getFilterFirm();
			for (int i = 0; i < filterFirm.getItems().length; i++) {
				final int index = i;
				View v = inflater.inflate(R.layout.filter_list_item, null);
				final ImageView selected = (ImageView) v
						.findViewById(R.id.fr_filter_selected);
				FontTextView name = (FontTextView) v
						.findViewById(R.id.fr_filter_name);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FilterFirm filter = filterCategory.getFilterFirm();
						// If a shop is already selected, its checkmark is hidden first. Clicking
						// that same shop again clears the choice and sets the shop to
						// UNUSED_DEFAULT_VALUE; clicking another shop moves the choice to it.
						if (filterShopSelectedView != null) {
							filterShopSelectedView.setVisibility(View.GONE);
							if (filterShopSelectedView.equals(selected)) {
								filterShopSelectedView = null;

								ListCatalogCards.instance().setShop(
										AportConstApplication.UNUSED_DEFAULT_VALUE);
								selected.setVisibility(View.GONE);
								listFilterImageClear.remove(selected);
							} else {
								filterShopSelectedView = selected;

								ListCatalogCards.instance().setShop(
										filter.getItems()[index].getId());
								selected.setVisibility(View.VISIBLE);
								listFilterImageClear.add(selected);
							}
						} else {
							filterShopSelectedView = selected;

							ListCatalogCards.instance().setShop(
									filter.getItems()[index].getId());
							selected.setVisibility(View.VISIBLE);
							listFilterImageClear.add(selected);
						}
					}

				});
				name.setText(filterFirm.getItems()[i].getName());
				if (i >= filterFirm.getItems().length - 1) {
					v.setLayoutParams(marginLayoutParams);
				}
				filterChild.addView(v);
			}
			filterChild.setVisibility(View.GONE);
			filterList.addView(firmHeaderView);
			filterList.addView(filterChild);
			// The reset button is set up here only when the shop group exists and the filter is
			// not empty. It runs FilterClearAsyncTask on the tracked checkmarks.
			if (!filterCategory.isFilterEmpty()) {
				btnResetFilter.setVisibility(View.VISIBLE);
				btnResetFilter.setOnClickListener(new OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						new FilterClearAsyncTask(getResources().getString(
								R.string.text_clear_filters)).execute(
								listFilterImageClear);
					}
				});
			}
		}
	}

	/** Закончена загрузка данных */
	private void finishedLoadDataServer() {
		isLoadingNewData = false;
		// An empty or missing filter (three errors) shows the message and the error dialog.
		// Otherwise the view tree is built and attached once.
		if (filterCategory == null || filterCategory.isFilterEmpty()) {
			changeDeactiveStateView(R.string.filter_list_empty, true);
		} else {
			changeDeactiveStateView();
			createFilterLayout();
			// Attached after changeDeactiveStateView, so from then on filterMainLayout has a child
			// and later error messages are not written into textErrorCard.
			filterMainLayout.addView(filterList);
		}
	}

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_filter;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Sets the title, turns off the drawer toggle, hides the filters item and shows the apply
		// item. The menu appears only after onSucceed calls setHasOptionsMenu(true), so Apply
		// cannot run before filterCategory is set.
		super.onCreateOptionsMenu(menu, inflater);
		getAportActivity().getSupportActionBar().setTitle(
				R.string.side_bar_item_filter);
		getAportActivity().setDrawerToogleIndicatorEnabled(false);
		inflater.inflate(R.menu.action_bar_catalog_menu, menu);
		final MenuItem filtersItem = menu.findItem(R.id.action_bar_filters);
		final MenuItem applyItem = menu.findItem(R.id.action_bar_apply);
		if (filtersItem != null) {
			filtersItem.setVisible(false);
		}
		if (applyItem != null) {
			applyItem.setVisible(true);
			applyItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							onActionBarApply();
							return true;
						}
					});
		}
	}

	/** Очистка фильтров с показом диалога загрузки */
	private class FilterClearAsyncTask extends
			AsyncTask<List<ImageView>, Void, Void> {
		/** {@link ProgressDialog} Экран загрузки */
		private ProgressDialog dialog;
		/**
		 * The loading text shown in the progress dialog while the filter is cleared.
		 */
		private final String message;

		/**
		 * @param message
		 *            Сообщение о загрузке
		 */
		public FilterClearAsyncTask(String message) {
			this.message = message;
		}

		@Override
		protected Void doInBackground(List<ImageView>... params) {
			// Runs on the worker thread. clearFilterAll posts its view changes back to the UI
			// thread for this reason.
			clearFilterAll(params[0]);
			return null;
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the background work starts. It is indeterminate,
			// cannot be cancelled and has an empty title, and it is dismissed in onPostExecute or
			// onCancelled.
			dialog = ProgressDialog.show(getAportActivity(), "", message, true,
					false);
		}

	}

	@Override
	protected int getProgressStringId() {
		return R.string.text_load_filters_title_data;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// The counter resets on success and on the third consecutive error, which ends loading
		// with the empty-list state. On the first two errors loadNewDataFromServer is called
		// again; the failed request no longer runs, so isLoadingNewData is cleared first.
		isLoadingNewData = false;
		countError++;
		if (countError >= 3) {
			countError = 0;
			finishedLoadDataServer();
		} else {
			loadNewDataFromServer();
		}
	}

	/** Действие панели при нажатии на кнопку "Применить" */
	private void onActionBarApply() {
		// These defaults remain whenever a parse below fails, so two empty fields give min 0 and
		// max Float.MAX_VALUE, and no error dialog appears.
		float priceMax = Float.MAX_VALUE;
		float priceMin = 0;
		// Whitespace is stripped before the emptiness checks, so a field that contains only spaces
		// counts as empty.
		textPriceMin = textPriceMin.replaceAll("\\s+", "");
		textPriceMax = textPriceMax.replaceAll("\\s+", "");
		// Both fields empty clears the price range in ListCatalogCards. Parsing "" then throws and
		// is caught, so no range is written afterwards.
		if (textPriceMax.isEmpty() && textPriceMin.isEmpty()) {
			ListCatalogCards.instance()
					.setPriceMax(AportConstApplication.UNUSED_DEFAULT_VALUE)
					.setPriceMin(AportConstApplication.UNUSED_DEFAULT_VALUE);
			textPriceMin = "";
			textPriceMax = "";
		} else if (textPriceMax.isEmpty()) {
			// With no maximum typed, the ceiling from entry 1 of the price filter is used, and a
			// missing minimum becomes "0".
			textPriceMax = String.valueOf(filterCategory.getFilterPrice()
					.getItems()[1].getCurrent());
			if (textPriceMin.isEmpty()) {
				textPriceMin = "0";
			}
		} else if (textPriceMin.isEmpty()) {
			textPriceMin = "0";
		}
		// A text that does not parse leaves priceMin at 0 and the shared minimum unchanged.
		try {
			priceMin = Float.parseFloat(textPriceMin);
			ListCatalogCards.instance().setPriceMin(priceMin);
		} catch (NumberFormatException ex) {
		}
		try {
			priceMax = Float.parseFloat(textPriceMax);
			// Цена не может быть больше максимальной цены фильтра
			if (priceMax > filterCategory.getFilterPrice().getItems()[1]
					.getCurrent()) {
				priceMax = filterCategory.getFilterPrice().getItems()[1]
						.getCurrent();
			}
			ListCatalogCards.instance().setPriceMax(priceMax);

		} catch (NumberFormatException ex) {
		}
		// Example: min "150000" against a max clamped to 100000 shows the error dialog and stays
		// on this screen. Note that both bounds are already written to ListCatalogCards at this
		// point.
		if (priceMin > priceMax) {
			DialogsUtil.getNoFilterTextDialog(getAportActivity(),
					R.string.allow_error_min_more_max_price).show();
		} else {
			ResultFilterFragment fr = new ResultFilterFragment();
			// Set before pushing, so that when this fragment's view is created again,
			// onViewCreated reuses the built list and onResume restores the saved prices.
			isPopStack = true;
			getAportActivity().addFragment(fr, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_bar_apply) {
			// Routes the apply item to the same action as its menu listener. Every item is
			// reported as handled.
			onActionBarApply();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard, which the price fields may have opened.
		KeyboardUtils.hideKeyboard(getAportActivity());
		// A pause keeps the prices typed so far, which onResume writes back.
		if (editPriceMax != null)
			textPriceMaxRestore = editPriceMax.getText().toString();
		if (editPriceMin != null)
			textPriceMinRestore = editPriceMin.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return from the back stack the saved texts are written back. Each write passes
		// through the field's watcher, which also refreshes textPriceMin or textPriceMax.
		if (isPopStack) {
			if (editPriceMax != null)
				editPriceMax.setText(textPriceMaxRestore);
			if (editPriceMin != null)
				editPriceMin.setText(textPriceMinRestore);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onSucceed(FilterCategory result) {
		// A success ends the retry sequence, so a later failure starts counting from zero again.
		countError = 0;
		setHasOptionsMenu(true);
		filterCategory = result;
		finishedLoadDataServer();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views found here are replaced with new instances each time the view is created.
		textErrorCard = (FontTextView) view
				.findViewById(R.id.fr_filter_error_text);
		connectTextView = (TextView) view
				.findViewById(R.id.fr_filter_internet_change_text);
		btnResetFilter = (TextView) view.findViewById(R.id.fr_filter_reset);
		imageProgress = (ImageView) progressView
				.findViewById(R.id.progress_load_content);
		// First creation: the shared parameters are reset, and the "cat_id" argument is copied
		// into ListCatalogCards and AportParameter.FilterCategory. Without arguments, catID stays
		// 0 and neither of them is set.
		if (!isPopStack) {
			filterMainLayout = (FrameLayout) view.findViewById(R.id.fr_filter_list);
			// Обнуляем параметры списка
			ListCatalogCards.defaultListCatalogCards();
			final Bundle args = getArguments();
			if (args != null) {
				catID = args.getInt("cat_id");
				ListCatalogCards.instance().setCategoryID(catID);
				AportParameter.FilterCategory.instance().setCatID(catID);
			}
		} else {
			// Поля цены есть только при наличии фильтра цены
			if (editPriceMax != null)
				textPriceMaxRestore = editPriceMax.getText().toString();
			if (editPriceMin != null)
				textPriceMinRestore = editPriceMin.getText().toString();
			// The old container is emptied before the new one is found, which detaches filterList
			// from its old parent. An Android view can have only one parent, so it could not be
			// added to the new container otherwise.
			filterMainLayout.removeAllViews();
			filterMainLayout = (FrameLayout) view
					.findViewById(R.id.fr_filter_list);
			// The button is a new view instance, so its visibility and click handler are set again
			// here.
			if (!filterCategory.isFilterEmpty()) {
				btnResetFilter.setVisibility(View.VISIBLE);
				btnResetFilter.setOnClickListener(new OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						new FilterClearAsyncTask(getResources().getString(
								R.string.text_clear_filters)).execute(
								listFilterImageClear);
					}
				});
			}
			// An empty filter built no list.
			if (filterList != null)
				filterMainLayout.addView(filterList);
		}

	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		// Called with the current connectivity state. Loading starts or resumes only when the
		// connection is available.
		if (conn) {
			actionAvailableInternet();
		} else {
			actionNotAvailableInternet();
		}
	}

	/** Проверяем действия при возожности интернета */
	private void actionAvailableInternet() {
		connectTextView.setVisibility(View.GONE);
		// Loads only while no filter is held. A loaded filter is kept after connectivity returns.
		if (filterCategory == null) {
			// показываем загрузку
			changeActiveStateView();
			loadNewDataFromServer();
		}
	}

	/** Проверяем действия при невозожности интернета */
	private void actionNotAvailableInternet() {

		// Интернет недоступен
		connectTextView.setVisibility(View.VISIBLE);
		// Показываем сообщение об ошибке и скрываем загрузку;
		changeDeactiveStateView(R.string.filter_list_empty, false);
	}

	/** Загружаем новые данные с сервера */
	private void loadNewDataFromServer() {
		// Guard against a second concurrent request. The flag is cleared in
		// finishedLoadDataServer and onError.
		if (!isLoadingNewData) {
			isLoadingNewData = true;
			// Passes this fragment as the callback, so the response arrives in onSucceed or
			// onError.
			getServiceHelper().getFiltersCategory(this);
		}
	}

	/** Показываем что происходит процесс загрузки */
	private void changeActiveStateView() {
		startAnimation(textErrorCard);
	}

	/**
	 * Скрываем услову процесса загрузки
	 * 
	 * @see #changeDeactiveStateView(int, boolean)
	 */
	private void changeDeactiveStateView() {
		stopAnimation();
		// INVISIBLE hides the message but keeps its space in the layout.
		textErrorCard.setVisibility(View.INVISIBLE);
	}

	/**
	 * Скрываем услову процесса загрузки
	 * 
	 * @param errorIDText
	 *            идентификатор строки сообщения
	 * @param showingDialog
	 *            {@code true} - показать диалог ошибки
	 * @see #changeDeactiveStateView()
	 */
	private void changeDeactiveStateView(int errorIDText,
			boolean showingDialog) {
		// The message is written only while no filter list is shown.
		stopAnimation();
		// если данные загружены не пишем что нет данных
		if (filterMainLayout.getChildCount() <= 0) {
			textErrorCard.setText(errorIDText);
			textErrorCard.setVisibility(View.VISIBLE);
		}
		if (showingDialog) {
			// Активность ещё не закрывается
			if (!DialogsUtil.isActivityFinishing(getAportActivity())) {
				DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
			}
		}
	}

	/** Опапрация при нажатии на CollapaseFilter */
	private class OpenFilterChildClickListener implements OnClickListener {
		/**
		 * child is the container that is shown or hidden, expand is the arrow that rotates, and
		 * text is the label that switches between expand and collapse.
		 */
		private final View child;
		private final View expand;
		private final FontTextView text;

		/**
		 * Конструктор
		 * 
		 * @param child
		 *            {@link View} внутрение данные
		 * @param expand
		 *            {@link View} кнопка открытия/сокрытия cотсотояния данных
		 * @param text
		 *            {@link FontTextView} текст содержимое кнопки open/close
		 */
		public OpenFilterChildClickListener(View child, View expand,
				FontTextView text) {
			this.child = child;
			this.expand = expand;
			this.text = text;
		}

		@Override
		public void onClick(View v) {
			Animation anim;
			// Opening uses turn_off_rotate and shows the collapse label. Closing uses
			// turn_on_rotate and shows the expand label. These are the same animation and label
			// the description header applies when it collapses this container.
			if (child.getVisibility() == View.GONE) {

				anim = AnimationUtils.loadAnimation(getAportActivity(),
						R.anim.turn_off_rotate);
				text.setText(R.string.text_title_name_collapse);
				child.setVisibility(View.VISIBLE);
			} else {
				anim = AnimationUtils.loadAnimation(getAportActivity(),
						R.anim.turn_on_rotate);
				text.setText(R.string.text_title_name_expand);
				child.setVisibility(View.GONE);
			}
			expand.startAnimation(anim);
		}
	}
}
