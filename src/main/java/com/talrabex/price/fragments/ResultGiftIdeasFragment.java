/*
 * Loads gift-idea product cards from the server a page at a time, 20 per page, and shows them in a
 * multi-column list that asks for more pages as it scrolls. The scroll listener's load-more
 * callback and network changes call loadNewDataFromServer. Its results come back through onSucceed
 * or onError, and both end in finishedLoadDataServer, which rebuilds the adapter from the
 * accumulated list. Paging state is kept in numberPage, isLoadingNewData, countError and
 * isLastPage. A tapped card opens a web view or a product card screen and sets isPopStack, so the
 * loaded data is reused when the user comes back.
 */
package com.talrabex.price.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.MultiColumnAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.FontTextView;
import com.talrabex.price.view.PLA_ListScrollView;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Фрагмент для отображения результата фильтров подарки
 * 
 */
public class ResultGiftIdeasFragment extends ProgressAbstractFragment implements AcquireResponceCallback<List<ProductCard>>, PLA_AdapterView.OnItemClickListener {
	/** Количество получаемых моделей с сервера */
	private static final int NUMBER_OF_MODELS_ON_THE_SAME_PAGE = 20;

	/** Список для обображения моделей */
	private MultiColumnListView multiColumnListView;

	/** Сообщение об ошибке при получении каталога */
	private FontTextView textErrorCard;

	/**
	 * Banner shown while the connection is down and hidden once it returns, see
	 * runActionChangeStatusInternet.
	 */
	private TextView connectTextView;

	/** Адаптер для менеджмента данных */
	private MultiColumnAdapter adapter;

	/** Прослушиватель для отслеживания конца списка */
	private PLA_ListScrollView listScrollView;

	/** Коллекция информации об моделях */
	private List<ProductCard> productCards;

	/** Номер страницы, которая отображаеться в данный момент */
	private int numberPage = 1;

	/** Загружаеться ли новая информация с сервера */
	private boolean isLoadingNewData;

	/** Счётчик ошибок в данных полученных с сервера */
	private int countError;

	/** Является ли последней страница с сервером */
	private boolean isLastPage;

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_result_gift_ideas;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		textErrorCard = (FontTextView) view.findViewById(R.id.fr_result_gift_ideas_error_text);

		multiColumnListView = (MultiColumnListView) view.findViewById(R.id.fr_result_gift_ideas_cards_list);
		multiColumnListView.setOnItemClickListener(this);

		connectTextView = (TextView) view.findViewById(R.id.fr_result_gift_ideas_internet_change_text);

		final View footerView = createFooterView();
		// The same footer view is passed to PLA_ListScrollView below.
		multiColumnListView.addFooterView(footerView);

		// When the fragment comes back from the back stack (isPopStack is set in onItemClick), the
		// existing listener, adapter and loaded cards are kept, so the list reappears with its
		// pages instead of starting empty.
		if (!isPopStack) {
			listScrollView = new PLA_ListScrollView(getAportActivity(), footerView);
			listScrollView.setOnLoadMoreListener(new PLA_ListScrollView.LoadMoreScrollListener() {

				@Override
				public void onLoadMore() {
					// Once an empty page has arrived, further scrolls only close the load-more
					// state and request nothing.
					if (!isLastPage) {
						loadNewDataFromServer();
					} else {
						listScrollView.onLoadMoreComplete();
					}
				}
			});

			// Инициализация данных
			productCards = new ArrayList<ProductCard>();
			adapter = new MultiColumnAdapter(getAportActivity(), getClass() .getName());
		}

		// Начало просмотра данных
		multiColumnListView.requestFocus();
		// Sets the shared request parameters to the current page with a limit of 20 cards; after
		// this, loadNewDataFromServer changes only the page.
		AportParameter.ListCatalogCards.instance() .setPage(numberPage) .setLimit(NUMBER_OF_MODELS_ON_THE_SAME_PAGE);

