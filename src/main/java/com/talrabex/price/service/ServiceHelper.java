/*
 * Queues data requests from the app and runs them on one background thread once AportService is
 * bound. Each ServiceMethod call wraps its arguments in a ServiceRunnable and adds it to
 * tasksQueue. The worker loop in run() takes the tasks in FIFO order and binds the service on
 * demand whenever work is waiting and no service reference is held. The queue object doubles as
 * the monitor guarding aportService; the ServiceConnection callbacks set or clear that field and
 * wake the worker. The worker thread starts in the constructor, and its loop has no exit.
 */
package com.talrabex.price.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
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
import com.talrabex.price.util.GCMUtils;
import com.talrabex.price.util.PreferencesUtil;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServiceHelper implements ServiceMethod, Runnable {
	/**
	 * Deferred call that captures a request's arguments and is run on the worker thread once a
	 * service is bound.
	 */
	private interface ServiceRunnable {
		void run(AportService service);
	}

	/**
	 * Callbacks from bindService. Each one updates aportService under the queue's lock and calls
	 * notifyAll, so a worker waiting in run() re-checks whether it can proceed.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (tasksQueue) {
				// The cast requires the binder to be AportService's local AportBinder.
				aportService = ((AportService.AportBinder) service).getService();
				tasksQueue.notifyAll();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (tasksQueue) {
				// Clearing the reference makes the worker bind again before the next task, since
				// run() calls bind() whenever tasks are waiting and no service is held.
				aportService = null;
				tasksQueue.notifyAll();
			}
		}
	};

	private final AportApplication aportApplication;

	/**
	 * Sole consumer of tasksQueue; it is created and started in the constructor.
	 */
	private final Thread workingTrhead;

	/**
	 * FIFO of pending calls. It is also the lock object for aportService, so adding, polling and
	 * the null check all happen under one monitor.
	 */
	private final Queue<ServiceRunnable> tasksQueue = new ConcurrentLinkedQueue<>();

	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected. It is written by the
	 * connection callbacks and read by the worker thread.
	 */
	private AportService aportService;

	public ServiceHelper(AportApplication aportApplication) {
		this.aportApplication = aportApplication;

		// The thread starts before any task exists and waits on the empty queue, so the service is
		// bound lazily on the first request, not here.
		workingTrhead = new Thread(this);
		workingTrhead.start();
	}

	private void addToQueue(ServiceRunnable serviceRunnable) {
		synchronized (tasksQueue) {
			tasksQueue.add(serviceRunnable);
			// Wakes the worker whether it is waiting for work or for the connection; it then
			// re-checks both conditions.
			tasksQueue.notifyAll();
		}
	}

	private void bind() {
		// BIND_AUTO_CREATE creates AportService if it is not running. The service arrives
		// asynchronously through serviceConnection, and the boolean that bindService returns is
		// ignored.
		aportApplication.bindService(new Intent(aportApplication,
				AportService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void getAportUserInformation(
			final AcquireResponceCallback<AportUser> callback) {
		// Like every interface method in this class, this only enqueues and returns. The service
		// call happens later on the worker thread, after the caller has moved on.
		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getAportUserInformation(callback);

			}
		});

	}

	@Override
	public void getBarcodeCommodityCard(
			final AcquireResponceCallback<CommodityCard> callback) {
		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getBarcodeCommodityCard(callback);

			}
		});
	}

	@Override
	public void getBestTapeCards(
			final AcquireResponceCallback<List<ProductCard>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getBestTapeCards(callback);

			}
		});

	}

	@Override
	public void getCatalogCards(
			final AcquireResponceCallback<List<ProductCard>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getCatalogCards(callback);

			}
		});
	}

	@Override
	public void getCategories(
			final AcquireResponceCallback<List<Category>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getCategories(callback);

			}
		});
	}

	@Override
	public void getCommentCards(
			final AcquireResponceCallback<List<CommentModel>> callback,
			final int count, final int page) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getCommentCards(callback, count, page);

			}
		});
	}

	@Override
	public void getCommodityCard(
			final AcquireResponceCallback<CommodityCard> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getCommodityCard(callback);

			}
		});
	}

	@Override
	public void getFilterCards(
			final AcquireResponceCallback<List<ProductCard>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getFilterCards(callback);

			}
		});
	}

	@Override
	public void getFiltersCategory(
			final AcquireResponceCallback<FilterCategory> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getFiltersCategory(callback);

			}
		});
	}

	@Override
	public void getFiltersGiftIdeas(
			final AcquireResponceCallback<FilterGiftIdeas> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getFiltersGiftIdeas(callback);

			}
		});
	}

	@Override
	public void getGiftCards(
			final AcquireResponceCallback<List<ProductCard>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getGiftCards(callback);

			}
		});
	}

	@Override
	public void getProposesModel(
			final AcquireResponceCallback<List<ProposesModel>> callback,
			final int count, final int page) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getProposesModel(callback, count, page);

			}
		});
	}
	
	@Override
	public void getProposesPartyModel(final AcquireResponceCallback<List<ProposesPartyModel>> callback) {
		
		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getProposesPartyModel(callback);

			}
		});
	}

	@Override
	public void getSearchCommodityCards(
			final AcquireResponceCallback<List<SearchCommodityCard>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getSearchCommodityCards(callback);

			}
		});
	}

	@Override
	public void getSimilarCards(
			final AcquireResponceCallback<List<ProductCard>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getSimilarCards(callback);

			}
		});
	}

	@Override
	public void getSocialNetworks(
			final AcquireResponceCallback<List<SocialNetworks>> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getSocialNetworks(callback);

			}
		});
	}

	@Override
	public void requestComment(final AcquireResponceCallback<Object> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.requestComment(callback);

			}
		});
	}

	@Override
	public void requestExchangeToken(final AportUser user,
			final AcquireResponceCallback<AportUser> callback) {

					
		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				// The token exchange is started first; the GCM check below runs afterwards in the
				// same task on the worker thread.
				aportService.requestExchangeToken(user, callback);
				
				// Read from preferences on the worker thread; it may be null or empty, which the
				// log line below allows for.
				String gcmRegId = PreferencesUtil.getGcmRegistrationId(AportApplication.getInstance());
				
				// Outside the second iteration, fetch a new GCM id when the stored one is not valid
				if(!aportApplication.getString(R.string.current_iteration).equals(
						aportApplication.getString(R.string.iteration2))) {
					if(!GCMUtils.checkRegId(gcmRegId)) {
						gcmRegId = GCMUtils.getRegId(AportApplication.getInstance());
					}
				}
					
				// Logs only whether an id exists, never the id itself.
				Log.i(this.getClass().getSimpleName(), "GCM reg_id: "
						+ (gcmRegId != null && !gcmRegId.isEmpty() ? "present" : "absent"));
			}
		});
	}

	@Override
	public void requestLikes(final int productCardId, final int like,
			final AcquireResponceCallback<Integer> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.requestLikes(productCardId, like, callback);
			}
		});
	}

	@Override
	public void syncLikes(final List<Integer> likes,
			final AcquireResponceCallback<Integer> callback) {

		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.syncLikes(likes, callback);
			}
		});
	}

	@Override
	public void getUserLikes(final String user, final int page,
			final AcquireResponceCallback<List<ProductCard>> callback) {
		addToQueue(new ServiceRunnable() {

			@Override
			public void run(AportService service) {
				aportService.getUserLikes(user, page, callback);
			}
		});
	}
	
	@Override
	public void importUserContacts(final String source, 
			final AcquireResponceCallback<List<Contact>> callback) {
		
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				aportService.importUserContacts(source, callback);
			}
		});
	}

	@Override
	public void run() {
		// On each pass the loop either waits for work, or binds and waits for the connection, or
		// takes one task. The task runs outside the lock, so a long request does not block
		// addToQueue or the connection callbacks.
		while (true) {
			ServiceRunnable task = null;
			synchronized (tasksQueue) {
				if (tasksQueue.isEmpty()) {
					try {
						// An interrupt only ends the wait; the exception is ignored and the loop
						// re-checks, so interrupting the thread does not stop it.
						tasksQueue.wait();
					} catch (InterruptedException ignore) {
					}
				} else if (aportService == null) {
					// Tasks are waiting but nothing is bound, so bind() is requested and the
					// worker sleeps until onServiceConnected or addToQueue calls notifyAll. The
					// tasks stay queued meanwhile.
					bind();
					try {
						tasksQueue.wait();
					} catch (InterruptedException ignore) {
					}
				} else {
					// The head is removed only here, under the lock, after aportService has been
					// seen as non-null.
					task = tasksQueue.poll();
				}
			}

			// task stays null after either wait branch; the loop then repeats and re-evaluates the
			// queue.
			if (task != null) {
				task.run(aportService);
			}
		}
	}
	
	@Override
	public void getAllEvent(final int page, final AcquireResponceCallback<List<AportEvent>> callback) {
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				aportService.getAllEvent(page, callback);
			}
		});
	}

	@Override
	public void getMyEvent(final int page, final AcquireResponceCallback<List<AportEvent>> callback) {
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				aportService.getMyEvent(page, callback);
			}
		});
	}

	@Override
	public void addEvent(final AportEvent event, final AcquireResponceCallback<AportEvent> callback) {
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				aportService.addEvent(event, callback);
			}
		});
	}

	@Override
	public void modifyEvent(final AportEvent event, final AcquireResponceCallback<AportEvent> callback) {
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				aportService.modifyEvent(event, callback);
			}
		});
	}

	@Override
	public void deleteEvent(final AportEvent event, final AcquireResponceCallback<AportEvent> callback) {
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				aportService.deleteEvent(event, callback);
			}
		});
	}

	@Override
	public void initPushes(final AcquireResponceCallback<Integer> callback) {
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				aportService.initPushes(callback);
			}
		});
	}
	
	public void getGCMToken() {
		// This method is not part of ServiceMethod. It is queued like the others, so it runs only
		// once the service is bound, even though it never uses the service.
		addToQueue(new ServiceRunnable() {
			@Override
			public void run(AportService service) {
				GCMUtils.tryGetId(aportApplication);
			}
		});
	}
}
