/*
 * Builds a vertical card of price offers: a header with the minimum cost and an offer count, a
 * spinning progress view, and then one row per firm. Loading runs in two stages. loadProposesCard
 * splits countAllPrice into pages of twenty and sends one request per page, with this view as the
 * callback, and countGroup counts the replies down. When it reaches zero, a
 * CardProposesPartyLayout asks for party offers. Once that reply or its final error arrives, the
 * two lists are sorted and merged, up to five rows are shown, any further rows go into a
 * collapsible group, and the spinner is hidden.
 */
package com.talrabex.price.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.price.R;
import com.talrabex.price.dao.ProposesModel;
import com.talrabex.price.dao.ProposesPartyModel;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.service.ServiceHelper;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.util.DisplayUtil;
import com.talrabex.price.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the callback for every page request, while the nested CardProposesPartyLayout is the
 * callback for the single party request; both write into the price and partyPrice lists owned
 * here.
 */
public class CardProposeLayout extends LinearLayout implements AcquireResponceCallback<List<ProposesModel>> {

    /**
     * Number of rows shown directly before the rest move into the collapsible group; a run of
     * same-firm offers counts as one row.
     */
    private static final int DEFAULT_VALUE_GROUP_CONTAINER = 5;

    /**
     * Page size for offer requests; getLimit asks for this many on every page but the last.
     */
    private static final int NUMBER_OF_VALID_VALUES_PAGE = 20;
    private final Context context;
    private Animation animRotation;

    private CardProductFragment.ContainerListener containerListener;

    /**
     * Total offers expected from the server; 0 skips the paged requests and goes straight to the
     * party request.
     */
    private int countAllPrice;
    /**
     * Rows added so far, both direct and in the collapsible group; shown in the header and on the
     * group title.
     */
    private int countPrice;
    /**
     * Page replies still awaited; set in loadNewDataFromServer and decremented by each onSucceed
     * or onError.
     */
    private int countGroup;
    private ServiceHelper serviceHelper;
    private LayoutInflater inflater;


    /**
     * Replaced wholesale by the party reply, then copied into price by mergePriceList.
     */
    private List<ProposesPartyModel> partyPrice;
    /**
     * Offers from all page replies; sorted by firm name before the party offers are appended.
     */
    private List<ProposesModel> price;

    private FontTextView textPrice;
    private FontTextView textCountPrice;

    private View header;

    /**
     * Must be set before the user collapses the group, since collapsing calls scrollToTop on it.
     */
    private TopScroller topScroller;

    /**
     * Hidden once loading ends; stays visible with an invisible spinner when there is no
     * connection.
     */
    private View progressView;
    private ImageView proposeProgress;

    public CardProposeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CardProposeLayout(Context context) {
        super(context);
        this.context = context;
        initialize(context);
    }

    /**
     * countAllPrice decides how many page requests are sent. containerListener gives every row a
     * click listener that opens its link.
     */
    public CardProposeLayout(Context context, ServiceHelper serviceHelper, CardProductFragment.ContainerListener containerListener, float minCost, int countAllPrice) {
        super(context);
        this.context = context;
        this.serviceHelper = serviceHelper;
        this.countAllPrice = countAllPrice;
        this.containerListener = containerListener;
        initialize(context, minCost);
    }

    /**
     * countAllPrice stays 0 here, so loading skips the paged requests and asks only for party
     * offers. Without a containerListener the rows open no link.
     */
    public CardProposeLayout(Context context, ServiceHelper serviceHelper, float minCost) {
        super(context);
        this.context = context;
        this.serviceHelper = serviceHelper;
        initialize(context, minCost);
    }

