/*
 * Hosts a two-tab pager of carrier and member cards, and turns fragment commands and dialog
 * answers into database changes or new screens. onCreate opens one writable database, kept in a
 * field until onDestroy closes it, and every DAO call here writes through it. Fragments report
 * taps through onFragmentInteraction2, which mostly either starts another activity or shows a
 * CustomDialogFragment built with an integer under "title". onConfirm and onCancel2 then switch on
 * that same integer. After an insert or delete, the pager is given a fresh TabPagerAdapter rather
 * than being updated in place.
 */
package com.norrator.tonii;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;
import app.common.Logger;
import app.dao.MemberCardDaoImpl;
import app.dao.PublicLoveCodeDaoImpl;
import dao.CardEditor;
import app.dialog.CarrierFragment;
import app.dialog.CustomDialogFragment;
import app.dialog.FragmentListener;
import app.dialog.MemberCardFragment;
import app.invoice.MemberCard;
import app.database.BasicRecordStore;

import com.norrator.tonii.application.InvoiceApplication;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public class CardContainerActivity extends BaseActivity implements FragmentListener {
	/**
	 * When this extra is true in the launching or a newer intent, the tab at index 1 (the member
	 * tab, added second in onCreate) is selected.
	 */
	public static String SHOW_MYCARD_PAGE_EXTRA = "showMycardPage";

	private static final String TAG = CardContainerActivity.class.getSimpleName();
	private ViewPager viewPager = null;
	private TabLayout tabLayout = null;
	private TabPagerAdapter adapter = null;
	/**
	 * Set by tab selection or by the "XXXXXXX" command; onConfirm case 9985 only acts when this
	 * holds a CarrierFragment.
	 */
	private Fragment currentFragment = null;

	/**
	 * Opened in onCreate and closed in onDestroy; every insert, delete and update below shares
	 * this one handle.
	 */
	private SQLiteDatabase database = null;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_card_container;
	}

	@Override
	protected String getActivityTag() {
		return TAG;
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.verbose(TAG, "requestCode : " + requestCode);
		Logger.verbose(TAG, "resultCode : " + resultCode);
		// 113: member card code scanned by OneTimeScanActivity
		if (requestCode == 113 && resultCode == RESULT_OK) {
			String memberCode = data.getStringExtra("_member_code_numberXX");
			addNewMemberCard(memberCode);
		}
	}

	/**
	 * Inserts a MemberCard built from the code, then swaps in a new adapter and jumps to index 1
	 * so the member tab is shown. If "_kks_membe_shown" is false or missing, a dialog titled 9970
	 * is posted to the UI thread unless the activity is finishing, and any exception from show is
	 * swallowed.
	 */
	private void addNewMemberCard(String memberCode) {
		Logger.debug(TAG, "addNewMemberCard >> " + memberCode);
		final WeakReference<Context> contextRef = new WeakReference<Context>(getBaseContext());
		CardEditor editor = new MemberCardDaoImpl();
		MemberCard card = new MemberCard(memberCode);
		editor.insert(database, card);
		viewPager = findViewById(R.id.tab_pagers);
		if (viewPager != null) {
			adapter = new TabPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(1);
		}

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
		if (!preferences.getBoolean("_kks_membe_shown", false)) {
			Bundle args = new Bundle();
			args.putInt("title", 9970);

			final DialogFragment dialog = CustomDialogFragment.newInstance(args);
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							dialog.show(CardContainerActivity.this.getSupportFragmentManager(), "dialog");
						} catch (Exception ex) {
						}
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database = new BasicRecordStore(getBaseContext()).getWritableDatabase();

		this.tabLayout = findViewById(R.id.tab_cards);
		if (this.tabLayout != null) {
			this.tabLayout.addTab(this.tabLayout.newTab().setCustomView(new TabTitleView(this, getResources().getString(R.string.label_title_tab_carrier))));
			this.tabLayout.addTab(this.tabLayout.newTab().setCustomView(new TabTitleView(this, getResources().getString(R.string.label_title_tab_member))));
		}

		this.viewPager = findViewById(R.id.tab_pagers);
		this.adapter = new TabPagerAdapter(getSupportFragmentManager());
		if (viewPager != null)
			this.viewPager.setAdapter(adapter);
		if ((this.tabLayout != null) && (this.viewPager != null)) {
			// Links both ways: page swipes move the tab indicator through this listener, and tab
			// taps move the pager through the listener below.
			this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
			this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					CardContainerActivity.this.viewPager.setCurrentItem(tab.getPosition());
					// Looks up the fragment for the chosen position; on the member tab, a dialog
					// titled 9971 is shown when "_kk_membe_shown" is false or missing.
					currentFragment = adapter.getFragment(tab.getPosition());
					if (currentFragment instanceof MemberCardFragment) {
						if (!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("_kk_membe_shown", false)) {
							Bundle args = new Bundle();
							args.putInt("title", 9971);

							final DialogFragment dialog = CustomDialogFragment.newInstance(args);
							if (!isFinishing()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											dialog.show(CardContainerActivity.this.getSupportFragmentManager(), "dialog");
										} catch (Exception ex) {
										}
									}
								});
							}
						}
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});
		}
		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			// Selecting tab 1 here fires onTabSelected, so the member-tab dialog check also runs
			// on launch.
			if (getIntent().hasExtra(SHOW_MYCARD_PAGE_EXTRA) && extras.getBoolean(SHOW_MYCARD_PAGE_EXTRA)) {
				this.tabLayout.getTabAt(1).select();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy so the handle is released even though fragments may still
		// be tearing down.
		if (database != null) {
			database.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes the getIntent calls below read the new extras instead
		// of the original launch intent.
		setIntent(intent);

		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			if (getIntent().hasExtra(SHOW_MYCARD_PAGE_EXTRA) && extras.getBoolean(SHOW_MYCARD_PAGE_EXTRA)) {
				this.tabLayout.getTabAt(1).select();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onFragmentInteraction2(Uri uri, String command) {
		Logger.debug(TAG, "onFragmentInteraction(" + command + ") invoked!!");

		final WeakReference<Context> contextRef = new WeakReference<Context>(getBaseContext());
		final Intent _intent = new Intent();
		switch (command) {
			case "BARCODE":
				_intent.putExtra("_type_carrier", true);
				_intent.setClass(contextRef.get(), ProfileActivity.class);
				startActivity(_intent);
				break;
			case "BARCODE_EMPTY":
				showDialog(9993, Uri.EMPTY);
				break;
			case "EDIT_MEMBER_CARD":
				_intent.putExtra("_id_xxx???", uri.toString());
				_intent.setClass(contextRef.get(), EditMemberCardActivity.class);
				startActivity(_intent);
				break;
			case "SHOW_MEMBER_CARD":
				_intent.putExtra("_id_xxx???", uri.toString());
				_intent.setClass(contextRef.get(), DisplayMemberCardActivity.class);
				startActivity(_intent);
				break;
			case "DELETE_MEMBER_CARD":
				Bundle args = new Bundle();
				args.putInt("title", 9974);
				args.putString("__++code---", uri.toString());
				CustomDialogFragment.newInstance(args).show(getSupportFragmentManager(), "dialog");
				break;
			// Only records the fragment at index 0 as currentFragment, so a later onConfirm sees
			// the first tab's fragment even without a tab tap.
			case "XXXXXXX":
				if (this.adapter != null) {
					currentFragment = this.adapter.getFragment(0);
					Logger.verbose("CarrierFragment", "currentFragment defined");
				} else {
					Logger.verbose(TAG, "adapter is null");
				}
				break;
			default:
				// any other command is a love code to be removed
				Bundle args2 = new Bundle();
				args2.putInt("title", 9985);
				args2.putString("__++code", command);
				DialogFragment fragment = CustomDialogFragment.newInstance(args2);
				fragment.show(getSupportFragmentManager(), "dialog");
				break;
		}
	}

	@Override
	public void onConfirm(int id, Uri code) {
		Logger.debug(TAG, "doPositiveClick(" + id + ")");
		final WeakReference<Context> contextRef = new WeakReference<Context>(getBaseContext());
		Intent _intent = new Intent();

		CardEditor editor = new MemberCardDaoImpl();
		switch (id) {
			case 9985: // remove love code
				if (currentFragment instanceof CarrierFragment) {
					new PublicLoveCodeDaoImpl().updateUsed(database, code.toString(), false);

					viewPager = findViewById(R.id.tab_pagers);
					adapter = new TabPagerAdapter(getSupportFragmentManager());
					viewPager.setAdapter(adapter);

					Toast.makeText(contextRef.get().getApplicationContext(), String.format(getResources().getString(R.string.pattern_delete_love_code), code.toString()), Toast.LENGTH_SHORT).show();
				} else {
					Logger.verbose(TAG, "current is not instanceof CarrierFragment ? " + (currentFragment == null));
				}
				break;
			case 9975: // add member card
				addNewMemberCard(code.toString());
				break;
			case 9976:
				showDialog(9975, Uri.EMPTY);
				break;
			case 9993: // carrier login
				// isCarrierEnabled chooses between NewLoginActivity and LoginActivity.
				if (((InvoiceApplication)getApplication()).isCarrierEnabled()) {
					_intent.setClass(contextRef.get(), NewLoginActivity.class);
					startActivity(_intent);
				} else {
					_intent.setClass(contextRef.get(), LoginActivity.class);
					startActivity(_intent);
				}
				break;
			case 9974: // delete member card
				editor.delete(database, code.toString());
				viewPager = findViewById(R.id.tab_pagers);
				adapter = new TabPagerAdapter(getSupportFragmentManager());
				// A new adapter rebuilds the pager, and setCurrentItem(1) returns the view to the
				// member tab, which the reset would otherwise leave.
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(1);
				break;
			default:
				super.onConfirm(id, code);
		}
	}

	@Override
	public void onCancel2(int id) {
		Logger.debug(TAG, "doNegativeClick(" + id + ")");
		Intent _intent = new Intent();
		final WeakReference<Context> contextRef = new WeakReference<Context>(getBaseContext());
		switch (id) {
			case 9993:
				if (((InvoiceApplication)getApplication()).isCarrierEnabled()) {
					_intent.setAction(Intent.ACTION_VIEW);
					_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					_intent.setData(Uri.parse(((InvoiceApplication)getApplication()).getNoBarcodeUrl()));
					startActivity(_intent);
				} else {
					_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					_intent.putExtra("register", true);
					_intent.setClass(contextRef.get(), LoginActivity.class);
					startActivity(_intent);
				}
				break;
			case 9976:
				// scan a member card barcode
				_intent.setClass(contextRef.get(), OneTimeScanActivity.class);
				startActivityForResult(_intent, 113);
				break;
		}

	}

	/**
	 * Custom tab label with white, centered text; its size comes from a dimension resource applied
	 * in pixels, so it is not rescaled again.
	 */
	private class TabTitleView extends AppCompatTextView {
		public TabTitleView(Context context, String titleName) {
			super(context);
			setTextColor(Color.WHITE);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_tab_text));
			setText(titleName);
			setGravity(Gravity.CENTER);
		}
	}
}
