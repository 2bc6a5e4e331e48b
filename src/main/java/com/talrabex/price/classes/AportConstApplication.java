/*
 * Holds the literal key strings used to build requests to a remote API and to read fields from its
 * responses, grouped by feature: categories, product lists, filters, gift ideas, user profile,
 * product card, comments, proposes, events and social networks. Every member is static, and all
 * but UNUSED_DEFAULT_VALUE are final; those final String and int constants are compile-time
 * constants, so other classes copy their values in when compiled and must be rebuilt after a value
 * here changes. Many names share one text, such as "page", "limit" or "lat", and are
 * interchangeable at run time.
 */
package com.talrabex.price.classes;

public class AportConstApplication {

	// General request data
	// Data device use
	public static final String APORT_API_PARAMETR_DEVICE_NAME = "2";
	public final static String REQUEST_SIGN = "sign";
	/**
	 * Upper case, unlike the neighbouring keys; String.equals is case-sensitive, so "debug" would
	 * not match it.
	 */
	public final static String REQUEST_DEBUG_USE = "DEBUG";
	public final static String REQUEST_DEVICE_ID = "devid";
	public final static String REQUEST_DEVICE_NAME = "devname";
	/**
	 * The four-letter text "NULL", not a Java null reference: a check for it needs equals, and a
	 * real null URL will not match it.
	 */
	public final static String URL_NULL = "NULL";

	// Request data
	public final static String REQUEST_LIKES_SET = "set";
	/**
	 * Spelled the same as RESPONCE_CATEGORIES_CATEGORY_ID, so the request key and the response
	 * field share one text.
	 */
	public final static String REQUEST_CATEGORIES_CATEGORY_ID = "category_id";
	/**
	 * Differs from RESPONCE_CATEGORIES_CHILDREN ("children"); the request and response spellings
	 * differ, so neither constant can stand in for the other.
	 */
	public final static String REQUEST_CATEGORIES_CHILDS = "childs";

	/**
	 * Same text as REQUEST_TAPE_PRODUCT_LATITUDE, and REQUEST_CATEGORIES_LONGITUDE matches
	 * REQUEST_TAPE_PRODUCT_LONGITUDE; editing one pair leaves the other unchanged.
	 */
	public final static String REQUEST_CATEGORIES_LATITUDE = "lat";

	public final static String REQUEST_CATEGORIES_LONGITUDE = "lng";

	// Request: Tape COMMODITY
	public final static String REQUEST_TAPE_PRODUCT_CATEGORY_ID = "cat_id";
	public final static String REQUEST_TAPE_PRODUCT_PAGE = "page";
	public final static String REQUEST_TAPE_PRODUCT_LIMIT = "limit";
	public final static String REQUEST_TAPE_PRODUCT_ORDER = "order";
	/**
	 * The brackets are part of the key text itself; these two strings equal
	 * REQUEST_GIFT_IDEAS_PRICE_MIN and REQUEST_GIFT_IDEAS_PRICE_MAX.
	 */
	public final static String REQUEST_TAPE_PRODUCT_PRICE_MIN = "price[min]";
	public final static String REQUEST_TAPE_PRODUCT_PRICE_MAX = "price[max]";
	/**
	 * Differs from REQUEST_TAPE_PRODUCT_PRODUCER_ID only by the trailing empty brackets; they are
	 * separate keys, so the wrong choice sends a different parameter name.
	 */
	public final static String REQUEST_TAPE_PRODUCT_PRODUCER = "producer_id[]";
	public final static String REQUEST_TAPE_PRODUCT_PROP = "prop[]";
	public final static String REQUEST_TAPE_PRODUCT_LATITUDE = "lat";
	public final static String REQUEST_TAPE_PRODUCT_LONGITUDE = "lng";
	public final static String REQUEST_TAPE_PRODUCT_SHOP = "shop_id";
	public final static String REQUEST_TAPE_PRODUCT_PRODUCER_ID = "producer_id";

	/**
	 * One of only two int members here; every other member is a String key.
	 */
	public final static int COUNT_RESPONCE_ERROR_CODE = 3; // 3 error
	/**
	 * Not final, so it is not a compile-time constant: readers see its current value at run time,
	 * and any code can reassign it for all users. Integer.MAX_VALUE is 2147483647, and adding 1
	 * overflows to Integer.MIN_VALUE.
	 */
	public static int UNUSED_DEFAULT_VALUE = Integer.MAX_VALUE;

