/*
 * Shows a city's event listing in three tabs (Hoy, Mañana, Lo Que Viene). Each tab is a fragment
 * that either requests a JSON array of shows through THAPICall or reads it from SharedPreferences,
 * then hands it to Success, which builds one card per show with addShow. A deep link with a
 * numeric showID opens the details screen, and one with a venueID loads that venue's shows through
 * the second Success overload instead of today's list. getBitmapFromURL downloads card images,
 * saves them with storeImage and writes the local path back into the tab's cached JSON at the
 * card's position, so a later load reads the file. The shared CurrentTab field drives the retry
 * label. cargaAntiLoop lets an empty tab hop to the next one until three hops have happened in a
 * row.
 */
package com.almenex.tickethoy.app.TH;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tab fragments are non-static inner classes, so they read this activity's fields (prefs,
 * CurrentTab, the tab fields) and call its findViewById, Success and getSupportFragmentManager
 * directly.
 */
public class ShowsActivity extends SideMenuActivity {




	/**
	 * Venue header image; onCreate hides it and only a followed venueID link makes it visible.
	 */
	ImageView headerVenue;
	/**
	 * Preferences file named after MainActivity's simple name. It holds the chosen city
	 * (CiudadClienteNombre, CiudadClienteID), each tab's cached JSON under Hoy, Mañana and
	 * Loqueviene, and any keys containing ShowID, which a pull-to-refresh removes.
	 */
	SharedPreferences prefs;
	/**
	 * Shows the venue name taken from the first show of a venue listing; hidden until that listing
	 * arrives.
	 */
	TextView venueTitleTextView;
	/**
	 * Index of the tab whose listing Success last handled, or whose request last failed: 0 is
	 * Hoy, 1 is Mañana, 2 is Lo Que Viene.
	 */
	int CurrentTab = 0;
	/**
	 * Counts empty listings in a row that made Success hop to the next tab. A listing with shows
	 * resets it to 0, and once it reaches 3 an empty tab shows its closing message instead of
	 * hopping.
	 */
	int cargaAntiLoop=0;
	/**
	 * Current instance of each tab fragment. The tab click handlers and Success reuse an instance
	 * when it is non-null; a refresh, a retry or onCreate puts a new one here.
	 */
	Fragment Hoy = null;
	Fragment Manana = null;
	Fragment LoQueViene = null;
	String TAG = "TicketHoy";

	/**
	 * Fragment most recently put in place by onCreate or one of the tab click handlers.
	 */
	Fragment lastFrag = null;

	/**
	 * Sets up the side menu, the city label and the first-run flag, then adds the Hoy fragment,
	 * whose onCreateView starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are inner classes, which the fragment manager can't create again, so
		// no saved fragment state is handed on.
		super.onCreate(null);
		// The layout must be set before initMenu and every findViewById call below, since they
		// look up views in it.
		setContentView(R.layout.activity_shows);
		super.initMenu();
		super.setActive(0);
		// On tablets the menu toggle is hidden with INVISIBLE, which still keeps its space in the
		// header, unlike GONE.
		if (isTablet(this))
		{
			ImageButton btnMenu = (ImageButton) findViewById(R.id.toggleMenu);
			btnMenu.setVisibility(View.INVISIBLE);
		}

		prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		headerVenue = (ImageView)findViewById(R.id.headerVenueTitle);
		venueTitleTextView = (TextView)findViewById(R.id.venueTitleTextView);

		// Both venue headers stay hidden unless a venueID link or the venue listing reveals them.
		headerVenue.setVisibility(View.INVISIBLE);
		venueTitleTextView.setVisibility(View.INVISIBLE);

		//Muestra pais seleccionado
		TextView paisActual = (TextView)findViewById(R.id.paisActual);
		// An unset city gives an empty default, so the label is blank rather than failing.
		paisActual.setText(prefs.getString("CiudadClienteNombre", "").toUpperCase());

		// ShowsPrimera is set to OK the first time this screen is created and never changed
		// afterwards here; commit writes it synchronously.
		String shows = prefs.getString("ShowsPrimera", "");
		if(shows.isEmpty())
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ShowsPrimera", "OK");
			editor.commit();
		}

		FrameLayout layout = (FrameLayout)findViewById(R.id.fragment_view);
		// Hoy is added on every creation; its screen view is sent only on a fresh start.
		Hoy = new Hoy();
		// The container is empty here because no saved fragment state was passed on, so add is
		// enough and no replace is needed.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_view, Hoy).commit();
		lastFrag =Hoy;
		if (savedInstanceState == null) {

			//Tag Manager
			DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
			// The stored city id is sent as the userID field of the screen event; an unset key
			// gives an empty string.
			String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
			if (userID==null)
				userID="";
			dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Listado - Hoy","userID",userID));
		}


	}

	/**
	 * Sends a generic Listado screen event each time the activity becomes visible. This is on top
	 * of the per-tab events sent on a fresh creation and on retry.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
		if (userID==null)
			userID="";
		// Send a screen view when the Activity is displayed to the user.

		dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Listado","userID",userID));


	}

	/**
	 * Today's tab. Besides loading today's shows, its onCreateView reads the activity's deep-link
	 * data, so a showID or venueID link is acted on when this tab's view is first created.
	 */
	public class Hoy extends Fragment
	{
		/**
		 * Inflated root view, kept in a field so getShowsFilteredByVenue can find the show
		 * container in it.
		 */
		View V;
		ScrollView mScrollView;
		ProgressDialog mdialog;
		PullToRefreshScrollView mPullRefreshScrollView;

		/**
		 * Puts up the loading panel, then fills the list from a link, from the cache or from a
		 * fresh request. When a request is made, the view is returned empty and the callback fills
		 * it later.
		 */
		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			V = inflater.inflate(R.layout.fragment_hoy, container, false);
			mPullRefreshScrollView = (PullToRefreshScrollView) V.findViewById(R.id.scrollViewShows);

			// Pull-to-refresh drops this tab's cached JSON and every key containing ShowID. It
			// then swaps in a new Hoy, whose onCreateView finds no cache and requests again.
			mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Do work to refresh the list here.
					mPullRefreshScrollView.onRefreshComplete();
					SharedPreferences.Editor mEditor = prefs.edit();
					mEditor.remove("Hoy");
					// The loop reads a snapshot from prefs while the removals collect in the
					// editor, which applies them only at commit after the loop.
					Map<String,?> keys = prefs.getAll();
					for(Map.Entry<String,?> entry : keys.entrySet()){
						if (entry.getKey().contains("ShowID"))
						{
							mEditor.remove(entry.getKey());
						}
					}

