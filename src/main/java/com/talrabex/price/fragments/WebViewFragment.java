/*
 * Displays one web page, named by the WEBVIEW_URL argument, in an embedded WebView with back,
 * forward, stop/reload and "open elsewhere" controls. onViewCreated configures the view, starts
 * the load and wires the buttons. ShopWebViewClient keeps isLoadingWebView and the stop/reload
 * icon in step with page loads, and a chrome client forwards load progress to the activity. The
 * hardware back key walks WebView history before leaving the fragment. The menu key or the browser
 * button opens a context menu that either opens the URL externally or copies it to the clipboard,
 * and a banner toggles with connectivity.
 */
package com.talrabex.price.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.fragments.listener.onFragmentKeyPressedListener;
import com.talrabex.price.util.ClipboardUtil;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.util.WebBrowserUtil;

public class WebViewFragment extends ProgressAbstractFragment implements onFragmentKeyPressedListener {

	public static final String WEBVIEW_URL = "webview_url";
	private WebView webView;
	private TextView connectTextView;
	private View btnBackPage;
	private View btnForwardPage;
	private View btnCancelUpdatePage;
	private View btnWebBrowserPage;
	/**
	 * Clipboard entry label used when the link is copied.
	 */
	private static final String LABEL_TO_CLIPBOARD = "EXTERNAL_URL";
	/**
	 * Item ids matched in onContextItemSelected; ITEM_ID_CANCEL has no case, so choosing it just
	 * closes the menu.
	 */
	private static final int ITEM_ID_BROWSER_OPEN = 0;
	private static final int ITEM_ID_COPY_LINK = 1;
	private static final int ITEM_ID_CANCEL = 2;
	/**
	 * Holds the URL from the arguments, set once. Both context-menu actions use it, not the page
	 * reached after in-page navigation.
	 */
	private String webviewUrl;
	/**
	 * Decides whether the stop/reload button stops a load or reloads the page.
	 */
	private boolean isLoadingWebView;
	private ImageView imageCancelUpdatePage;

    private static final int PROGRESS_TIME = 1000;

	public int getLayoutFragmentResources() {
		return R.layout.fragment_webview;
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ITEM_ID_BROWSER_OPEN:
                WebBrowserUtil.open(getAportActivity(), webviewUrl);
                break;
            case ITEM_ID_COPY_LINK:
                ClipboardUtil.copyToClipboard(getAportActivity(), LABEL_TO_CLIPBOARD, webviewUrl);
                break;
        }
        // Both handled items still fall through to the superclass result.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, ITEM_ID_BROWSER_OPEN, 0, R.string.text_title_context_menu_browser);
        menu.add(0, ITEM_ID_COPY_LINK, 0, R.string.text_title_context_menu_copy_link);
        menu.add(0, ITEM_ID_CANCEL, 0, R.string.text_title_context_menu_cancel);
    }

    @Override
	public void onKeyPress(int keycode, KeyEvent event) {
		final AportMainActivity activity = getAportActivity();
		// Back first steps through WebView history; the activity handles back only when no history
		// remains. The menu-key check below is separate, not an else branch.
		if (keycode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			goBack();
		} else if (activity != null && keycode == KeyEvent.KEYCODE_BACK) {
			activity.onBackPressed();
		}
        if(activity != null && btnWebBrowserPage != null && keycode == KeyEvent.KEYCODE_MENU) {
            activity.openContextMenu(btnWebBrowserPage);
        }
	}

	/**
	 * Null guards cover key events that arrive before webView is assigned.
	 */
	private void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	private boolean canGoBack() {
		if (webView != null) {
			return webView.canGoBack();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.WEBVIEW);
	}

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        startAnimation();
		view.findViewById(R.id.fr_webview_main_layout);
		connectTextView = (TextView) view.findViewById(R.id.fr_webview_internet_change_text);
		webView = (WebView) view.findViewById(R.id.fr_webview_browser);
		// createInstance must run before the cookie sync manager is used. removeAllCookie then
		// clears cookies for every WebView in the app each time this view is created.
		CookieSyncManager.createInstance(getAportActivity());
		CookieManager.getInstance().removeAllCookie();
		// Scripts are off for the first load; onPageFinished turns them on, so they run only on
		// pages loaded after the first one finishes.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs from 0 to 100, while Activity.setProgress expects 0 to
				// 10000, so 45 becomes 4500.
				getAportActivity().setProgress(progress * 100);
			}
		});
		// Callers must supply arguments containing this key.
		webviewUrl = getArguments().getString(WEBVIEW_URL);
		webView.setWebViewClient(new ShopWebViewClient());
		webView.loadUrl(webviewUrl);
		webView.requestFocus(View.FOCUS_DOWN);
		// Requests focus on touch down and up so page fields can receive keyboard input. Returning
		// false lets the WebView still handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		btnBackPage = view.findViewById(R.id.fr_webview_previous_layout);
		btnForwardPage = view.findViewById(R.id.fr_webview_next_layout);
		btnCancelUpdatePage = view.findViewById(R.id.fr_webview_cancel_update_layout);
		btnWebBrowserPage = view.findViewById(R.id.fr_webview_choose_browser_layout);

        btnBackPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History navigation only happens while connected.
                if (webView.canGoBack() && ConnectivityUtils.isConnected(getAportActivity())) {
                    webView.goBack();
                }
            }
        });
        btnForwardPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward() && ConnectivityUtils.isConnected(getAportActivity())) {
                    webView.goForward();
                }
            }
        });
        btnCancelUpdatePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button plays two roles: it stops a load in progress, or otherwise reloads
                // the page when connected.
                if (isLoadingWebView) {
                    webView.stopLoading();
                } else {
                    if (ConnectivityUtils.isConnected(getAportActivity())) {
                        webView.reload();
                    }
                }
            }
        });
        btnWebBrowserPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAportActivity().openContextMenu(btnWebBrowserPage);
            }
        });
		imageCancelUpdatePage = (ImageView) btnCancelUpdatePage.findViewById(R.id.fr_webview_cancel_update);
		// Set before onPageStarted fires, so the button can stop the initial load.
		isLoadingWebView = true;
		// Required so that openContextMenu, from the button or the menu key, shows the menu built
		// in onCreateContextMenu.
		registerForContextMenu(btnWebBrowserPage);
		getAportActivity().setDrawerToogleIndicatorEnabled(false);
	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		if (conn) {
			connectTextView.setVisibility(View.GONE);
		} else {
			connectTextView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private class ShopWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
            // On finish, the animation stops, scripts are enabled for later loads, and the icon
            // switches to refresh to match isLoadingWebView becoming false.
            stopAnimation(webView);
            view.computeScroll();
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			isLoadingWebView = false;
			imageCancelUpdatePage.setBackgroundResource(R.drawable.ic_action_refresh);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Mirrors onPageFinished: the animation starts, the flag is set and the icon switches
            // to cancel, so the button stops this load.
            startAnimation(webView);
			super.onPageStarted(view, url, favicon);
			isLoadingWebView = true;
			imageCancelUpdatePage.setBackgroundResource(R.drawable.ic_action_cancel);
		}
	}

	@Override
	protected int getProgressStringId() {
		return R.string.text_title_load_progress_web_pages;
	}
}