	public final static String RESPONCE = "response";

	public final static String RESPONCE_CODE = "code";
	/**
	 * Parent of the sections later marked meta.categories, meta.filters, meta.user and
	 * meta.product; their field names are relative to that section, not to the top level.
	 */
	public final static String RESPONCE_META = "meta";

	// META: LIKES
	public final static String RESPONCE_LIKES = "likes";
	/**
	 * "count" also appears as RESPONCE_FILTERS_COUNT, RESPONCE_GIFT_IDEAS_COUNT and
	 * RESPONCE_APORT_USER_LIKES_COUNT; only the object being read tells them apart.
	 */
	public final static String RESPONCE_LIKES_COUNT = "count";

	/*
	 * Response: Tape COMMODITY
	 */
	// Response data
	public final static String RESPONCE_TAPE_PRODUCT_MODELS = "models";
	public final static String RESPONCE_TAPE_PRODUCT_PRODUCER_NAME = "producer_name";
	/**
	 * Same text as RESPONCE_COMMODITY_CARD_MODEL_ID, so list items and the product card name the
	 * model id alike.
	 */
	public final static String RESPONCE_TAPE_PRODUCT_MODEL_ID = "model_id";
	public final static String RESPONCE_TAPE_PRODUCT_MODEL_NAME = "model_name";
	public final static String RESPONCE_TAPE_PRODUCT_IMAGE_URL = "image_url";
	public final static String RESPONCE_TAPE_PRODUCT_DESCRIPTION = "description";
	public final static String RESPONCE_TAPE_PRODUCT_EXTERNAL_URL = "external_url";

	/**
	 * Camel case, unlike the snake_case keys around it; the page and limit keys that follow repeat
	 * the product list paging text.
	 */
	public static final String REQUEST_TAPE_PRODUCT_SEARCH_PHRASE = "searchPhrase";
	public final static String REQUEST_TAPE_PRODUCT_SEARCH_PAGE = "page";
	public final static String REQUEST_TAPE_PRODUCT_SEARCH_LIMIT = "limit";

	/*
	 * REQUEST CATEGORIES!!!
	 */

	/*
	 * Responce: meta.categories
	 */
	public final static String RESPONCE_CATEGORIES = "categories";
	public final static String RESPONCE_CATEGORIES_NAME = "name";
	public final static String RESPONCE_CATEGORIES_CATEGORY_ID = "category_id";
	/**
	 * Camel case, unlike the other category fields; a snake_case spelling would not match it.
	 */
	public final static String RESPONCE_CATEGORIES_IS_LEAF = "isLeaf";
	public final static String RESPONCE_CATEGORIES_LEVEL = "level";
	public final static String RESPONCE_CATEGORIES_ORDER = "order";
	/**
	 * Same text as RESPONCE_FILTERS, so a filters section is read with one key whether it sits
	 * inside a category or under meta.
	 */
	public final static String RESPONCE_CATEGORIES_FILTERS = "filters";
	public final static String RESPONCE_CATEGORIES_CHILDREN = "children";
	/*
	 * Responce: meta.filters
	 */
	public final static String RESPONCE_FILTERS = "filters";
	public final static String RESPONCE_FILTERS_TITLE = "title";
	public final static String RESPONCE_FILTERS_NAME = "name";
	public final static String RESPONCE_FILTERS_VALUES = "values";
	public final static String RESPONCE_FILTERS_CURRENT = "current";
	public final static String RESPONCE_FILTERS_AVAIL = "avail";
	// Price
	public final static String RESPONCE_FILTERS_PRICE = "FilterPrice";
	// Производитель
	public final static String RESPONCE_FILTERS_PRODUCER = "FilterProducer";

	public final static String RESPONCE_FILTERS_DESCRIPTION = "FilterDescription";
	public final static String RESPONCE_FILTERS_FIRM = "FilterFirm";
	/**
	 * "id" is also the text of RESPONCE_GIFT_IDEAS_ID, RESPONCE_APORT_USER_ID and
	 * RESPONCE_SOCIAL_NETWORKS_ID.
	 */
	public final static String RESPONCE_FILTERS_ID = "id";
	public final static String RESPONCE_FILTERS_COUNT = "count";
	public final static String RESPONCE_FILTERS_ITEMS = "items";
	/*
	 * REQUEST GIFT IDEA!!!
	 */

