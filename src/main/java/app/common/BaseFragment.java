/*
 * Abstract base for the app's fragments that ties an optional banner ad, a loading dialog and
 * pending Volley requests to the fragment lifecycle. Subclasses supply a log tag, which each
 * lifecycle callback passes to Logger.debug. onCreate builds the dialog, onPause closes it and
 * cancels tagged requests in both VolleyManager queues, and onDestroy releases the ad. The empty
 * Volley listener methods let a subclass pass itself as a request's listeners and override only
 * what it handles.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norrator.tonii.R;
import com.google.android.gms.ads.AdView;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import widget.LoadingDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.database.DatabaseHelper;

public abstract class BaseFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {
	private DatabaseHelper helper = null;
	/**
	 * Left null here; a subclass that shows an ad assigns it, and the lifecycle methods below then
	 * pause, resume and destroy it.
	 */
	protected AdView adView = null;
	protected SQLiteDatabase database = null;
	protected LoadingDialog progressDialog;
	protected TimerTask refreshTask = null;
	protected Timer refreshTimer = null;
	protected Dictionary<Integer, Integer> counters = new Hashtable<Integer, Integer>();

	public interface ResultListener {

	}

	public interface DismissListener {

	}

	private ResultListener resultListener = null;
	private DismissListener dismissListener = null;

	protected abstract String getLogTag();

	@Override
	public void onPause() {
		Logger.debug(getLogTag(), "onPause invoked!!");
		if (adView != null) adView.pause();
		// Guarded because onDestroy sets the field to null; closing it here keeps the dialog from
		// staying on screen while the fragment is paused.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) progressDialog.close();
		}
		if (getActivity() != null) {
			// Cancels only requests tagged "_tag_volley" in the shared queues, so untagged
			// requests keep running after this fragment pauses.
			VolleyManager.getInstance(getActivity().getApplicationContext()).cancelAll();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.debug(getLogTag(), "onResume invoked!!");
		super.onResume();
		// The ad resumes after super, the reverse of onPause, which pauses the ad before calling
		// super.
		if (adView != null) adView.resume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug(getLogTag(), "onSaveInstanceState invoked!!");


		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Logger.debug(getLogTag(), "onStart invoked!!");
		super.onStart();


	}

	@Override
	public void onStop() {
		Logger.debug(getLogTag(), "onStop invoked!!");
		super.onStop();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.debug(getLogTag(), "onViewCreated invoked!!");
		super.onViewCreated(view, savedInstanceState);


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.debug(getLogTag(), "onActivityCreated invoked!!");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(getLogTag(), "onActivityResult invoked!!");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context context) {
		Logger.debug(getLogTag(), "onAttach invoked!!");
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(this.getLogTag(), "onCreate invoked!!");
		super.onCreate(savedInstanceState);
		// getActivity() is available here because onAttach runs before onCreate, so the dialog
		// gets the host activity as its context.
		progressDialog = new LoadingDialog(getActivity(), R.mipmap.spinner);
		progressDialog.setCancelable(true);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Logger.debug(this.getLogTag(), "onConfigurationChanged invoked!!");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		Logger.debug(this.getLogTag(), "onDestroy invoked!!");
		if (adView != null) adView.destroy();
		if (progressDialog != null) {
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.debug(this.getLogTag(), "onDestroyView invoked!!");
		super.onDestroyView();
	}

	@Override
	public void onResponse(JSONObject response) {
	}

	@Override
	public void onErrorResponse(final VolleyError error) { }

}
