/*
 * Shows one news article in a WebView page built through getInstance. getInstance packs the
 * article fields and display options into the arguments bundle. onCreateView inflates the layout
 * and sets up the WebView, buttons and swipe refresh, and onActivityCreated then reads the bundle
 * back into fields. With no Description the page is fetched and parsed by DocumentParserAsyncTask;
 * otherwise Description itself is parsed as HTML. Either way setContent loads the result into the
 * WebView on the UI thread, and the lifecycle callbacks forward resume, pause and destroy to the
 * WebView.
 */
package net.bravazo.technews.Fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.instantapps.InstantApps;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.delight.android.webview.AdvancedWebView;

import net.bravazo.technews.AsyncTasks.DocumentParserAsyncTask;
import net.bravazo.technews.DeepLinkHandlerActivity;
import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.CopyToClipboardActivity;
import net.bravazo.technews.ImageViewerActivity;
import net.bravazo.technews.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ScreenSlidePageFragment extends Fragment {

	/**
	 * Article data copied from the arguments bundle in onActivityCreated; each stays null until
	 * then, and any key the bundle lacks stays null after it.
	 */
	private String CachedAmpUrl, Provider, Title, Description, NakedUrl;
	private AdvancedWebView newsWebView;
	/**
	 * Display flags from the bundle; useAmp picks CachedAmpUrl over NakedUrl, both for the
	 * download and as the base URL of the loaded page.
	 */
	private boolean NightMode, useAmp, IsInstantApp;
	/**
	 * Passed to setTextZoom, so it is a percentage of normal text size, e.g. 100 leaves text
	 * unchanged; without arguments it keeps the default 0.
	 */
	private int textSize;
	private ProgressBar progressBar;
	private TextView offlinePlaceholder;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Passed unchanged to DocumentParserAsyncTask along with the URL and Provider.
	 */
	private String[] Classes;
	private BottomAppBar bottomAppBar;

	public ScreenSlidePageFragment() {
	}

	/**
	 * Keys written here must match those read in onActivityCreated; note that useAmp is stored
	 * under "UseAMP". Keeping the values in the arguments rather than in fields lets the framework
	 * recreate the fragment with the same data.
	 */
	public static Fragment getInstance(News news, boolean NightMode, boolean useAmp, boolean IsInstantApp, int textSize, String[] Classes) {
		Bundle bundle = new Bundle();
		bundle.putString("CachedAmpUrl", news.getCachedAmpUrl());
		bundle.putString("Provider", news.getNewsProvider());
		bundle.putString("NakedUrl", news.getNakedUrl());
		bundle.putString("Title", news.getTitle());
		bundle.putString("Description", news.getDescription());
		bundle.putBoolean("NightMode", NightMode);
		bundle.putBoolean("UseAMP", useAmp);
		bundle.putBoolean("IsInstantApp", IsInstantApp);
		bundle.putInt("TextSize", textSize);
		bundle.putStringArray("Classes", Classes);
		Fragment fragment = new ScreenSlidePageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			((AppCompatActivity) getActivity()).setSupportActionBar(bottomAppBar);
			bottomAppBar.setNavigationOnClickListener(mNavigationListener);
			setHasOptionsMenu(true);
		}

		// A pull only reloads the WebView; the spinner is stopped again in onPageFinished.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (newsWebView != null) {
					newsWebView.reload();
				}
			}
		});

		if (getArguments() != null) {
			Title = getArguments().getString("Title");
			Description = getArguments().getString("Description");
			NakedUrl = getArguments().getString("NakedUrl");
			CachedAmpUrl = getArguments().getString("CachedAmpUrl");
			Provider = getArguments().getString("Provider");
			NightMode = getArguments().getBoolean("NightMode");
			useAmp = getArguments().getBoolean("UseAMP");
			IsInstantApp = getArguments().getBoolean("IsInstantApp");
			textSize = getArguments().getInt("TextSize");
			Classes = getArguments().getStringArray("Classes");
		}

		if (newsWebView != null) {
			newsWebView.getSettings().setTextZoom(textSize);
		}

		// A null Description means the article body must be downloaded; a non-null one is rendered
		// at once, even with no connection.
		if (Description == null && getContext() != null) {
			if (CommonHelper.getConnectivityStatus(getContext())) {
				String Url;
				if (useAmp) {
					Url = CachedAmpUrl;
				} else {
					Url = NakedUrl;
				}
				// The listener may receive a null Document, in which case the spinner is replaced
				// by the offline placeholder.
				new DocumentParserAsyncTask(Url, Provider, Classes, new DocumentParserAsyncTask.OnPostExecuteListener() {
					@Override
					public void onPostExecute(Document doc) {
						if (doc != null) {
							setContent(doc);
						} else if (getActivity() != null) {
							// A failed download shows the placeholder in place of the spinner.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									offlinePlaceholder.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
								}
							});
						}
					}
				}).execute();
			} else {
				// With no connection no request is made, and the placeholder is shown directly on
				// this thread.
				offlinePlaceholder.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		} else {
			setContent(Jsoup.parse(Description));
		}
	}

	/**
	 * The activity is checked first because the task callback can arrive after the fragment is
	 * detached. doc is edited before loading so the dark class and stylesheet become part of the
	 * HTML string.
	 */
	private void setContent(final Document doc) {
		if (getActivity() != null && doc != null) {
			if (NightMode) {
				doc.body().addClass("dark");
				// Only AMP pages get the extra stylesheet; other pages get just the dark class on
				// the body.
				if (useAmp) {
					doc.head().append("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://site.example/assets/built/night-mode.css\">");
				}
			}
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The base URL lets relative links and resources in the parsed HTML resolve
					// against the article address, e.g. a relative image path resolves under
					// NakedUrl when useAmp is false.
					newsWebView.loadDataWithBaseURL((useAmp ? CachedAmpUrl : NakedUrl),
							doc.toString(), "text/html", "utf-8", "");
					newsWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					// Hiding the progress bar here is what later enables the FAB long-press copy
					// action.
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	                         final Bundle savedInstanceState) {
		// Views found here are kept in fields because onActivityCreated and the listeners use them
		// after this method returns.
		final ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.activity_news_detail, container, false);
		offlinePlaceholder = rootView.findViewById(R.id.news_detail_offline_placeholder);
		progressBar = rootView.findViewById(R.id.progressBar);
		newsWebView = rootView.findViewById(R.id.detail_web_view);
		newsWebView.setBackgroundColor(Color.TRANSPARENT);

		newsWebView.setWebViewClient(new WebViewClient() {
			// Always returns true, so the WebView itself never navigates. http and https links go
			// to DeepLinkHandlerActivity, and any other scheme goes to whatever app handles
			// ACTION_VIEW, or to a toast when none does.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (URLUtil.isNetworkUrl(url)) {
					startActivity(new Intent(getActivity(), DeepLinkHandlerActivity.class).putExtra("uri", url));
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getContext(), "Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}

			// Same routing as the String overload, for API 24 and later, where the WebView passes
			// a request object instead.
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (URLUtil.isNetworkUrl(request.getUrl().toString())) {
					startActivity(new Intent(getActivity(), DeepLinkHandlerActivity.class).putExtra("uri", request.getUrl().toString()));
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW).setData(request.getUrl()));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getContext(), "Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}

			// Ends a pull-to-refresh once the reload finishes.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});

		// A long press on an image opens it in ImageViewerActivity, and on a plain link copies the
		// link to the clipboard. Returning false lets the WebView still run its default long-press
		// handling.
		newsWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {

				WebView webV = (WebView) v;
				WebView.HitTestResult result = webV.getHitTestResult();
				if (null != result) {
					String urlString = result.getExtra();
					if (null != urlString) {
						if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
							startActivity(new Intent(getActivity(), ImageViewerActivity.class).putExtra("uri", urlString));
						} else if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
							ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("URL", urlString);
							if (clipboard != null) {
								clipboard.setPrimaryClip(clip);
								Toast.makeText(v.getContext(), "Link copied to clipboard", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

				return false;
			}
		});

		// JavaScript is needed by the article's scripts and by the javascript: URL that
		// mCopyLinkListener loads; DOM storage lets page scripts use web storage.
		newsWebView.getSettings().setJavaScriptEnabled(true);
		// Prefers cached copies over the network; setContent sets the same mode again after
		// loading.
		newsWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		newsWebView.getSettings().setDomStorageEnabled(true);
		newsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// A tap shares the link, and a long press copies the article text.
		FloatingActionButton floatingActionButton = rootView.findViewById(R.id.news_detail_fab);
		floatingActionButton.setOnClickListener(mShareListener);
		floatingActionButton.setOnLongClickListener(mCopyLinkListener);

		bottomAppBar = rootView.findViewById(R.id.detail_bottom_app_bar);
		// The same menu is inflated again in onCreateOptionsMenu once the bar becomes the action
		// bar.
		bottomAppBar.replaceMenu(R.menu.article_appbar_actions);

		mSwipeRefreshLayout = rootView.findViewById(R.id.detail_swiperefresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.google_blue,
				R.color.google_yellow,
				R.color.google_green);

		return rootView;
	}

	/**
	 * Only the get-app item does anything, opening the Instant Apps install prompt; every item,
	 * handled or not, is reported as consumed by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.article_appbar_action_getapp) {
			if (getActivity() != null) {
				InstantApps.showInstallPrompt(
						getActivity(),
						new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example"))
								.addCategory(Intent.CATEGORY_BROWSABLE),
						0,
						"InstantApp");
			}
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
		inflater.inflate(R.menu.article_appbar_actions, optionsMenu);
		// The get-app item is only made visible inside an instant app; otherwise its visibility
		// comes from the menu resource.
		if (IsInstantApp) {
			optionsMenu.findItem(R.id.article_appbar_action_getapp).setVisible(true);
		}
		super.onCreateOptionsMenu(optionsMenu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
		// newsWebView is assigned in onCreateView, so these callbacks assume the view has been
		// created.
		newsWebView.onResume();
	}

	@Override
	public void onPause() {
		newsWebView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The WebView is released when the fragment is destroyed, not when its view is.
		newsWebView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Shares the title and link, e.g. Title "A" and NakedUrl "u" give "A\n\nu".
	 * EXTRA_INITIAL_INTENTS adds a CopyToClipboardActivity entry to the chooser with the link as
	 * data. Nothing happens when NakedUrl is null.
	 */
	private View.OnClickListener mShareListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (NakedUrl != null) {
				String shareBody;
				if (Title != null) {
					shareBody = Title + "\n\n" + NakedUrl;
				} else {
					shareBody = NakedUrl;
				}
				startActivity(
						Intent.createChooser(
								new Intent(Intent.ACTION_SEND)
										.setType("text/plain")
										.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
										.putExtra(Intent.EXTRA_TEXT, shareBody),
								"Share with")
						.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								new Intent[]{new Intent(getContext(), CopyToClipboardActivity.class)
										.setData(Uri.parse(NakedUrl))}));
			}
		}
	};

	private View.OnLongClickListener mCopyLinkListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			// A GONE progress bar without the placeholder means setContent has finished, so the page
			// script exists. This relies on JavaScript being enabled in onCreateView.
			if (newsWebView != null && progressBar.getVisibility() == View.GONE && offlinePlaceholder.getVisibility() != View.VISIBLE) {
				newsWebView.loadUrl("javascript:techiePost.CopyArticle();");
				// The toast appears at once, without waiting for the script to finish.
				Toast.makeText(getContext(), "Article copied to clipboard", Toast.LENGTH_SHORT).show();
			}
			// Returning true stops the long press from also firing a click, so sharing is not
			// triggered.
			return true;
		}
	};

	/**
	 * The navigation icon acts like the system back button.
	 */
	private View.OnClickListener mNavigationListener = new View.OnClickListener() {
		public void onClick(final View v) {
			if(getActivity() != null) {
				getActivity().onBackPressed();
			}
		}
	};


}
