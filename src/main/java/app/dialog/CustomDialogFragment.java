/*
 * Builds every modal dialog the host activity shows, choosing the dialog's content and buttons
 * from the integer stored under the "title" argument. onAttach stores the host as a
 * DialogCallback. onCreateDialog then routes each button press, grid pick, list pick or date pick
 * to either onConfirm(id, Uri) or onCancel2(id), passing the same id back. Any data the user chose
 * or typed travels in that Uri. Some variants also write a boolean preference when their checkbox
 * toggles. The two inner adapters feed the icon and colour grids. onPause adds an extra onCancel2
 * for ids 5 and 6.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.norrator.tonii.R;
import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.common.AppUtils;
import app.common.Logger;

/**
 * A DialogFragment whose behaviour is driven entirely by its arguments Bundle plus the host's
 * DialogCallback. Create it through newInstance or newInstanceWithListener so the arguments are
 * set before the fragment is shown. Every listener reads the callback field without a null check,
 * so the fragment relies on onAttach having run first.
 */
public class CustomDialogFragment extends DialogFragment {
	
	/**
	 * Item listener for the list-style dialogs 9987, 9988 and 9979; only newInstanceWithListener
	 * sets it. The listener lives only in this field and is not stored in the arguments. A
	 * fragment the system rebuilds from its arguments therefore starts with it null.
	 */
	private DialogInterface.OnClickListener itemClickListener = null;

	/**
	 * Set in onAttach from the host context; every button, grid, date and list handler reports
	 * through it.
	 */
	private DialogCallback callback = null;
	
