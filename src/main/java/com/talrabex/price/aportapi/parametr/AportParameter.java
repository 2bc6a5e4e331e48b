/*
 * Holds the parameter values for requests to a remote API as lazily created process-wide
 * singletons, one nested class per kind of request, plus enums that supply path segments,
 * response-format extensions, sort-order strings and gender codes. Callers fetch a singleton
 * through its static instance(), fill it through setters (most return that same shared object, so
 * calls chain), and read it back through getters. Each holder except NecessarilyParametr has a
 * static reset method that writes its fields back to fixed values. Because every holder is one
 * static object, whatever one caller sets stays visible to every later reader until it is changed
 * or reset.
 */
package com.talrabex.price.aportapi.parametr;

import com.talrabex.price.classes.AportConstApplication;
import com.talrabex.price.typeclass.BOOL;
import com.talrabex.price.util.Constants;

import java.util.ArrayList;
import java.util.List;

public final class AportParameter {

    /**
     * Maps each sort choice to the text returned by formatterString; NONE yields the empty string,
     * the same value the order fields of ListGiftCards and ListCatalogCards hold when fresh and
     * after reset.
     */
    public enum Order {
        RECOMMENDED("recommended"),
        POPULAR("popular"),
        PRICE_QUALITY("price_quality"),
        PRICE_ASC("price_asc"),
        PRICE_DESC("price_desc"),
        NONE("");

        private String format = "";

        Order(String format) {
            this.format = format;
        }

        public String formatterString() {
            return format;
        }
    }

    /**
     * Each value carries its leading dot, so it can be appended straight to a method segment, for
     * example SEARCH plus JSON gives "search.json".
     */
    public enum ResponceFormat {
        JSON(".json"),
        XML(".xml");

        private String format = "";

        ResponceFormat(String format) {
            this.format = format;
        }

        public String formatterString() {
            return format;
        }
    }

    /**
     * Path segments for requests; SEPARATOR is the "/" itself for joining segments, while
     * CATALOG_BEST and LIST_EVENT already hold two segments joined by a slash.
     */
    public enum ApiMethod {
        CATEGORIES("categories"),
        CATALOG("catalog"),
        SEARCH("search"),
        CATALOG_BEST("catalog/best"),
        MODEL("model"),
        FILTERS("filters"),
        SEPARATOR("/"),
        PROPOSES("proposes"),
        OFFLINES("offlines"),
        BARCODE("barcode"),
        SIMILARS("similars"),
        SOCIAL("social"),
        LIST("list"),
        COMMENTS("comments"),
        USER("user"),
        AUTHORIZE("authorize"),
        REVIEW("review"),
        SELF("self"),
        LIKE("like"),
        GIFTS("gifts"),
        LIKES("likes"),
        INIT("init"),
        PUSH("push"),
        SYNC("sync"),
        DATA("data"),
        LIST_EVENT("event/list"),
        MY_EVENT("events"),
        CONTACTS("contacts"),
        IMPORT("import");

        private String apiMethod = "";

        ApiMethod(String apiMethod) {
            this.apiMethod = apiMethod;
        }

        public String formatterString() {
            return apiMethod;
        }
    }


    /**
     * Parameters for listing gift cards: gender, price range, age range, paging, category and
     * target id lists, and an order string, kept in one shared object.
     */
    public static class ListGiftCards {

        private static ListGiftCards instance;

        /**
         * Starts at UNUSED_DEFAULT_VALUE, but defaultListGiftCards writes MALE's code 1 instead,
         * so a fresh object and a reset one differ in gender.
         */
        private int gender        = AportConstApplication.UNUSED_DEFAULT_VALUE;
        private float    priceMin   = 0.0F;
        private float    priceMax   = 0.0F;
        private int limit;
        private int page;
        private int ageMin;
        private int ageMax;
        /**
         * Both lists start empty; setCategory and setTarget replace them with the caller's list
         * object itself.
         */
        private List<Integer> category = new ArrayList<>();
        private List<Integer> target = new ArrayList<>();
        private String order = "";

        /**
         * Creates the object on first call and returns that same object on every later call; the
         * private constructor makes this the only way to get one.
         */
        public static ListGiftCards instance() {
            if (instance == null) {
                instance = new ListGiftCards();
            }
            return instance;
        }

        private ListGiftCards() {}