	// Request data GIFT IDEAS
	public final static String REQUEST_GIFT_IDEAS_PRICE_MIN = "price[min]";
	public final static String REQUEST_GIFT_IDEAS_PRICE_MAX = "price[max]";
	public final static String REQUEST_GIFT_IDEAS_GENDER = "gender";
	public final static String REQUEST_GIFT_IDEAS_AGE_MIN = "age[min]";
	public final static String REQUEST_GIFT_IDEAS_AGE_MAX = "age[max]";
	/**
	 * Both list keys end in empty brackets, while the age and price keys use [min] and [max].
	 */
	public final static String REQUEST_GIFT_IDEAS_CATEGORY_ID = "category[]";
	public final static String REQUEST_GIFT_IDEAS_TARGET_ID = "target[]";

	/*
	 * Response data Gift Ideas
	 */

	/*
	 * Responce: meta.filters
	 */
	public final static String RESPONCE_GIFT_IDEAS_TITLE = "title";
	public final static String RESPONCE_GIFT_IDEAS_TYPE = "type";
	/**
	 * Same texts as RESPONCE_FILTERS_CURRENT and RESPONCE_FILTERS_AVAIL.
	 */
	public final static String RESPONCE_GIFT_IDEAS_CURRENT = "current";
	public final static String RESPONCE_GIFT_IDEAS_AVAIL = "avail";
	// Цена (price)
	public final static String RESPONCE_GIFT_IDEAS_PRICE = "FilterPrice";
	public final static String RESPONCE_GIFT_IDEAS_NAME = "name";
	public final static String RESPONCE_GIFT_IDEAS_COUNT = "count";
	// Целевые группы (target)
	public final static String RESPONCE_GIFT_IDEAS_TARGET = "FilterTarget";
	// Возраст (age)
	public final static String RESPONCE_GIFT_IDEAS_AGE = "FilterAge";
	// Категория (category)
	public final static String RESPONCE_GIFT_IDEAS_CATEGORY = "FilterCategory";
	public final static String RESPONCE_GIFT_IDEAS_ID = "id";
	public final static String RESPONCE_GIFT_IDEAS_ITEMS = "items";

	// Request data: user profile
	public final static String REQUEST_PROFILE_USER_TOKEN = "token";
	public final static String REQUEST_PROFILE_USER_ACCESS_TOKEN = "accessToken";

	/*
	 * Responce: meta.user
	 */
	public final static String RESPONCE_APORT_USER_ID = "id";
	public final static String RESPONCE_APORT_USER_USERNAME = "username";
	public final static String RESPONCE_APORT_USER_EMAIL = "email";
	public final static String RESPONCE_APORT_USER_FIRST_NAME = "first_name";
	public final static String RESPONCE_APORT_USER_LAST_NAME = "last_name";
	public final static String RESPONCE_APORT_USER_GENDER = "gender";
	public final static String RESPONCE_APORT_USER_BIRTHDAY = "birthday";
	public final static String RESPONCE_APORT_USER_AVATAR = "avatar";

	// Response Profile data USER
	// Birthday name of data
	public final static String RESPONCE_APORT_USER_BIRTHDAY_DAY = "birth_day";
	public final static String RESPONCE_APORT_USER_BIRTHDAY_MONTH = "birth_month";
	public final static String RESPONCE_APORT_USER_BIRTHDAY_YEAR = "birth_year";
	public final static String RESPONCE_APORT_USER_BIRTHDAY_FORMATTED = "formatted";

	// Avatar name of data
	public final static String RESPONCE_APORT_USER_AVATAR_SMALL = "small";
	public final static String RESPONCE_APORT_USER_AVATAR_NORMAL = "normal";

	// Likes name of data
	public final static String RESPONCE_APORT_USER_LIKES_SUMMARY = "summary";
	public final static String RESPONCE_APORT_USER_LIKES_COUNT = "count";
	public final static String RESPONCE_APORT_USER_LIKES_ITEMS = "items";