		multiColumnListView.setOnScrollListener(listScrollView);
		multiColumnListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		getAportActivity().setDrawerToogleIndicatorEnabled(false);
	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		if (conn) {
			actionAvailableInternet();
		} else {
			actionNotAvailableInternet();
		}
	}

	/** Действия при недоступности соединения */
	private void actionNotAvailableInternet() {
		connectTextView.setVisibility(View.VISIBLE);

		// With no connection, the empty-list text is shown only if nothing has loaded yet, no
		// error dialog is shown, and a pending load-more is closed.
		changeDeactiveStateView(R.string.tape_products_list_empty, false);
		listScrollView.onLoadMoreComplete();

	}

	/** Действия при доступном интернете */
	private void actionAvailableInternet() {
		connectTextView.setVisibility(View.GONE);

		// The first load starts only while the list is still empty; after a reconnect with cards
		// already shown, further pages come from scrolling.
		if (adapter.getCount() <= 0) {
			changeActiveStateView();
			loadNewDataFromServer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.RESULT_GIFT_IDEAS);

		// adapter may still be null here if view setup has not created it yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void changeActiveStateView() {
		startAnimation(textErrorCard);
	}

	private void changeDeactiveStateView() {
		stopAnimation();
		textErrorCard.setVisibility(View.INVISIBLE);
	}

	/** Сообщение об ошибке */
	private void changeDeactiveStateView(final int errorIDText, final boolean showingDialog) {
		stopAnimation();

		// The error text replaces the list only when there are no cards; with cards already shown,
		// only the optional dialog can appear.
		if (adapter.getCount() <= 0) {
			textErrorCard.setText(errorIDText);
			textErrorCard.setVisibility(View.VISIBLE);
		}

		if (showingDialog) {
			if (!DialogsUtil.isActivityFinishing(getAportActivity())){
				DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
			}
		}
	}

	/** Обработчик щелчка */
	@Override
	public void onItemClick(final PLA_AdapterView<?> parent, final View view, final int position, final long id) {
		// Header views take the first list positions, so their count is subtracted to get the
		// adapter index; with one header, position 3 maps to card 2.
		final ProductCard card = (ProductCard) adapter.getItem(position - multiColumnListView.getHeaderViewsCount());

		// Для карточки прайс-линии открываем вебвью фрагмент
		if (card.isPriceLine()) {
			final WebViewFragment fr = new WebViewFragment();

			final Bundle args = new Bundle();
			args.putString("webview_url", card.getExternalUrl());
			fr.setArguments(args);

			getAportActivity().replaceFragment(fr, true);
		} else {
			// Загрузка данные с сервера о товаре
			final CardProductFragment cardFragment = new CardProductFragment();

			// These arguments ask for loading by model ID and carry the card's like state.
			final Bundle args = new Bundle();
			args.putString("method", CardProductFragment.Method.METHOD_MODEL_ID.toString());
			args.putInt("model_id", card.getModelID());
			args.putBoolean("like_model", adapter.isLike(position));

			cardFragment.setArguments(args);

			getAportActivity().replaceFragment(cardFragment, true);
		}

		// Marks that the fragment went onto the back stack, so the next onViewCreated keeps its
		// adapter and data.
		isPopStack = true;
	}

	/** Загрузка данных с сервера */
	private void loadNewDataFromServer() {
		// Allows only one request at a time. The flag is cleared in finishedLoadDataServer, or in
		// onError before a retry.
		if (!isLoadingNewData) {
			isLoadingNewData = true;

			AportParameter.ListCatalogCards.instance().setPage(numberPage);
			// The response arrives in this fragment's onSucceed or onError.
			getServiceHelper().getGiftCards(this);
		}
	}

	/** Завершение загрузки данных с сервера */
	private void finishedLoadDataServer(final boolean error) {
		isLoadingNewData = false;

		// No cards after loading shows the no-results text; the error dialog is added only when
		// the load ended after repeated failures (error is true).
		if (productCards.size() <= 0) {
			changeDeactiveStateView(R.string.result_filter_list_empty, error);
		} else {
			changeDeactiveStateView();
		}

		listScrollView.onLoadMoreComplete();

		// The adapter gets the whole accumulated list, not only the latest page.
		adapter.setData(productCards);
		adapter.notifyDataSetChanged();
	}

	/** Создание footer view */
	private View createFooterView() {
		final LayoutInflater li = (LayoutInflater) getAportActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return li.inflate(R.layout.multi_column_list_footer, null, false);
	}

	@Override
	protected int getProgressStringId() {
		return R.string.text_load_tape_product_title_data;
	}

	@Override
	public void onSucceed(final List<ProductCard> result) {
		countError = 0;

		if (result.size() <= 0) {
			// An empty page marks the end, so onLoadMore stops requesting; numberPage is still
			// incremented below.
			isLastPage = true;
		}

		// The next request asks for the following page, so after page 1 succeeds the next call
		// sends page 2.
		numberPage++;
		productCards.addAll(result);

		finishedLoadDataServer(false);
	}

	@Override
	public void onError(final int errorCode, final String errorMessage) {
		// Each failure retries the same page at once. The third failure in a row gives up, resets
		// the counter and shows the error state, with the dialog only if nothing has loaded. Any
		// success resets the counter to 0.
		countError++;

		if (countError >= 3) {
			countError = 0;
			finishedLoadDataServer(true);
		} else {
			// The flag is cleared first, or loadNewDataFromServer would ignore the retry.
			isLoadingNewData = false;
			loadNewDataFromServer();
		}
	}

}