        public int getGender() {
            return gender;
        }

        public float getPriceMin() {
            return priceMin;
        }

        public float getPriceMax() {
            return priceMax;
        }

        public int getLimit() {
            return limit;
        }

        public int getPage() {
            return page;
        }

        public int getAgeMin() {
            return ageMin;
        }

        public int getAgeMax() {
            return ageMax;
        }

        public List<Integer> getCategory() {
            return category;
        }

        public List<Integer> getTarget() {
            return target;
        }

        public String getOrder() {
            return order;
        }

        /**
         * Returns the static instance rather than this; as the constructor is private these are
         * the same object, so instance().setGender(2).setPage(1) updates one object.
         */
        public ListGiftCards setGender(int gender) {
            this.gender = gender;
            return instance;
        }

        public ListGiftCards setPriceMin(float priceMin) {
            this.priceMin = priceMin;
            return instance;
        }

        public ListGiftCards setPriceMax(float priceMax) {
            this.priceMax = priceMax;
            return instance;
        }

        public ListGiftCards setLimit(int limit) {
            this.limit = limit;
            return instance;
        }

        public ListGiftCards setPage(int page) {
            this.page = page;
            return instance;
        }

        public ListGiftCards setAgeMin(int ageMin) {
            this.ageMin = ageMin;
            return instance;
        }

        public ListGiftCards setAgeMax(int ageMax) {
            this.ageMax = ageMax;
            return instance;
        }

        /**
         * Keeps the passed list by reference, so a later defaultListGiftCards clears the caller's
         * own list; the list must not be null, or the clear() in the reset throws
         * NullPointerException.
         */
        public ListGiftCards setCategory(List<Integer> category) {
            this.category = category;
            return instance;
        }

        public ListGiftCards setTarget(List<Integer> target) {
            this.target = target;
            return instance;
        }

        public ListGiftCards setOrder(String order) {
            this.order = order;
            return instance;
        }



        /**
         * Resets the shared object in place; every field is written, so values left by an earlier
         * request cannot leak into the next one.
         */
        public static void defaultListGiftCards(){



            instance().gender      = Gender.MALE.getGender();
            // The chained assignment runs from right to left: the int 0 goes to ageMax, then
            // ageMin, limit and page, and is widened to 0.0F for priceMax and priceMin.
            instance().priceMin = instance().priceMax = instance().page = instance().limit = instance().ageMin = instance().ageMax = 0;

            // Empties the list objects currently held instead of replacing them, which also
            // empties any list a caller handed in through the setters.
            instance().category.clear();
            instance().target.clear();

            instance().order = "";
        }

    }



    /**
     * Holds only a gender code for gift-idea requests; setGender returns nothing, so it cannot be
     * chained.
     */
    public static class GiftIdeas {

        private static GiftIdeas instance;

        /**
         * gender starts at 0, which is Gender.NONE's code. It stays there until defaultGiftIdeas
         * sets it to MALE's 1.
         */
        private int gender;

        public static GiftIdeas instance() {
            if (instance == null) {
                instance = new GiftIdeas();
            }
            return instance;
        }

        public int getGender() {
            return gender;
        }


        public void setGender(int gender) {
            this.gender = gender;
        }

        /**
         * Writes MALE's code, 1 unless Gender.MALE.setGender has changed it, since the value is
         * read from the enum constant at call time.
         */
        public static void defaultGiftIdeas(){
            instance().setGender(Gender.MALE.getGender());
        }
    }

    /**
     * Parameters for liking one model: the model id and a like count.
     */
    public static class LikeCommodityCard {

        private static LikeCommodityCard instance;

        private int modelID;
        private int likes;

        {
            // The like count starts at 1 rather than the int default 0, and
            // defaultLikeCommodityCard restores the same 1.
            likes = 1;
        }

        public static LikeCommodityCard instance() {
            if (instance == null) {
                instance = new LikeCommodityCard();
            }
            return instance;
        }

        public int getModelID() {
            return modelID;
        }

        public int getLikes() {
            return likes;
        }

        /**
         * Returns the shared instance for chaining; setLikes returns nothing, so it has to come
         * last in a chain.
         */
        public LikeCommodityCard setModelID(int modelID) {
            this.modelID = modelID;
            return instance;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public static void defaultLikeCommodityCard(){
            instance().modelID = 0;
            instance().likes = 1;
        }
    }


