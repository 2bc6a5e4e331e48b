/*
 * Loads filtered catalog product cards from the server page by page, 20 per request, into a
 * multi-column grid and asks for more when the scroll listener reaches the footer. The first load
 * starts when connectivity is reported and the grid is empty. Each request writes its page number
 * into the shared ListCatalogCards parameter and calls getFilterCards with this fragment as the
 * callback. onSucceed appends the results and advances the page, while onError retries before
 * giving up and showing the error state. The card list, adapter and scroll listener are created
 * only when isPopStack is false, so they survive a return from the back stack.
 */
package com.talrabex.price.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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

public class ResultFilterFragment extends ProgressAbstractFragment
        implements AcquireResponceCallback<List<ProductCard>>, PLA_AdapterView.OnItemClickListener {

    /**
     * Written as the limit of the shared ListCatalogCards parameter on every onViewCreated.
     */
    private static final int NUMBER_OF_MODELS_ON_THE_SAME_PAGE = 20;

    /**
     * Starts at 1 and advances only after a successful response, so a failed page is requested
     * again.
     */
    private int numberPage = 1;

    private List<ProductCard> productCards;
    private FontTextView textErrorCard;
    private PLA_ListScrollView listScrollView;

    private MultiColumnListView multiColumnListView;
    private MultiColumnAdapter adapter;

    /**
     * Consecutive failures; reset to 0 on success and after giving up.
     */
    private int countError;

    /**
     * Set once a page returns no cards; onLoadMore then only completes the footer and sends no
     * request.
     */
    private boolean isLastPage;
    private boolean isLoadingNewData;

    //connect to Internet Message
    private TextView connectTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getAportActivity().getSupportActionBar().setTitle(R.string.side_bar_item_catalog);
        getAportActivity().setDrawerToogleIndicatorEnabled(false);
    }

    /**
     * metod вызывается когда интернета неч стали доступным.
     */
    private void actionAvailableInternet() {
        // Loading starts only while the grid is empty, so a reconnect with cards already shown
        // does not reload them.
        connectTextView.setVisibility(View.GONE);
        if (adapter.getCount() <= 0) {
            changeActiveStateView();
            loadNewDataFromServer();
        }
    }

    /**
     * Эти действия выполняются когда интернет не активен.
     */
    private void actionNotAvailableInternet() {
        connectTextView.setVisibility(View.VISIBLE);
        // No dialog here; the empty-tape text appears only if the grid has no cards.
        changeDeactiveStateView(R.string.tape_products_list_empty, false);
        // Resets the footer's load-more state so a later scroll can ask again.
        listScrollView.onLoadMoreComplete();
    }

    /**
     * Показываем прогресс загрузки и скрываем текст ошибки.
     */
    private void changeActiveStateView() {
        startAnimation(textErrorCard);
    }

    /**
     * Состояние когда результатов по этому фильтру нет или ошибка в получении данных.
     */
    private void changeDeactiveStateView(int errorIDText, boolean showingDialog) {
        stopAnimation();
        // The error text is shown only over an empty grid; cards that are already shown stay
        // visible.
        if (adapter.getCount() <= 0) {
            textErrorCard.setText(errorIDText);
            textErrorCard.setVisibility(View.VISIBLE);
        }
        if (showingDialog) {
            // The dialog is skipped while the activity is finishing.
            if (!DialogsUtil.isActivityFinishing(getAportActivity())) {
                DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
            }
        }
    }

    private void changeDeactiveStateView() {
        stopAnimation();
        textErrorCard.setVisibility(View.INVISIBLE);
    }

    /**
     * создание нижней части листа : progress loading data
     */
    private View createFooterView() {
        return ((LayoutInflater) getAportActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_column_list_footer, null, false);
    }

    /**
     * Завершение загрузки: обновляем состояние экрана и данные адаптера.
     */
    private void finishedLoadDataServer(boolean error) {
        isLoadingNewData = false;
        // The error dialog can appear only when no cards have loaded; a failure after earlier
        // pages just ends the progress.
        if (productCards.size() <= 0) {
            changeDeactiveStateView(R.string.result_filter_list_empty, error);
        } else {
            changeDeactiveStateView();
        }
        listScrollView.onLoadMoreComplete();
        // The adapter is given the same growing list each time, then redrawn.
        adapter.setData(productCards);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutFragmentResources() {
        return R.layout.fragment_result_filter;
    }

    /**
     * Загружаем следующую страницу, если загрузка ещё не идёт.
     */
    private void loadNewDataFromServer() {
        // Only one request runs at a time; the flag is cleared in finishedLoadDataServer, or in
        // onError before a retry. The page is written into the shared ListCatalogCards parameter
        // right before the request.
        if (!isLoadingNewData) {
            isLoadingNewData = true;
            AportParameter.ListCatalogCards.instance().setPage(numberPage);
            getServiceHelper().getFilterCards(this);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Three failures in a row end the attempt: the first and second set the flag back and
        // retry at once, and the third resets the count and shows the error state.
        countError++;
        if (countError >= 3) {
            countError = 0;
            finishedLoadDataServer(true);
        } else {
            isLoadingNewData = false;
            loadNewDataFromServer();
        }
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The clicked card is found by subtracting the header views from the list position.
        ProductCard card = (ProductCard) adapter.getItem(position - multiColumnListView.getHeaderViewsCount());
        // Price-line cards open their external URL in a WebViewFragment; others open
        // CardProductFragment by model id. Both are added, not replaced.
        if (card.isPriceLine()) {
            WebViewFragment fr = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("webview_url", card.getExternalUrl());
            fr.setArguments(args);
            getAportActivity().addFragment(fr, true);
        } else {
            CardProductFragment cardFragment = new CardProductFragment();
            Bundle args = new Bundle();
            args.putString("method", CardProductFragment.Method.METHOD_MODEL_ID.toString());
            args.putInt("model_id", card.getModelID());
            args.putBoolean("like_model", adapter.isLike(position));
            cardFragment.setArguments(args);
            getAportActivity().addFragment(cardFragment, true);
        }
        // Marks that the fragment was left for the back stack, so the next onViewCreated keeps the
        // existing cards, adapter and scroll listener.
        isPopStack = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.RESULT_FILTER);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSucceed(List<ProductCard> result) {
        countError = 0;

        // An empty page marks the end, but the page number still advances and the empty result
        // goes through the normal finish path.
        if (result.size() <= 0) {
            isLastPage = true;
        }

        numberPage = numberPage + 1;
        productCards.addAll(result);

        finishedLoadDataServer(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textErrorCard = (FontTextView) view.findViewById(R.id.fr_result_filter_error_text);

        multiColumnListView = (MultiColumnListView) view.findViewById(R.id.fr_result_filter_cards_list);
        multiColumnListView.setOnItemClickListener(this);

        connectTextView = (TextView) view.findViewById(R.id.fr_result_filter_internet_change_text);

        View footerView = createFooterView();
        multiColumnListView.addFooterView(footerView);

        //init only when not returning from the back stack
        if (!isPopStack) {
            listScrollView = new PLA_ListScrollView(getAportActivity(), footerView);
            listScrollView.setOnLoadMoreListener(new PLA_ListScrollView.LoadMoreScrollListener() {
                @Override
                public void onLoadMore() {
                    // Past the last page, the request is skipped and only the footer is completed.
                    if (!isLastPage) {
                        loadNewDataFromServer();
                    } else {
                        listScrollView.onLoadMoreComplete();
                    }
                }
            });
            productCards = new ArrayList<>();
            adapter = new MultiColumnAdapter(getAportActivity(), getClass().getName());
        }

        multiColumnListView.requestFocus();

        // The limit is written every time the view is created, because the parameter object is
        // shared.
        AportParameter.ListCatalogCards.instance().setLimit(NUMBER_OF_MODELS_ON_THE_SAME_PAGE);

        // On a back-stack return this reuses the scroll listener created on first entry.
        multiColumnListView.setOnScrollListener(listScrollView);
        multiColumnListView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        getAportActivity().setDrawerToogleIndicatorEnabled(false);
    }

    @Override
    public void runActionChangeStatusInternet(boolean conn) {
        // Connectivity changes are the entry point that starts the first load, through
        // actionAvailableInternet.
        if (conn) {
            actionAvailableInternet();
        } else {
            actionNotAvailableInternet();
        }
    }

    @Override
    protected int getProgressStringId() {
        return R.string.text_load_tape_product_title_data;
    }
}
