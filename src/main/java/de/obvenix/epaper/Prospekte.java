/*
 * Shows a grid of issues listed in a parent issue's beilagen field, loaded from the local database
 * on a background task, and sends each tap either to a reading screen or to a subscription dialog.
 * onCreateView takes the parent issue from mObject, sets the column count and calls
 * loadIssuesFromDB, whose DBGettask resolves each id and hands the list back on the main thread to
 * build a new adapter. A tap with action 0 connects the billing client and weighs subscription
 * purchases, user access level and the paywall flag; isAccessGranted then ends the connection and
 * asks the host activity to act. A tap with action 2 deletes the issue after confirmation and
 * reloads the grid.
 */
package de.obvenix.epaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import de.obvenix.epaper.ArrayAdapter.IssueGridArrayAdapter;
import de.obvenix.epaper.CostomControls.M31FragmentExt;
import de.obvenix.epaper.Interfaces.IssueDelegate;
import de.obvenix.epaper.Interfaces.OnFragmentInteractionListener;
import de.obvenix.epaper.Models.IssuesModel;
import de.obvenix.epaper.util.AppConfig;
import de.obvenix.epaper.util.DBAsyncTasks;
import de.obvenix.epaper.util.DBConnect;
import de.obvenix.epaper.util.IssueViewAuthorization;
import de.obvenix.epaper.util.M31Utils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prospekte extends M31FragmentExt implements IssueDelegate, PurchasesUpdatedListener {

	/**
	 * Host activity, cast in onAttach and set to null again on detach and destroy, so each call
	 * through it checks for null first.
	 */
	private OnFragmentInteractionListener mListener;
	private IssueGridArrayAdapter adapter;


	private RecyclerView recyclerViewIssues;
	private GridLayoutManager gridLayoutManager;
	private ProgressBar loadingimage;
	private SwipeRefreshLayout swipeContainer;
	private TextView noContent_textview;


	private Integer mParam1;
	private Integer mParam2;
	private SharedPreferences mPref;
    /**
     * Built once in onCreate with this fragment as purchase listener; each paywall tap starts a
     * connection that isAccessGranted ends again.
     */
    private BillingClient mBillingClient;

    /**
     * Parent issue whose beilagen are listed; every load and reload passes it to DBGettask, and
     * null makes the task load with id -1 instead.
     */
    IssuesModel issue;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getInt(AppConfig.FRAGARGS1INT);
			mParam2 = getArguments().getInt(AppConfig.FRAGARGS2INT);
		}

		// The application context keeps the client from holding on to the fragment's activity.
		mBillingClient = BillingClient.newBuilder(getContext().getApplicationContext()).enablePendingPurchases().setListener(
				this).build();
		// Same "appconfig" preferences file that SplashScreen reads; passed to the delete task
		// when an issue is removed.
		mPref = getContext().getApplicationContext().getSharedPreferences("appconfig", Context.MODE_PRIVATE);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_prospekte, container, false);

		recyclerViewIssues = view.findViewById(R.id.recyclerViewIssues);
		// The layout manager is set here, before loadIssuesFromDB installs any adapter.
		this.setConfiguration(getResources().getConfiguration());
		// mObject comes from M31FragmentExt and is cast here; an object of another type would
		// throw ClassCastException.
		issue = (IssuesModel) mObject;

		swipeContainer = view.findViewById(R.id.swipeContainer);
		loadingimage = view.findViewById(R.id.loadingimage);
		noContent_textview = view.findViewById(R.id.noContent_textview);
		loadIssuesFromDB(issue);

		//refresh ausloesen
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner stops at once because loadIssuesFromDB shows its own progress
				// bar; when offline the swipe leaves the grid as it is.
				swipeContainer.setRefreshing(false);

				if(getContext() != null && getContext().getApplicationContext() != null) {
					if (M31Utils.isOnline(getContext().getApplicationContext())) {
						// Stays hidden until the load callback makes it visible again.
						recyclerViewIssues.setVisibility(View.GONE);
						loadIssuesFromDB(issue);
					}
				}
			}
		});
		return view;
	}

	/**
	 * Shows the progress bar and starts DBGettask; the callback replaces the whole adapter each
	 * time instead of updating it. If the fragment has no context, no task starts and the progress
	 * bar stays visible.
	 */
	final void loadIssuesFromDB(IssuesModel issue) {

		loadingimage.setVisibility(View.VISIBLE);
		loadingimage.setIndeterminate(true);
		if(getContext() != null && getContext().getApplicationContext() != null ) {
			DBGettask dbGettask = new DBGettask(getContext().getApplicationContext(), list -> {
				// Checked again because the fragment may have been detached while the query ran;
				// the result is then dropped.
				if(getContext() != null && getContext().getApplicationContext() != null && getContext().getApplicationContext().getFilesDir() != null) {
					adapter = new IssueGridArrayAdapter(getContext().getApplicationContext(), list, this, false, true, false, true);
					recyclerViewIssues.setAdapter(adapter);

					loadingimage.setVisibility(View.GONE);
					loadingimage.setIndeterminate(false);
					recyclerViewIssues.setVisibility(View.VISIBLE);
					// wenn nichts zum anezigen gib
					if (list.size() <= 0) {
						noContent_textview.setVisibility(View.VISIBLE);
					}
					else {
						noContent_textview.setVisibility(View.GONE);
					}

				}
			}, issue);
			// THREAD_POOL_EXECUTOR runs the query alongside other AsyncTasks instead of waiting on
			// the default serial executor.
			dbGettask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	// --------- FRAGMENT LIFE CYCLE ------------------

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnFragmentInteractionListener, otherwise attaching
		// fails with a RuntimeException.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, isAccessGranted skips both the connection end and the listener call through
		// its null checks.
		mBillingClient = null;
		mListener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBillingClient = null;
		mListener = null;
	}

	// --------- RECYCLER FUNCTIONS ---------

	@Override
	public void onItemClick(final IssuesModel issue, final Integer action, final ProgressBar progressBar, ImageView imageView) {
		// PayWall auf Starten
		if (action == 0) {

			// Its access-level check is the fallback in every billing outcome below.
			final IssueViewAuthorization auth = new IssueViewAuthorization(getContext().getApplicationContext());
			//Abfrage vom InApp Billing
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// Access is granted when a subscription purchase is in PURCHASED state, when
					// UserMinAccessLevelAuth passes, or when the issue has no paywall. Example:
					// paywall true, no purchases, access level check false, so the subscription
					// dialog opens.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// Only subscription purchases are queried; one-time products are not
						// looked at.
						Purchase.PurchasesResult purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
						if (purchases.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (purchases.getPurchasesList() == null || purchases.getPurchasesList().size() <= 0) {
								//Abfrage um welchen User es sich handelt
								if (auth.UserMinAccessLevelAuth(issue) || !(issue.paywall)) {
									isAccessGranted(true, issue);
								} else {
									isAccessGranted(false, issue);
								}
							} else {
								boolean purchased = false;
								// One PURCHASED entry is enough; purchases in other states, such
								// as pending, do not count.
								for (Purchase purchase : purchases.getPurchasesList()) {
									Log.d("dd", purchase.getOriginalJson());
									if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										purchased = true;
										break;
									}
								}
								//Abfrage um welchen User es sich handelt
								if (purchased || auth.UserMinAccessLevelAuth(issue) || !(issue.paywall)) {
									isAccessGranted(true, issue);
								} else {
									isAccessGranted(false, issue);
								}
							}
						}
					} else {
						//Abfrage um welchen User es sich handelt
						if (auth.UserMinAccessLevelAuth(issue) || !(issue.paywall)) {
							isAccessGranted(true, issue);
						} else {
							isAccessGranted(false, issue);
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					//Abfrage um welchen User es sich handelt
					if (auth.UserMinAccessLevelAuth(issue) || !(issue.paywall)) {
						isAccessGranted(true, issue);
					} else {
						isAccessGranted(false, issue);
					}
				}
			});
		}

		//IssueModel aus DB löschen
		else if (action == 2) {
			// The dialog needs the activity as its context.
			if (getActivity() == null) {
				return;
			}
			new AlertDialog.Builder(getActivity())
					.setTitle("Löschen")
					.setMessage("Ausgabe wirklich löschen?")
					.setPositiveButton("Ja", (dialog, which) -> {
						if(getContext() != null && getContext().getApplicationContext() != null) {

							// Swaps the tapped cell's cover for a spinner while deleting; the
							// rebuilt grid restores the normal cell.
							if (progressBar != null && imageView != null) {
								progressBar.setVisibility(View.VISIBLE);
								imageView.setVisibility(View.GONE);
							}
							// Only didDeleteFromDB is acted on; the other delegate callbacks are
							// left empty.
							new DBAsyncTasks.DBDeletetask(
									new DBAsyncTasks.DBTaskDelegate() {
										@Override
										public void didGetFromDB(LinkedList<IssuesModel> issues) {
										}

										@Override
										public void didSaveToDB() {
										}

										@Override
										public void didDeleteFromDB() {
											// Reloads with the fragment's parent issue, not the
											// deleted issue that the parameter of the same name
											// holds.
											loadIssuesFromDB(Prospekte.this.issue);
										}
									}, issue, mPref).execute();
						}
					})
					.setNegativeButton("Nein", (dialog, which) -> dialog.cancel())
					.show();
		}
	}

	/**
	 * Ends the billing connection when it is ready, then opens einzelseite_pdf_ansicht for the
	 * issue or the subscription dialog for it.
	 */
	private void isAccessGranted(boolean accessGranted, IssuesModel issue) {
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
		}
		if (accessGranted) {
			if(mListener != null) mListener.runFragment(einzelseite_pdf_ansicht.class, issue.id, 0, issue);
		} else {
			if (mListener != null) mListener.openAboDialog(issue);
		}
	}

	/**
	 * Picks the column count from screen size and orientation: below 6 inches always 1; 6 to under
	 * 8 gives 3 landscape, 2 portrait; 8 to 9.6 gives 4 and 2; above 9.6 gives 4 and 3; any other
	 * orientation gives 1. Example: a 7-inch screen in portrait gets 2 columns.
	 */
	private void setConfiguration(Configuration newConfig) {
		if(getContext() != null && getContext().getApplicationContext() != null) {
			int spalten = 4;

			// Tablet Size between 6-8" inch
			if (M31Utils.getDisplayInch(getContext().getApplicationContext()) >= 6d && (M31Utils.getDisplayInch(getContext().getApplicationContext()) < 8d)) {
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					spalten = 3;
				} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					spalten = 2;
				} else {
					spalten = 1;
				}
			}
			// Tablet Size between 8-9.6" inch
			else if ((M31Utils.getDisplayInch(getContext().getApplicationContext()) >= 8d) && (M31Utils.getDisplayInch(getContext().getApplicationContext()) <= 9.6d)) {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					spalten = 4;
				} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					spalten = 2;
				} else {
					spalten = 1;
				}
			}
			// Tablet Size more than 9.6" inch
			else if (M31Utils.getDisplayInch(getContext().getApplicationContext()) > 9.6d) {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					spalten = 4;
				} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					spalten = 3;
				} else {
					spalten = 1;
				}
			}
			// Mobile Ansicht
			else {
				spalten = 1;
			}

			// A new manager is created on every call, replacing the previous one.
			gridLayoutManager = new GridLayoutManager(getContext().getApplicationContext(), spalten);
			if(recyclerViewIssues != null) recyclerViewIssues.setLayoutManager(gridLayoutManager);
		}
	}

    /**
     * Purchase updates are ignored; access is decided per tap by querying purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

	/**
	 * Static, so it holds no hidden reference to the fragment and reaches it only through the
	 * delegate.
	 */
	private static class DBGettask extends AsyncTask<String, Void, Void> {

		private DBTaskDelegate mDelegate;
		private IssuesModel mIssue;
		private DBConnect mDB;
		private LinkedList<IssuesModel> mList;

		DBGettask(Context context, DBTaskDelegate delegate, IssuesModel issue) {
			mDelegate = delegate;

			DBConnect.initialize(context);
			mDB = DBConnect.getInstance();

			mIssue = issue;
		}

		@Override
		protected Void doInBackground(String... strings) {
			// With a parent issue, the list gets the first stored issue for each id in beilagen;
			// ids not in the database are skipped. Example: [{"id":5},{"id":9}] with only 5 stored
			// gives a list of one.
			if(mIssue != null) {
				mList = new LinkedList<>();


				try {
					// Null, "" and "[]" skip parsing and leave the list empty, so the grid shows
					// the no-content text.
					if (!(mIssue.beilagen == null) &&!(mIssue.beilagen.equalsIgnoreCase("[]")) && !mIssue.beilagen.equalsIgnoreCase("")) {
						JSONArray beilageArray = new JSONArray(mIssue.beilagen);
						for (int i = 0; i < beilageArray.length(); i ++) {
							JSONObject beilagenDataMap = beilageArray.getJSONObject(i);
							LinkedList<IssuesModel> oldIssues = mDB.GetBeilagen(beilagenDataMap.getInt("id"));
							if(oldIssues.size() > 0 ) {
								IssuesModel oldIssue = oldIssues.getFirst();
								mList.add(oldIssue);
							}
						}
					}
				} catch (JSONException e) {
					// A parse error midway keeps the issues added before it.
					e.printStackTrace();
				}
			}
			else {
				mList = mDB.GetBeilagen(-1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the main thread, so the delegate may touch views.
			if(mDelegate != null) {
				mDelegate.didGetFromDB(mList);
			}
		}
	}

	/**
	 * Callback that receives the loaded list on the main thread.
	 */
	interface DBTaskDelegate {
		void didGetFromDB(LinkedList<IssuesModel> list);
	}
}
