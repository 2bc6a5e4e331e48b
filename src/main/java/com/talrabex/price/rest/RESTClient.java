/*
 * Turns each call of the price API into an AportHttpRequest that runs on one shared HTTP client. A
 * public method builds a relative path from ApiMethod and ResponceFormat pieces and from values
 * read from the AportParameter singletons, which callers must fill first, then picks a response
 * parser and gathers parameters. Those parameters are built from device identity, optionally
 * location and the current user's token, then sorted and given an MD5 "sign" value that mixes in a
 * secret string resource. For GET calls the signed set goes to the request itself. For POST, PUT
 * and DELETE it is encoded into the URL while payload fields go in unsigned, except that syncLikes
 * also signs its body.
 */
package com.talrabex.price.rest;

import static com.talrabex.price.rest.AportHttpRequest.Method.DELETE;
import static com.talrabex.price.rest.AportHttpRequest.Method.GET;
import static com.talrabex.price.rest.AportHttpRequest.Method.POST;
import static com.talrabex.price.rest.AportHttpRequest.Method.PUT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talrabex.price.R;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.classes.AportConstApplication;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Category;
import com.talrabex.price.dao.CommentModel;
import com.talrabex.price.dao.CommodityCard;
import com.talrabex.price.dao.Contact;
import com.talrabex.price.dao.FilterCategory;
import com.talrabex.price.dao.FilterGiftIdeas;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.dao.ProposesModel;
import com.talrabex.price.dao.ProposesPartyModel;
import com.talrabex.price.dao.SearchCommodityCard;
import com.talrabex.price.dao.SocialNetworks;
import com.talrabex.price.rest.AportHttpRequest.Method;
import com.talrabex.price.rest.parser.ActionEventResponseParser;
import com.talrabex.price.rest.parser.AportUserResponceParser;
import com.talrabex.price.rest.parser.AuthResponseParser;
import com.talrabex.price.rest.parser.CategoriesResponseParser;
import com.talrabex.price.rest.parser.CommentCardResponceParser;
import com.talrabex.price.rest.parser.CommodityCardResponceParser;
import com.talrabex.price.rest.parser.EmptyResponceParser;
import com.talrabex.price.rest.parser.EventResponseParser;
import com.talrabex.price.rest.parser.FiltersGiftIdeasResponceParser;
import com.talrabex.price.rest.parser.FiltersResponceParser;
import com.talrabex.price.rest.parser.LikesModelResponceParser;
import com.talrabex.price.rest.parser.ListCardsResponseParser;
import com.talrabex.price.rest.parser.ListSimilarCardsResponceParser;
import com.talrabex.price.rest.parser.ListSocialNetworksParser;
import com.talrabex.price.rest.parser.ProposesPartyResponceParser;
import com.talrabex.price.rest.parser.ProposesResponceParser;
import com.talrabex.price.rest.parser.ResponseParser;
import com.talrabex.price.rest.parser.SearchCommodityCardResponceParser;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ActivityUtil;
import com.talrabex.price.util.GCMUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;

/**
 * Each instance owns one connection manager and one client, and every request it builds shares
 * them. The context is used to read the base URL and secret resources, the current AportUser and
 * the push registration id.
 */
public class RESTClient {

    /**
     * Read when a request is built or signed, never at construction beyond the base URL resource,
     * so it must stay usable for the client's lifetime.
     */
    private Context context;
    /**
     * Every relative address given to the createRequest methods is resolved against this URI.
     */
    private URI baseUri;
    /**
     * Shared by all requests; the thread-safe connection manager set up in the constructor is what
     * lets several requests use it at once.
     */
    private DefaultHttpClient httpclient;

    private final int httpPort = 80;
    private final int httpsPort = 443;
    /**
     * Upper bound on retries that the handler built in the constructor compares executionCount
     * against.
     */
    private final int retryCount = 3;     // default count
    /**
     * Milliseconds, so 30 seconds to open a connection; socketTimeout is the longest wait for data
     * once connected.
     */
    private final int connectionTimeout = 30 * 1000;
    private final int socketTimeout = 30 * 1000;

    public RESTClient(URI apiBase, Context context) {
        this.context = context;
        this.baseUri = apiBase;

        HttpParams params = new BasicHttpParams();

        // HTTP/1.1 with UTF-8 as the charset for request content such as encoded form parameters.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // With Expect: 100-continue, a request with a body sends its headers first and waits for
        // the server before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // Maps the two URL schemes to their socket factories and default ports, 80 for plain HTTP
        // and 443 for TLS.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), httpPort));

        // Passing true selects strict hostname checks for every HTTPS connection this client
        // opens.
        SSLSocketFactory sf = buildSSLSocketFactory(true);
        schemeRegistry.register(new Scheme("https", sf, httpsPort));

        // The same params object configures both the connection manager and the client, so
        // protocol version and charset apply everywhere.
        httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

        // Timeouts are set on the client's own params after construction, so they override the
        // shared params for this client.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), socketTimeout);

        // Any IOException may be retried, but a request already sent is resent only when it is
        // idempotent (no body, as GET and DELETE), so a POST or PUT is never duplicated.
        HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(retryCount, false,
                Collections.<Class<? extends IOException>>emptyList()) {
            @Override
            public boolean retryRequest(IOException exception, int executionCount, HttpContext httpContext) {
                // executionCount is the number of attempts so far. With a count of 3, the fourth
                // failure gives 4 > 3 and stops retrying; below that limit the decision falls to
                // the default handler.
                return executionCount > getRetryCount() ? false : super.retryRequest(exception,
                                executionCount, httpContext);
            }
        };

        // Installed after the timeouts, so a timed-out attempt counts as one execution for the
        // retry check.
        httpclient.setHttpRequestRetryHandler(retryHandler);
    }