	// Response Profile data COMMODITY
	/*
	 * Responce: meta.product
	 */
	public final static String RESPONCE_PROPOSES_MODEL_TITLE = "title";
	public final static String RESPONCE_PROPOSES_MODEL_URL = "url";
	public final static String RESPONCE_PROPOSES_MODEL_IMAGE_URL = "image_url";
	public final static String RESPONCE_PROPOSES_MODEL_DESCRIPTION = "description";
	public final static String RESPONCE_PROPOSES_MODEL_FIRM = "firm";
	public final static String RESPONCE_PROPOSES_MODEL_FIRM_ID = "firm_id";
	public final static String RESPONCE_PROPOSES_MODEL_FIRM_NAME = "firm_name";
	public final static String RESPONCE_PROPOSES_MODEL_PRICE = "price";
	public final static String RESPONCE_PROPOSES_MODEL_MIN_PRICE = "min_price";
	public final static String RESPONCE_PROPOSES_MODEL_COUNT_PROPOSES = "count_proposes";

	/**
	 * These four currency keys equal the RESPONCE_COMMODITY_CARD_CURRENCY keys, one for one.
	 */
	public final static String RESPONCE_PROPOSES_MODEL_CURRENCY = "currency";
	public final static String RESPONCE_PROPOSES_MODEL_CURRENCY_NAME = "currency_name";
	public final static String RESPONCE_PROPOSES_MODEL_CURRENCY_CODE = "currency_code";
	public final static String RESPONCE_PROPOSES_MODEL_CURRENCY_NAME_SHORTCUT = "currency_name_shortcut";

	// Request data EVENT
	public final static String REQUEST_EVENT_START_TIME_MIN = "start_time[min]";
	public final static String REQUEST_EVENT_START_TIME_MAX = "start_time[max]";
	public final static String REQUEST_EVENT_LIMIT = "limit";
	public final static String REQUEST_EVENT_PAGE = "page";

	/*
	 * Request and Response: Commodity card
	 */
	public final static String REQUEST_COMMENT_CARD_PAGE = "page";
	public final static String REQUEST_COMMENT_CARD_LIMIT = "limit";
	/**
	 * Same text as REQUEST_COMMENT_USER_RECOMMEND, for both paging a card's comments and posting a
	 * review.
	 */
	public final static String REQUEST_COMMENT_CARD_RECOMMEND = "recommend";

	/*
	 * Responce: meta.product
	 */

	public final static String RESPONCE_COMMODITY_CARD_MODEL_BARCODE = "model_barcode";
	public final static String RESPONCE_COMMODITY_CARD_MODEL_ID = "model_id";
	public final static String RESPONCE_COMMODITY_CARD_MODEL_NAME = "model_name";
	public final static String RESPONCE_COMMODITY_CARD_MODEL_IMAGE_SMALL = "model_image_small";
	public final static String RESPONCE_COMMODITY_CARD_MODEL_IMAGE_ORIGINAL = "model_image_original";
	public final static String RESPONCE_COMMODITY_CARD_AVERAGE_RATING = "average_rating";
	/**
	 * Min, max and average prices use "min_price", "max_price" and "avg_price"; only min_price
	 * matches a propose-model key.
	 */
	public final static String RESPONCE_COMMODITY_CARD_MIN_PRICE = "min_price";
	public final static String RESPONCE_COMMODITY_CARD_MAX_PRICE = "max_price";
	public final static String RESPONCE_COMMODITY_CARD_AVERAGE_PRICE = "avg_price";
	public final static String RESPONCE_COMMODITY_CARD_CATEGORY = "category";
	public final static String RESPONCE_COMMODITY_CARD_CATEGORY_ID = "category_id";
	public final static String RESPONCE_COMMODITY_CARD_CATEGORY_NAME = "category_name";
	public final static String RESPONCE_COMMODITY_CARD_LIKES_COUNT = "likes_count";
	public final static String RESPONCE_COMMODITY_CARD_DISLIKES_COUNT = "dislikes_count";
	public final static String RESPONCE_COMMODITY_CARD_REVIEWS_COUNT = "reviews_count";
	public final static String RESPONCE_COMMODITY_CARD_COMMENTS_COUNT = "comments_count";
	public final static String RESPONCE_COMMODITY_CARD_PRODUCER = "producer";
	public final static String RESPONCE_COMMODITY_CARD_PRODUCER_NAME = "producer_name";
	public final static String RESPONCE_COMMODITY_CARD_PRODUCER_ID = "producer_id";
	public final static String RESPONCE_COMMODITY_CARD_NUM_PROPOSES = "num_proposes";