    /**
     * The header is added first and the progress view below it, so offer rows added later sit
     * under both until the progress view is set to GONE.
     */
    private void initialize(Context context) {
        partyPrice = new ArrayList<>();
        price = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        progressView = inflater.inflate(R.layout.progress_layout,null);

        animRotation = AnimationUtils.loadAnimation(context, R.anim.repeat_rotate);
        proposeProgress = (ImageView) progressView.findViewById(R.id.progress_load_content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The spinner gets 15 dp above and below and is centered; it rotates until
        // finishedLoadDataServer clears the animation.
        layoutParams.topMargin = layoutParams.bottomMargin = (int) DisplayUtil.convertDpToPixel(15, context);
        layoutParams.gravity = Gravity.CENTER;
        proposeProgress.setLayoutParams(layoutParams);
        proposeProgress.startAnimation(animRotation);

        progressView.setVisibility(View.VISIBLE);

        header = inflater.inflate(R.layout.card_header_price, null);
        textPrice = (FontTextView) header.findViewById(R.id.card_header_value_cost);
        textCountPrice = (FontTextView) header.findViewById(R.id.card_header_price_count);

        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ));
        setOrientation(VERTICAL);
        addView(header);
        addView(progressView);

    }

    private void initialize(Context context, float minCost) {
        initialize(context);
        // minCost is cut to an int before formatting, so 99.9 is shown as 99.
        textPrice.setText(MathUtil.digitNumber((int) minCost));
    }

    /**
     * Reports each touch that reaches this view as handled, so it is not passed up to the parent
     * views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Stops the spinner and removes the progress view from layout; reached through the party stage
     * after the rows are built.
     */
    private void finishedLoadDataServer() {
        proposeProgress.clearAnimation();
        progressView.setVisibility(View.GONE);
    }

    public TopScroller getTopScroller() {
        return topScroller;
    }

    /**
     * True once any offer is stored: a page reply, or party offers merged during row building.
     */
    public boolean isLoadedProposesCard() {
        return price.size() > 0;
    }

    /**
     * Builds the offer rows once the party stage finishes. Sorting and merging must come first,
     * because the grouping below merges only neighbouring entries with equal firm names.
     */
    private void createChildPriceAport() {
        if (price.size() > 0 || partyPrice.size() > 0) {
            textCountPrice.setVisibility(VISIBLE);

        }else textCountPrice.setVisibility(GONE);

        sortedPricesList();
        mergePriceList();
        // first marks whether the 10 dp top margin is applied, countGroupContainer counts rows,
        // and mergeC counts the offers in the current run of one firm.
        boolean first = false;
        int countGroupContainer = 0;
        int mergeC = 1;

        // Example with firms A, A, B, C, D, E, F, F, G at indices 0 to 8: the A run gives one row
        // with counter 2, B to E fill the five direct rows, at i = 6 the F run starts, and at i =
        // 7 the sixth row is reached, so createChildPrice(7, 2) builds F with counter 2 and G in
        // the hidden group; countPrice ends at 7.
        for (int i = 0; i < price.size();i++) {
            // consecutive offers of the same firm are shown as one row with a counter
            if (i+1 < price.size() && price.get(i).getFirm().getFirmName().equals(price.get(i+1).getFirm().getFirmName())){
                mergeC++;
                continue;
            }
            countGroupContainer++;
            if (countGroupContainer <= DEFAULT_VALUE_GROUP_CONTAINER) {
                View v = inflater.inflate(R.layout.card_product_price, null);

                if (containerListener != null) {
                    CardProductFragment.ContainerListener.CardProductOpenWebViewClickListener clickListener = containerListener.new CardProductOpenWebViewClickListener();

                    clickListener.setUrl(price.get(i).getUrl());
                    v.setOnClickListener(clickListener);
                }

                FontTextView name = (FontTextView) v.findViewById(R.id.card_product_price_name);
                name.setText(price.get(i).getFirm().getFirmName());


                // set price
                setPriceAndUnit(v, i);

                // The counter appears only when a run had more than one offer; mergeC is then
                // reset for the next run.
                if (mergeC > 1) {
                    FontTextView count = (FontTextView) v.findViewById(R.id.card_product_price_count);
                    count.setVisibility(VISIBLE);
                    count.setText(String.valueOf(mergeC));
                    mergeC = 1;
                }

                addView(v);
                countPrice++;
                // Only the first direct row gets a 10 dp top margin, which replaces its layout
                // params.
                if (!first) {
                    first = true;
                    LinearLayout.LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = (int) DisplayUtil.convertDpToPixel(10, context);
                    v.setLayoutParams(layoutParams);
                }
                // A 10 dp bottom padding is added when the last offer lands among the direct rows,
                // that is, when no group follows.
                if (i+1 >=price.size())
                    this.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) DisplayUtil.convertDpToPixel(10, context));
            } else {
                // the remaining offers go into a collapsible group
                final View groupPrice = inflater.inflate(R.layout.card_group_price_container, null);
                final FontTextView groupName = (FontTextView) groupPrice.findViewById(R.id.card_group_price_name);
                final FontTextView groupCountPrice = (FontTextView) groupPrice.findViewById(R.id.card_group_price_count);
                final ImageView groupArrow = (ImageView) groupPrice.findViewById(R.id.card_group_price_arrow);
                ImageView groupDescriptionArrow = (ImageView) groupPrice.findViewById(R.id.card_group_description_arrow);
                groupName.setText(R.string.text_title_group_price_expand_collapse);

                // The hidden list starts at the current index and inherits mergeC, so the run that
                // crossed the limit keeps its full count.
                View child = createChildPrice(i, mergeC);
                // Tapping the group title toggles the hidden list and turns the arrow; collapsing
                // also scrolls through topScroller.
                groupPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation arrowAnimation;
                        if (child.getVisibility() == GONE) {
                            arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.turn_off_rotate3);
                            child.setVisibility(VISIBLE);
                        } else {
                            arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.turn_on_rotate3);
                            child.setVisibility(GONE);
                            topScroller.scrollToTop(child);
                        }
                        groupArrow.startAnimation(arrowAnimation);
                    }
                });

                // countPrice already includes the rows made by createChildPrice, so the title
                // shows the total row count, not just the hidden rows.
                groupCountPrice.setText(String.valueOf(countPrice));
                child.setVisibility(GONE);
                // This order of adding puts the hidden list above the dotted divider and the group
                // title, so it expands above the title.
                addView(child);
                View divider = inflater.inflate(R.layout.card_line_dotted, null);
                divider.setPadding(divider.getPaddingLeft(), (int) DisplayUtil.convertDpToPixel(10, context), divider.getPaddingRight(), divider.getPaddingBottom());
                addView(divider);
                addView(groupPrice);
                // Every remaining offer is already in the hidden list, so the loop ends here.
                break;
            }
        }
        // The header count is in rows, so a run of same-firm offers counts once.
        textCountPrice.setText(String.valueOf(countPrice));
    }

    /**
     * Repeats the direct-row loop without a limit, starting at startPos with countMerge offers
     * already counted for the current firm; each row built adds to countPrice.
     */
    private View createChildPrice(int startPos, int countMerge) {
        LinearLayout child = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        child.setLayoutParams(layoutParams);
        child.setOrientation(VERTICAL);
        int mergeC = countMerge;
        for (int i = startPos; i < price.size(); i++ ) {
            if (i+1 < price.size() && price.get(i).getFirm().getFirmName().equals(price.get(i+1).getFirm().getFirmName())){
                mergeC++;
                continue;
            }
            View v = inflater.inflate(R.layout.card_product_price, null);

            if (containerListener != null) {
                CardProductFragment.ContainerListener.CardProductOpenWebViewClickListener clickListener = containerListener.new CardProductOpenWebViewClickListener();

                clickListener.setUrl(price.get(i).getUrl());
                v.setOnClickListener(clickListener);
            }

            FontTextView name = (FontTextView) v.findViewById(R.id.card_product_price_name);
            name.setText(price.get(i).getFirm().getFirmName());


            // set price
            setPriceAndUnit(v, i);

            if (mergeC > 1) {
                FontTextView count = (FontTextView) v.findViewById(R.id.card_product_price_count);
                count.setVisibility(VISIBLE);
                count.setText(String.valueOf(mergeC));
                mergeC = 1;
            }

            child.addView(v);
            countPrice++;
        }
        return child;
    }

    /**
     * The price, turned into a string, goes through MathUtil.digitString, and the unit shown is
     * the currency code of offer i.
     */
    private void setPriceAndUnit(View v, int i) {
        String cost = MathUtil.digitString(String.valueOf(price.get(i).getPrice()));
        FontTextView costView = (FontTextView) v.findViewById(R.id.card_product_price_cost);
        FontTextView unitView = (FontTextView) v.findViewById(R.id.card_product_price_unit);
        String unit = price.get(i).getCurrency().getCurrencyCode();
        costView.setText(cost);
        unitView.setText(unit);
    }

    /**
     * Every page asks for 20 offers except the last, which takes the rest: with countAllPrice 45
     * and countGroup 3 the result is [20, 20, 5]. countGroup must be at least 1, which the caller
     * ensures by calling only when countAllPrice is positive.
     */
    private int[] getLimit(int countGroup) {
        int[] limit = new int[countGroup];
        for (int i = 0; i < countGroup - 1; i++) {
            limit[i] = NUMBER_OF_VALID_VALUES_PAGE;
        }
        limit[countGroup - 1] = countAllPrice - (countGroup - 1) * NUMBER_OF_VALID_VALUES_PAGE;
        return limit;
    }


    private void loadNewDataFromServer() {
        // one request per page of NUMBER_OF_VALID_VALUES_PAGE offers
        countGroup = countAllPrice / NUMBER_OF_VALID_VALUES_PAGE;
        // Rounds up: 45 offers give 45 / 20 = 2 full pages plus one for the remaining 5, so
        // countGroup is 3.
        if (NUMBER_OF_VALID_VALUES_PAGE * countGroup < countAllPrice) {
            countGroup += 1;
        }

        // countGroup must hold the page count before the requests go out, since each reply counts
        // it down.
        if (countAllPrice > 0) {
            int[] limit = getLimit(countGroup);

            for (int i = 0, page = 1; i < countGroup; i++, page++) {
                serviceHelper.getProposesModel(this, limit[i], page);
            }
        } else {
            new CardProposesPartyLayout(context);
        }

    }

    /**
     * Without a connection nothing is requested, and the spinner is hidden while the progress view
     * keeps its space.
     */
    public void loadProposesCard() {
        if (ConnectivityUtils.isConnected(context)) {
            loadNewDataFromServer();
        } else {
            proposeProgress.setVisibility(INVISIBLE);
            progressView.setVisibility(VISIBLE);
        }
    }

    /**
     * Copies each party offer into a ProposesModel so both kinds render alike: the title becomes
     * the firm name and the minimum price becomes the price. They are appended after the sort, so
     * they follow the sorted offers in partyPrice order.
     */
    private void mergePriceList() {

        for (int i = 0; i < partyPrice.size(); i++) {
            ProposesModel proposesModel = new ProposesModel();
            ProposesModel.Currency currency = proposesModel.new Currency();
            currency.setCurrencyCode(partyPrice.get(i).getCurrency().getCurrencyCode());
            currency.setCurrencyName(partyPrice.get(i).getCurrency().getCurrencyName());
            currency.setCurrencyNameShortcut(partyPrice.get(i).getCurrency().getCurrencyNameShortcut());
            proposesModel.setCurrency(currency);
            ProposesModel.Firm firm = proposesModel.new Firm();
            firm.setFirmName(partyPrice.get(i).getTitle());
            proposesModel.setFirm(firm);
            proposesModel.setUrl(partyPrice.get(i).getUrl());
            proposesModel.setPrice(partyPrice.get(i).getMinPrice());

            firm.setFirmName(partyPrice.get(i).getTitle());

            price.add(proposesModel);
        }

    }

    /**
     * Sorting offers by firm name makes equal names adjacent for grouping; party offers are sorted
     * by description, which sets the order they are appended in.
     */
    private void sortedPricesList() {
        Collections.sort(price, new Comparator<ProposesModel>() {
            @Override
            public int compare(ProposesModel lhs, ProposesModel rhs) {
                return lhs.getFirm().getFirmName().compareTo(rhs.getFirm().getFirmName());
            }
        });
        Collections.sort(partyPrice, new Comparator<ProposesPartyModel>() {
            @Override
            public int compare(ProposesPartyModel lhs, ProposesPartyModel rhs) {
                return lhs.getDescription().compareTo(rhs.getDescription());
            }
        });
    }

    public void setTopScroller(TopScroller topScroller) {
        this.topScroller = topScroller;
    }

    /**
     * A failed page still counts as answered, so the party request goes out once every page has
     * replied or failed.
     */
    @Override
    public void onError(int errorCode, String message) {
        countGroup--;
        if (countGroup <= 0) {
            new CardProposesPartyLayout(context);
        }
    }

    /**
     * Each reply is stored exactly once: the last awaited reply (countGroup 1) before the party
     * request starts, the others in the else branch.
     */
    @Override
    public void onSucceed(List<ProposesModel> value) {
        if (countGroup == 1) price.addAll(value);
        countGroup--;
        if (countGroup <= 0) {
            new CardProposesPartyLayout(context);
        } else {
            price.addAll(value);
        }
    }


    /**
     * Holds the callback for the party request: constructing it sends the request, and its reply
     * or final error builds the rows.
     */
    private class CardProposesPartyLayout extends LinearLayout implements AcquireResponceCallback<List<ProposesPartyModel>> {

        /**
         * Milliseconds to wait before repeating the party request after error code 202.
         */
        private static final int DELAY_TIME_FOR_RESEND_REQUEST = 5000;

        public CardProposesPartyLayout(Context context) {
            super(context);
            loadNewDataFromServer();
        }

        private void loadNewDataFromServer() {
            serviceHelper.getProposesPartyModel(this);
        }

        /**
         * Replaces partyPrice with the reply list and builds the card.
         */
        @Override
        public void onSucceed(List<ProposesPartyModel> value) {
            partyPrice = value;
            finishedLoadDataServer();
        }

        /**
         * Error code 202 repeats the request after five seconds, for as long as 202 comes back;
         * any other code builds the card from what is already loaded.
         */
        @Override
        public void onError(int errorCode, String message) {
            if (errorCode == 202) {
                // The Handler binds to the looper of the thread running onError, so the retry runs
                // on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        serviceHelper.getProposesPartyModel(CardProposesPartyLayout.this);
                    }
                }, DELAY_TIME_FOR_RESEND_REQUEST);
            } else finishedLoadDataServer();
        }

        /**
         * Shows the minimum-price area when there is any offer and otherwise sets the no-offers
         * title; either way the outer method then hides the spinner.
         */
        private void finishedLoadDataServer() {


            if (price.size() > 0 || partyPrice.size() > 0) {


                View birkaView = header.findViewById(R.id.card_header_birka_layout);
                birkaView.setVisibility(VISIBLE);

                FontTextView textMinPrice = (FontTextView) birkaView.findViewById(R.id.card_header_value_cost);
                FontTextView textMinUnit = (FontTextView) birkaView.findViewById(R.id.card_header_cost_ru);

                // With only party offers, the header minimum comes from the cheapest of them,
                // shown as String.valueOf of the float with the text_name_unit_usd unit.
                if (price.size() <= 0) {
                    textMinUnit.setText(R.string.text_name_unit_usd);
                    // This sort by minimum price reorders partyPrice, which createChildPriceAport
                    // then sorts again by description.
                    Collections.sort(partyPrice, new Comparator<ProposesPartyModel>() {
                        @Override
                        public int compare(ProposesPartyModel lhs, ProposesPartyModel rhs) {
                            return Float.compare(lhs.getMinPrice(), rhs.getMinPrice());
                        }
                    });
                    textMinPrice.setText(String.valueOf(partyPrice.get(0).getMinPrice()));
                }

                createChildPriceAport();

            } else {
                FontTextView title = (FontTextView) header.findViewById(R.id.card_header_price_name);
                title.setText(R.string.text_header_title_no_offers);
            }
            // Calls the outer method of the same name to stop the spinner.
            CardProposeLayout.this.finishedLoadDataServer();
        }
    }

}