    public RESTClient(Context context) {
        // Convenience form that takes the base URL from the base_url string resource; a malformed
        // value makes URI.create throw here.
        this(URI.create(context.getString(R.string.base_url)), context);
    }

    /**
     * Builds the HTTPS socket factory; strict hostname verification is used when requested.
     */
    protected static SSLSocketFactory buildSSLSocketFactory(boolean useStrictVerification) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            // A null KeyStore leaves certificate trust to the platform's default trust managers;
            // only hostname checking is set here.
            SSLSocketFactory factory = new SSLSocketFactory((KeyStore) null);
            if (useStrictVerification) {
                factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            } else {
                factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            }
            sslSocketFactory = factory;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so a client can never be built without its HTTPS
            // scheme.
            throw new RuntimeException(e);
        }
        return sslSocketFactory;
    }

    /**
     * Builds a request with its callback already attached. Unlike createRequestWithoutHandler, an
     * exception from resolving the address is not caught and reaches the caller.
     */
    @SuppressWarnings({ "unused", "unchecked" })
	private <T> AportHttpRequest<T> createRequest (AportHttpRequest.Method method, String relativeAddress, AcquireResponceCallback<T> processorCallback, ResponseParser<T> parser) {

		// URIUtils.resolve follows URI resolution rules: an address without a leading slash
		// replaces only the last segment of the base path, and one with a leading slash replaces
		// the whole path.
		AportHttpRequest<T> httpRequest = new AportHttpRequest<T> (method, URIUtils.resolve(baseUri, relativeAddress), parser);
		httpRequest.setHttpClient(httpclient);
		httpRequest.setProcessorCallback(processorCallback);

		return httpRequest;
	}

	/**
	 * Same as the overload above, but also passes a header map that AportHttpRequest receives when
	 * it is constructed.
	 */
	private <T> AportHttpRequest<T> createRequest (AportHttpRequest.Method method, String relativeAddress, AcquireResponceCallback<T> processorCallback, ResponseParser<T> parser, Map<String, String> headersList)
	{
		AportHttpRequest<T> httpRequest = new AportHttpRequest<T> (method, URIUtils.resolve(baseUri, relativeAddress), parser, headersList);
		httpRequest.setProcessorCallback(processorCallback);
		httpRequest.setHttpClient(httpclient);

		return httpRequest;
	}

	/**
	 * Builds a request without a callback; runRequestTask attaches one later. When resolving or
	 * constructing throws IllegalArgumentException, null is returned and runRequestTask turns that
	 * into an error callback.
	 */
	private <T> AportHttpRequest<T> createRequestWithoutHandler (AportHttpRequest.Method method, String relativeAddress, ResponseParser<T> parser) {
		AportHttpRequest<T> httpRequest = null;
		try {
			httpRequest = new AportHttpRequest<T> (method, URIUtils.resolve(baseUri, relativeAddress), parser);
			httpRequest.setHttpClient(httpclient);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return httpRequest;
	}


	/**
	 * Each call creates a new Handler bound to the Looper of the calling thread, so the thread
	 * must have one.
	 */
	@SuppressLint("HandlerLeak")
	public Handler getRequestHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Every message sent to this handler must carry an AportHttpRequest in obj;
				// anything else fails with ClassCastException, and the task then runs on the
				// handler's thread.
				AportHttpRequest request = (AportHttpRequest) msg.obj;
				request.runTask();
			}
		};
	}


	/**
	 * Starts from the full required set, coordinates included, and adds the current user's token.
	 */
	private List<NameValuePair> getRequiredParametersForAuthorized(){
		List<NameValuePair> listParameters = getRequiredParameters();

		String token = AportUser.getCurrent(context).getAportToken();
		// Without a stored token the request still goes out, only with no token parameter, so the
		// server sees an anonymous caller.
		if(!TextUtils.isEmpty(token)) {
			listParameters.add(new BasicNameValuePair("token", token));
		}

		return listParameters;
	}

	/*
	 * api/user/self ================
	 */
	public void requestAportUserInformation(AcquireResponceCallback<AportUser> processorCallback) {

		// GET on the user's own record; the path is joined with a literal slash rather than the
		// SEPARATOR piece used elsewhere.
		AportHttpRequest<AportUser> httpRequest =
				createRequestWithoutHandler(GET, (
						AportParameter.ApiMethod.USER.formatterString() + "/"
						+ AportParameter.ApiMethod.SELF.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new AportUserResponceParser());
		// Token-bearing parameters, so the answer describes whichever user is stored as current.
		List<NameValuePair> params = getRequiredParametersForAuthorized();

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}



	/*
	 * /api/model/:model_id ==================
	 */
	public void requestCommodityCard(AcquireResponceCallback<CommodityCard> processorCallback){
		// The card id comes from the ListCommodityCard singleton, which must be set before this
		// call.
		AportHttpRequest<CommodityCard> httpRequest =
				createRequestWithoutHandler (GET, (
						AportParameter.ApiMethod.MODEL.formatterString() + "/"
						+ AportParameter.ListCommodityCard.instance().getCardID()
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new CommodityCardResponceParser());
		List<NameValuePair> params = getRequiredParameters();

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * /api/model/barcode/:barcode ==============
	 */
	public void requestBarcodeCommodityCard(AcquireResponceCallback<CommodityCard> processorCallback){

		// The barcode is read from the same ListCommodityCard singleton as the card id, so each
		// lookup depends on the last value stored there.
		String addressRequest = AportParameter.ApiMethod.BARCODE.formatterString() + "/"
				+ AportParameter.ListCommodityCard.instance().getBarcode();

		AportHttpRequest<CommodityCard> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()),
						new CommodityCardResponceParser());
		List<NameValuePair> params = getRequiredParameters();

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * /api/model/{model_id}/comments ===============
	 */

	public void requestCommentModel (AcquireResponceCallback<List<CommentModel>> processorCallback, int limit, int page) {

		// The model id is taken from the CommentCard singleton; limit and page come from the
		// arguments.
		String addressRequest =
				AportParameter.ApiMethod.MODEL.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString()  + AportParameter.CommentCard.instance().getModelID()
				+ AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.COMMENTS.formatterString();

		AportHttpRequest<List<CommentModel>> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()),
						new CommentCardResponceParser());
		List<NameValuePair> params = getRequiredParameters();
		// limit and page are added before signing, so they are covered by the sign value.
		params.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		params.add(new BasicNameValuePair("page", String
				.valueOf(page)));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * /api/model/{model_id}/review ============
	 */

	public void requestComment(AcquireResponceCallback<Object> processorCallback){

		// Review payload fields come from the CommentUser singleton, which must be filled before
		// the call.
		String addressRequest =
				AportParameter.ApiMethod.MODEL.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString() + AportParameter.CommentCard.instance().getModelID()
				+ AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.REVIEW.formatterString();

		// For this POST the signed, token-bearing parameters are appended to the URL; the review
		// fields below are sent without a sign.
		AportHttpRequest<Object> httpRequest =
				createRequestWithoutHandler (POST, (
						addressRequest + AportParameter.ResponceFormat.JSON.formatterString()
						+ getRequiredParametersForPostAuthorized()),
						new ResponseParser<Object>());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", AportParameter.CommentUser.instance().getName()));
		params.add(new BasicNameValuePair("text", AportParameter.CommentUser.instance().getText()));
		params.add(new BasicNameValuePair("rating", String.valueOf(AportParameter.CommentUser.instance().getRating())));
		params.add(new BasicNameValuePair("positive_review", String.valueOf(AportParameter.CommentUser.instance().getPositiveReview())));
		params.add(new BasicNameValuePair("negative_review", String.valueOf(AportParameter.CommentUser.instance().getNegativeReview())));
		// isRecommend() returns an object whose toString() text, for example "true", is what the
		// server receives.
		params.add(new BasicNameValuePair("recommend", String.valueOf(AportParameter.CommentUser.instance().isRecommend().toString())));
		params.add(new BasicNameValuePair("comment_type", AportParameter.CommentUser.instance().getCommentType()));
		params.add(new BasicNameValuePair("created_at", AportParameter.CommentUser.instance().getCreateAt()));

		runRequestTask(httpRequest, processorCallback, params);
	}

	/*
	 * /api/model/{model_id}/likes
	 */
	public void requestLikes (int modelID, int likes, AcquireResponceCallback<Integer> processorCallback){

		// Unlike the other model calls, the model id is an argument here, not read from a
		// singleton.
		String addressRequest =
				AportParameter.ApiMethod.MODEL.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString() + modelID
				+ AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.LIKE.formatterString();

		AportHttpRequest<Integer> httpRequest =
				createRequestWithoutHandler (POST, (
						addressRequest + AportParameter.ResponceFormat.JSON.formatterString()
						+ getRequiredParametersForPostAuthorized()),
						new LikesModelResponceParser());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the "set" field goes in the body; authentication travels in the URL built above.
		params.add(new BasicNameValuePair("set", String.valueOf(likes)));
		runRequestTask(httpRequest, processorCallback, params);
	}

	/*
	 * /api/model/{model_id}/proposes =================
	 */
	public void requestProposesModel (AcquireResponceCallback<List<ProposesModel>> processorCallback, int limit, int page){

		// The model id comes from the PriceCard singleton, which requestProposesPartyModel reads
		// as well.
		String addressRequest =
				AportParameter.ApiMethod.MODEL.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString() + AportParameter.PriceCard.instance().getModelID()
				+ AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.PROPOSES.formatterString();

		AportHttpRequest<List<ProposesModel>> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()),
						new ProposesResponceParser());
		List<NameValuePair> params = getRequiredParameters();
		params.add(new BasicNameValuePair("limit", String
				.valueOf(limit)));
		params.add(new BasicNameValuePair("page", String
				.valueOf(page)));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * /api/model/{model_id}/offlines ==================
	 */
	public void requestProposesPartyModel (AcquireResponceCallback<List<ProposesPartyModel>> processorCallback){

		// Same model id source as requestProposesModel, but no paging parameters are sent.
		String addressRequest =
				AportParameter.ApiMethod.MODEL.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString() + AportParameter.PriceCard.instance().getModelID()
				+ AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.OFFLINES.formatterString();

		AportHttpRequest<List<ProposesPartyModel>> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()),
						new ProposesPartyResponceParser());
		List<NameValuePair> params = getRequiredParameters();

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}


	public void requestSocialNetworks(AcquireResponceCallback<List<SocialNetworks>> processorCallback){

		// Lists the supported social networks; only the device, location and sign parameters are
		// sent.
		String addressRequest =
				AportParameter.ApiMethod.SOCIAL.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString()  + AportParameter.ApiMethod.LIST.formatterString();
		AportHttpRequest<List<SocialNetworks>> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()),
						new ListSocialNetworksParser());
		List<NameValuePair> params = getRequiredParameters();

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * api/catalog/best ===========
	 */
	public void requestBestTapeCards (AcquireResponceCallback<List<ProductCard>> processorCallback) {

		// limit and page are read from the ListBestTapeCard singleton at call time.
		AportHttpRequest<List<ProductCard>> httpRequest =
				createRequestWithoutHandler(GET, (
						AportParameter.ApiMethod.CATALOG_BEST.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new ListCardsResponseParser());
		List<NameValuePair> params = getRequiredParameters();
		params.add(new BasicNameValuePair("limit", String
				.valueOf(AportParameter.ListBestTapeCard.instance().getLimit())));
		params.add(new BasicNameValuePair("page", String
				.valueOf(AportParameter.ListBestTapeCard.instance().getPage())));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * api/catalog ===========
	 */
	public void requestCatalogCards (AcquireResponceCallback<List<ProductCard>> processorCallback) {

		// Category id, order and page are read from the ListCatalogCards singleton.
		AportHttpRequest<List<ProductCard>> httpRequest =
				createRequestWithoutHandler(GET, (
						AportParameter.ApiMethod.CATALOG.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new ListCardsResponseParser());
		List<NameValuePair> params = getRequiredParameters();

		params.add(new BasicNameValuePair("cat_id", String
				.valueOf(AportParameter.ListCatalogCards.instance().getCategoryID())));
		// Order.NONE means no sort was chosen, so the order parameter is left out entirely rather
		// than sent empty.
		if(!AportParameter.ListCatalogCards.instance().getOrder().equals(AportParameter.Order.NONE.formatterString()))
			params.add(new BasicNameValuePair("order", AportParameter.ListCatalogCards.instance().getOrder()));
		params.add(new BasicNameValuePair("page", String
				.valueOf(AportParameter.ListCatalogCards.instance().getPage())));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * api/catalog filter ===========
	 */
	public void requestFilterCards (AcquireResponceCallback<List<ProductCard>> processorCallback) {

		// Same endpoint and parser as requestCatalogCards, but sends filter criteria from
		// ListCatalogCards instead of an order.
		AportHttpRequest<List<ProductCard>> httpRequest =
				createRequestWithoutHandler(GET, (
						AportParameter.ApiMethod.CATALOG.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new ListCardsResponseParser());
		List<NameValuePair> params = getRequiredParameters();

		params.add(new BasicNameValuePair("cat_id", String
				.valueOf(AportParameter.ListCatalogCards.instance().getCategoryID())));
		// UNUSED_DEFAULT_VALUE marks an unset bound; such a bound is left out, so a request with
		// neither bound has no price filter.
		if(AportParameter.ListCatalogCards.instance().getPriceMin() != AportConstApplication.UNUSED_DEFAULT_VALUE)
			params.add(new BasicNameValuePair("price[min]", String
					.valueOf(AportParameter.ListCatalogCards.instance().getPriceMin())));
		if(AportParameter.ListCatalogCards.instance().getPriceMax() != AportConstApplication.UNUSED_DEFAULT_VALUE)
			params.add(new BasicNameValuePair("price[max]", String
				.valueOf(AportParameter.ListCatalogCards.instance().getPriceMax())));
		// One producer_id[] pair per selected producer; sign sorts only by name, and since the
		// sort is stable these pairs keep their list order.
		for (int i = 0; i < AportParameter.ListCatalogCards.instance().getProducerId().size(); i++)
			params.add(new BasicNameValuePair("producer_id[]", String
				.valueOf(AportParameter.ListCatalogCards.instance().getProducerId().get(i))));
		for (int i = 0; i < AportParameter.ListCatalogCards.instance().getProp().size(); i++)
			params.add(new BasicNameValuePair("prop[]",
				AportParameter.ListCatalogCards.instance().getProp().get(i)));
		// The shop filter uses the same unset marker as the price bounds.
		if(AportParameter.ListCatalogCards.instance().getShop() != AportConstApplication.UNUSED_DEFAULT_VALUE)
			params.add(new BasicNameValuePair("shop_id", String
				.valueOf(AportParameter.ListCatalogCards.instance().getShop())));
		params.add(new BasicNameValuePair("page", String
				.valueOf(AportParameter.ListCatalogCards.instance().getPage())));
		params.add(new BasicNameValuePair("limit", String
				.valueOf(AportParameter.ListCatalogCards.instance().getLimit())));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/**
	 * api/catalog/categories?childs=(1/0) =======
	 */
	public void requestCategories (AcquireResponceCallback<List<Category>> responceCallback) {
		// The only call that attaches its callback at creation and passes it to setSignParameter,
		// so a missing MD5 algorithm is reported to it.
		AportHttpRequest<List<Category>> httpRequest = createRequest(
				GET, (
				AportParameter.ApiMethod.CATEGORIES.formatterString()
				+ AportParameter.ResponceFormat.JSON.formatterString()),
				responceCallback,
				new CategoriesResponseParser());
		final List<NameValuePair> params = getRequiredParameters();

		params.add(new BasicNameValuePair("childs", String
				.valueOf(AportParameter.ListCategories.instance().getChilds())));

		setSignParameter(params, responceCallback);

		// Parameters are set and the task started directly, skipping runRequestTask and its null
		// check.
		httpRequest.setParameters(params);
		httpRequest.runTask();
	}

	/*
	 * api/catalog/categories/:cat_id/filters ===============
	 */
	public void requestFiltersCategory(AcquireResponceCallback<FilterCategory> processorCallback) {

		// The category id comes from the FilterCategory singleton in AportParameter, not from the
		// dao class of the same name.
		String addressRequest =
				AportParameter.ApiMethod.CATEGORIES.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString() + AportParameter.FilterCategory.instance().getCatID()
				+ AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.FILTERS.formatterString();

		AportHttpRequest<FilterCategory> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()),
						new FiltersResponceParser());
		List<NameValuePair> params = getRequiredParameters();

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}

	/*
	 * /api/model/{aport ID}/similars =========================
	 */
	public void requestSimilarCards(AcquireResponceCallback<List<ProductCard>> processorCallback){

		// Model id, limit and page are read from the ListSimilarTapeCard singleton.
		String addressRequest =
				AportParameter.ApiMethod.MODEL.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString()  + AportParameter.ListSimilarTapeCard.instance().getModelID()
				+ AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.SIMILARS.formatterString();

		AportHttpRequest<List<ProductCard>> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()),
						new ListSimilarCardsResponceParser());
		List<NameValuePair> params = getRequiredParameters();
		params.add(new BasicNameValuePair("limit", String
				.valueOf(AportParameter.ListSimilarTapeCard.instance().getLimit())));
		params.add(new BasicNameValuePair("page", String
				.valueOf(AportParameter.ListSimilarTapeCard.instance().getPage())));


		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}


	/*
	 * Search without geo coordinates
	 */
	public void requestSearchCommodityCards(AcquireResponceCallback<List<SearchCommodityCard>> processorCallback){

		AportHttpRequest<List<SearchCommodityCard>> httpRequest =
				createRequestWithoutHandler(GET, (
						AportParameter.ApiMethod.SEARCH.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new SearchCommodityCardResponceParser());
		// Passing false leaves out lng and lat even when a location is known.
		List<NameValuePair> params = getRequiredParameters(false);
		// The phrase is sent as given and is part of the signed input, so the server's check
		// depends on the exact text.
		params.add(new BasicNameValuePair("searchPhrase", String
				.valueOf(AportParameter.ListSearchResult.instance().getParamSearch())));
		params.add(new BasicNameValuePair("limit", String
				.valueOf(AportParameter.ListSearchResult.instance().getLimit())));
		params.add(new BasicNameValuePair("page", String
				.valueOf(AportParameter.ListSearchResult.instance().getPage())));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}


	public void requestExchangeToken (AportUser user, AcquireResponceCallback <AportUser> processorCallback){

		// The last path segment is the user's type, so one method serves each social login kind.
		String addressRequest =
				AportParameter.ApiMethod.USER.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString() + AportParameter.ApiMethod.AUTHORIZE.formatterString()
				+ AportParameter.ApiMethod.SEPARATOR.formatterString() + user.getType();


		// Uses the required set without a token, since this call is what obtains one; the parser
		// receives the user it will fill in.
		AportHttpRequest<AportUser> httpRequest =
				createRequestWithoutHandler(POST, (addressRequest + AportParameter.ResponceFormat.JSON.formatterString()
						+ getRequiredParametersForPost()),
						new AuthResponseParser(user));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The social network's access token is the only body field and is not covered by the sign.
		params.add(new BasicNameValuePair("accessToken", user.getSocialNetworkToken()));

		runRequestTask(httpRequest, processorCallback, params);
	}


	/*
	 * /api/gifts/:filters ================
	 */
	public void requestFiltersGiftIdeas (AcquireResponceCallback<FilterGiftIdeas> processorCallback) {

		// Filter options for gift ideas depend only on the gender read from the GiftIdeas
		// singleton.
		String addressRequest =
				AportParameter.ApiMethod.GIFTS.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString()
				+ AportParameter.ApiMethod.FILTERS.formatterString();

		AportHttpRequest<FilterGiftIdeas> httpRequest =
				createRequestWithoutHandler(GET, (addressRequest
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new FiltersGiftIdeasResponceParser());
		List<NameValuePair> params = getRequiredParameters();
		params.add(new BasicNameValuePair("gender", String
				.valueOf(AportParameter.GiftIdeas.instance().getGender())));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}


	/*
	 * /api/gifts ===============
	 */
	public void requestGiftCards (AcquireResponceCallback<List<ProductCard>> processorCallback) {

		AportHttpRequest<List<ProductCard>> httpRequest =
				createRequestWithoutHandler(GET, (
						AportParameter.ApiMethod.GIFTS.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString()),
						new ListCardsResponseParser());
		// Gender, price and age ranges are always sent, with no check against an unset marker as
		// requestFilterCards does.
		List<NameValuePair> params = getRequiredParameters();
		params.add(new BasicNameValuePair("gender", String
				.valueOf(AportParameter.ListGiftCards.instance().getGender())));
		params.add(new BasicNameValuePair("price[min]", String
				.valueOf(AportParameter.ListGiftCards.instance().getPriceMin())));
		params.add(new BasicNameValuePair("price[max]", String
				.valueOf(AportParameter.ListGiftCards.instance().getPriceMax())));
		params.add(new BasicNameValuePair("age[min]", String
				.valueOf(AportParameter.ListGiftCards.instance().getAgeMin())));
		params.add(new BasicNameValuePair("age[max]", String
				.valueOf(AportParameter.ListGiftCards.instance().getAgeMax())));
		// One category[] or target[] pair per list element, in list order after the stable sort.
		for (int i = 0; i < AportParameter.ListGiftCards.instance().getCategory().size(); i++)
			params.add(new BasicNameValuePair("category[]", String
					.valueOf(AportParameter.ListGiftCards.instance().getCategory().get(i))));
		for (int i = 0; i < AportParameter.ListGiftCards.instance().getTarget().size(); i++)
			params.add(new BasicNameValuePair("target[]", String
					.valueOf(AportParameter.ListGiftCards.instance().getTarget().get(i))));
		params.add(new BasicNameValuePair("page", String
				.valueOf(AportParameter.ListCatalogCards.instance().getPage())));
		params.add(new BasicNameValuePair("limit", String
				.valueOf(AportParameter.ListCatalogCards.instance().getLimit())));

		setSignParameter(params, null);

		runRequestTask (httpRequest, processorCallback, params);
	}


	public void requestALLEvent(int page, AcquireResponceCallback<List<AportEvent>> processorCallback) {
		// Token-bearing GET of the event list; page is the only argument-driven parameter.
		AportHttpRequest<List<AportEvent>> httpRequest = createRequestWithoutHandler(
				GET, (AportParameter.ApiMethod.LIST_EVENT.formatterString() + AportParameter.ResponceFormat.JSON
						.formatterString()), new EventResponseParser());


		List<NameValuePair> params = getRequiredParametersForAuthorized();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		setSignParameter(params, null);

		runRequestTask(httpRequest, processorCallback, params);
	}

	/*
	 * Требует авторизации /api/user/:aport id/events =============== GET
	 */
	public void requestMyEvent(int page, AcquireResponceCallback<List<AportEvent>> processorCallback) {
		// The path embeds the current user's aport id, so a stored user is needed before calling.
		AportHttpRequest<List<AportEvent>> httpRequest = createRequestWithoutHandler(GET, AportParameter.ApiMethod.USER
				.formatterString()
				+ "/"
				+ AportUser.getCurrent(context).getAportId()
				+ "/events"
				+ AportParameter.ResponceFormat.JSON.formatterString(), new EventResponseParser());

		List<NameValuePair> params = getRequiredParametersForAuthorized();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		setSignParameter(params, null);

		runRequestTask(httpRequest, processorCallback, params);
	}

	public void syncLikes(List<Integer> listLikes, AcquireResponceCallback<Integer> processorCallback) {
		// For this POST the token-bearing signed set rides in the URL, and the body gets its own
		// signed set.
		AportHttpRequest<Integer> httpRequest = createRequestWithoutHandler(
				POST, AportParameter.ApiMethod.SYNC.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString()
						+ AportParameter.ApiMethod.LIKES.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString()
						+ getRequiredParametersForPostAuthorized(), new EmptyResponceParser());


		List<NameValuePair> params = getRequiredParameters();

		// The likes list becomes a JSON array string, so [3, 17] is sent as "[3,17]" under the
		// DATA key.
		JSONArray json = new JSONArray(listLikes);

		String itemsArray = json.toString();

		params.add(new BasicNameValuePair(AportParameter.ApiMethod.DATA.formatterString(). toString(), itemsArray));

		// Signs the body set, which has no token, separately from the URL set built above.
		setSignParameter(params, null);

		runRequestTask(httpRequest, processorCallback, params);
	}

	public void initPushes(AcquireResponceCallback<Integer> processorCallback) {

		// An empty or null string skips the call, so no push registration is sent without signed
		// URL parameters.
		String authPars = getRequiredParametersForPostAuthorized();
		if (!TextUtils.isEmpty(authPars)) {
			AportHttpRequest<Integer> httpRequest = createRequestWithoutHandler(
					POST, AportParameter.ApiMethod.INIT.formatterString() + AportParameter.ApiMethod.SEPARATOR.formatterString()
							+ AportParameter.ApiMethod.PUSH.formatterString()
							+ AportParameter.ResponceFormat.JSON.formatterString() + authPars, new EmptyResponceParser());


			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The registration id from GCMUtils is the only body field.
			params.add(new BasicNameValuePair("pushToken", GCMUtils
					.getRegId(context)));

			runRequestTask(httpRequest, processorCallback, params);
		}
	}

	/*
	 * /api/user/{aport id}/likes =============== GET
	 */
	public void getUserLikes(String userId, int page, AcquireResponceCallback<List<ProductCard>> processorCallback) {
		// The user id is an argument, so any user's likes can be requested; the token still comes
		// from the current user.
		AportHttpRequest<List<ProductCard>> httpRequest = createRequestWithoutHandler(
				GET, AportParameter.ApiMethod.USER.formatterString()
						+ AportParameter.ApiMethod.SEPARATOR.formatterString()
						+ userId
						+ AportParameter.ApiMethod.SEPARATOR.formatterString()
						+ AportParameter.ApiMethod.LIKES.formatterString()
						+ AportParameter.ResponceFormat.JSON.formatterString(), new ListSimilarCardsResponceParser());


		List<NameValuePair> params = getRequiredParametersForAuthorized();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		setSignParameter(params, null);

		runRequestTask(httpRequest, processorCallback, params);
	}

	public void modifyEvent(AportEvent event, AcquireResponceCallback<AportEvent> processorCallback) {

		// PUT to the event's own path; requestEvent adds the signed URL parameters and the body.
		requestEvent(PUT, "event/" + event.getId() + AportParameter.ResponceFormat.JSON.formatterString(), event,
				processorCallback);

	}


	public void addEvent(AportEvent event, AcquireResponceCallback<AportEvent> processorCallback) {

		// POST to the collection path creates a new event from the same fields that modifyEvent
		// sends.
		requestEvent(POST, "event" + AportParameter.ResponceFormat.JSON.formatterString(), event,
				processorCallback);
	}


	/**
	 * Null or empty values are dropped, so optional event fields that were never set are not sent.
	 */
	private void addParameter(List<NameValuePair> params, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.add(new BasicNameValuePair(name, value));
		}
	}


	/**
	 * The url argument is expected to hold the path and format suffix; the signed token-bearing
	 * parameters are appended to it.
	 */
	public void requestEvent(Method method, String url, AportEvent event, AcquireResponceCallback<AportEvent> processorCallback) {

		AportHttpRequest<AportEvent> httpRequest = createRequestWithoutHandler(
				method, url+ getRequiredParametersForPostAuthorized() , new ActionEventResponseParser());

		List<NameValuePair> params = new ArrayList<NameValuePair>();


		addParameter(params, "event_name", event.getName());
		addParameter(params, "event_start_date", event.getStartDate());
		addParameter(params, "event_notify", event.getNotify());
		// Privacy is added even when empty, unlike the fields around it.
		params.add(new BasicNameValuePair("event_privacy", event.getPrivacy()));
		addParameter(params, "event_repeat", event.getRepeat());

		// Contacts are flattened into indexed keys: a first contact whose map holds "name" becomes
		// contacts[0][name]. Key order inside a contact follows the map's own iteration order.
		List<Contact> list = event.getContacts().getItems();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapProperties = list.get(i).getInfoMap();
			for (Iterator<String> iterator = mapProperties.keySet().iterator(); iterator.hasNext();) {
				String propName = iterator.next();
				params.add(new BasicNameValuePair("contacts[" + i + "][" + propName + "]", mapProperties.get(propName)));
			}
		}


		// The body parameters are sent without a sign value.
		runRequestTask(httpRequest, processorCallback, params);
	}


	public void deleteEvent(AportEvent event, AcquireResponceCallback<AportEvent> processorCallback) {

		// The parser is told this is a delete, since the same parser class also handles create and
		// modify replies.
		ActionEventResponseParser parser = new ActionEventResponseParser();
		parser.setDeleteAction(true);

		AportHttpRequest<AportEvent> httpRequest = createRequestWithoutHandler(
				DELETE, "event/"
						+ event.getId()
						+ AportParameter.ResponceFormat.JSON.formatterString()
						+ getRequiredParametersForPostAuthorized(), parser);

		// No body parameters, so runRequestTask skips setParameters and everything the server
		// needs is in the URL.
		runRequestTask(httpRequest, processorCallback, null);

	}

	/**
	 * Requests from createRequestWithoutHandler reach this point without a callback, so one is
	 * attached here before the task starts.
	 */
	private <T> void runRequestTask(AportHttpRequest<T> httpRequest, AcquireResponceCallback<T> processorCallback,
			List<NameValuePair> params) {
		if (null != httpRequest) {
			if (null != params) {
				httpRequest.setParameters(params);
			}

			httpRequest.setProcessorCallback(processorCallback);
			httpRequest.runTask();
		} else {
			// A null request means the address could not be resolved. The failure is still
			// delivered, as error code 0 with a blank message, on the main thread where callbacks
			// expect to run.
			ActivityUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					processorCallback.onError(0, " ");
				}
			});
		}
	}


	/*
	 * formatters =================
	 */

	private List<NameValuePair> getRequiredParameters(boolean addCoordinate) {
		// A new mutable list is returned on each call, so callers can append their own pairs
		// before signing.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("devid", String
				.valueOf(AportParameter.NecessarilyParametr.instance().getDeviceID())));
		params.add(new BasicNameValuePair("devname",
				AportParameter.NecessarilyParametr.instance().getDeviceName()));
		// Each coordinate is added on its own only when it differs from the unset marker, so a
		// known longitude with an unknown latitude sends lng alone.
		if(addCoordinate) {
			if (AportParameter.NecessarilyParametr.instance().getGeographicLongitude() != AportConstApplication.UNUSED_DEFAULT_VALUE)
				params.add(new BasicNameValuePair("lng", String
						.valueOf(AportParameter.NecessarilyParametr.instance().getGeographicLongitude())));
			if (AportParameter.NecessarilyParametr.instance().getGeographicLatitude() != AportConstApplication.UNUSED_DEFAULT_VALUE)
				params.add(new BasicNameValuePair("lat", String
						.valueOf(AportParameter.NecessarilyParametr.instance().getGeographicLatitude())));
		}
		return params;
	}

	/**
	 * Default form used by most calls, with coordinates included.
	 */
	private List<NameValuePair> getRequiredParameters() {
		return getRequiredParameters(true);
	}

	/**
	 * Signs the required set without a token and renders it with getGetParamsString, so it can be
	 * appended to a body request's URL.
	 */
	private String getRequiredParametersForPost() {

		List<NameValuePair> params = getRequiredParameters();
		setSignParameter(params, null);

		// On an encoding failure the result stays null and null is returned.
		String result = null;
		try {
			result = AportHttpRequest.getGetParamsString(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Token-bearing counterpart of getRequiredParametersForPost; any exception, not only an
	 * encoding one, leaves the result null.
	 */
	private String getRequiredParametersForPostAuthorized() {

		List<NameValuePair> params = getRequiredParametersForAuthorized();
		setSignParameter(params, null);

		String result = null;
		try {
			result = AportHttpRequest.getGetParamsString(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * On a missing MD5 algorithm no sign pair is added; the failure reaches a callback only when
	 * one is passed, which requestCategories alone does.
	 */
	private void setSignParameter(List<NameValuePair> params, AcquireResponceCallback<?> processorCallback) {
		try {
			sign(params);

		} catch (NoSuchAlgorithmException e) {
			if (processorCallback != null)
				processorCallback.onError(-1, "No MD5 function found");
		}
	}


	/**
	 * Sorts the parameters by name and appends an MD5 signature of them and the secret key.
	 *
	 * @throws NoSuchAlgorithmException
	 */
	private void sign(List<NameValuePair> params) throws NoSuchAlgorithmException {
		// Sorting reorders the caller's list in place, and requests later send the pairs in that
		// order. Equal names, such as repeated prop[] pairs, keep their relative order because
		// Collections.sort is stable.
		StringBuilder source = new StringBuilder();
		Collections.sort(params, new Comparator<NameValuePair>() {
			public int compare(NameValuePair p1, NameValuePair p2){
				return  p1.getName().compareTo(p2.getName());
			}
		});

		for (NameValuePair line : params) {
			// Pairs are joined with no separator, so devid=7 and devname=x give "devid=7devname=x"
			// before the secret is appended.
			source.append(String.format("%s=%s", line.getName(), line.getValue()));
		}

		// Read from resources on every signing; the server must hold the same string to verify the
		// sign.
		String secretKey = context.getResources().getString(R.string.secret);

		source.append(secretKey);
		MessageDigest digest = MessageDigest.getInstance("MD5");
		// getBytes() uses the platform default charset, so non-ASCII values hash as that charset
		// encodes them. MD5 yields 16 bytes, giving 32 hex characters.
		byte[] hexResult = digest.digest(source.toString().getBytes());
		StringBuilder result = new StringBuilder();
		for (byte element : hexResult) {
			// Masking gives the unsigned byte and OR-ing 0x100 forces three hex digits, which
			// substring(1) trims to two with a leading zero: byte 0x0A becomes 0x10A, "10a", then
			// "0a", and byte -1 gives "1ff", then "ff".
			result.append(Integer.toHexString((0x000000FF & element) | 0x100).substring(1));
		}

		// Added after hashing, so the sign is never part of its own input and always ends up last
		// in the list.
		params.add(new BasicNameValuePair("sign", result.toString()));
	}

}