    /**
     * Holds the model id whose comments are requested; the reset puts it back to 0.
     */
    public static class CommentCard {

        private static CommentCard instance;

        private int modelID;

        public static CommentCard instance() {
            if (instance == null) {
                instance = new CommentCard();
            }
            return instance;
        }

        public int getModelID() {
            return modelID;
        }

        public CommentCard setModelID(int modelID) {
            this.modelID = modelID;
            return instance;
        }

        public static void defaulCommentCard(){
            instance().modelID = 0;
        }
    }

    /**
     * Fields for posting a user review of a model: rating, a BOOL recommendation flag and several
     * text fields.
     */
    public static class CommentUser {

        private static CommentUser instance;

        private int modelID, rating;
        private BOOL recommend;
        private String commentType, createAt, review, text, positiveReview, negativeReview, name;

        {
            // The initializer gives recommend a BOOL object and every string the empty string, so
            // none of them starts as null.
            recommend = new BOOL();
            name = text = positiveReview = negativeReview = commentType = review = createAt = "";
        }

        public static CommentUser instance() {
            if (instance == null) {
                instance = new CommentUser();
            }
            return instance;
        }

        public int getModelID() {
            return modelID;
        }

        public int getRating() {
            return rating;
        }

        /**
         * Returns the held BOOL object itself, so changes a caller makes to it show up in the
         * shared parameters.
         */
        public BOOL isRecommend() {
            return recommend;
        }

        public String getText() {
            return text;
        }

        public String getPositiveReview() {
            return positiveReview;
        }

        public String getName() {
            return name;
        }

        public String getNegativeReview() {
            return negativeReview;
        }

        public String getCommentType() {
            return commentType;
        }

        public String getReview() {
            return review;
        }

        public String getCreateAt() {
            return createAt;
        }

