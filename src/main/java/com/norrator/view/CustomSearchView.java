/*
 * A search bar that wraps an AppCompat SearchView with a row of category tabs and a cancel button.
 * After construction it is set up in one of two modes: setPriceView with two tabs, where the
 * second is gated by a stored agreement, or setupInvoiceMode with four tabs, two of which fill the
 * query from a picker dialog. Either setup inflates its layout and calls bindViews, and every
 * other method relies on the fields bound there. The selected tab position is kept in
 * selectedIndex and passed to the SearchListener with each query change or submit. While
 * showWinningPlaceholder's text is in the field, focus changes are ignored.
 */
package com.norrator.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.norrator.tonii.R;

import app.database.BasicRecordStore;

import java.lang.ref.WeakReference;

import app.common.AppUtils;

public class CustomSearchView extends RelativeLayout {

	SearchView searchView;
	ImageView iconView;
	ImageView closeIcon;
	TextView inputText;
	LinearLayout categoryLayout;
	TextView cancelButton;
	SearchListener listener;

	/**
	 * This is a position in categoryIds, not a view id, and it is the index reported to the
	 * listener.
	 */
	int selectedIndex = 0;
	/**
	 * Empty until a setup method fills it, so selectTab does nothing before setup.
	 */
	int[] categoryIds = {};
	private String[] typeNames = {};
	/**
	 * Holds the last value picked in either dialog; the picker callbacks copy it into the input
	 * field.
	 */
	String selectedType = "";

	public interface SearchListener {
		void onQueryChanged(int index, String query);
		void onQuerySubmitted(int index, String query);
		void onFocusLost();
		void onFocused();
		void cancel();
		void onStatusCode(int code);
		void onTabSelected(int index);
	}

	/**
	 * Empty marker type; setupInvoiceMode accepts one but never reads it.
	 */
	public interface SearchMarker {
	}

	/**
	 * Selects tab 0, restores the focusability that showWinningPlaceholder removes, clears the
	 * text, hides tabs and cancel, then tells the listener. It may only run after a setup method.
	 */
	public void reset() {
		selectTab(0, getContext().getResources().getColor(R.color.bg_purple));
		inputText.setFocusableInTouchMode(true);
		inputText.setFocusable(true);
		inputText.setText("");
		searchView.clearFocus();
		categoryLayout.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		listener.cancel();
	}

	public CustomSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayout getSearchCatell() { return categoryLayout; }
	public TextView getTextView() { return inputText; }

