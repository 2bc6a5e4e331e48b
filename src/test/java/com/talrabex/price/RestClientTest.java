package com.talrabex.price;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.APIError;
import com.talrabex.price.dao.AportEvent;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.Category;
import com.talrabex.price.dao.CommodityCard;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.dao.SearchCommodityCard;
import com.talrabex.price.rest.HandlerConstants;
import com.talrabex.price.rest.RESTClient;
import com.talrabex.price.rest.parser.ActionEventResponseParser;
import com.talrabex.price.rest.parser.CategoriesResponseParser;
import com.talrabex.price.rest.parser.CommodityCardResponceParser;
import com.talrabex.price.rest.parser.EmptyResponceParser;
import com.talrabex.price.rest.parser.ListCardsResponseParser;
import com.talrabex.price.rest.parser.ListResponseParser;
import com.talrabex.price.rest.parser.ListSimilarCardsResponceParser;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.service.ServiceHelper;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The parsers' rules on the answer shapes of the API (error object, meta code, good answers), and
 * real requests through ServiceHelper -> AportService -> RESTClient -> AportHttpRequest to the API
 * stand-in on localhost (they die on the worker if android-all's org.apache.http classes load).
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	@After
	public void endProcess() throws Exception {
		AppHost.end();
	}

	private static final String CUR = "{\"currency_code\":\"RUB\",\"currency_name\":\"Russian ruble\",\"currency_name_shortcut\":\"rub.\"}";

	/** org.json parsers: a top-level "error" object is the answer, even beside a "response". */
	@Test
	public void errorObjectBecomesApiError() throws Exception {
		APIError e = apiError(() -> new CommodityCardResponceParser().parseResponseText(
				"{\"meta\":{\"code\":200},\"error\":{\"code\":404,\"message\":\"Unknown model 9\",\"type\":\"NotFound\"},\"response\":{}}"));
		assertEquals(404, e.getCode());
		assertEquals("Unknown model 9", e.getMessage());
	}

	/** Gson parsers: meta.code alone decides; a body Gson cannot read is APIError code 0. */
	@Test
	public void gsonMetaCodeDecides() throws Exception {
		ListCardsResponseParser cards = new ListCardsResponseParser();
		List<ProductCard> ok = cards.parseResponseText("{\"meta\":{\"code\":200,\"type\":\"OK\",\"message\":\"\"},\"response\":{\"models\":["
				+ "{\"model_id\":7,\"model_name\":\"Kettle\",\"min_price\":990.5,\"statistic\":{\"likes\":3}}]}}");
		assertEquals(1, ok.size());
		assertEquals("Kettle", ok.get(0).getModelName());
		assertEquals(3, ok.get(0).getStatistic().likes);
		APIError denied = apiError(() -> cards.parseResponseText(
				"{\"meta\":{\"code\":401,\"type\":\"Unauthorized\",\"message\":\"Invalid token\"},\"response\":{\"models\":[]}}"));
		assertEquals(401, denied.getCode());
		assertEquals("Invalid token", denied.getMessage());
		assertEquals(0, apiError(() -> cards.parseResponseText("<html>502</html>")).getCode());
		// an empty body, or one without meta, is an APIError code 0 as well
		ListSimilarCardsResponceParser similar = new ListSimilarCardsResponceParser();
		assertEquals(0, apiError(() -> similar.parseResponseText("")).getCode());
		assertEquals(0, apiError(() -> similar.parseResponseText("{\"response\":[]}")).getCode());

		// delete: a bare OK meta gives null; another code passes its own code and message
		ActionEventResponseParser delete = new ActionEventResponseParser();
		delete.setDeleteAction(true);
		assertNull(delete.parseResponseText("{\"meta\":{\"code\":200}}"));
		APIError forbidden = apiError(() -> delete.parseResponseText("{\"meta\":{\"code\":403,\"message\":\"Not your event 3\"}}"));
		assertEquals(403, forbidden.getCode());
		assertEquals("Not your event 3", forbidden.getMessage());

		// push registration: meta.code is the result, a body that is not JSON gives 0
		assertEquals(Integer.valueOf(200), new EmptyResponceParser().parseResponseText("{\"meta\":{\"code\":200}}"));
		assertEquals(Integer.valueOf(0), new EmptyResponceParser().parseResponseText("OK"));
	}

	/** Good answers into the models: the card (producer from its own object) and the category tree. */
	@Test
	public void goodAnswersFillTheModels() throws Exception {
		CommodityCard card = new CommodityCardResponceParser().parseResponseText("{\"response\":{\"model_id\":101,"
				+ "\"model_barcode\":\"4607001001010\",\"model_name\":\"Nordtek X5\",\"num_proposes\":3,\"average_rating\":4.5,"
				+ "\"min_price\":100.5,\"max_price\":200,\"avg_price\":150,\"likes_count\":2,\"dislikes_count\":0,\"reviews_count\":1,"
				+ "\"comments_count\":1,\"currency\":" + CUR + ",\"descriptions\":[{\"title\":\"Main\",\"items\":[{\"name\":\"Memory\","
				+ "\"value\":\"64 GB\"}]}],\"images\":[{\"model_image_small\":\"s.png\",\"model_image_original\":\"o.png\"}],"
				+ "\"category\":{\"category_id\":11,\"category_name\":\"Smartphones\"},"
				+ "\"producer\":{\"producer_id\":1,\"producer_name\":\"Nordtek\"}}}");
		assertEquals(101, card.getModelId());
		assertEquals(100.5f, card.getMinPrice(), 0f);
		assertEquals("rub.", card.getCurrency().getCurrencyNameShortcut());
		assertEquals("64 GB", card.getDescriptions()[0].getItems()[0].getValue());
		assertEquals("o.png", card.getImagesUrls()[0].getModelImageOriginal());
		assertEquals("Smartphones", card.getCategory().getCategoryName());
		assertEquals("Nordtek", card.getProducer().getProducerName());
		List<ProductCard> models = new ListResponseParser<>(ProductCard.class, "models").parseResponseText(
				"{\"response\":{\"models\":[{\"model_id\":7,\"model_name\":\"Kettle\"}]}}");
		assertEquals("Kettle", models.get(0).getModelName());

		List<Category> tree = new CategoriesResponseParser().parseResponseText("{\"response\":{\"categories\":["
				+ "{\"category_id\":1,\"name\":\"Electronics\",\"filters\":false,\"isLeaf\":false,\"level\":0,\"order\":1,\"children\":["
				+ "{\"category_id\":11,\"name\":\"Smartphones\",\"filters\":true,\"isLeaf\":true,\"level\":1,\"order\":1}]},"
				+ "{\"category_id\":4,\"name\":\"Gift cards\",\"filters\":false,\"isLeaf\":true,\"level\":0,\"order\":2}]}}");
		assertEquals(2, tree.size());
		assertEquals("Smartphones", tree.get(0).getChildren()[0].getName());
		assertTrue(tree.get(0).getChildren()[0].isFilters());
		assertArrayEquals(new Category[0], tree.get(1).getChildren());
		try {
			// a non-leaf without "children" fails the whole tree
			new CategoriesResponseParser().parseResponseText("{\"response\":{\"categories\":[{\"category_id\":1,\"name\":\"A\","
					+ "\"filters\":false,\"isLeaf\":false,\"level\":0,\"order\":1}]}}");
			fail("JSONException expected");
		} catch (JSONException expected) {
		}
	}

	/** Real HTTP through the app's own chain; answers reach the callbacks on the main thread. */
	@Test
	public void requestsReachTheStandInAndAnswerOnTheMainThread() throws Exception {
		AppHost.boot();
		AportParameter.NecessarilyParametr.instance().setDeviceID("test-device").setDeviceName("2");
		ServiceHelper service = AppHost.app().getService();

		Answer<List<SearchCommodityCard>> search = new Answer<>();
		AportParameter.ListSearchResult.instance().setParamSearch("nordtek x5").setLimit(20).setPage(1);
		service.getSearchCommodityCards(search);
		List<SearchCommodityCard> found = AppHost.waitFor(search.value());
		assertEquals(3, found.size());
		assertEquals(101, found.get(0).getModelID());
		assertEquals("Nordtek X5 Pro", found.get(1).getModelName());
		assertTrue(found.get(2).isPriceLine());

		// HTTP 200 with an "error" object
		Answer<CommodityCard> missing = new Answer<>();
		AportParameter.ListCommodityCard.instance().setCardID(999);
		service.getCommodityCard(missing);
		assertEquals("404 Unknown model 999", AppHost.waitFor(missing.error()));

		// HTTP 401: onError gets the status and the body
		Answer<AportUser> self = new Answer<>();
		service.getAportUserInformation(self);
		String error = AppHost.waitFor(self.error());
		assertTrue(error, error.startsWith("401 {\"meta\":{\"code\":401,"));
	}

	/** Through the app's client: a sent POST whose connection drops is not sent again; a reply without a body answers. */
	@Test
	public void droppedPostIsNotResentAndNoContentReplyAnswers() throws Exception {
		List<String> received = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", exchange -> {
			received.add(exchange.getRequestMethod());
			exchange.getRequestBody().readAllBytes();
			if (exchange.getRequestMethod().equals("DELETE")) {
				exchange.sendResponseHeaders(204, -1);
			}
			exchange.close(); // no reply sent: the connection drops
		});
		server.start();
		try {
			RESTClient client = new RESTClient(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/api/"), AppHost.app());
			AportEvent event = new AportEvent();
			event.setId(3);
			event.setName("Picnic");
			Answer<AportEvent> added = new Answer<>();
			client.addEvent(event, added);
			assertTrue(AppHost.waitFor(added.error()).startsWith(HandlerConstants.FAILED_RESULT + " "));
			assertEquals(List.of("POST"), received);

			Answer<AportEvent> deleted = new Answer<>();
			client.deleteEvent(event, deleted);
			assertEquals("204 ", AppHost.waitFor(deleted.error()));
		} finally {
			server.stop(0);
		}
	}

	private static APIError apiError(Callable<?> parse) throws Exception {
		try {
			parse.call();
		} catch (APIError e) {
			return e;
		}
		throw new AssertionError("APIError expected");
	}

	/** A caller's callback; it records what arrives, and only on the main thread. */
	private static class Answer<T> implements AcquireResponceCallback<T> {
		private T value;
		private String error;

		@Override
		public void onSucceed(T t) {
			assertTrue(android.os.Looper.getMainLooper().isCurrentThread());
			value = t;
		}

		@Override
		public void onError(int code, String message) {
			assertTrue(android.os.Looper.getMainLooper().isCurrentThread());
			error = code + " " + message;
		}

		Callable<T> value() {
			return () -> {
				assertNull(error, error);
				return value;
			};
		}

		Callable<String> error() {
			return () -> {
				assertNull(value);
				return error;
			};
		}
	}
}
