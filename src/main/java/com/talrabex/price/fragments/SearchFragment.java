/*
 * Shows paged product search results in a list and loads more pages from the server as the user
 * scrolls to the end. Requests go out through the service helper with this fragment as the
 * callback, and each success appends to searchList and advances numberPage. isLoadingNewData keeps
 * only one request in flight, and isLastPage stops paging after an empty page. When the fragment
 * returns from the back stack (isPopStack), the existing list, adapter and footer are reused
 * instead of rebuilt. Connectivity changes either show an offline notice or resume loading.
 */
package com.talrabex.price.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.SearchResultAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.SearchCommodityCard;
import com.talrabex.price.data.models.SearchRecord;
import com.talrabex.price.fragments.listener.onFragmentBackSpaceListener;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.AbsListScrollView;
import com.talrabex.price.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Фрагмент отвечающий за отображение результатов поиска
 */
public class SearchFragment extends ProgressAbstractFragment implements AcquireResponceCallback<List<SearchCommodityCard>>, AdapterView.OnItemClickListener
        , onFragmentBackSpaceListener {
    /**
     * Текст ошибки
     */
    private FontTextView textErrorCard;
    /**
     * Текст,отображающий состояние интернет соединения
     */
    private TextView connectTextView;
    /**
     * Лист поиска
     */
    private ListView resultListView;

    /**
     * Page size sent as the request limit; with 20, page 1 covers the first 20 models, page 2 the
     * next 20, and so on.
     */
    private static final int NUMBER_OF_MODELS_ON_THE_SAME_PAGE = 20;

    /**
     * номер следующей загружаемой страницы
     */
    private int numberPage = 1;
    /**
     * Если достигнут конец ленты
     */
    private boolean isLastPage;
    /**
     * если идет загрузка данных с сервера
     */
    private boolean isLoadingNewData;
    /**
     * view для отображения нижней части,сообщающей о загрузке страниц
     */
    private View footerView;
    /**
     * Адаптер
     */
    private SearchResultAdapter adapter;
    /**
     * Обработчик установки скроллинга на листе
     */
    private AbsListScrollView listScrollView;
    /**
     * Количество ошибок при загрузке страниц
     */
    private int countError;
    /**
     * Массив хранящий данные листа поиска
     */
    private List<SearchCommodityCard> searchList;

    @Override
    public int getLayoutFragmentResources() {
        return R.layout.fragment_search;
    }

    @Override
    protected int getProgressStringId() {
        return R.string.text_search_text_title_data;
    }

    /**
     * Stops the progress animation and shows the given error text only when nothing has been
     * loaded, so an error never hides results already on screen. Every call in this class passes
     * false for showingDialog, so the server-error dialog is not shown from here.
     */
    private void changeDeactiveStateView(int errorIDText, boolean showingDialog) {
        stopAnimation();
        if (searchList.size() <= 0) {
            textErrorCard.setText(errorIDText);
            textErrorCard.setVisibility(View.VISIBLE);
        }
        // The dialog is skipped while the activity is finishing, since showing a dialog on a
        // finishing activity fails.
        if (showingDialog && !DialogsUtil.isActivityFinishing(getAportActivity())) {
            DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
        }
    }

    /**
     * Изменяет декативный стейт вью,текст ошибки исчезает
     */
    private void changeDeactiveStateView() {
        stopAnimation();
        textErrorCard.setVisibility(View.INVISIBLE);

    }

    /**
     * Изменяет актив стейт вьют
     */
    private void changeActiveStateView() {
        startAnimation(textErrorCard);
    }

    /**
     * Receives connectivity changes: online hides the notice and loads or redisplays data, offline
     * shows the notice and ends any pending load-more footer.
     */
    @Override
    public void runActionChangeStatusInternet(boolean conn) {
        if (conn) {
            actionAvailableInternet();
        } else {
            actionNotAvailableInternet();
        }
    }

    private void actionNotAvailableInternet() {
        connectTextView.setVisibility(View.VISIBLE);
        // Passes false, so going offline shows the empty-list text only when the list is empty and
        // raises no dialog.
        changeDeactiveStateView(R.string.search_list_empty2, false);
        // Without this the load-more footer would keep spinning for a request that cannot
        // complete.
        listScrollView.onLoadMoreComplete();
    }

    private void actionAvailableInternet() {
        connectTextView.setVisibility(View.GONE);
        changeActiveStateView();
        createListSearchProduct();
    }

    /**
     * Создает лист продукта
     */
    private void createListSearchProduct() {
        // An empty list means nothing has been fetched yet, so page 1 (or the current numberPage)
        // is requested; otherwise the cached results are simply rebound to the adapter.
        if (searchList.size() <= 0) {
            loadNewDataFromServer();
        } else {
            changeDeactiveStateView(R.string.search_list_empty, false);
            adapter.setData(searchList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.SEARCH);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textErrorCard = (FontTextView) view.findViewById(R.id.fr_search_error_text);
        connectTextView = (TextView) view.findViewById(R.id.fr_search_internet_change_text);
        resultListView = (ListView) view.findViewById(R.id.fr_search_list_product);
        // isPopStack is set in onItemClick before navigating away, so on return the old
        // searchList, footer, scroll listener and adapter keep their data and paging state.
        if (!isPopStack) {
            searchList = new ArrayList<>();
            footerView = createFooterView();
            listScrollView = new AbsListScrollView(getAportActivity(), footerView);
            listScrollView.setOnLoadMoreListener(new AbsListScrollView.LoadMoreScrollListener() {
                @Override
                public void onLoadMore() {
                    // After an empty page the scroll listener still fires at the list end, so the
                    // footer is just closed instead of issuing another request.
                    if (!isLastPage) {
                        loadNewDataFromServer();
                    } else {
                        listScrollView.onLoadMoreComplete();
                    }
                }
            });
            adapter = new SearchResultAdapter(getAportActivity());
        }
        // The footer is not selectable (false), so taps on it do not reach onItemClick. It is
        // added before setAdapter, which older ListView versions require.
        resultListView.addFooterView(footerView, null, false);
        resultListView.requestFocus();
        resultListView.setOnItemClickListener(this);
        resultListView.setOnScrollListener(listScrollView);
        resultListView.setAdapter(adapter);
        getAportActivity().setDrawerToogleIndicatorEnabled(false);
    }

    /**
     * Создает лист-вью для отображения загрузки зависинного от страниц
     *
     * @return View лист view
     */
    private View createFooterView() {
        return ((LayoutInflater) getAportActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_column_list_footer, null, false);
    }

    /**
     * Запрос данных с сервера для поиска модели
     */
    private void loadNewDataFromServer() {
        // Guards against duplicate requests when the scroll listener and a connectivity change
        // both ask for data; the flag is cleared only in finishedLoadDataServer.
        if (!isLoadingNewData) {
            isLoadingNewData = true;
            // The limit and page are written to the parameter object from
            // ListSearchResult.instance() before the request, because getSearchCommodityCards
            // receives only this callback and not the paging values.
            AportParameter.ListSearchResult.instance().setLimit(NUMBER_OF_MODELS_ON_THE_SAME_PAGE).setPage(numberPage);
            getServiceHelper().getSearchCommodityCards(this);
        }
    }

    /**
     * Завершает загрузку данных с листа,отображая правильную информацию в списки
     */
    private void finishedLoadDataServer() {
        // Runs after both success and error, so the loading flag is always released and the next
        // scroll can request again.
        isLoadingNewData = false;
        if (searchList.size() > 0) {
            changeDeactiveStateView();
        } else if (!ConnectivityUtils.isConnected(getAportActivity())) {
            changeDeactiveStateView();
        } else {
            changeDeactiveStateView(R.string.search_list_empty, false);
        }
        listScrollView.onLoadMoreComplete();
        adapter.setData(searchList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSucceed(List<SearchCommodityCard> result) {
        // An empty page marks the end of the results. For example, if pages 1 and 2 return 20
        // items each and page 3 returns none, isLastPage becomes true and scrolling stops
        // requesting.
        if (result.size() <= 0) {
            isLastPage = true;
        }
        // The page number advances even on an empty page; this has no effect, since isLastPage
        // blocks further requests.
        numberPage++;
        searchList.addAll(result);
        finishedLoadDataServer();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The list state is settled first, then the inherited checkError handles the message.
        finishedLoadDataServer();
        checkError(errorMessage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map directly into searchList because the only extra row is the footer at the
        // end, and it is not clickable.
        final SearchCommodityCard card = searchList.get(position);
        isPopStack = true;
        // Price-line cards open their external URL in a web view. Other cards are saved to the
        // search history database and then opened as a product card by model ID.
        if (card.isPriceLine()) {
            WebViewFragment fr = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("webview_url", card.getExternalUrl());
            fr.setArguments(args);
            getAportActivity().replaceFragment(fr, true);
        } else {
            SearchRecord record = new SearchRecord();
            // History entries created from search have an empty barcode and are stamped with the
            // current date.
            record.setRecordBarcode("");
            record.setRecordDateNow();
            record.setRecordName(card.getModelName());
            record.setRecordPictureUrl(card.getImageURL());
            record.setRecordVersion(4);
            record.setRecordProducer(card.getProducerName());
            record.setRecordModelId(card.getModelID());
            AportApplication.getInstance().getData().recordDataBase.insertSearchOrUpdate(record);
            CardProductFragment fr = new CardProductFragment();
            Bundle args = new Bundle();
            args.putString("method", CardProductFragment.Method.METHOD_MODEL_ID.toString());
            args.putInt("model_id", searchList.get(position).getModelID());
            fr.setArguments(args);
            getAportActivity().replaceFragment(fr, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the history list when the history database has rows, otherwise to the
        // empty-history screen. The cursor is used only for its count and is closed afterwards.
        Cursor cursor = AportApplication.getInstance().getData().recordDataBase.getCursorForAdapter();
        if (cursor.getCount() > 0) {
            HistoryFragment fr = new HistoryFragment();
            getAportActivity().replaceFragment(fr, false);
        } else {
            HistoryNoneFragment fr = new HistoryNoneFragment();
            getAportActivity().replaceFragment(fr, false);
        }
        cursor.close();
    }
}