	public void setPriceView(final SearchListener listener) {

		categoryIds = new int[]{R.id.searchCate_record, R.id.searchCate_online};

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout is inflated without a parent and then added, so it is attached as a child of
		// this view.
		View viewInflatedLayout = inflater.inflate(R.layout.searchview_compare, null, false);
		addView(viewInflatedLayout);
		this.listener = listener;

		bindViews();
		iconView.setImageResource(R.drawable.compare_search_icon);

		for (int i=0; i<categoryIds.length; i++) {
			TextView tv = findViewById(categoryIds[i]);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each tab's tag must be a numeric string equal to its position in
					// categoryIds; otherwise parseInt throws.
					int index = Integer.parseInt((String)view.getTag());
					// onTabSelected fires only for a tab that is selected. Tab 1 is selected only when the
					// "key_cloud_search_tos_+" preference is true. Otherwise no tab changes, and
					// the listener gets 9982 if there is a uid or barcode and at least one stored
					// row, or 9983 if not.
					if (index == 1) {
						WeakReference<Context> mContext = new WeakReference<>(view.getContext());
						// check cloud search agree
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.get());
						boolean cloudSearchToS = preferences.getBoolean("key_cloud_search_tos_+", false);
						if (!cloudSearchToS) {
							// agree state not exist, check if exist login uid or have barcode
							boolean hasUId = AppUtils.hasUid(mContext.get());
							boolean hasBarcode = AppUtils.hasBarCode(mContext.get());
							// A new store is opened on every click; the empty where clause counts
							// all rows, and only the count is used.
							BasicRecordStore db = new BasicRecordStore(view.getContext());
							String whereCause = "";
							int count = db.queryAllRows(whereCause).size();
							if ((hasUId && count != 0)
								|| (hasBarcode && count != 0)) {
								listener.onStatusCode(9982);
							} else {
								listener.onStatusCode(9983);
							}
						} else {
							listener.onTabSelected(index);
							selectTabAndFocus(index);
						}
					} else {
						listener.onTabSelected(index);
						selectTabAndFocus(index);
					}
				}
			});
		}
	}

	public void setSearchText(String content) {
		inputText.setText(content);
	}

	/**
	 * search_src_text and search_close_btn are SearchView's internal child ids. They are
	 * null-checked, but the magnifier icon is not.
	 */
	private void bindViews() {
		categoryLayout = findViewById(R.id.searchCatell);
		searchView = findViewById(R.id.searchView);
		cancelButton = findViewById(R.id.cancel);
		// Kept expanded with no submit button, so submitting happens only through the keyboard
		// action.
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(false);
		inputText = searchView.findViewById(R.id.search_src_text);
		if (inputText != null)
			inputText.setBackgroundResource(R.drawable.cornerbg_white);
		closeIcon = searchView.findViewById(R.id.search_close_btn);
		if (closeIcon != null)
			closeIcon.setBackgroundColor(Color.TRANSPARENT);
		iconView = searchView.findViewById(R.id.search_mag_icon);
		iconView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.width_search_icon);
		iconView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.height_search_icon);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every change, including clearing the text, is reported with the current tab.
				listener.onQueryChanged(selectedIndex, newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Clearing focus first hides the cancel button through the focus listener. Empty
				// submits are not forwarded and return false, which leaves them to SearchView's
				// default handling.
				searchView.clearFocus();
				if (query.length() != 0) {
					listener.onQuerySubmitted(selectedIndex, query);
					return true;
	        	}
		        return false;
		    }
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {

	        	String text = inputText.getText().toString();
	        	// While the placeholder text is shown, focus changes leave tabs, cancel and
	        	// listener untouched. Losing focus hides only the cancel button; the tabs stay
	        	// visible until reset.
	        	if (!text.equals("中獎發票")) {
	        		if (hasFocus) {
	        			categoryLayout.setVisibility(View.VISIBLE);
		        		cancelButton.setVisibility(View.VISIBLE);
		        		listener.onFocused();
	        		} else {
		        		cancelButton.setVisibility(View.GONE);
		        		listener.onFocusLost();
	        		}
	        	}
		    }
	    });

	    cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				reset();
			}
	    });
	}

	/**
	 * Highlights the tab, requests focus, and shows the keyboard 200 ms later through a posted
	 * runnable.
	 */
	public void selectTabAndFocus(int index) {
		selectTab(index, getContext().getResources().getColor(R.color.searchbg_price));
		inputText.requestFocus();
		inputText.postDelayed(new Runnable() {
			@Override
			public void run() {
		        InputMethodManager keyboard = (InputMethodManager)
			    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        keyboard.showSoftInput(inputText, 0);
		    }
		},200);
	}

	/**
	 * Example with four tabs and index 2: the third tab gets the given color and white text, the
	 * rest gray with black text. An index out of range leaves every tab gray.
	 */
	private void selectTab(int index, int color) {
		selectedIndex = index;
		for (int i = 0; i<categoryIds.length; i++) {
			TextView tv = findViewById(categoryIds[i]);
			if (i == index) {
				tv.setBackgroundColor(color);
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setBackgroundColor(getResources().getColor(
						android.R.color.darker_gray));
				tv.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Puts the placeholder into the field and makes it non-focusable, so only cancel, through
	 * reset, makes typing possible again. It also hides the tabs, the close icon and the keyboard.
	 */
	public void showWinningPlaceholder() {
		inputText.setText("中獎發票");
		inputText.setFocusable(false);
		categoryLayout.setVisibility(View.GONE);
		closeIcon.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);

		InputMethodManager keyboard = (InputMethodManager)
			getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	/**
	 * Tab 2 picks from the fixed inv_search_types array, tab 1 from typeNames, and the other tabs
	 * focus the field and show the keyboard.
	 */
	public void setupInvoiceMode(SearchListener listener, @SuppressWarnings("unused") SearchMarker funcMarker, String[] typeNames) {

		this.typeNames = typeNames;
		categoryIds = new int[]{R.id.searchCate_id, R.id.searchCate_shop, R.id.searchCate_type,  R.id.searchCate_content};
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View viewInflatedLayout = inflater.inflate(R.layout.searchview_invoice_list, null, false);
		addView(viewInflatedLayout);
		this.listener = listener;

		bindViews();
		iconView.setImageResource(R.drawable.manage_search_icon);

		for (int i = 0; i < categoryIds.length; i++) {
			TextView tv = findViewById(categoryIds[i]);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = Integer.parseInt((String) view.getTag());
					selectTab(index, getContext().getResources().getColor(R.color.bg_purple));
					// Focus is cleared before the dialog opens. Setting the picked text later
					// fires onQueryTextChange with the new selectedIndex.
					if (index == 2) {
						searchView.clearFocus();
						Runnable cb = new Runnable() {
							@Override
							public void run() {
								inputText.setText(selectedType);
							}
						};
						showTypePicker(cb);
					} else if (index == 1) {
						searchView.clearFocus();
						Runnable cb = new Runnable() {
							@Override
							public void run() {
								inputText.setText(selectedType);
							}
						};
						// typeNames is read at click time, so a later setTypeNames call affects
						// the next click.
						showPicker(cb, CustomSearchView.this.typeNames);
					} else {
						inputText.requestFocus();
						inputText.postDelayed(new Runnable() {
							@Override
							public void run() {
								InputMethodManager keyboard = (InputMethodManager)
										getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								keyboard.showSoftInput(inputText, 0);
							}
						}, 200);
					}
				}
			});
		}
	}

	public void setTypeNames(String[] typeNames) {
		this.typeNames = typeNames;
	}

	/**
	 * Tapping an item stores it and runs cb; dismissing the dialog without a pick leaves
	 * selectedType and the text unchanged.
	 */
	private void showPicker(final Runnable cb, final String[] types) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

    builder.setItems(types, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          selectedType = types[which];
          cb.run();
        }
    });
    builder.show();
	}

	private void showTypePicker(final Runnable cb) {
		// Same flow as showPicker, but the list comes from the inv_search_types resource array.
		final String[] types = this.getResources().getStringArray(R.array.inv_search_types);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

    builder.setItems(types, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
					selectedType = types[which];
          cb.run();
        }
    });
    builder.show();
	}
}