					mEditor.commit();
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// The field is replaced too, so a later hoyClick reuses this refreshed
					// instance rather than the old one.
					Hoy = new Hoy();
					ft.replace(R.id.fragment_view, Hoy).commit();
				}
			});
			// The inner ScrollView is what Success and addShow receive, not the pull-to-refresh
			// wrapper.
			mScrollView = mPullRefreshScrollView.getRefreshableView();

			String URL = "https://api.eventlist.example/espectaculos.json";

			// These views belong to the activity layout, so this is the activity's findViewById.
			// rlCarga is the loading panel and myFrame the fragment container.
			final RelativeLayout rlCarga = (RelativeLayout) findViewById(R.id.todosShowsCarga);
			final FrameLayout myFrame = (FrameLayout) findViewById(R.id.fragment_view);

			final LinearLayout holderTodosShow = (LinearLayout) V.findViewById(R.id.contenedorShows);

			TextView actualizarTab = (TextView) findViewById(R.id.actualizarTab);
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarTabShows);
			// Loading state: spinner on, retry label off, loading panel shown, and the fragment
			// container hidden until Success swaps the last two back.
			mProgressBar.setVisibility(View.VISIBLE);
			actualizarTab.setVisibility(View.GONE);
			rlCarga.setVisibility(View.VISIBLE);
			myFrame.setVisibility(View.GONE);

			// Check for incoming deep link data
			Intent appLinkIntent = getIntent();
			// Data URI of the intent that started the activity. It is cleared below once a link is
			// used, so a later Hoy in this activity loads the normal list.
			Uri appLinkData = appLinkIntent.getData();
			String SCHEME = null;

			if (appLinkData != null) {
				SCHEME = appLinkData.getScheme();
			}
			String venueIdCandidate = null;
			if (SCHEME != null){
				appLinkData.getHost();
			}

			if (appLinkData != null) {
				// Find the parameter that translates to ‘venueID’.
				venueIdCandidate = appLinkData.getQueryParameter("venueID");

			}

			String showIdCandidate = null;

			try {
				// getQueryParameter throws when there is no link data or the URI is not
				// hierarchical, and parseInt when showID is missing or not a number. The catch
				// leaves showIdCandidate null, so the normal listing loads.
				showIdCandidate = String.valueOf(Integer.parseInt(appLinkData.getQueryParameter("showID")));
			} catch (Exception e) {

			}

			// A showID link wins over a venueID link. The details screen opens and the listing
			// loads behind it.
			if (showIdCandidate != null) {
				// Load show details.
				int showIDInt = Integer.parseInt(showIdCandidate);
				showShowDetails(showIDInt);

				// Clear the link data
				getIntent().setData(null);
			}
			// Both checks are needed. A link with an empty venueID, or one that also carried a
			// valid showID, falls through to the normal listing.
			if (showIdCandidate == null && venueIdCandidate != null && venueIdCandidate.length() != 0){


				// Fills this tab's container with the venue's shows instead of today's; nothing
				// from this path is cached in prefs.
				getShowsFilteredByVenue(venueIdCandidate);

				// Show area indicator
				headerVenue.setVisibility(View.VISIBLE);

				// Clear the link data
				getIntent().setData(null);
			} else {

				// An empty or missing Hoy key means no cached listing, so the server is asked.
				// Otherwise the cached JSON, whose Imagen values may by now be local file paths,
				// is shown without a request.
				if(prefs.getString("Hoy", "").isEmpty())
				{
					// The request goes to THAPICall as name-value pairs and its result comes back
					// through callbackMethod. All three tabs send the same URL and differ only in
					// the Cuando pair: h here, m for Mañana, l for Lo Que Viene.
					new THAPICall(new CallBackInterface() {

						@Override
						public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {

							try
							{
								StatusLine status = null;
								if (httpResponse != null)
									status=httpResponse.getStatusLine();
								Log.d("TicketHoy", "Status=" + status.toString());
								// A 405 shows a toast and leaves the loading panel up. Any status
								// other than 405 or 200 changes nothing on screen.
								if (status.getStatusCode() == 405)
								{
									Toast.makeText(getActivity(), "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
								}
								else if (status.getStatusCode() == 200)
								{
									// The body is cached before Success runs, because
									// getBitmapFromURL later reads this same key and indexes the
									// stored array by each card's position.
									SharedPreferences.Editor mEditor = prefs.edit();
									mEditor.putString("Hoy", ServerResponse);
									mEditor.commit();
									// Tab 0 tells Success which tab is showing and tells
									// getBitmapFromURL which cache key to rewrite.
									Success(0,ServerResponse,holderTodosShow,getActivity(),mScrollView,rlCarga,myFrame);
								}
								Log.i("TicketHoy", "Response=" + ServerResponse);
							}
							catch(NullPointerException e)
							{
								// A missing response leaves status null and lands here. The
								// spinner is then swapped for the retry label, which rebuilds
								// this tab.
								CurrentTab = 0;
								// After this, tapping the retry label lets actualizarTabClick
								// rebuild tab 0, the value just stored in CurrentTab.
								TextView actualizarTab = (TextView) findViewById(R.id.actualizarTab);
								ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarTabShows);
								actualizarTab.setVisibility(View.VISIBLE);
								mProgressBar.setVisibility(View.GONE);
							}
						}
					}).execute(
							new BasicNameValuePair("method", "GET"),
							new BasicNameValuePair("url", URL),
							new BasicNameValuePair("Cuando", "h"),
							new BasicNameValuePair("Id_Ciudad", getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "")));
				}
				else
				{
					Log.i(TAG, "CACHEINFOHOY=" + prefs.getString("Hoy",""));
					// Same call as after a fresh request, so cached and fetched listings render
					// alike.
					Success(0,prefs.getString("Hoy", ""),holderTodosShow,getActivity(),mScrollView,rlCarga,myFrame);
				}
			}
			return V;
		}

		/**
		 * Requests one venue's shows and passes them to the six-argument Success. That overload
		 * builds cards with Picasso and sets the venue title. No Cuando pair is sent and the
		 * result is not stored, so each followed link asks the server again.
		 */
		private void getShowsFilteredByVenue(String venueId) {



			// The venueID from the link's query is appended to the path exactly as received.
			String URL = "https://api.eventlist.example/venue/" + venueId;

			final RelativeLayout rlCarga = (RelativeLayout) findViewById(R.id.todosShowsCarga);
			final FrameLayout myFrame = (FrameLayout) findViewById(R.id.fragment_view);

			final LinearLayout holderTodosShow = (LinearLayout) V.findViewById(R.id.contenedorShows);

			new THAPICall(new CallBackInterface() {

				@Override
				public void callbackMethod(HttpResponse httpResponse,
						String ServerResponse) {

					try
					{
						StatusLine status = null;
						if (httpResponse != null)
							status=httpResponse.getStatusLine();
						Log.d("TicketHoy", "Status=" + status.toString());
						// Same status handling as the tab loads: 405 gives a toast, 200 renders,
						// anything else leaves the loading panel up.
						if (status.getStatusCode() == 405)
						{
							Toast.makeText(getActivity(), "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
						}
						else if (status.getStatusCode() == 200)
						{
							// No tab number is passed, so this render leaves CurrentTab and
							// cargaAntiLoop as they were.
							Success(ServerResponse,holderTodosShow,getActivity(),mScrollView,rlCarga,myFrame);
						}
						Log.i("TicketHoy", "Response=" + ServerResponse);
					}
					catch(NullPointerException e)
					{
						// This failure path does not set CurrentTab, so the retry rebuilds
						// whichever tab it names. Since the link data was cleared right after this
						// request started, a rebuilt Hoy shows the normal listing.
						ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarTabShows);
						TextView actualizarTab = (TextView) findViewById(R.id.actualizarTab);
						actualizarTab.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}).execute(
					new BasicNameValuePair("method", "GET"),
					new BasicNameValuePair("url", URL),
					new BasicNameValuePair("Id_Ciudad", getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "")));
		}
	}

	/**
	 * Tomorrow's tab. It follows the same cache-or-request flow as Hoy, with the Mañana key and
	 * Cuando m, and has no deep-link handling.
	 */
	public class Manana extends Fragment
	{
		View V;
		ScrollView mScrollView;
		ProgressDialog mdialog;
		PullToRefreshScrollView mPullRefreshScrollView;

		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// Own layout, but it holds the same scrollViewShows and contenedorShows ids that the
			// code below looks up.
			V = inflater.inflate(R.layout.fragment_manana, container, false);

			mPullRefreshScrollView = (PullToRefreshScrollView) V.findViewById(R.id.scrollViewShows);

			mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Do work to refresh the list here.
					mPullRefreshScrollView.onRefreshComplete();
					SharedPreferences.Editor mEditor = prefs.edit();
					// Only this tab's cache is dropped; the other tabs keep theirs, while every
					// ShowID key goes.
					mEditor.remove("Mañana");
					Map<String,?> keys = prefs.getAll();
					for(Map.Entry<String,?> entry : keys.entrySet()){
						if (entry.getKey().contains("ShowID"))
						{
							mEditor.remove(entry.getKey());
						}
					}

					mEditor.commit();
					mEditor.commit();
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// The field is replaced so mananaClick and a Success hop reuse the refreshed
					// instance.
					Manana = new Manana();
					ft.replace(R.id.fragment_view, Manana).commit();
				}
			});
			// The inner ScrollView is handed to Success and from there to addShow.
			mScrollView = mPullRefreshScrollView.getRefreshableView();

			String URL = "https://api.eventlist.example/espectaculos.json";
			final RelativeLayout rlCarga = (RelativeLayout) findViewById(R.id.todosShowsCarga);
			final FrameLayout myFrame = (FrameLayout) findViewById(R.id.fragment_view);

			final LinearLayout holderTodosShow = (LinearLayout) V.findViewById(R.id.contenedorShows);

			TextView actualizarTab = (TextView) findViewById(R.id.actualizarTab);
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarTabShows);
			mProgressBar.setVisibility(View.VISIBLE);
			actualizarTab.setVisibility(View.GONE);

			rlCarga.setVisibility(View.VISIBLE);
			myFrame.setVisibility(View.GONE);

			// Cached JSON for this tab lives under Mañana, the same key getBitmapFromURL uses for
			// tab 1.
			if(prefs.getString("Mañana", "").isEmpty())
			{
				new THAPICall(new CallBackInterface() {

					@Override
					public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {

						try
						{
							StatusLine status = null;
							if (httpResponse != null)
								status=httpResponse.getStatusLine();
							Log.d("TicketHoy", "Status=" + status.toString());
							if (status.getStatusCode() == 405)
							{
								Toast.makeText(getActivity(), "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
							}
							else if (status.getStatusCode() == 200)
							{
								// Stored before Success so that image paths saved later can be
								// written into this exact array.
								SharedPreferences.Editor mEditor = prefs.edit();
								mEditor.putString("Mañana", ServerResponse);
								mEditor.commit();
								// Tab 1 routes downloaded image paths into the Mañana key.
								Success(1,ServerResponse,holderTodosShow,getActivity(),mScrollView,rlCarga,myFrame);
							}
							Log.i("TicketHoy", "Response=" + ServerResponse);
						}
						catch(NullPointerException e)
						{
							// Records the failed tab, so the retry label rebuilds Manana.
							CurrentTab = 1;
							TextView actualizarTab = (TextView) findViewById(R.id.actualizarTab);
							ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarTabShows);
							actualizarTab.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
						}
					}
				}).execute(
						new BasicNameValuePair("method", "GET"),
						new BasicNameValuePair("url", URL),
						new BasicNameValuePair("Cuando", "m"),
						new BasicNameValuePair("Id_Ciudad", getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "")));
			}
			else
			{
				// A cached listing renders at once with no request and no status checks.
				Success(1,prefs.getString("Mañana", ""),holderTodosShow,getActivity(),mScrollView,rlCarga,myFrame);
			}
			return V;
		}
	}

	/**
	 * Upcoming shows tab. It follows the same cache-or-request flow, with the Loqueviene key and
	 * Cuando l.
	 */
	public class LoQueViene extends Fragment
	{
		View V;
		ScrollView mScrollView;
		ProgressDialog mdialog;
		PullToRefreshScrollView mPullRefreshScrollView;

		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			V = inflater.inflate(R.layout.fragment_lo_que_viene, container, false);

			mPullRefreshScrollView = (PullToRefreshScrollView) V.findViewById(R.id.scrollViewShows);

			mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Do work to refresh the list here.
					mPullRefreshScrollView.onRefreshComplete();
					SharedPreferences.Editor mEditor = prefs.edit();
					// Only the Loqueviene cache is dropped among the tab keys; all ShowID keys are
					// also removed.
					mEditor.remove("Loqueviene");
					Map<String,?> keys = prefs.getAll();
					for(Map.Entry<String,?> entry : keys.entrySet()){
						if (entry.getKey().contains("ShowID"))
						{
							mEditor.remove(entry.getKey());
						}
					}

					mEditor.commit();
					mEditor.commit();
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// The field is replaced so loQueVieneClick and a Success hop reuse the
					// refreshed instance.
					LoQueViene = new LoQueViene();
					ft.replace(R.id.fragment_view, LoQueViene).commit();
				}
			});
			mScrollView = mPullRefreshScrollView.getRefreshableView();
			String URL = "https://api.eventlist.example/espectaculos.json";


			final RelativeLayout rlCarga = (RelativeLayout) findViewById(R.id.todosShowsCarga);
			final FrameLayout myFrame = (FrameLayout) findViewById(R.id.fragment_view);
			final LinearLayout holderTodosShow = (LinearLayout) V.findViewById(R.id.contenedorShows);

			TextView actualizarTab = (TextView) findViewById(R.id.actualizarTab);
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarTabShows);
			mProgressBar.setVisibility(View.VISIBLE);
			actualizarTab.setVisibility(View.GONE);



			rlCarga.setVisibility(View.VISIBLE);
			myFrame.setVisibility(View.GONE);
			// The key Loqueviene must match the one getBitmapFromURL picks for tab 2, or saved
			// image paths would not reach this cache.
			if(prefs.getString("Loqueviene", "").isEmpty())
			{
				new THAPICall(new CallBackInterface() {

					@Override
					public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {

						try
						{
							StatusLine status = null;
							if (httpResponse != null)
								status=httpResponse.getStatusLine();
							Log.d("TicketHoy", "Status=" + status.toString());
							if (status.getStatusCode() == 405)
							{
								Toast.makeText(getActivity(), "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
							}
							else if (status.getStatusCode() == 200)
							{
								SharedPreferences.Editor mEditor = prefs.edit();
								mEditor.putString("Loqueviene", ServerResponse);
								mEditor.commit();
								// Tab 2 makes an empty listing hop back to Hoy in Success.
								Success(2,ServerResponse,holderTodosShow,getActivity(),mScrollView,rlCarga,myFrame);
							}
							Log.i("TicketHoy", "Response=" + ServerResponse);
						}
						catch(NullPointerException e)
						{
							// Records the failed tab, so the retry label rebuilds LoQueViene.
							CurrentTab = 2;
							ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBarTabShows);
							TextView actualizarTab = (TextView) findViewById(R.id.actualizarTab);
							actualizarTab.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
						}
					}
				}).execute(
						new BasicNameValuePair("method", "GET"),
						new BasicNameValuePair("url", URL),
						new BasicNameValuePair("Cuando", "l"),
						new BasicNameValuePair("Id_Ciudad", getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "")));
			}
			else
			{
				Success(2,prefs.getString("Loqueviene", ""),holderTodosShow,getActivity(),mScrollView,rlCarga,myFrame);
			}



			return V;
		}
	}

	/**
	 * Retry handler. It builds a fresh fragment for CurrentTab, whose onCreateView loads again
	 * from cache or server, and sends that tab's screen event. The tab header colours are left
	 * unchanged.
	 */
	public void actualizarTabClick(View V)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		//Tag Manager
		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
		if (userID==null)
			userID="";

		// CurrentTab is set only to 0, 1 or 2 in this class. Any other value clicks the textView
		// header, the one hoyClick treats as the Hoy tab.
		switch(CurrentTab)
		{
			case 0:
				// A new instance rather than the stored one, so its onCreateView runs and requests
				// again when no cache is left.
				Hoy = new Hoy();
				ft.replace(R.id.fragment_view, Hoy).commit();

				// Send a screen view when the Activity is displayed to the user.

				dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Listado - Hoy","userID",userID));

				break;
			case 1:
				Manana = new Manana();
				ft.replace(R.id.fragment_view, Manana).commit();

				// Send a screen view when the Activity is displayed to the user.

				dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Listado - Mañana","userID",userID));
				break;
			case 2:
				LoQueViene = new LoQueViene();
				ft.replace(R.id.fragment_view, LoQueViene).commit();

				// Send a screen view when the Activity is displayed to the user.

				dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Listado - Lo Que Viene","userID",userID));
				break;
			default:
				TextView txtV3 = (TextView)findViewById(R.id.textView);
				txtV3.performClick();
				break;
		}
	}

	/**
	 * Highlights the Hoy header and clears the other two, then shows the stored Hoy fragment,
	 * creating one only if none exists. replace removes whatever is showing, and re-adding Hoy
	 * rebuilds its view through onCreateView. CurrentTab is not changed here; only Success and the
	 * failure paths set it.
	 */
	public void hoyClick(View V)
	{
		TextView txtTabHoy = (TextView)findViewById(R.id.textView);
		TextView txtTabManana = (TextView)findViewById(R.id.textView2);
		TextView txtTabLoQueViene = (TextView)findViewById(R.id.textView3);

		// The colour #0e6bbd marks the selected header; the other two become transparent.
		txtTabHoy.setBackgroundColor(Color.parseColor("#0e6bbd"));
		txtTabManana.setBackgroundResource(android.R.color.transparent);
		txtTabLoQueViene.setBackgroundResource(android.R.color.transparent);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Reuse keeps one Hoy instance across tab switches; a refresh or retry replaces it with a
		// new one.
		if (Hoy == null) {
			Hoy = new Hoy();
		}

		ft.replace(R.id.fragment_view, Hoy).commit();

		lastFrag = Hoy;
	}

	/**
	 * Same steps as hoyClick, for the Mañana tab and its header.
	 */
	public void mananaClick(View V)
	{

		TextView txtTabHoy = (TextView)findViewById(R.id.textView);
		TextView txtTabManana = (TextView)findViewById(R.id.textView2);
		TextView txtTabLoQueViene = (TextView)findViewById(R.id.textView3);

		txtTabHoy.setBackgroundResource(android.R.color.transparent);
		txtTabManana.setBackgroundColor(Color.parseColor("#0e6bbd"));
		txtTabLoQueViene.setBackgroundResource(android.R.color.transparent);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (Manana == null) {
			Manana = new Manana();
		}

		ft.replace(R.id.fragment_view, Manana).commit();
		lastFrag = Manana;
	}

	/**
	 * Same steps as hoyClick, for the Lo Que Viene tab and its header.
	 */
	public void loQueVieneClick(View V)
	{
		TextView txtTabHoy = (TextView)findViewById(R.id.textView);
		TextView txtTabManana = (TextView)findViewById(R.id.textView2);
		TextView txtTabLoQueViene = (TextView)findViewById(R.id.textView3);

		txtTabHoy.setBackgroundResource(android.R.color.transparent);
		txtTabManana.setBackgroundResource(android.R.color.transparent);
		txtTabLoQueViene.setBackgroundColor(Color.parseColor("#0e6bbd"));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (LoQueViene == null) {
			LoQueViene = new LoQueViene();
		}

		ft.replace(R.id.fragment_view, LoQueViene).commit();
		lastFrag = LoQueViene;
	}

	/**
	 * Opens the nearby-events map screen.
	 */
	public void mapaClick(View V)
	{
		Intent i = new Intent(this, QueHayCercaActivity.class);
		startActivity(i);
	}

	/**
	 * Opens the details screen with no ShowID extra; cards and deep links open it through their
	 * own intents with the id.
	 */
	public void eventoClick(View V)
	{
		Intent i = new Intent(this, ShowDetailsActivity.class);
		startActivity(i);
	}

	/**
	 * Opens MainActivity with CambiarPais set, under request code 1, which onActivityResult
	 * checks.
	 */
	public void cambiarPaisClick(View V)
	{
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("CambiarPais", true);
		startActivityForResult(i, 1);
	}



	/**
	 * Only result code 2 for request 1 acts. It restarts this activity from its own intent; any
	 * other result leaves the screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == 2) {
				finish();
				// finish closes this instance and startActivity creates a new one, so onCreate
				// runs again and reads the city from prefs.
				startActivity(getIntent());

				TextView paisActual = (TextView)findViewById(R.id.paisActual);
				paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			}
		}
	}



	/**
	 * Builds one show card as a RelativeLayout from a JSON object and appends it to
	 * holderTodosShow. It reads Id, Imagen, Descuento, Nombre, Categoria, Complejo, Fecha_Text,
	 * Tipo, Importe_Desde and Entradas_Disponibles. A missing or mistyped field throws before the
	 * card is added, and the empty catch drops just that show. Tab and Position let
	 * getBitmapFromURL find this show in the cached JSON.
	 */
	public void addShow(JSONObject datos, FragmentActivity activity, ScrollView mScrollView, LinearLayout holderTodosShow, int Tab, int Position)
	{
		try
		{
			Resources r = getResources();

			final RelativeLayout holderContenidoShow = new RelativeLayout(activity);
			RelativeLayout.LayoutParams RelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			holderContenidoShow.setLayoutParams(RelLayout);
			// The card's view id is the show id, which the click listener later sends as ShowID.
			holderContenidoShow.setId(datos.getInt("Id"));
			int ShowID = datos.getInt("Id");

			ImageView mImageView1 = new ImageView(activity); // Foto
			ImageView mImageView2 = new ImageView(activity); // Descuento
			ImageView mImageView3 = new ImageView(activity); // Transparencia
			ImageView mImageView4 = new ImageView(activity); // Ubicacion
			ImageView mImageView5 = new ImageView(activity); // Genero
			ImageView mImageView6 = new ImageView(activity); // Separacion

			TextView mTextView1 = new TextView(activity); // Descuento
			TextView mTextView2 = new TextView(activity); // Nombre
			TextView mTextView3 = new TextView(activity); // Ubicacion
			TextView mTextView4 = new TextView(activity); // Genero
			TextView mTextView5 = new TextView(activity); // Tiempo
			TextView mTextView6;
			TextView mTextView7;

			//Capa Transparente
			mImageView3.setImageResource(R.drawable.gradient);
			// applyDimension with COMPLEX_UNIT_DIP turns dp into pixels, and intValue
			// truncates. At density 1.5, 10 dp gives 15 px and 5 dp gives 7 px.
			mImageView3.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 0);
			mImageView3.setScaleType(ScaleType.FIT_XY);
			mImageView3.setId(R.id.transparencia);
			// Added before the photo, so the photo draws over it where the two overlap.
			holderContenidoShow.addView(mImageView3);

			//Imagen
			mImageView1.setImageDrawable(getResources().getDrawable(R.drawable.limb));
			// The placeholder stays invisible while the spinner shows; the image loaders reveal it
			// once a bitmap is set.
			mImageView1.setVisibility(View.INVISIBLE);
			// The placeholder bitmap's pixel size fixes the photo view's size, whatever size the
			// downloaded image has.
			final BitmapDrawable bd=(BitmapDrawable) this.getResources().getDrawable(R.drawable.limb);
			final int height = bd.getBitmap().getHeight();
			final int width = bd.getBitmap().getWidth();
			final ProgressBar mProgressBar = new ProgressBar(activity);
			RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsProgressBar.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// Puts the spinner 160 dp from the card's left and 60 dp from its top, over the photo
			// area.
			paramsProgressBar.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics())).intValue(),
										 Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics())).intValue(),
					0, 0);
			mProgressBar.setLayoutParams(paramsProgressBar);
			
			RelativeLayout.LayoutParams paramsImageView1 = new RelativeLayout.LayoutParams(
					width,
					height);
            paramsImageView1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			// Takes the synchronous path for a stored file and the background download for a URL;
			// both hide the spinner and show the photo when they succeed.
			getBitmapFromURL(datos.getString("Imagen"), mImageView1, mImageView3, mProgressBar, Tab, Position);
			mImageView1.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()),
								   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics())).intValue()),
								   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 0);
            mImageView1.setLayoutParams(paramsImageView1);
            mImageView1.setId(R.id.fotoShow);
    				
			RelativeLayout.LayoutParams paramsImageView3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// The gradient's bottom edge lines up with the photo's bottom edge, across the full
			// width.
			paramsImageView3.addRule(RelativeLayout.ALIGN_BOTTOM, mImageView1.getId());
			paramsImageView3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mImageView3.setLayoutParams(paramsImageView3);
			
			holderContenidoShow.addView(mImageView1);
			holderContenidoShow.addView(mProgressBar);

			//Descuento (Fondo)
			RelativeLayout.LayoutParams paramsImageView2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsImageView2.addRule(RelativeLayout.ALIGN_TOP, mImageView1.getId());
			paramsImageView2.addRule(RelativeLayout.ALIGN_RIGHT, mImageView1.getId());
			mImageView2.setImageResource(R.drawable.descuento);
			mImageView2.setPadding(0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()),(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 0);
			mImageView2.setLayoutParams(paramsImageView2);
			mImageView2.setId(R.id.fondoDescuento);
			holderContenidoShow.addView(mImageView2);
			// A Descuento of zero hides the badge, and below also its text. A value that isn't an
			// integer throws and drops the card.
			if (datos.getInt("Descuento") == 0)
				mImageView2.setVisibility(View.GONE);

			//Descuento (Texto)
			RelativeLayout.LayoutParams paramsTextView1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView1.addRule(RelativeLayout.ALIGN_BOTTOM, mImageView2.getId());
			paramsTextView1.addRule(RelativeLayout.ALIGN_LEFT, mImageView2.getId());
			mTextView1.setTextAppearance(activity,android.R.attr.textAppearanceMedium);
			mTextView1.setLayoutParams(paramsTextView1);
			mTextView1.setTextColor(getResources().getColor(android.R.color.white));
			mTextView1.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics())).intValue()), 0, 0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics())).intValue()));
			// Descuento 20 reads as -20%; getString turns a numeric value into its text.
			mTextView1.setText("-"+datos.getString("Descuento")+"%");
			mTextView1.setId(R.id.textoDescuento);
			mTextView1.setTypeface(null, Typeface.BOLD);
			holderContenidoShow.addView(mTextView1);
			if (datos.getInt("Descuento") == 0)
				mTextView1.setVisibility(View.GONE);
			
			
			//Nombre
			RelativeLayout.LayoutParams paramsTextView2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The name sits under the gradient, which itself ends at the photo's bottom edge.
			paramsTextView2.addRule(RelativeLayout.BELOW, mImageView3.getId());
			paramsTextView2.addRule(RelativeLayout.ALIGN_LEFT, mImageView1.getId());
			mTextView2.setTextAppearance(activity, android.R.attr.textAppearanceMedium);
			mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTextView2.setLayoutParams(paramsTextView2);
			mTextView2.setTextColor(Color.parseColor("#666666"));
			mTextView2.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView2.setText(datos.getString("Nombre"));
			mTextView2.setId(R.id.nombreShow);
			mTextView2.setTypeface(null, Typeface.BOLD);
			holderContenidoShow.addView(mTextView2);
			
			//Icono Ubicacion
			RelativeLayout.LayoutParams paramsImageView4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsImageView4.addRule(RelativeLayout.BELOW, mTextView2.getId());
			paramsImageView4.addRule(RelativeLayout.ALIGN_LEFT, mTextView2.getId());
			mImageView4.setImageResource(R.drawable.ubicacionsmall);
			mImageView4.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue()), 
								   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics())).intValue()), 
								   0,
								   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics())).intValue()));
			mImageView4.setLayoutParams(paramsImageView4);
			mImageView4.setId(R.id.logoUbicacion);
			holderContenidoShow.addView(mImageView4);
			
			//Tipo
			RelativeLayout.LayoutParams paramsTextView4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView4.addRule(RelativeLayout.BELOW, mImageView4.getId());
			paramsTextView4.addRule(RelativeLayout.ALIGN_LEFT, mImageView4.getId());
			mTextView4.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView4.setLayoutParams(paramsTextView4);
			mTextView4.setTextColor(Color.parseColor("#ef9100"));
			mTextView4.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView4.setText(datos.getString("Categoria"));
			mTextView4.setId(R.id.generoShow);
			holderContenidoShow.addView(mTextView4);
			
			//Ubicacion
			RelativeLayout.LayoutParams paramsTextView3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The venue text is placed above the category and right of the pin icon, so it shares
			// the icon's row.
			paramsTextView3.addRule(RelativeLayout.ABOVE, mTextView4.getId());
			paramsTextView3.addRule(RelativeLayout.RIGHT_OF, mImageView4.getId());
			mTextView3.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView3.setLayoutParams(paramsTextView3);
			mTextView3.setTextColor(Color.parseColor("#1669c3"));
			mTextView3.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView3.setText(datos.getString("Complejo"));
			mTextView3.setId(R.id.nombreTeatro);
			holderContenidoShow.addView(mTextView3);
			
			//Tiempo
			RelativeLayout.LayoutParams paramsTextView5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The date sits under the venue text and right of the category, on the category's row.
			paramsTextView5.addRule(RelativeLayout.BELOW, mTextView3.getId());
			paramsTextView5.addRule(RelativeLayout.RIGHT_OF, mTextView4.getId());
			mTextView5.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView5.setLayoutParams(paramsTextView5);
			mTextView5.setTextColor(Color.parseColor("#999999"));
			mTextView5.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView5.setText(datos.getString("Fecha_Text"));
			mTextView5.setId(R.id.horarioShow);
			holderContenidoShow.addView(mTextView5);

			//--------------------------------------------------
			//Layout Fondo Precio

			RelativeLayout fondoPrecioRelLayout =  new RelativeLayout(activity);
			RelativeLayout.LayoutParams paramsFondoPrecioRelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The price badge aligns its top with the venue text and its right edge with the
			// photo, inset 8 dp by the margin.
			paramsFondoPrecioRelLayout.addRule(RelativeLayout.ALIGN_TOP, mTextView3.getId());
			paramsFondoPrecioRelLayout.addRule(RelativeLayout.ALIGN_RIGHT, mImageView1.getId());
			paramsFondoPrecioRelLayout.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0);
			fondoPrecioRelLayout.setLayoutParams(paramsFondoPrecioRelLayout);

			// setBackground exists only from API 16; older devices take setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT < 16)
			{
				fondoPrecioRelLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_precio));
			}
			else
			{
				fondoPrecioRelLayout.setBackground(getResources().getDrawable(R.drawable.rounded_corner_precio));
			}

			RelativeLayout.LayoutParams paramsTextView6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView6.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			// Tipo is compared as text. For example, 1 with Importe_Desde 350 shows DESDE over
			// $350, while 2 or 3 show GRATIS with no label. Any other value shows the price with
			// an empty label.
			String t = datos.getString("Tipo");

			mTextView6 = new TextView(activity);
			mTextView6.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			mTextView6.setLayoutParams(paramsTextView6);
			mTextView6.setTextColor(Color.parseColor("#FFFFFF"));
			if (t.equals("1"))
				mTextView6.setText("DESDE");

			mTextView6.setId(R.id.textoDesde);
			mTextView6.setGravity(Gravity.CENTER);
			mTextView6.setTypeface(null, Typeface.BOLD);
			fondoPrecioRelLayout.addView(mTextView6);


			RelativeLayout.LayoutParams paramsTextView7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView7.addRule(RelativeLayout.BELOW, mTextView6.getId());

			mTextView7 = new TextView(activity);
			mTextView7.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView7.setLayoutParams(paramsTextView7);
			mTextView7.setTextColor(Color.parseColor("#FFFFFF"));
			if (t.equals("2") || t.equals("3"))
			{
				mTextView7.setText("GRATIS");
			}
			else
			{
				mTextView7.setText("$" + datos.getString("Importe_Desde"));
			}
			mTextView7.setId(R.id.precioShow);
			mTextView7.setGravity(Gravity.CENTER);
			mTextView7.setTypeface(null, Typeface.BOLD);
			fondoPrecioRelLayout.addView(mTextView7);

			holderContenidoShow.addView(fondoPrecioRelLayout);

			RelativeLayout.LayoutParams paramsImageView6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			paramsImageView6.addRule(RelativeLayout.ALIGN_TOP, mScrollView.getId());
			paramsImageView6.addRule(RelativeLayout.BELOW, mTextView4.getId());
			paramsImageView6.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mImageView6.setImageResource(R.drawable.separacionobras);
			mImageView6.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView6.setPadding(0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics())).intValue()), 0, 0);
			mImageView6.setLayoutParams(paramsImageView6);
			mImageView6.setId(R.id.separacionObras);
			holderContenidoShow.addView(mImageView6);

			// Only a show with tickets left opens details on tap. A count of 0 lays the sold-out
			// image over the card below instead, and a negative count gets neither.
			if(datos.getInt("Entradas_Disponibles") > 0)
			{
				holderContenidoShow.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(ShowsActivity.this, ShowDetailsActivity.class);
						// getId returns the show id set on the card above, so the details screen
						// receives the JSON's Id.
						i.putExtra("ShowID", holderContenidoShow.getId());
						startActivity(i);

					}

				});
			}


			//--------------------------------------------------
			//Si no hay tickets disponibles mostrar tickets agotados
			if (datos.getInt("Entradas_Disponibles") == 0)
			{
				final RelativeLayout.LayoutParams TicketsAgotadosParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				// The sold-out overlay fills the card except a 34 dp strip at the bottom.
				TicketsAgotadosParams.setMargins(0, 0, 0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics())).intValue()));
				final ImageView TicketsAgotados = new ImageView(activity);
				TicketsAgotados.setLayoutParams(TicketsAgotadosParams);
				TicketsAgotados.setImageResource(R.drawable.ticketsagotados);
				holderContenidoShow.addView(TicketsAgotados);
			}


			// Cards are appended in call order, and Success calls with index 0 upward, so the list
			// follows the array order.
			holderTodosShow.addView(holderContenidoShow);




		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Opens the details screen for the show id taken from a deep link.
	 */
	private void showShowDetails(int showID)
	{
		Intent i = new Intent(this, ShowDetailsActivity.class);
		i.putExtra("ShowID", showID);

		startActivity(i);
	}
	


	/**
	 * Card builder for venue listings. It builds the same layout, but Picasso loads the image
	 * straight from Imagen and no path is cached. The DESDE label is set unconditionally, the
	 * price is $ plus Importe_Desde, and Tipo is not read.
	 */
	public void addShow(JSONObject datos, FragmentActivity activity, ScrollView mScrollView, LinearLayout holderTodosShow, int Position)
	{
		try
		{
			Resources r = getResources();
			
			final RelativeLayout holderContenidoShow = new RelativeLayout(activity);
			RelativeLayout.LayoutParams RelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			holderContenidoShow.setLayoutParams(RelLayout);
			holderContenidoShow.setId(datos.getInt("Id"));
			int ShowID = datos.getInt("Id");
			
			ImageView mImageView1 = new ImageView(activity); // Foto
			ImageView mImageView2 = new ImageView(activity); // Descuento
			ImageView mImageView3 = new ImageView(activity); // Transparencia
			ImageView mImageView4 = new ImageView(activity); // Ubicacion
			ImageView mImageView5 = new ImageView(activity); // Genero
			ImageView mImageView6 = new ImageView(activity); // Separacion
			
			TextView mTextView1 = new TextView(activity); // Descuento
			TextView mTextView2 = new TextView(activity); // Nombre
			TextView mTextView3 = new TextView(activity); // Ubicacion
			TextView mTextView4 = new TextView(activity); // Genero
			TextView mTextView5 = new TextView(activity); // Tiempo
			TextView mTextView6;
			TextView mTextView7;
			
			//Capa Transparente
			mImageView3.setImageResource(R.drawable.gradient);
			mImageView3.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 0);
			mImageView3.setScaleType(ScaleType.FIT_XY);
			mImageView3.setId(R.id.transparencia);
			holderContenidoShow.addView(mImageView3);
			
			//Imagen
			mImageView1.setImageDrawable(getResources().getDrawable(R.drawable.limb));
			mImageView1.setVisibility(View.INVISIBLE);
			final BitmapDrawable bd=(BitmapDrawable) this.getResources().getDrawable(R.drawable.limb);
			final int height = bd.getBitmap().getHeight();
			final int width = bd.getBitmap().getWidth();
			final ProgressBar mProgressBar = new ProgressBar(activity);
			RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsProgressBar.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			paramsProgressBar.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics())).intValue(),
										 Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics())).intValue(),
										 0, 0);
			mProgressBar.setLayoutParams(paramsProgressBar);
			
			RelativeLayout.LayoutParams paramsImageView1 = new RelativeLayout.LayoutParams(
					width,
					height);
            paramsImageView1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            // Picasso calls back once the image is set. On success the gradient takes the photo's
            // width and 30% of its height, and the photo is shown. On error only the spinner goes,
            // leaving the photo view invisible.
            Picasso.with(this).load(datos.getString("Imagen")).into(mImageView1, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {

                    android.view.ViewGroup.LayoutParams params = mImageView3.getLayoutParams();
                    params.width = mImageView1.getWidth();
                    // For a 600 by 400 px photo, 400 times 0.3 truncates to 120, so the gradient
                    // becomes 600 by 120.
                    params.height = (int)(mImageView1.getHeight() * 0.3f);

                    mProgressBar.setVisibility(View.INVISIBLE);
                    mImageView1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            });
			
			mImageView1.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 
												   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics())).intValue()),
								   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 
								   0);
            mImageView1.setLayoutParams(paramsImageView1);
            mImageView1.setId(R.id.fotoShow);
    								

			RelativeLayout.LayoutParams paramsImageView3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsImageView3.addRule(RelativeLayout.ALIGN_BOTTOM, mImageView1.getId());
			paramsImageView3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mImageView3.setLayoutParams(paramsImageView3);
			
			holderContenidoShow.addView(mImageView1);
			holderContenidoShow.addView(mProgressBar);
			
			//Descuento (Fondo)
			RelativeLayout.LayoutParams paramsImageView2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsImageView2.addRule(RelativeLayout.ALIGN_TOP, mImageView1.getId());
			paramsImageView2.addRule(RelativeLayout.ALIGN_RIGHT, mImageView1.getId());
			mImageView2.setImageResource(R.drawable.descuento);
			mImageView2.setPadding(0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()),(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics())).intValue()), 0);
			mImageView2.setLayoutParams(paramsImageView2);
			mImageView2.setId(R.id.fondoDescuento);
			holderContenidoShow.addView(mImageView2);
			if (datos.getInt("Descuento") == 0)
				mImageView2.setVisibility(View.GONE);
			
			//Descuento (Texto)
			RelativeLayout.LayoutParams paramsTextView1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView1.addRule(RelativeLayout.ALIGN_BOTTOM, mImageView2.getId());
			paramsTextView1.addRule(RelativeLayout.ALIGN_LEFT, mImageView2.getId());
			mTextView1.setTextAppearance(activity,android.R.attr.textAppearanceMedium);
			mTextView1.setLayoutParams(paramsTextView1);
			mTextView1.setTextColor(getResources().getColor(android.R.color.white));
			mTextView1.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics())).intValue()), 0, 0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics())).intValue()));
			mTextView1.setText("-"+datos.getString("Descuento")+"%");
			mTextView1.setId(R.id.textoDescuento);
			mTextView1.setTypeface(null, Typeface.BOLD);
			holderContenidoShow.addView(mTextView1);
			if (datos.getInt("Descuento") == 0)
				mTextView1.setVisibility(View.GONE);
			
			
			//Nombre
			RelativeLayout.LayoutParams paramsTextView2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView2.addRule(RelativeLayout.BELOW, mImageView3.getId());
			paramsTextView2.addRule(RelativeLayout.ALIGN_LEFT, mImageView1.getId());
			mTextView2.setTextAppearance(activity, android.R.attr.textAppearanceMedium);
			mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTextView2.setLayoutParams(paramsTextView2);
			mTextView2.setTextColor(Color.parseColor("#666666"));
			mTextView2.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView2.setText(datos.getString("Nombre"));
			mTextView2.setId(R.id.nombreShow);
			mTextView2.setTypeface(null, Typeface.BOLD);
			holderContenidoShow.addView(mTextView2);
			
			//Icono Ubicacion
			RelativeLayout.LayoutParams paramsImageView4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsImageView4.addRule(RelativeLayout.BELOW, mTextView2.getId());
			paramsImageView4.addRule(RelativeLayout.ALIGN_LEFT, mTextView2.getId());
			mImageView4.setImageResource(R.drawable.ubicacionsmall);
			mImageView4.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue()), 
												   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics())).intValue()),
								   0,
								   (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics())).intValue()));
			mImageView4.setLayoutParams(paramsImageView4);
			mImageView4.setId(R.id.logoUbicacion);
			holderContenidoShow.addView(mImageView4);
			
			//Tipo
			RelativeLayout.LayoutParams paramsTextView4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView4.addRule(RelativeLayout.BELOW, mImageView4.getId());
			paramsTextView4.addRule(RelativeLayout.ALIGN_LEFT, mImageView4.getId());
			mTextView4.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView4.setLayoutParams(paramsTextView4);
			mTextView4.setTextColor(Color.parseColor("#ef9100"));
			mTextView4.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView4.setText(datos.getString("Categoria"));
			mTextView4.setId(R.id.generoShow);
			holderContenidoShow.addView(mTextView4);
			
			//Ubicacion
			RelativeLayout.LayoutParams paramsTextView3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView3.addRule(RelativeLayout.ABOVE, mTextView4.getId());
			paramsTextView3.addRule(RelativeLayout.RIGHT_OF, mImageView4.getId());
			mTextView3.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView3.setLayoutParams(paramsTextView3);
			mTextView3.setTextColor(Color.parseColor("#1669c3"));
			mTextView3.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView3.setText(datos.getString("Complejo"));
			mTextView3.setId(R.id.nombreTeatro);
			holderContenidoShow.addView(mTextView3);
			
			//Tiempo
			RelativeLayout.LayoutParams paramsTextView5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView5.addRule(RelativeLayout.BELOW, mTextView3.getId());
			paramsTextView5.addRule(RelativeLayout.RIGHT_OF, mTextView4.getId());
			mTextView5.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView5.setLayoutParams(paramsTextView5);
			mTextView5.setTextColor(Color.parseColor("#999999"));
			mTextView5.setPadding((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics())).intValue()), 0, 0, 0);
			mTextView5.setText(datos.getString("Fecha_Text"));
			mTextView5.setId(R.id.horarioShow);
			holderContenidoShow.addView(mTextView5);

			//--------------------------------------------------
			//Layout Fondo Precio

			RelativeLayout fondoPrecioRelLayout =  new RelativeLayout(activity);
			RelativeLayout.LayoutParams paramsFondoPrecioRelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsFondoPrecioRelLayout.addRule(RelativeLayout.ALIGN_TOP, mTextView3.getId());
			paramsFondoPrecioRelLayout.addRule(RelativeLayout.ALIGN_RIGHT, mImageView1.getId());
			paramsFondoPrecioRelLayout.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0);
			fondoPrecioRelLayout.setLayoutParams(paramsFondoPrecioRelLayout);

			// Same API 16 split as the other card builder.
			if (android.os.Build.VERSION.SDK_INT < 16)
			{
				fondoPrecioRelLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_precio));
			}
			else
			{
				fondoPrecioRelLayout.setBackground(getResources().getDrawable(R.drawable.rounded_corner_precio));
			}

			RelativeLayout.LayoutParams paramsTextView6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView6.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			mTextView6 = new TextView(activity);
			mTextView6.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			mTextView6.setLayoutParams(paramsTextView6);
			mTextView6.setTextColor(Color.parseColor("#FFFFFF"));
			mTextView6.setText("DESDE");
			mTextView6.setId(R.id.textoDesde);
			mTextView6.setGravity(Gravity.CENTER);
			mTextView6.setTypeface(null, Typeface.BOLD);
			fondoPrecioRelLayout.addView(mTextView6);


			RelativeLayout.LayoutParams paramsTextView7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramsTextView7.addRule(RelativeLayout.BELOW, mTextView6.getId());

			mTextView7 = new TextView(activity);
			mTextView7.setTextAppearance(activity, android.R.attr.textAppearanceSmall);
			mTextView7.setLayoutParams(paramsTextView7);
			mTextView7.setTextColor(Color.parseColor("#FFFFFF"));
			mTextView7.setText("$" + datos.getString("Importe_Desde"));
			mTextView7.setId(R.id.precioShow);
			mTextView7.setGravity(Gravity.CENTER);
			mTextView7.setTypeface(null, Typeface.BOLD);
			fondoPrecioRelLayout.addView(mTextView7);

			holderContenidoShow.addView(fondoPrecioRelLayout);

			RelativeLayout.LayoutParams paramsImageView6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			paramsImageView6.addRule(RelativeLayout.ALIGN_TOP, mScrollView.getId());
			paramsImageView6.addRule(RelativeLayout.BELOW, mTextView4.getId());
			paramsImageView6.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mImageView6.setImageResource(R.drawable.separacionobras);
			mImageView6.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView6.setPadding(0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics())).intValue()), 0, 0);
			mImageView6.setLayoutParams(paramsImageView6);
			mImageView6.setId(R.id.separacionObras);
			holderContenidoShow.addView(mImageView6);
			
			// Same tap and sold-out rules as the other card builder: above zero opens details,
			// exactly zero shows the overlay.
			if(datos.getInt("Entradas_Disponibles") > 0)
			{
				holderContenidoShow.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(ShowsActivity.this, ShowDetailsActivity.class);
						i.putExtra("ShowID", holderContenidoShow.getId()); 
						startActivity(i);
						
					}
					
				});
			}
			
			
			//--------------------------------------------------
			//Si no hay tickets disponibles mostrar tickets agotados
			if (datos.getInt("Entradas_Disponibles") == 0)
			{
				final RelativeLayout.LayoutParams TicketsAgotadosParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				TicketsAgotadosParams.setMargins(0, 0, 0, (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics())).intValue()));
				final ImageView TicketsAgotados = new ImageView(activity);
				TicketsAgotados.setLayoutParams(TicketsAgotadosParams);
				TicketsAgotados.setImageResource(R.drawable.ticketsagotados);
				holderContenidoShow.addView(TicketsAgotados);
			}
	
			
			holderTodosShow.addView(holderContenidoShow);

			
			
			
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Shows a card's image from either a local file or a URL. A string that isn't a valid URL but
	 * names an existing file is decoded on the calling thread. Anything else is downloaded in an
	 * AsyncTask, saved by storeImage, and its path written into the tab's cached JSON at Position,
	 * so the next load of that tab takes the file branch.
	 */
	public void getBitmapFromURL(final String src, final ImageView mImageView, final ImageView mTrans, final ProgressBar mProgressBar, final int Tab, final int Position) {
	    
		try
		{
			// Cached images are stored as local file paths
			if (!URLUtil.isValidUrl(src) && new File( src ).exists())
			{
				Log.i(TAG, "IMAGENCACHE=" + src);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// ARGB_8888 keeps full colour at 4 bytes per pixel.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				
				final Bitmap bitmap = BitmapFactory.decodeFile( src, options );
				mImageView.setImageBitmap( bitmap );
              	// The gradient takes the photo view's current width and 30% of its height; a 300
              	// px tall view gives (int)(300 * 0.3f) = 90.
              	mTrans.getLayoutParams().width=mImageView.getWidth();
				mTrans.getLayoutParams().height=(int)(mImageView.getHeight()*0.3f);
				
				mProgressBar.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
		    }
			else
			{			
			
				// doInBackground runs off the main thread, and onPostExecute runs back on it,
				// where the views are changed.
				new AsyncTask<String, Integer, Bitmap>(){
					
	        		@Override
	        		protected Bitmap doInBackground(String... src) {
				   
				    try {
				    	
				    	// Each image download gets its own client instance.
				    	AndroidHttpClient client = AndroidHttpClient.newInstance("test user agent");
				    	HttpGet get = new HttpGet(src[0]);
				    	HttpResponse getResponse = null;
				    	
				    	try {
				    		getResponse = client.execute(get);
				    	} catch (ClientProtocolException e) {
				    		e.printStackTrace();
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}


				    	// execute threw, so no response came back; null makes onPostExecute just
				    	// hide the spinner.
				    	if (getResponse == null) {
				    		client.close();
				    		return null;
				    	}

				        HttpEntity responseEntity = getResponse.getEntity();
				         
				        BufferedHttpEntity httpEntity = null;
				        try {
				            // Buffering reads the whole body into memory, so the content stream
				            // below can be decoded after the connection work is done.
				            httpEntity = new BufferedHttpEntity(responseEntity);
				        } catch (IOException e1) {
				            e1.printStackTrace();
				            client.close();
				            return null;
				        }
				         
				        InputStream imageStream = null;
				        try {
				            imageStream = httpEntity.getContent();
				        } catch (IOException e) {
				            e.printStackTrace();
				        }
				 
				        // decodeStream gives null for data it can't decode, which onPostExecute
				        // handles like a failed download.
				        Bitmap bmp = BitmapFactory.decodeStream(imageStream);		        
				        client.close();				        
				        return bmp;
				    }
				    catch (Exception e)
				    {
				    	e.printStackTrace();
				    	return null;
				    }
	    		}
	    		
	    		@Override
	    		protected void onPostExecute(Bitmap bitmap){

                    // Without a bitmap the spinner goes and the placeholder stays invisible;
                    // nothing is saved or cached.
                    if (bitmap == null) {
                        mProgressBar.setVisibility(View.GONE);
                        return;
                    }

                    // The image is saved before the cache is touched. An empty path means nothing
                    // was written, and the cached URL is left as it was.
                    String Path = storeImage(bitmap);

                    // Tab picks the cache key: 0 Hoy, 1 Mañana, 2 Loqueviene, matching the keys
                    // the tabs write. Any other Tab leaves the key empty.
                    String current = "";
                    if(Tab==0)
                        current = "Hoy";
                    else if(Tab==1)
                        current = "Mañana";
                    else if(Tab==2)
                        current = "Loqueviene";

                    String ServerResponse = prefs.getString(current, "");

                    // An image that could not be stored keeps its URL in the cache.
                    if (!Path.isEmpty())
                    try
                    {
                        // The cached array is parsed again, the entry at Position gets Imagen
                        // replaced by the file path, and the whole array is written back. Position
                        // is the index Success used, into the same array stored before it ran.
                        JSONArray a = new JSONArray(ServerResponse);

						JSONObject data = a.getJSONObject(Position);
                        data.put("Imagen", Path);

                        SharedPreferences.Editor mEditor = prefs.edit();
                        mEditor.putString(current, a.toString());
                        mEditor.commit();
                    }
                    catch (Exception e){}

					// The bitmap is shown whether or not the cache update worked.
					mImageView.setImageBitmap(bitmap);
                 	mTrans.getLayoutParams().width=mImageView.getWidth();
					mTrans.getLayoutParams().height=(int)(mImageView.getHeight()*0.3f);
	    			mProgressBar.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);	    			
	    		}

	    	}.execute(src);
			}
		}
		catch (Exception e) {
		    // Log exception
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders a tab's JSON array. A non-empty array becomes cards and reveals the container. An
	 * empty one hops to the next tab, in the order Hoy, Mañana, Lo Que Viene and back to Hoy,
	 * until cargaAntiLoop reaches 3; then a message replaces the cards. A body that fails to parse
	 * is only logged and leaves the loading panel up.
	 */
	public void Success(int Tab, String ServerResponse,LinearLayout holderTodosShow,FragmentActivity activity,ScrollView mScrollView,RelativeLayout rlCarga,FrameLayout myFrame)
	{
		JSONObject datos = new JSONObject();
		try 
		{
			String current = "";
			String next = "";
			// CurrentTab changes here and where a tab's request fails, never in the tab click
			// handlers. The retry in actualizarTabClick therefore rebuilds the tab that failed.
			CurrentTab = Tab;
			// current and next only feed the user-facing texts below; a Tab outside 0 to 2 leaves
			// both empty.
			switch(CurrentTab){
				case 0:current="Hoy";next="Mañana";			break;
				case 1:current="Mañana";next="Lo que viene";break;
				case 2:current="Lo que viene";next="Hoy";	break;
			}


			// A body that isn't a JSON array throws here, before any view changes.
			JSONArray a = new JSONArray(ServerResponse);
			Resources r = getResources();
			if (a.length() > 0)
			{
				for (int i = 0; i < a.length(); i++)
				{
					datos = a.getJSONObject(i);
					// The index i goes along as Position, so a saved image path lands on the same
					// entry in the cache.
					addShow(datos,activity,mScrollView,holderTodosShow, Tab, i);
				}
				rlCarga.setVisibility(View.GONE);
				myFrame.setVisibility(View.VISIBLE);

				// A tab with shows resets the counter, so later empty tabs may hop again.
				cargaAntiLoop=0;
			}
			else if(cargaAntiLoop>=3)
			{
				final RelativeLayout mRelLayout = new RelativeLayout(activity);
				final ImageView sol = new ImageView(activity);
				sol.setImageResource(R.drawable.sol);
				RelativeLayout.LayoutParams paramsSol = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				paramsSol.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				sol.setId(R.id.solNoShow);
				sol.setLayoutParams(paramsSol);
				final TextView textoSol = new TextView(activity);
				final TextView textoSol2 = new TextView(activity);
				textoSol.setText("Ya no hay espectaculos para "+ current);
				textoSol.setTextColor(Color.parseColor("#999999"));
				textoSol.setId(R.id.textoSolUno);
				RelativeLayout.LayoutParams textoSolParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				textoSolParams.addRule(RelativeLayout.BELOW, sol.getId());
				textoSolParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				textoSol.setLayoutParams(textoSolParams);
				// With current Hoy this names Mañana as next, following the switch above.
				textoSol2.setText("Vuelve " + next + " para mas diversión.");
				textoSol2.setTextColor(Color.parseColor("#999999"));
				textoSol2.setTypeface(null, Typeface.BOLD);
				textoSol2.setId(R.id.textoSolDos);
				RelativeLayout.LayoutParams textoSol2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				textoSol2Params.addRule(RelativeLayout.BELOW, textoSol.getId());
				textoSol2Params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				textoSol2.setLayoutParams(textoSol2Params);
				mRelLayout.addView(sol);
				mRelLayout.addView(textoSol);
				mRelLayout.addView(textoSol2);
				mRelLayout.setPadding(0, ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())), 0, 0);
				
				// The message goes into the list container in place of cards, and the loading
				// panel is then swapped for the container.
				holderTodosShow.addView(mRelLayout);
			    
					
				rlCarga.setVisibility(View.GONE);
				myFrame.setVisibility(View.VISIBLE);
				
			}else{

				// Empty tab: move on to the next one (at most 3 times in a row)
				Toast.makeText(ShowsActivity.this, "No hay mas espectaculos para "+ current + ".. cargando los de " + next +  "...", Toast.LENGTH_SHORT).show();


				// The hop replaces the fragment and highlights its header directly, as the tab
				// click handlers do, but it leaves lastFrag unchanged.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				TextView txtTabHoy = (TextView)findViewById(R.id.textView);
				TextView txtTabManana = (TextView)findViewById(R.id.textView2);
				TextView txtTabLoQueViene = (TextView)findViewById(R.id.textView3);

				if(CurrentTab==0)
				{
					// The stored instance is reused, so its onCreateView runs again and reads its
					// own cache or requests.
					if(Manana==null)
						Manana = new Manana();
					ft.replace(R.id.fragment_view, Manana).commit();

					txtTabHoy.setBackgroundResource(android.R.color.transparent);
					txtTabManana.setBackgroundColor(Color.parseColor("#0e6bbd"));
					txtTabLoQueViene.setBackgroundResource(android.R.color.transparent);

				}
				else if(CurrentTab==1)
				{
					if(LoQueViene==null)
						LoQueViene = new LoQueViene();
					ft.replace(R.id.fragment_view, LoQueViene).commit();

					txtTabHoy.setBackgroundResource(android.R.color.transparent);
					txtTabManana.setBackgroundResource(android.R.color.transparent);
					txtTabLoQueViene.setBackgroundColor(Color.parseColor("#0e6bbd"));

				}
				else if(CurrentTab==2)
				{
					if(Hoy==null)
						Hoy = new Hoy();
					ft.replace(R.id.fragment_view, Hoy).commit();

					txtTabHoy.setBackgroundColor(Color.parseColor("#0e6bbd"));
					txtTabManana.setBackgroundResource(android.R.color.transparent);
					txtTabLoQueViene.setBackgroundResource(android.R.color.transparent);
				}

				// Counted after the hop is committed; the next tab's Success reads the new value.
				cargaAntiLoop++;
			}
		} 
		catch (Exception e)
		{
			Log.e("TicketHoy", e.toString());
		}
	}

	/**
	 * Renders a venue listing. Cards are built with the Picasso card builder, and the first show
	 * supplies a screen event and the venue title. An empty array gives a toast and an empty,
	 * visible container. CurrentTab and cargaAntiLoop are not touched, and this path never hops
	 * tabs.
	 */
	public void Success(String ServerResponse,LinearLayout holderTodosShow,FragmentActivity activity,ScrollView mScrollView,RelativeLayout rlCarga,FrameLayout myFrame)
	{
		JSONObject datos = new JSONObject();
		try
		{
			String current = "";
			String next = "";

			JSONArray a = new JSONArray(ServerResponse);
			Resources r = getResources();
			if (a.length() > 0)
			{
				for (int i = 0; i < a.length(); i++)
				{
					datos = a.getJSONObject(i);
					addShow(datos, activity, mScrollView, holderTodosShow, i);

					// The first show's Complejo serves as the name of the whole venue.
					if (i == 0) {
						//Tag Manager
						DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
						String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
						if (userID == null)
							userID = "";
						// Send a screen view when the Activity is displayed to the user.

						dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Listado - " + datos.getString("Complejo"), "userID", userID));

						venueTitleTextView.setVisibility(View.VISIBLE);
						venueTitleTextView.setText(datos.getString("Complejo"));
					}
				}
				// Reached only after every card is added; a parse error earlier leaves the loading
				// panel showing.
				rlCarga.setVisibility(View.GONE);
				myFrame.setVisibility(View.VISIBLE);
			}
			else
			{
				Toast.makeText(ShowsActivity.this, "No hay espectaculos en este lugar", Toast.LENGTH_SHORT).show();
				rlCarga.setVisibility(View.GONE);
				myFrame.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			Log.e("TicketHoy", e.toString());
		}
	}

	/**
	 * Returns a new file under the app's folder on external storage. The file is not created here.
	 * Null means the folder could not be made.
	 */
	private File getOutputMediaFile(){
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ getApplicationContext().getPackageName()
				+ "/Files");

		// mkdirs also creates missing parent folders; since existence was checked first, a false
		// result here means creation failed.
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
		// The name is MI_ plus the time as ddMMyyyy_HHmmss plus System.nanoTime() plus .jpg, so
		// images stored within the same second don't share a file.
		String mImageName="MI_"+ timeStamp + "_" + System.nanoTime() +".jpg";
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
		return mediaFile;
	}

	/**
	 * Saves the bitmap and returns the file's absolute path, or an empty string when no file could
	 * be made or written.
	 */
	private String storeImage(Bitmap image) {

		// Null from getOutputMediaFile makes storeImage return an empty path, which
		// getBitmapFromURL treats as not stored.
		File pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
			Log.d(TAG,
					"Error creating media file, check storage permissions: ");
			return "";
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			// PNG is lossless, so compress ignores the quality value 90 here.
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
			return "";
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
			return "";
		}

		// The absolute path is what getBitmapFromURL writes into the cache as the new Imagen.
		return pictureFile.getAbsolutePath();
	}




}