        /**
         * Only this setter returns the instance for chaining; the other setters return nothing.
         */
        public CommentUser setModelID(int modelID) {
            this.modelID = modelID;
            return instance;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public void setRecommend(BOOL recommend) {
            this.recommend = recommend;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPositiveReview(String positiveReview) {
            this.positiveReview = positiveReview;
        }

        public void setNegativeReview(String negativeReview) {
            this.negativeReview = negativeReview;
        }

        public void setCommentType(String commentType) {
            this.commentType = commentType;
        }

        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setReview(String review) {
            this.review = review;
        }

        /**
         * Resets the shared object; the strings go back to the empty string and the numbers to 0.
         */
        public static void defaulCommentUser(){
            instance().rating   = instance().modelID     = 0;
            // Changes the held BOOL object in place instead of replacing it, so an object passed
            // in through setRecommend is the one altered, and a null passed there makes this line
            // throw NullPointerException.
            instance().recommend.setValue(0);
            instance().review   = instance().createAt    = instance().commentType = instance().text = instance().positiveReview = instance().negativeReview = instance().name= "";


        }
    }

    /**
     * Holds a card id and a barcode for a single-card request.
     */
    public static class ListCommodityCard {

        private static ListCommodityCard instance;

        private int cardID;

        /**
         * barcode stays null until setBarcode or defaultListCommodityCard assigns it; the reset
         * sets the empty string.
         */
        private String barcode;

        public static void defaultListCommodityCard(){

            instance().cardID = 0;
            instance().barcode = "";
        }

        public static ListCommodityCard instance() {
            if (instance == null) {
                instance = new ListCommodityCard();
            }
            return instance;
        }

        public int getCardID() {
            return cardID;
        }

        public String getBarcode() {
            return barcode;
        }

        public ListCommodityCard setCardID(int cardID) {
            this.cardID = cardID;
            return instance;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }
    }

    /**
     * Paging values for the proposes list; both start at 0 and reset to 0.
     */
    public static class ListProposesCard {

        private static ListProposesCard instance;

        private int limit, page;

        public static void defaultListProposesCard(){
            ListProposesCard.instance().page = ListProposesCard.instance().limit = 0;
        }

        public static ListProposesCard instance() {
            if (instance == null) {
                instance = new ListProposesCard();
            }
            return instance;
        }

        private ListProposesCard() {}

        public int getLimit() {
            return limit;
        }

        public ListProposesCard setLimit(int limit) {
            this.limit = limit;
            return instance;
        }

        public int getPage() {
            return page;
        }

        public ListProposesCard setPage(int page) {
            this.page = page;
            return instance;
        }
    }

    /**
     * Category id and paging for the best-cards list, all starting at 0 and reset to 0.
     */
    public static class ListBestTapeCard {

        private static ListBestTapeCard instance;

        private int categoryID, limit, page;

        public static void defaultListBestTapeCard(){
            ListBestTapeCard.instance().page = ListBestTapeCard.instance().limit = ListBestTapeCard.instance().categoryID = 0;
        }

        public static ListBestTapeCard instance() {
            if (instance == null) {
                instance = new ListBestTapeCard();
            }
            return instance;
        }

        private ListBestTapeCard() {}

        public int getCategoryID() {
            return categoryID;
        }

        public int getLimit() {
            return limit;
        }

        public int getPage() {
            return page;
        }

        public ListBestTapeCard setCategoryID(int categoryID) {
            this.categoryID = categoryID;
            return instance;
        }

        public ListBestTapeCard setLimit(int limit) {
            this.limit = limit;
            return instance;
        }

        public ListBestTapeCard setPage(int page) {
            this.page = page;
            return instance;
        }
    }

    /**
     * Category id and a childs value for listing categories.
     */
    public static class ListCategories {

        private static ListCategories instance;

        private int categoryID, childs;

        public static ListCategories instance() {
            if (instance == null) {
                instance = new ListCategories();
            }
            return instance;
        }

        public int getCategoryID() {
            return categoryID;
        }

        public int getChilds() {
            return childs;
        }

        /**
         * Returns this, while setChilds returns the static instance; when called on the object
         * from instance() both continue the chain on that same object.
         */
        public ListCategories setCategoryID(int categoryID) {
            this.categoryID = categoryID;
            return this;
        }

        public ListCategories setChilds(int childs) {
            this.childs = childs;
            return instance;
        }

        public static void defaultListCategories(){
            instance().childs = instance().categoryID = 0;
        }
    }

    /**
     * Filters for listing catalog cards: shop, price range, paging, category, producer ids, prop
     * strings and an order string.
     */
    public static class ListCatalogCards {

        private static ListCatalogCards instance;

        /**
         * shop and the price bounds start at UNUSED_DEFAULT_VALUE, while limit, page and
         * categoryID start at 0; defaultListCatalogCards restores exactly these starting values.
         */
        private int shop     = AportConstApplication.UNUSED_DEFAULT_VALUE,
                    limit, page, categoryID;
        /**
         * The int-compatible constant is widened to float here, so comparing priceMin with
         * UNUSED_DEFAULT_VALUE still matches while it is unset.
         */
        private float priceMin  = AportConstApplication.UNUSED_DEFAULT_VALUE,
                      priceMax  = AportConstApplication.UNUSED_DEFAULT_VALUE;
        private List<Integer> producerId = new ArrayList<>();
        private List<String> prop  = new ArrayList<>();
        private String order = "";

        public static ListCatalogCards instance() {
            if (instance == null) {
                instance = new ListCatalogCards();
            }
            return instance;
        }

        private ListCatalogCards() {}

        public int getShop() {
            return shop;
        }

        public float getPriceMin() {
            return priceMin;
        }

        public float getPriceMax() {
            return priceMax;
        }

        public int getLimit() {
            return limit;
        }

        public int getPage() {
            return page;
        }

        public int getCategoryID() {
            return categoryID;
        }

        public List<Integer> getProducerId() {
            return producerId;
        }

        public List<String> getProp() {
            return prop;
        }

        public String getOrder() {
            return order;
        }

        public ListCatalogCards setShop(int shop) {
            this.shop = shop;
            return instance;
        }

        public ListCatalogCards setPriceMin(float priceMin) {
            this.priceMin = priceMin;
            return instance;
        }

        public ListCatalogCards setPriceMax(float priceMax) {
            this.priceMax = priceMax;
            return instance;
        }

        /**
         * Returns nothing, unlike the neighbouring setters, so it ends a chain; setProducerId and
         * setProp do the same.
         */
        public void setLimit(int limit) {
            this.limit = limit;
        }

        public ListCatalogCards setPage(int page) {
            this.page = page;
            return instance;
        }

        public ListCatalogCards setCategoryID(int categoryID) {
            this.categoryID = categoryID;
            return instance;
        }

        /**
         * Stores the caller's list by reference; the reset's clear() then empties that caller's
         * list, and it fails on a null list.
         */
        public void setProducerId(List<Integer> producerId) {
            this.producerId = producerId;
        }

        public void setProp(List<String> prop) {
            this.prop = prop;
        }

        public ListCatalogCards setOrder(String order) {
            this.order = order;
            return instance;
        }

        public static void defaultListCatalogCards(){

            instance().shop     = AportConstApplication.UNUSED_DEFAULT_VALUE;
            instance().priceMin = AportConstApplication.UNUSED_DEFAULT_VALUE;
            instance().priceMax = AportConstApplication.UNUSED_DEFAULT_VALUE;
            instance().limit = instance().page = instance().categoryID = 0;
            instance().producerId.clear();
            instance().prop.clear();
            instance().order = "";
        }
    }

    /**
     * Holds one category id for filter requests.
     */
    public static class FilterCategory {

        private static FilterCategory instance;

        private int catID;
        {
            // The initializer and defaultFilterCategory both use UNUSED_DEFAULT_VALUE, so a fresh
            // object and a reset one look the same.
            catID  = AportConstApplication.UNUSED_DEFAULT_VALUE;
        }

        public static FilterCategory instance() {
            if (instance == null) {
                instance = new FilterCategory();
            }
            return instance;
        }

        public int getCatID() {
            return catID;
        }

        public FilterCategory setCatID(int catID) {
            this.catID = catID;
            return instance;
        }

        public static void defaultFilterCategory(){
            FilterCategory.instance().catID = AportConstApplication.UNUSED_DEFAULT_VALUE;

        }
    }

    /**
     * Numeric gender codes: MALE 1, FEMALE 2, NONE 0.
     */
    public enum Gender {
        MALE(1),
        FEMALE(2),
        NONE(0);

        private int gender;
        {
            // Instance initializers run before the constructor body, so this 1 is always
            // overwritten by the value passed to the constructor.
            gender = 1;
        }

        Gender(int gender) {
            setGender(gender);
        }

        public int getGender() {
            return gender;
        }

        /**
         * Each constant is a single object, so calling this changes that constant's code for every
         * user in the process, including defaultListGiftCards and defaultGiftIdeas.
         */
        public void setGender(int gender) {
            this.gender = gender;
        }
    }

    /**
     * Values sent with requests in general: a sign string, device id and name, and a geographic
     * position; it has no reset method, so values stay until set again.
     */
    public static class NecessarilyParametr   {

        private static NecessarilyParametr instance;
        /**
         * The three strings start as null, not the empty string, until their setters are called.
         */
        private String  sign, deviceID, deviceName;
        private double geographicLongitude, geographicLatitude;

        {
            // Both coordinates start at UNUSED_DEFAULT_VALUE, which the getters treat as "not
            // set".
            geographicLatitude = geographicLongitude = AportConstApplication.UNUSED_DEFAULT_VALUE;
        }

        public static NecessarilyParametr instance() {
            if (instance == null) {
                instance = new NecessarilyParametr();
            }
            return instance;
        }

        private NecessarilyParametr() {
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        /**
         * Falls back to Constants.DEFAULT_LAT while the field still equals the marker value; a
         * latitude set to exactly that value is reported as the default as well.
         */
        public double getGeographicLatitude() {
            return geographicLatitude == AportConstApplication.UNUSED_DEFAULT_VALUE

                    ? Constants.DEFAULT_LAT
                    : geographicLatitude;
        }

        /**
         * Same fallback as the latitude getter, using Constants.DEFAULT_LON when no longitude has
         * been set.
         */
        public double getGeographicLongitude() {
            return geographicLongitude == AportConstApplication.UNUSED_DEFAULT_VALUE

                    ? Constants.DEFAULT_LON
                    : geographicLongitude;
        }

        public String getSign() {
            return sign;
        }

        public NecessarilyParametr setDeviceID(String deviceID) {
            this.deviceID = deviceID;
            return instance;
        }

        public NecessarilyParametr setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return instance;
        }

        public NecessarilyParametr setGeographicLatitude(double geographicLatitude) {
            this.geographicLatitude = geographicLatitude;
            return instance;
        }

        public NecessarilyParametr setGeographicLongitude(double geographicLongitude) {
            this.geographicLongitude = geographicLongitude;
            return instance;
        }

        public NecessarilyParametr setSign(String sign) {
            this.sign = sign;
            return instance;
        }
    }

    /**
     * Paging values and the search text for search requests; paramSearch starts as the empty
     * string, not null.
     */
    public static class ListSearchResult {

        private static ListSearchResult instance;

        private int limit, page;
        private String paramSearch = "";


        public static ListSearchResult instance() {
            if (instance == null) {
                instance = new ListSearchResult();
            }
            return instance;
        }

        public int getLimit() {
            return limit;
        }

        public int getPage() {
            return page;
        }

        public String getParamSearch() {
            return paramSearch;
        }

        public ListSearchResult setLimit(int limit) {
            this.limit = limit;
            return instance;
        }

        public ListSearchResult setPage(int page) {
            this.page = page;
            return instance;
        }

        public ListSearchResult setParamSearch(String paramSearch) {
            this.paramSearch = paramSearch;
            return instance;
        }

        /**
         * Writes page and limit back to 0 and the search text to the empty string, matching a
         * fresh object.
         */
        public static void defaultListSearchResult(){
            ListSearchResult.instance().page = ListSearchResult.instance().limit = 0;
            ListSearchResult.instance().paramSearch = "";
        }
    }

    /**
     * Model id and paging for the similar-cards list; every field starts at 0 and the reset writes
     * 0 back.
     */
    public static class ListSimilarTapeCard {

        private static ListSimilarTapeCard instance;

        private int modelID, page, limit;

        public static void defaultListSimilarTapeCard(){

            ListSimilarTapeCard.instance().page = 0;
            ListSimilarTapeCard.instance().limit = 0;
            ListSimilarTapeCard.instance().modelID = 0;
        }

        public static ListSimilarTapeCard instance() {
            if (instance == null) {
                instance = new ListSimilarTapeCard();
            }
            return instance;
        }

        private ListSimilarTapeCard() {
        }
        public int getLimit() {
            return limit;
        }

        public int getModelID() {
            return modelID;
        }

        public int getPage() {
            return page;
        }

        public ListSimilarTapeCard setLimit(int limit) {
            this.limit = limit;
            return instance;
        }

        public ListSimilarTapeCard setModelID(int modelID) {
            this.modelID = modelID;
            return instance;
        }

        public ListSimilarTapeCard setPage(int page) {
            this.page = page;
            return instance;
        }
    }

    /**
     * Holds the model id for a price request; the reset writes it back to 0.
     */
    public static class PriceCard {

        private static PriceCard instance;

        private int modelID;

        public static void defaulPriceCard(){
            PriceCard.instance().modelID = 0;
        }

        public static PriceCard instance() {
            if (instance == null) {
                instance = new PriceCard();
            }
            return instance;
        }

        public int getModelID() {
            return modelID;
        }

        public PriceCard setModelID(int modelID) {
            this.modelID = modelID;
            return instance;
        }
    }

    /**
     * Paging and a start-time range for listing events; the two time bounds are longs and start at
     * 0.
     */
    public static class ListEvent {

        private static ListEvent instance;

        private int page = 0;
        private int limit = 0;
        private long startTimeMin = 0;
        private long startTimeMax = 0;

        public static ListEvent instance() {
            if (instance == null) {
                instance = new ListEvent();
            }
            return instance;
        }

        private ListEvent() {}

        public int getLimit() {
            return limit;
        }

        public int getPage() {
            return page;
        }

        public long getStartTimeMin() {
            return startTimeMin;
        }

        /**
         * Returns nothing, so, unlike most setters in this class, the time setters cannot be
         * chained.
         */
        public void setStartTimeMin(long startTimeMin) {
            this.startTimeMin = startTimeMin;
        }

        public long getStartTimeMax() {
            return startTimeMax;
        }

        public void setStartTimeMax(long startTimeMax) {
            this.startTimeMax = startTimeMax;
        }

        /**
         * Writes all four fields back to 0, the same values the field initializers give a fresh
         * object.
         */
        public static void defaultListEvent(){
            instance().page = 0;
            instance().limit = 0;
            instance().startTimeMin = 0;
            instance().startTimeMax = 0;

        }
    }
}
