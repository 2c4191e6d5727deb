/*
 * Shows one news item from a list passed in as JSON: title, HTML description, relative publish
 * time, a header image sized to the screen width, and a grid of related items. onCreate decodes
 * the list and picks the current item. onCreateView binds the views, and onViewCreated fills them
 * and builds the related grid through loadRelatedNews. Tapping a grid item goes through
 * showNewsAt, which rebinds the same views in place. After loadRelatedNews runs, the newsList
 * field holds only the related items, so grid positions index it directly. The options menu shows
 * the source logo, which loads asynchronously, and offers Facebook and Twitter sharing.
 */
package com.cms.xml.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.xml.AppController;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.RecyclerItemClickListener;
import com.cms.xml.adapter.NewsAdapter2;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.data.NewsDao;
import com.cms.xml.data.NewsItem;
import com.cms.xml.data.NewsResponse;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.DeviceUtils;
import com.cms.xml.utils.ListTagHandler;
import com.cms.xml.utils.NepaliTextLocalizer;
import com.cms.xml.utils.NetworkUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NewsDetailFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = NewsDetailFragment.class.getSimpleName();

	/**
	 * Logo URL used by loadSourceLogo for the menu icon. showNewsAt updates it together with
	 * sourceLogoUrl, which is only passed on to FullNewsActivity.
	 */
	String sourceLogo;

	String newsUrl;

	Bitmap sourceLogoBitmap;

	CustomTextView titleView;

	CustomTextView sourceView;

	CustomTextView descriptionView;

	CustomTextView publishTimeView;

	ImageView detailImage;

	CustomTextView readFullNewsView;

	CustomTextView relatedNewsView;

	private RecyclerView relatedNewsList;

	private NewsAdapter2 relatedAdapter;

	/**
	 * Starts as the full decoded list. showRelatedNews then clears it and refills it with the
	 * related items, and showNewsAt and the span lookup index it by grid position.
	 */
	private List<NewsItem> newsList;

	private CustomProgressView progressView;

	/**
	 * Item currently on screen; onCreate sets it and showNewsAt replaces it.
	 */
	private NewsItem currentNews;

	String sourceLogoUrl;

	String newsTitle;

	private NestedScrollView scrollView;

	private Tracker tracker;

	/**
	 * Serializes the list to a JSON string so it can travel in the arguments Bundle. position
	 * picks the item onCreate shows and must be a valid index in newsList.
	 */
	public static NewsDetailFragment newInstance(List<NewsItem> newsList,
			int position) {
		NewsDetailFragment detailFragment = new NewsDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("newsList", new Gson().toJson(newsList));
		bundle.putInt("position", position);
		detailFragment.setArguments(bundle);
		return detailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.i(TAG, "onCreate");
		setHasOptionsMenu(true);
		tracker = ((AppController) getActivity().getApplication()).getDefaultTracker();
		if (getArguments() != null) {
			String json = getArguments().getString("newsList");
			// The TypeToken keeps the generic element type, so Gson rebuilds NewsItem objects
			// rather than generic maps.
			Type newsType = new TypeToken<List<NewsItem>>() {
			}.getType();
			Gson gson = new Gson();
			newsList = gson.fromJson(json, newsType);
			int position = getArguments().getInt("position");
			currentNews = newsList.get(position);
			AppLog.d("Get the news item  :: " + currentNews.getId()
					+ "  " + currentNews.getDescription());
			this.sourceLogo = currentNews.getLogo();
			for (NewsItem item : newsList) {
				AppLog.i(TAG, "item source::" + item.getTitle());
			}
			AppLog.d("Source Logo: " + this.sourceLogo);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppLog.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_news_detail_view,
				container, false);
		detailImage = (ImageView) view.findViewById(R.id.imageView_detail_news);
		titleView = (CustomTextView) view
				.findViewById(R.id.textView_news_detail_title);
		sourceView = (CustomTextView) view
				.findViewById(R.id.textView_news_detail_source);
		descriptionView = (CustomTextView) view
				.findViewById(R.id.textView_news_detail_description);
		publishTimeView = (CustomTextView) view
				.findViewById(R.id.textView_news_detail_publish_time);

		// Set the Related News
		relatedNewsView = (CustomTextView) view
				.findViewById(R.id.tv_related_news);
		// selectIntByLanguage chooses one of the two string resource IDs, and the chosen one is
		// resolved here.
		String relatedNews = getResources().getString(
				NepaliLocalizer.selectIntByLanguage(R.string.related_news,
						R.string.nep_related_news));
		String readFullNews = getResources().getString(
				NepaliLocalizer.selectIntByLanguage(R.string.read_full_news,
						R.string.read_full_news_nep));
		readFullNewsView = (CustomTextView) view.findViewById(R.id.tv_news_webview);
		readFullNewsView.setText(readFullNews);
		relatedNewsView.setText(relatedNews);
		relatedNewsList = (RecyclerView) view
				.findViewById(R.id.recycler_view_more_news);
		progressView = (CustomProgressView) view
				.findViewById(R.id.progressbarNewsList);
		scrollView = (NestedScrollView) view
				.findViewById(R.id.nested_scroll_view_news_detail);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AppLog.i(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		// currentNews is set in onCreate only when arguments exist, and this method relies on it
		// being non-null.
		newsUrl = currentNews.getUrl();
		sourceLogoUrl = currentNews.getLogo();
		newsTitle = currentNews.getTitle();
		titleView.setText(newsTitle);
		AppLog.d("Show news description :: " + currentNews.getDescription());
        descriptionView.setText(Html.fromHtml(currentNews.getDescription(), null, new ListTagHandler()));
		// formatRelativeTime returns null when the date string doesn't parse; the time view then
		// keeps its layout text.
		String relativeTimeSpanString = formatRelativeTime(currentNews
				.getPublishDate().getDate());
		if (relativeTimeSpanString != null) {
			publishTimeView.setText(NepaliTextLocalizer.localize(getActivity(),
					relativeTimeSpanString));
		}
		if (!TextUtils.isEmpty(currentNews.getImageUrl())) {
			detailImage.setVisibility(View.VISIBLE);
			Ion.with(getActivity()).load(currentNews.getImageUrl())
					.asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
								@Override
								public void onCompleted(Exception e,
										Bitmap bitmap) {
									if (e == null && bitmap != null) {
										int currentHeight = bitmap.getHeight();
										int currentWidth = bitmap
												.getWidth();
										int deviceWidth = DeviceUtils
												.getScreenWidth(getActivity());
										// Scales the height to the screen width while keeping the
										// aspect ratio. An 800×600 bitmap on a 1080-pixel screen
										// gives 600/800×1080 = 810. A 600×1200 bitmap gives 2160,
										// which exceeds the width, so the height is capped at 1080
										// and the image is center-cropped.
										float calculatedHeight = ((float) currentHeight / (float) currentWidth)
												* deviceWidth;
										detailImage.setImageBitmap(bitmap);
										detailImage
												.getLayoutParams().width = deviceWidth;
										if (calculatedHeight > deviceWidth) {
											detailImage
													.getLayoutParams().height = deviceWidth;
											detailImage
													.setScaleType(ImageView.ScaleType.CENTER_CROP);
										} else {
											detailImage
													.getLayoutParams().height = (int) calculatedHeight;
										}
									}
								}
							});
		} else {
			detailImage.setVisibility(View.GONE);
		}
		
		readFullNewsView.setOnClickListener(this);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), 2);
		// Items that markFeaturedItems flags as read span both columns, and unread ones take one
		// column so pairs sit side by side. With no list, every item spans the full row.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int featuredSpan = 2;
				int normalSpan = 1;
				int span = featuredSpan;
				if (newsList != null) {
					if (!newsList.get(position).isRead()) {
						span = normalSpan;
					}
				} else {
					span = featuredSpan;
				}
				return span;
			}
		});

		relatedNewsList.setLayoutManager(gridLayoutManager);
		// Scrolling is left to the enclosing NestedScrollView, so the grid moves with the article.
		relatedNewsList.setNestedScrollingEnabled(false);
		relatedNewsList
				.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
						relatedNewsList,
						new RecyclerItemClickListener.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// Positions match this.newsList because the adapter was built from
								// that same list.
								showNewsAt(position);
							}

							@Override
							public void onItemLongClick(View view, int position) {

							}
						}));

		// Runs after the layout manager is set. It replaces newsList with the related items that
		// the span lookup and click handler read.
		loadRelatedNews();
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, 
					int oldScrollX, int oldScrollY) {
				int l = scrollView.getScrollY()/2;
				AppLog.i(TAG, "result::"+l);
				// Moves the image down by half the scroll distance so it scrolls at half speed; a
				// scrollY of 400 shifts it by 200 pixels.
				detailImage.setTranslationY(scrollView.getScrollY()/2);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the read-full-news label registers this fragment as its click listener.
		if (v.getId() == R.id.tv_news_webview) {
			Log.e(TAG, "News Title: onClick: " + titleView);
			// Needs both a link and a connection; otherwise a no-internet toast is shown instead.
			if (!TextUtils.isEmpty(newsUrl)
					&& NetworkUtils.isNetworkAvailable(getActivity())) {
				if (!newsUrl.startsWith("http://")
						&& !newsUrl.startsWith("https://")) {
					newsUrl = "http://" + newsUrl;
				}
				final Intent intent = new Intent(getActivity(),
						FullNewsActivity.class);
				intent.putExtra("NewsURL", newsUrl);
				intent.putExtra("NewsTitle", newsTitle);
				intent.putExtra("NewsSourceLogo", sourceLogoUrl);
				startActivity(intent);

			} else {
				AppUtils.showToast(getActivity(),
						getResources().getString(R.string.no_internet));
			}
		}
	}

	/**
	 * Starts an asynchronous download of sourceLogo and, on success, replaces the icon of the
	 * source item in the given menu. A failed download leaves the current icon, and an empty logo
	 * URL starts nothing.
	 */
	public void loadSourceLogo(Menu menu) {
		if (!TextUtils.isEmpty(sourceLogo)) {
			final Menu logoMenu = menu;
			AppLog.i(TAG, "Getting source logo...");
				Ion.with(getActivity()).load(sourceLogo)
						.asBitmap().setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e, Bitmap bitmap) {
								// Nothing to show once the screen is gone.
								if (!isAdded()) {
									return;
								}
								if (e == null && bitmap != null) {
									sourceLogoBitmap = bitmap;
									if (sourceLogoBitmap != null) {
										logoMenu.findItem(R.id.action_news_source).setIcon(
												new BitmapDrawable(getResources(), sourceLogoBitmap));
									} else {
										logoMenu.findItem(R.id.action_news_source)
												.setIcon(
														R.drawable.ic_action_full_schedule);
									}
								}
							}
						});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		AppLog.i(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.menu_news_detail, menu);
		// The placeholder icon shows until the logo download finishes.
		menu.findItem(R.id.action_news_source).setIcon(
				R.drawable.ic_action_full_schedule);
		loadSourceLogo(menu);
		// Kept so that showNewsAt can reload the logo for a newly selected item.
		this.menu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		AppLog.i(TAG, "onOptionsItemSelected");
		switch (item.getItemId()) {
		case R.id.action_share_facebook:
			// Offline, the Facebook item is still reported as handled without any share taking
			// place.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				shareToFacebook();
			}
			result = true;
			break;
		case R.id.action_share_twitter:
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				shareToTwitter();
				result = true;
				break;
			}
			// Without a connection, falls through to the default handling.

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Tries the Facebook app first with a plain-text share of newsUrl. If starting it throws, as
	 * when no activity in that package accepts the intent, it opens the web sharer for the same
	 * link in FullNewsActivity. Each path logs its own analytics event.
	 */
	private void shareToFacebook() {
		try {	
			Intent popupIntent = new Intent();
			popupIntent.setPackage("com.facebook.katana");
			popupIntent.setAction(Intent.ACTION_SEND);
			popupIntent.setType("text/plain");
			popupIntent.putExtra(Intent.EXTRA_TEXT, newsUrl);
			AppController.getInstance().trackEvent("News Detail",
					"Facebook Share", "Shared news to Facebook (App)");
			startActivity(popupIntent);
		} catch (Exception e) {
			AppLog.i(TAG, "Facebook Exception: " + e);
			String shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + newsUrl;
			Intent intent = new Intent(getActivity(), FullNewsActivity.class);
			intent.putExtra("NewsURL", shareUrl);
			intent.putExtra("Share To Facebook", true);
			AppController.getInstance().trackEvent("News Detail",
					"Facebook Share", "Shared news to Facebook (Web)");
			startActivity(intent);
		}
	}

	/**
	 * Builds a web tweet-intent URL with the encoded title and link. It aims the VIEW intent at an
	 * installed package whose name starts with com.twitter when one resolves it; otherwise any
	 * handler, such as a browser, opens it. Errors are printed and ignored.
	 */
	private void shareToTwitter() {
		try {
			final String tweetUrl = String.format(
					"https://twitter.com/intent/tweet?text=%s&url=%s",
					encodeUrl(newsTitle), encodeUrl(newsUrl));
			Intent shareIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(tweetUrl));

			List<ResolveInfo> resInfoList = getActivity().getPackageManager()
					.queryIntentActivities(shareIntent, 0);
			// If several packages match, the last one in the resolver's list wins.
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName.toLowerCase().startsWith("com.twitter")) {
					shareIntent.setPackage(packageName);
				}
			}
			startActivity(shareIntent);
			AppController.getInstance().trackEvent("News Detail",
					"Twitter Share", "Shared news to Twitter");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Form-encodes with UTF-8, so spaces become + and characters such as & and = become percent
	 * escapes. This keeps the title and link from breaking the tweet URL's query. The checked
	 * exception is rethrown unchecked because Java always provides UTF-8.
	 */
	public static String encodeUrl(String url) {
		String encodedMessage;
		try {
			encodedMessage = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.wtf(TAG, "UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + url);
		}
		return encodedMessage;
	}

	private Menu menu;

	/**
	 * Collects items that share the current item's source, skipping the current item by id and
	 * items without a source. The loop stops once counter exceeds 5, so at most six items are
	 * kept.
	 */
	private void loadRelatedNews() {
		ArrayList<NewsItem> relatedNewsList = new ArrayList<>();
		String source = currentNews.getSource();
		AppLog.i(TAG, "current newsItem source::" + source);
		AppLog.i(TAG, "newsArrayList size::" + newsList.size());
		int counter = 0;
		for (NewsItem item : newsList) {
			AppLog.i(TAG, "newsArrayList getSource()::" + item.getSource());
			if (counter > 5) {
				break;
			} else {
				if (item.getSource() != null) {
					if (item.getSource().equals(source)
							&& item.getId() != currentNews.getId()) {
						relatedNewsList.add(item);
						counter++;
					}
				}
			}
		}
		showRelatedNews(relatedNewsList);
	}

	private void showRelatedList() {
		this.relatedNewsList.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Refills this.newsList with the given items through markFeaturedItems and builds a new
	 * adapter on each call. An empty result hides the grid and shows a message in the progress
	 * view.
	 */
	protected void showRelatedNews(List<NewsItem> newsList) {
		if (newsList != null) {
			// Clearing first keeps only the new items, so adapter positions and span lookups match
			// this.newsList.
			this.newsList.clear();
		}
		markFeaturedItems(newsList);
		if (this.newsList.isEmpty()) {
			relatedNewsList.setVisibility(View.GONE);
			progressView.showMessage("Sorry ! there are no news to list out.");
		} else {
			showRelatedList();
			relatedAdapter = new NewsAdapter2(getActivity(), this.newsList, true);
			relatedNewsList.setAdapter(relatedAdapter);
			relatedAdapter.notifyDataSetChanged();
		}
	}

	// Respond to Loaded error.
	private void showLoadError() {
		relatedNewsList.setVisibility(View.GONE);
		progressView.showMessage("Some problem occured. Please try again later");
	}

	/**
	 * Marks which items take a full row and which pair up side by side,
	 * then adds them to the list.
	 */
	public void markFeaturedItems(List<NewsItem> newsList) {
		AppLog.i(TAG, "newsList size::" + newsList.size());
		boolean flag = false;
		// Every index divisible by 3 gets a full row. Any other item with an image pairs with the
		// next one, but only if that one also has an image and isn't at an index divisible by 3;
		// the partner is then skipped. For example, with five items that all have images: 0 is
		// full, 1 and 2 are paired, 3 is full, and 4 is full because it has no partner.
		for (int i = 0; i < newsList.size(); i++) {
			final NewsItem newsItem = newsList
					.get(i);
			if (i % 3 == 0) {
				newsList.get(i).setRead(true);
				flag = false;
			} else {
				if (!flag) {
					if (newsItem.getImageUrl() == null) {
						newsList.get(i).setRead(true);
						flag = false;
					} else {
						// The last item has no partner, so it takes a full row.
						if (i + 1 < newsList.size()) {
							if (newsList
									.get(i + 1)
									.getImageUrl() == null
									|| (i + 1) % 3 == 0) {
								newsList.get(i)
										.setRead(true);
								flag = false;
							} else {
								newsList.get(i).setRead(
										false);
								newsList.get(i+1).setRead(false);
								flag = true;
							}
						} else {
							newsList.get(i).setRead(true);
							flag = false;
						}
					}
				} else {
					// This item was already paired with the previous one, and the flag resets so
					// the next item is judged on its own.
					flag = false;
					continue;
				}

			}
		}
		// Appends to this.newsList, which the caller has just cleared.
		this.newsList.addAll(newsList);
	}

	/**
	 * Rebinds every detail view to the related item at position without recreating the fragment.
	 * It then reloads the source logo into the saved menu and scrolls back to the top, leaving the
	 * related grid unchanged.
	 */
	private void showNewsAt(int position) {
		currentNews = newsList.get(position);
		newsUrl = currentNews.getUrl();
		sourceLogo = currentNews.getLogo();
		sourceLogoUrl = currentNews.getLogo();
		newsTitle = currentNews.getTitle();
		titleView.setText(newsTitle);
		descriptionView.setText(Html.fromHtml(currentNews.getDescription(), null, new ListTagHandler()));
		String relativeTimeSpanString = formatRelativeTime(currentNews
				.getPublishDate().getDate());
		if (relativeTimeSpanString != null) {
			publishTimeView.setText(NepaliTextLocalizer.localize(getActivity(),
					relativeTimeSpanString));
		}
		if (!TextUtils.isEmpty(currentNews.getImageUrl())) {
			detailImage.setVisibility(View.VISIBLE);
			Ion.with(getActivity())
					.load(currentNews.getImageUrl()).asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap bitmap) {
							if (e == null && bitmap != null) {
								int currentHeight = bitmap.getHeight();
								int currentWidth = bitmap.getWidth();
								int deviceWidth = DeviceUtils
										.getScreenWidth(getActivity());
								float calculatedHeight = ((float) currentHeight / (float) currentWidth)
										* deviceWidth;

								detailImage.setImageBitmap(bitmap);
								detailImage.getLayoutParams().width = deviceWidth;
								if (calculatedHeight > deviceWidth) {
									detailImage
											.getLayoutParams().height = deviceWidth;
									detailImage
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
								} else {
									detailImage
											.getLayoutParams().height = (int) calculatedHeight;
								}
							}
						}
					});
		} else {
			detailImage.setVisibility(View.GONE);
		}
		loadSourceLogo(menu);
		scrollView.scrollTo(0, 0);
	}

	/** Formats the Given Date to Relative Time. */
	private String formatRelativeTime(String time) {
		// Reads dates as yyyy-MM-dd HH:mm:ss in DateTimeUtils.defaultZone and turns them into text
		// such as "5 minutes ago", relative to now at second granularity. A parse failure returns
		// null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone(DateTimeUtils.defaultZone));
		Date date = null;
		String relativeTime = null;
		try {
			date = format.parse(time);
			long timeMilli = date.getTime();
			relativeTime = (String) DateUtils.getRelativeTimeSpanString(
					timeMilli, System.currentTimeMillis(),
					DateUtils.SECOND_IN_MILLIS);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return relativeTime;
	}

	/**
	 * Handles a NewsResponse. A success status shows the returned items in the related grid and
	 * replaces all stored news in NewsDao with them. Any other status, or an exception from the
	 * request, shows the load error, and exceptions while handling are only logged.
	 */
	FutureCallback<NewsResponse> newsListCallback = new FutureCallback<NewsResponse>() {

		@Override
		public void onCompleted(Exception e, NewsResponse response) {
			handleResponse(e, response);
		}

		public void handleResponse(Exception e, NewsResponse response) {
			if (e == null) {
				AppLog.d("Get Response :: " + response);
				try {
					// TextUtils.equals treats a null status as a mismatch, so it ends in the error
					// branch.
					if (TextUtils.equals("success", response.getStatus())) {
						showRelatedNews(response.getNews());
						NewsDao newsDao = new NewsDao(getActivity());
						// Existing rows are deleted before saving so the store holds only this
						// response.
						if (!newsDao.isEmpty()) {
							newsDao.deleteAll();
						}
						for (NewsItem item : response.getNews()) {
							newsDao = new NewsDao(getActivity());
							newsDao.saveNews(item);
						}
					} else if (TextUtils.equals("error", response.getStatus())) {
						AppLog.d("News List Error " + response);
						showLoadError();
					} else {
						AppLog.d("News List Error " + response);
						showLoadError();
					}
				} catch (Exception ex) {
					AppLog.d("Exception: " + ex);
				}
			} else {
				AppLog.d("News List Error with exception " + e + response);
				showLoadError();
			}
		}
	};

}