	public final static String RESPONCE_COMMODITY_CARD_CURRENCY = "currency";
	public final static String RESPONCE_COMMODITY_CARD_CURRENCY_NAME = "currency_name";
	public final static String RESPONCE_COMMODITY_CARD_CURRENCY_CODE = "currency_code";
	public final static String RESPONCE_COMMODITY_CARD_CURRENCY_NAME_SHORTCUT = "currency_name_shortcut";

	/**
	 * The per-description fields "items", "name", "title" and "value" are read within this object,
	 * and "items" also appears in the filter, gift idea and likes keys.
	 */
	public final static String RESPONCE_COMMODITY_CARD_DESCRIPTIONS = "descriptions";
	public final static String RESPONCE_COMMODITY_CARD_DESCRIPTIONS_ITEMS = "items";
	public final static String RESPONCE_COMMODITY_CARD_DESCRIPTIONS_NAME = "name";
	public final static String RESPONCE_COMMODITY_CARD_DESCRIPTIONS_TITLE = "title";
	public final static String RESPONCE_COMMODITY_CARD_DESCRIPTIONS_VALUE = "value";

	public final static String RESPONCE_COMMODITY_CARD_IMAGES = "images";

	// Request Data comment User: user adding data
	public final static String REQUEST_COMMENT_USER_TEXT = "text";
	/**
	 * Same text as RESPONCE_COMMENT_CARD_TYPE; posting and reading share "comment_type", and
	 * likewise "rating", "positive_review" and "negative_review".
	 */
	public final static String REQUEST_COMMENT_USER_TYPE = "comment_type";
	public final static String REQUEST_COMMENT_USER_REVIEW = "review";
	// For REVIEW
	public final static String REQUEST_COMMENT_USER_RECOMMEND = "recommend";
	public final static String REQUEST_COMMENT_USER_RATING = "rating";
	public final static String REQUEST_COMMENT_USER_POSITIVE_REVIEW = "positive_review";
	public final static String REQUEST_COMMENT_USER_NEGATIVE_REVIEW = "negative_review";
	public final static String REQUEST_COMMENT_USER_NAME = "name";
	public final static String REQUEST_COMMENT_USER_CREATED_AT = "created_at";

	// Response Data comment for COMMENTS
	public final static String RESPONCE_COMMENT_CARD_ID = "comment_id";
	public final static String RESPONCE_COMMENT_CARD_IN_REPLY_TO = "in_reply_to";
	public final static String RESPONCE_COMMENT_CARD_CREATED_AT = "created_at";
	public final static String RESPONCE_COMMENT_CARD_NAME = "name";
	public final static String RESPONCE_COMMENT_CARD_TEXT = "text";
	public final static String RESPONCE_COMMENT_CARD_TYPE = "comment_type";
	// For REVIEWS
	// RATING
	public final static String RESPONCE_COMMENT_CARD_RATING = "rating";
	public final static String RESPONCE_COMMENT_CARD_REVIEW = "review";
	public final static String RESPONCE_COMMENT_CARD_POSITIVE_REVIEW = "positive_review";
	public final static String RESPONCE_COMMENT_CARD_NEGATIVE_REVIEW = "negative_review";

	// Request PROPOSES by CARD
	public static final String REQUEST_PROPOSES_MODEL_PAGE = "page";
	public static final String REQUEST_PROPOSES_MODEL_LIMIT = "limit";

	// Response: available SOCIAL NETWORKS
	public static final String RESPONCE_SOCIAL_NETWORKS_ID = "id";
	public static final String RESPONCE_SOCIAL_NETWORKS_NAME = "name";
	/**
	 * "enable" and "app_id" are read per social network entry, alongside "id" and "name".
	 */
	public static final String RESPONCE_SOCIAL_NETWORKS_ENABLE = "enable";
	public static final String RESPONCE_SOCIAL_NETWORKS_APP_ID = "app_id";

	/**
	 * Camel case, and unlike the other keys it carries the word KEY in its name.
	 */
	public static final String PUSH_TOKEN_KEY = "pushToken";

}