	/**
	 * Formats a picked date as digits only: four for the year, then two each for month and day.
	 * The month is written one-based even though Calendar stores it zero-based. The Locale only
	 * affects how digits are produced.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",Locale.TAIWAN);
	
	/**
	 * Rejects any host that does not implement DialogCallback by throwing IllegalStateException at
	 * attach time. Without this check, the failure would surface later as a NullPointerException
	 * on the first button press.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DialogCallback){
			callback = (DialogCallback) context;
		}else{
			throw new IllegalStateException("Activity must implement fragment's callbacks(DialogCallback).");
		}
	}
	
	/**
	 * Plain factory: the bundle must carry an int under "title" to pick the dialog. Without it,
	 * getInt yields 0, which matches no case and gives an app-name-titled dialog with no buttons.
	 */
	public static CustomDialogFragment newInstance(Bundle bundle){
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Same as newInstance, but it also installs the item listener that the list-style dialogs pass
	 * to setItems. Use this factory for 9987, 9988 and 9979.
	 */
	public static CustomDialogFragment newInstanceWithListener(Bundle bundle, DialogInterface.OnClickListener listener){
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.itemClickListener = listener;
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reads the same "title" int as onCreateDialog, so arguments must be present here too. The
	 * callback is reported before super.onPause.
	 */
	@Override
	public void onPause() {
		// Ids 5 and 6 also report onCancel2 whenever onPause runs, on top of their button handlers,
		// so the host can receive onCancel2 more than once for one dialog and must tolerate
		// repeats.
		final int id = getArguments().getInt("title");
		// callback is null only if onAttach never completed, so this guard skips reporting in that
		// state instead of throwing.
		if (callback != null) {
			switch (id) {
				case 5:
				case 6:{
					callback.onCancel2(id);
				}break;
				default:
			}
		}
		super.onPause();
		Logger.debug("CustomDialogFragment", "onPause!!!!!");
	}

	/**
	 * Starts from one generic AlertDialog titled with the app name, then lets the switch reshape
	 * it per id. Most cases only add a title, message, view and buttons, then fall out to the
	 * final return. The grid, list and date cases instead return a different dialog built inside
	 * their own branch. A button handler reports onConfirm for the accepting choice and onCancel2
	 * for the other one. Some dialogs have only a single button that still reports onConfirm.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The weak reference is resolved at once for building views. The checkbox listeners below
		// resolve it again when the user toggles, so they use whatever the reference holds at that
		// moment.
		final WeakReference<Context> weakCtx = new WeakReference<>(getActivity());
		// Only the builder uses this themed wrapper. The WebView, the inflater and the grids below
		// are created from the plain activity context, so custom_dialog_theme does not reach them.
		Context wrapper = new ContextThemeWrapper(weakCtx.get(), R.style.custom_dialog_theme);
		
		// the dialog type is passed in the "title" argument
		final int id = getArguments().getInt("title");
		Logger.debug("CustomDialogFragment", "id :" +id);
		// The builder is kept because the grid and list cases add a view or items to it and call
		// create again for a fresh dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper).setTitle(R.string.app_name);
		
		// Created before the switch, so later builder changes in the grid and list cases do not
		// reach this instance; those cases return their own dialog instead.
		AlertDialog dialog = builder.create();

		// One WebView is built for every id, but only cases 6 and 999 attach it to the dialog.
		final WebView webView = new WebView(weakCtx.get());
		final LayoutInflater inflater = LayoutInflater.from(weakCtx.get());
		// Today's year, zero-based month and day seed the date picker for 9980 and 9981.
		// currCalendar also becomes the picker's maximum date.
		Calendar currCalendar = Calendar.getInstance();
		int y = currCalendar.get(Calendar.YEAR);
		int m = currCalendar.get(Calendar.MONTH);
		int d = currCalendar.get(Calendar.DAY_OF_MONTH);
		// Exactly one calendar year before now; the date picker uses it as its minimum.
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.add(Calendar.YEAR, -1);

		// A switch on the id; an unmatched id, including the 0 from a missing key, falls to
		// default and returns the untouched base dialog.
		switch (id){
			// Shows a bundled HTML asset in the shared WebView with a single neutral button. That
			// button reports onCancel2, not onConfirm.
			case 6:{
				webView.loadUrl("file:///android_asset/about_tw.htm");
				dialog.setView(webView);
				dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});	
			}break;
			// The message comes from getMessageRes, which gives the YouTube text for id 5. OK
			// reports onConfirm with Uri.EMPTY.
			case 5:{
				dialog.setMessage(getString(getMessageRes(id)));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			case 9967:{
				dialog.setTitle(weakCtx.get().getString(R.string.label_editEncrypt));
				dialog.setMessage(getString(R.string.encrypt_verify_error_alert_msg));
				dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.ok3),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});	
			}break;
			// The positive button's label comes from R.string.logout and the negative one's from
			// R.string.keep, the same labels 9992 uses.
			case 9991:{
				dialog.setTitle(getResources().getString(R.string.cus_dialog_title_delete_barcode));
				dialog.setMessage(getResources().getString(R.string.cus_dialog_message_delete_barcode));
				dialog.setButton(Dialog.BUTTON_POSITIVE,getString(R.string.logout),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.keep),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			// Toggling the checkbox writes its state unchanged to "_kks_membe_shown"; checked
			// stores true. The single button, placed in the negative slot, reports onCancel2.
			case 9970:{
				dialog.setTitle("替會員卡設定顏色圖示");
				final View view = inflater.inflate(R.layout.cus_dialog_view_show_member_card_modify_hint, null, false);
				final CheckBox cbox = view.findViewById(R.id.checkbox1);
				cbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Logger.debug("CustomDialogFragment", "onCheckChanged --> "+ isChecked);
						PreferenceManager.getDefaultSharedPreferences(weakCtx.get()).edit().putBoolean("_kks_membe_shown",isChecked).apply();
					}
				});
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok3),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			// Same shape as 9970 but stores the unmodified checkbox state under "_kk_membe_shown".
			case 9971:{
				dialog.setTitle("會員卡功能說明");
				final View view = inflater.inflate(R.layout.cus_dialog_view_show_member_card_hint, null, false);
				final CheckBox cbox = view.findViewById(R.id.checkbox1);
				cbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Logger.debug("CustomDialogFragment", "onCheckChanged --> "+ isChecked);
						PreferenceManager.getDefaultSharedPreferences(weakCtx.get()).edit().putBoolean("_kk_membe_shown",isChecked).apply();
					}
				});
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.ok3),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			// Shares layout and asset page with 9999 but hides the checkbox. Here only the agree
			// and cancel buttons produce callbacks, and no preference is written.
			case 9978:{
				dialog.setTitle("消費統計功能服務啟動");
				final View view = inflater.inflate(R.layout.cus_dialog_view_show_scan_hint, null, false);
				final WebView wv = view.findViewById(R.id.cus_web_view);
				final CheckBox cbox = view.findViewById(R.id.checkbox1);
				cbox.setVisibility(View.GONE);
				wv.loadUrl("file:///android_asset/sattos/sattos.html");
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.agree),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			case 9999:{
				dialog.setTitle("消費統計功能服務啟動");
				final View view = inflater.inflate(R.layout.cus_dialog_view_show_scan_hint, null, false);
				final WebView wv = view.findViewById(R.id.cus_web_view);
				final CheckBox cbox = view.findViewById(R.id.checkbox1);
				cbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Logger.debug("CustomDialogFragment", "onCheckChanged --> "+ isChecked);
						// The stored value is the inverse of the box: ticking it writes false to
						// "save_statistics_status_pref", unticking writes true.
						PreferenceManager.getDefaultSharedPreferences(weakCtx.get()).edit().putBoolean("save_statistics_status_pref",!isChecked).apply();
					}
				});
				wv.loadUrl("file:///android_asset/sattos/sattos.html");
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.agree),
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							callback.onConfirm(id, Uri.EMPTY);
						}
					});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel),
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							callback.onCancel2(id);
						}
					});
			}break;
			// The message appends the raw value from AppUtils.getCardEncryptRaw. 9964, 9963 and
			// 9966 append that same value to their messages.
			case 9969:{
				dialog.setTitle("驗證碼顯示");
				dialog.setMessage("提醒您驗證碼必需正確本APP 才能為你抓取最新發票\n驗證碼 ： "+ AppUtils.getCardEncryptRaw(weakCtx.get()));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.label_editEncrypt),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			case 9965:{
				dialog.setTitle(weakCtx.get().getString(R.string.title_editEncrypt2));
				dialog.setMessage(weakCtx.get().getString(R.string.label_editEncrypt2));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.encrypt_error_alert_edit),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			case 9964:{
				dialog.setTitle("忘記驗證碼申請");
				dialog.setMessage("可前往財政部官網申請忘記驗證碼服務，請您收到財政部給您的載具驗證碼後再至此進行登入" + AppUtils.getCardEncryptRaw(weakCtx.get()));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok4),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;
			case 9963:{
				dialog.setMessage("您的載具驗證碼錯誤，請至財政部官網確認您的載具驗證碼後再至此進行修改" + AppUtils.getCardEncryptRaw(weakCtx.get()));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok3),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
			}break;
			case 9962:{
				dialog.setTitle(weakCtx.get().getString(R.string.title_gov_error));
				dialog.setMessage(weakCtx.get().getString(R.string.label_gov_error));
				dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.ok2),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});	
			}break;
			case 9966:{
				dialog.setMessage("連線失敗, 是否利用手動輸入?" + AppUtils.getCardEncryptRaw(weakCtx.get()));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok2),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			// Terms page in the shared WebView. Agree reports onConfirm, and disagree reports
			// onCancel2 for id 999.
			case 999:{
				webView.loadUrl("file:///android_asset/tos.html");			
				dialog.setTitle(R.string.title_term_of_service);
				dialog.setView(webView);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.agree), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.disagree),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;
			case 9982:{
				dialog.setTitle("i統一發票-資料使用同意書");
				dialog.setMessage("此功能為使用者供獻之發票資料經由雲端運算的加值應用,你必須加入資料貢獻者才能使用此功能。是否同意將你的發票明細做為雲端比價資料?");
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;
			case 9983:{
				dialog.setTitle("線上雲端比價");
				dialog.setMessage("你必須加入 i統一發票會員或登入手機條碼 並且 發票管理中至少要有一張發票才能使用此功能。");
				dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(android.R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
			}break;
			case 9990:{
				dialog.setTitle("請加入i統一發票會員");
				dialog.setMessage("只有i統一發票會員才能上傳掃描發票備份在雲端,是否加入i統一發票會員?");
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;
			case 9998:{
				dialog.setMessage(getString(R.string.save_edited_invoice));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;	
			// The layout's WebView shows a bundled demo page. Its checkbox, like 9989, 9996 and
			// 9999, stores the inverse of its state.
			case 9984:{
				dialog.setTitle("提示 - 掃描小技巧");			
				final View view = inflater.inflate(R.layout.cus_dialog_view_show_scan_hint, null, false);
				WebView wv = view.findViewById(R.id.cus_web_view);
				wv.loadUrl("file:///android_asset/qrdemo/qrcodedemo.html");
				final CheckBox cbox = view.findViewById(R.id.checkbox1);
				cbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Logger.debug("CustomDialogFragment", "onCheckChanged --> "+ isChecked);
						// Ticking the box writes show_scan_hint1 = false; unticking writes true.
						// The single neutral button reports onConfirm, not onCancel2.
						PreferenceManager.getDefaultSharedPreferences(weakCtx.get()).edit().putBoolean("show_scan_hint1",!isChecked).apply();
					}
				});
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
			}break;	
			// This dialog has only a positive button, so leaving it by back press or outside touch
			// sends no callback from these handlers.
			case 9989:{
				dialog.setTitle("掃描發票自動儲存");
				final View view = inflater.inflate(R.layout.cus_dialog_view_save_scan_invoice, null, false);
				final CheckBox cbox = view.findViewById(R.id.checkbox1);
				cbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Logger.debug("CustomDialogFragment", "onCheckChanged --> "+ isChecked);
						// The preference stores the inverse: a ticked box saves
						// "save_scan_invoice_pref" as false.
						PreferenceManager.getDefaultSharedPreferences(weakCtx.get()).edit().putBoolean("save_scan_invoice_pref",!isChecked).apply();
					}
				});
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
			}break;	
			// getMessageRes gives the Google Play text for 9995.
			case 9995:{
				dialog.setMessage(getString(getMessageRes(id)));
				// The caller must supply the target under "_dialog_param_uri". The string is
				// parsed into a Uri only when OK is pressed and then handed to onConfirm.
				String uriStr = getArguments().getString("_dialog_param_uri");
				Logger.debug("CustomDialogFragment", "uriStr : "+ uriStr);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.parse(uriStr));
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;			
			// Ticking the checkbox writes "switchPref" = false. The positive button reports
			// onConfirm and the negative one onCancel2.
			case 9996:{
				dialog.setTitle("新功能 - 發票工具");
				final View view = inflater.inflate(R.layout.cus_dialog_view_switch_launch, null, false);
				final CheckBox cbox = view.findViewById(R.id.checkbox1);
				cbox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Logger.debug("CustomDialogFragment", "onCheckChanged --> "+ isChecked);
						PreferenceManager.getDefaultSharedPreferences(weakCtx.get()).edit().putBoolean("switchPref",!isChecked).apply();
					}
				});
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.no2),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			// The card number is read from "__++code---", a different key from the "__++code" that
			// 9985 and 9986 read. The caller must use this exact key.
			case 9974:{
				final String code = getArguments().getString("__++code---");
				dialog.setTitle("刪除會員卡號碼");
				dialog.setMessage("是否要刪除此會員卡 : "+ code);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.parse(code));
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);	
					}
				});				
			}break;			
			// The icon names come from R.array.list_icons and are laid out three per row. The
			// builder gets the grid and title, then create() yields a second dialog distinct from
			// the base one.
			case 9972:{
				GridView grid = new GridView(weakCtx.get());
				String[] icons = getActivity().getResources().getStringArray(R.array.list_icons);					
				grid.setAdapter(new IconAdapter(icons));
				grid.setNumColumns(3);
				builder.setView(grid);
				builder.setTitle("選擇會員卡圖示");
				// pickerDialog is final so the item listener can dismiss it. A grid item click
				// does not close an AlertDialog by itself.
				final AlertDialog pickerDialog = builder.create();
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						// getItem returns the icon name string, which is parsed into a Uri and
						// handed back unchanged.
						String icon = (String)parent.getAdapter().getItem(position);
						callback.onConfirm(id, Uri.parse(icon));
						pickerDialog.dismiss();
					}
				});
				return pickerDialog;
			}
			// Colour picker with six swatches per row; the selection flow matches 9972.
			case 9973:{
				GridView grid = new GridView(weakCtx.get());
				grid.setAdapter(new ColorAdapter());
				grid.setNumColumns(6);
				builder.setView(grid);
				builder.setTitle("選擇會員卡顏色");
				final AlertDialog pickerDialog = builder.create();
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						// The item is the colour resource id from colorIds, not a resolved colour
						// value. For position 0 the host receives the decimal string of
						// R.color.red.
						int color = (int)parent.getAdapter().getItem(position);
						Logger.verbose("CustomDialogFragment", "color : "+ color);
						callback.onConfirm(id, Uri.parse(String.valueOf(color)));
						pickerDialog.dismiss();
					}
				});
				return pickerDialog;
			}			
			// Both buttons are real choices. Positive reports onConfirm and negative reports
			// onCancel2, so the host must treat onCancel2(9976) as the second input mode rather
			// than a dismissal.
			case 9976:{
				dialog.setTitle("新增會員卡");
				dialog.setMessage("請選擇輸入會員卡方式。");
				dialog.setButton(Dialog.BUTTON_POSITIVE, "手動輸入", 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, "掃描輸入",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;
			// 9985 and 9986 read the code from "__++code" and pass it back parsed as a Uri when OK
			// is pressed.
			case 9985:{
				dialog.setTitle("刪除愛心碼");
				final String code = getArguments().getString("__++code");
				dialog.setMessage("是否要刪除此愛心碼 : "+ code);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.parse(code));
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
						new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;
			case 9986:{
				dialog.setTitle("新增愛心碼");
				final String code = getArguments().getString("__++code");
				dialog.setMessage("是否要新增此愛心碼 : "+ code);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.parse(code));
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
					new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;
			// List dialogs 9987, 9988 and 9979 differ only in title. The items come from the
			// "_arrays__" string array, and taps go to itemClickListener instead of the
			// DialogCallback.
			case 9987:{
				builder.setTitle("比價去");
				builder.setItems(getArguments().getStringArray("_arrays__"), itemClickListener);
				return builder.create();
			}
			case 9988:{
				builder.setTitle(getResources().getString(R.string.label_menu_pick_sound));
				builder.setItems(getArguments().getStringArray("_arrays__"), itemClickListener);
				return builder.create();
			}
			case 9979:{
				builder.setTitle("更多功能");
				builder.setItems(getArguments().getStringArray("_arrays__"), itemClickListener);
				return builder.create();
			}
			// Both ids share one picker; the id given to onConfirm tells the host which one was
			// shown.
			case 9980:
			case 9981:{
				// dates from one year ago up to today, returned as yyyyMMdd
				DatePickerDialog datePickerDialog = new DatePickerDialog(weakCtx.get(),
				new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
						// A fresh Calendar is set to the picked date. Its time of day is kept but
						// never formatted. A picked zero-based month 0 with day 5 becomes the text
						// ending in 0105 after the year digits.
						Calendar picked = Calendar.getInstance();
						picked.set(year, month, dayOfMonth);
						callback.onConfirm(id, Uri.parse(dateFormat.format(picked.getTime())));
					}
				}, y, m, d);
				// Bounds are applied after construction, so the picker opens on today, which is
				// also its upper bound.
				datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
				datePickerDialog.getDatePicker().setMaxDate(currCalendar.getTimeInMillis());
				return datePickerDialog;
			}
			// Whatever is typed is parsed into a Uri when OK is pressed; an empty field still
			// reports onConfirm with an empty-string Uri.
			case 9975:{
				dialog.setTitle("請輸入會員卡號碼");
				final View view = inflater.inflate(R.layout.cus_dialog_add_member_card, null, false);
				final TextInputEditText cardNumberInput = view.findViewById(R.id.edit_device_number);
				dialog.setView(view);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(android.R.string.ok), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						Logger.verbose("CustomDialogFragment", "editSerialNumber.toString() : "+cardNumberInput.getEditableText().toString());
						callback.onConfirm(id, Uri.parse(cardNumberInput.getEditableText().toString()));
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});				
			}break;			
			case 9993:{
				dialog.setTitle("電子發票手機條碼");
				dialog.setMessage(getString(R.string.msg_has_barcode));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.yes1), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.no1),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						callback.onCancel2(id);
					}
				});				
			}break;
			case 9994:{
				dialog.setMessage(getString(R.string.msg_is_itonni_member));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.yes),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.no),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			case 9992:{
				dialog.setTitle(getResources().getString(R.string.cus_dialog_title_member_logout));
				dialog.setMessage(getResources().getString(R.string.cus_dialog_message_member_logout));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.logout), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.keep),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						callback.onCancel2(id);
					}
				});				
			}break;
			// Generic message dialog driven by "_message" and an optional "_title" argument. Its
			// only button reports onCancel2.
			case 9997:{
				Bundle args = getArguments();	
				String msg = getArguments().getString("_message");
				// An absent or empty "_title" leaves the app-name title set by the builder in
				// place.
				if(args.get("_title") != null && !TextUtils.isEmpty(args.getString("_title"))){
					dialog.setTitle(args.getString("_title"));
				}
				dialog.setMessage(msg);
				dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(android.R.string.ok), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						callback.onCancel2(id);
					}
				});
			}break;
			// The inflated layout's root must itself be an EditText, because the result is cast
			// directly. The typed text goes to onConfirm as a parsed Uri.
			case 9968:{
				dialog.setTitle(weakCtx.get().getString(R.string.label_editEncrypt));
				final EditText et = (EditText) inflater.inflate(R.layout.cus_dialog_view_edit_encrypt, null, false);
				dialog.setView(et);
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.label_encrypt_save), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						callback.onConfirm(id, Uri.parse(et.getText().toString()));
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
					new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						callback.onCancel2(id);
					}
				});				
			}break;
			case 10000:{
				dialog.setTitle(R.string.encrypt_error_alert_title);
				dialog.setMessage(getString(R.string.encrypt_error_alert_msg));
				dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.encrypt_error_alert_edit),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(id, Uri.EMPTY);
					}
				});
				dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.encrypt_error_alert_cancel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel2(id);
					}
				});
			}break;
			// Unknown ids fall through here and get the base dialog, which has the app-name title
			// and no buttons.
			default:
		}
		// The branches that break out of the switch return the base dialog they configured. The
		// grid, list and date cases have already returned.
		return dialog;
	}

	// 9995 opens Google Play, every other caller gets the YouTube message
	private int getMessageRes(final int id){
		// id 5 fails the second test and gets msg_open_youtube. Only 9995 satisfies both tests.
		return id != 5 && id == 9995 ? R.string.msg_open_google_play : R.string.msg_open_youtube;
	}
	
    /**
     * Serves 21 round colour swatches to the 9973 grid. Each position shows drawableIds[i], and
     * getItem returns colorIds[i]. Both arrays therefore have to stay the same length and in
     * matching order, or a picked swatch reports the wrong colour or indexes past the end.
     */
    private class ColorAdapter extends BaseAdapter{
		private int[] drawableIds = {
		   R.drawable.round_red,R.drawable.round_red2,R.drawable.round_pink,R.drawable.round_purple,
		   R.drawable.round_deep_purple,R.drawable.round_indigo, R.drawable.round_blue2,R.drawable.round_light_blue,
		   R.drawable.round_cyan,R.drawable.round_teal,R.drawable.round_blue,R.drawable.round_green,R.drawable.round_light_green,
		   R.drawable.round_lime,R.drawable.round_yellow2,R.drawable.round_amber,R.drawable.round_orange,R.drawable.round_deep_orange,
		   R.drawable.round_brown,R.drawable.round_grey,R.drawable.round_blue_grey
		};
		private int[] colorIds = {
			R.color.red,R.color.red2,R.color.pink,R.color.purple,
		   R.color.deep_purple,R.color.indigo, R.color.blue2,R.color.light_blue,
		   R.color.cyan,R.color.teal,R.color.blue,R.color.green,R.color.light_green,
		   R.color.lime,R.color.yellow2,R.color.amber,R.color.orange,R.color.deep_orange,
		   R.color.brown,R.color.grey,R.color.blue_grey
		};
		
		@Override
		public Integer getItem(int p1) {
			return colorIds[p1];
		}
		
		@Override
		public long getItemId(int p1) {
			return 0;
		}

		@Override
		public int getCount() {
			return drawableIds.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup contianer) {
			ImageView imgView = null;
			imgView = (ImageView)LayoutInflater.from(getContext()).inflate(R.layout.cus_dialog_custom_picker, contianer, false);			
			Drawable dw = null;
			// API 21 added the getDrawable overload that takes a Theme; null keeps the drawable
			// unthemed. Older releases fall back to the single-argument form.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				dw = getContext().getResources().getDrawable(drawableIds[position],null);
			}else{
				dw = getContext().getResources().getDrawable(drawableIds[position]);
			}
			imgView.setImageDrawable(dw);
			return imgView;
		}

	}

	/**
	 * Supplies the 9972 grid with one ImageView per icon name. The image is loaded through
	 * AppUtils.loadStoreIcon and the fragment's context.
	 */
	private class IconAdapter extends BaseAdapter{
		private String[] icons = null;

        IconAdapter(String[] icons){
			this.icons = icons;
		}
		
		@Override
		public String getItem(int p1) {
			return icons[p1];
		}
		
		@Override
		public long getItemId(int p1) {
			return 0;
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup contianer) {
			ImageView imgView = null;
			imgView = (ImageView)LayoutInflater.from(getContext()).inflate(R.layout.cus_dialog_item_icon, contianer, false);
			imgView.setImageDrawable(AppUtils.loadStoreIcon(getContext(), icons[position]));
			return imgView;
		}
	}

	/***
	 * This interface must be implemented by user using this CustomDialogFragment.
	 * */
	public interface DialogCallback{
		/**
		 * parameter is Uri.EMPTY for plain confirmations. Otherwise it wraps the chosen or typed
		 * value, such as a code, a yyyyMMdd date, an icon name, a colour resource id or an entered
		 * text. The host has to parse that back per id.
		 */
		void onConfirm(int id, Uri parameter);
		/**
		 * Reported by the negative and neutral buttons, and for ids 5 and 6 also from onPause.
		 * Some ids, such as 9976, use it for a real second choice.
		 */
		void onCancel2(int id);
	}
}
