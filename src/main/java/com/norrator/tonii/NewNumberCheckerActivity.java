/*
 * Runs a screen where the user enters the last three digits of an invoice, by keypad or by speech,
 * and checks them against prize data, with sound, vibration and counters as feedback. Keypad
 * presses go through fireNumber, which builds up to three digits on the panel. Speech goes through
 * initVoiceInput and onActivityResult, which turn recognizer candidates into three digits with
 * help from normalizeTone. Both paths end in showResult, which asks PrizeChecker for a match and
 * updates the status, summary and counters. Preferences read on each event pick the match option,
 * panel layout, voice and vibration, and menu changes redraw through reLayout and
 * changeNumberPanel.
 */
package com.norrator.tonii;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;

import app.common.AppUtils;
import app.common.Logger;

import app.dialog.CustomDialogFragment;

import app.invoice.PrizeChecker;

import com.norrator.tonii.application.InvoiceApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;

public class NewNumberCheckerActivity extends SoundEffectActivity implements DialogInterface.OnClickListener {

	private static final String TAG_NAME = NewNumberCheckerActivity.class
			.getSimpleName();
	
	@Override
	protected String getActivityTag() {
		return TAG_NAME;
	}

	// digit sound tracks, indexed by track id and digit
	private static final int[][] trackResourceIds = new int[][]{
			{R.raw.v0, R.raw.v1, R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6, R.raw.v7,
					R.raw.v8, R.raw.v9}, new int[]{},
			{R.raw.v01, R.raw.v11, R.raw.v21, R.raw.v31, R.raw.v41, R.raw.v51, R.raw.v61, R.raw.v71,
					R.raw.v81, R.raw.v91}, new int[]{},
			{R.raw.v03, R.raw.v13, R.raw.v23, R.raw.v33, R.raw.v43, R.raw.v53, R.raw.v63, R.raw.v73,
					R.raw.v83, R.raw.v93},
			{R.raw.v0, R.raw.fart_no1, R.raw.fart_no2, R.raw.fart_no3, R.raw.fart_no4,
					R.raw.fart_no5, R.raw.fart_no6, R.raw.fart_no7, R.raw.fart_no8, R.raw.fart_no9},
	};
	
	/**
	 * Number of checks run in this session, incremented once per showResult call whether or not
	 * prize data loaded; it is also handed to setEffectCount before each result sound and reset by
	 * the reset button.
	 */
	private int resultCount = 0;
	/**
	 * Incremented only when PrizeChecker returns 1; shown next to resultCount and zeroed by the
	 * reset button.
	 */
	private int winningCount = 0;

	private TextView informationSummary = null;
	private Vibrator vibrator = null;
	/**
	 * Stays null when the prize JSON fails to parse in onCreate, and every use checks for that, so
	 * without data the screen still counts entries but shows no match.
	 */
	private PrizeChecker prize = null;
	/**
	 * Set when camera permission is granted and the confirmation dialog is still enabled;
	 * onPostResume consumes it to show that dialog, so the dialog is opened after resume rather
	 * than inside the permission callback.
	 */
	private boolean triggeredScan = false;

	/**
	 * Swaps the labels of the top and bottom keypad rows: type "1" puts 1-2-3 on the btn_num_7..9
	 * buttons, and "2" puts 7-8-9 there and 1-2-3 on btn_num_1..3. Any other type changes nothing.
	 * Because fireNumber parses the digit from the button's text, these labels, not the view ids,
	 * decide which digit a press enters.
	 */
	private void changeNumberPanel(final String type) {
		Logger.debug(TAG_NAME, "changeNumberPanel(" + type + ") invoked!!");
		final Button btn1 = findViewById(R.id.btn_num_1);
		final Button btn2 = findViewById(R.id.btn_num_2);
		final Button btn3 = findViewById(R.id.btn_num_3);
		final Button btn7 = findViewById(R.id.btn_num_7);
		final Button btn8 = findViewById(R.id.btn_num_8);
		final Button btn9 = findViewById(R.id.btn_num_9);
		// All six buttons must exist, or the labels are left as the layout defines them.
		if (btn1 != null && btn2 != null && btn3 != null && btn7 != null && btn8 != null
				&& btn9 != null) {
			Logger.verbose(TAG_NAME, "condition true");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (type) {
						case "1":
							btn7.setText("1");
							btn8.setText(getResources().getString(
									R.string.label_check_number2));
							btn9.setText(getResources().getString(
									R.string.label_check_number3));
							btn1.setText(getResources().getString(
									R.string.label_check_number7));
							btn2.setText(getResources().getString(
									R.string.label_check_number8));
							btn3.setText(getResources().getString(
									R.string.label_check_number9));
							break;
						case "2":
							btn7.setText(getResources().getString(
									R.string.label_check_number7));
							btn8.setText(getResources().getString(
									R.string.label_check_number8));
							btn9.setText(getResources().getString(
									R.string.label_check_number9));
							btn1.setText(getResources().getString(
									R.string.label_check_number1));
							btn2.setText(getResources().getString(
									R.string.label_check_number2));
							btn3.setText(getResources().getString(
									R.string.label_check_number3));
							break;
					}
				}
			});
		}
	}

	/**
	 * Runs on the UI thread. checkWinning only decides whether num replaces the panel text at full
	 * size; the prize match, sounds and counters run either way. fireNumber passes false because
	 * the panel already holds the digits, and the speech path passes true to write the recognized
	 * number.
	 */
	private void showResult(final String num, final boolean checkWinning) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resultCount++;

				final TextView panelText = findViewById(R.id.panel_number);
				if (checkWinning && panelText != null) {
					panelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
							R.dimen.size_number_checker_panel));
					panelText.setText(num);
				}
				final TextView numberSummary = findViewById(R.id.number_summary);
				final TextView numberWinningSummary = findViewById(R.id.number_winning_summary);

				// check prize winning
				final TextView winning = findViewById(R.id.winning_status);
				if (prize != null) {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());
					// The match option defaults to "3", the same default reLayout uses, so the
					// prize text shown and the matching stay in step.
					String option = preferences
							.getString(getResources().getString(R.string.key_number_option), "3");
					// Results used here are 1 (counted as a win), 2 (a caution shown in blue) and
					// 3 (no prize). Any other value leaves the status and counters unchanged apart
					// from resultCount.
					int result = prize.matchNumber(num, option);
					if (informationSummary != null) {
						// On any result other than 3 the summary shows PrizeChecker's matched
						// prize text; otherwise it is cleared so the month hint from reLayout
						// shows again.
						if (result != 3) {
							informationSummary.setText(prize.getMatchedPrize());
						} else {
							informationSummary.setText(null);
						}
					}

					if (winning != null) {

						if (result != 3
								&& preferences
								.getBoolean(
										getResources().getString(R.string.key_vibrateenable), true)) {
							if (vibrator != null) {
								// Off/on pairs in milliseconds: three 100 ms pulses with 10 ms
								// gaps. The repeat index -1 plays the pattern once.
								long[] pattern = {10, 100, 10, 100, 10, 100};
								vibrator.vibrate(pattern, -1);
							}
						}
						//判斷是否需要輸出語音,需要則判斷所要輸入的是甚麼語音
						boolean voiceEnable = preferences.getBoolean(
								getResources().getString(R.string.key_voiceenable), true);
						Logger.verbose(TAG_NAME, "soundType : " + preferences.getInt(getResources()
								.getString(R.string.key_personvoice), 0));
						// Each outcome has its own voice switch on top of the master voice switch,
						// and each plays a different effect index; setEffectCount receives the
						// running count first.
						switch (result) {
							case 1:
								boolean voice2Enable = preferences.getBoolean(
										getResources().getString(R.string.key_voice2enable), true);
								winning.setText("中獎!");
								winning.setTextColor(getResources()
										.getColor(R.color.color_text_back_to_top));
								winningCount++;
								if (voiceEnable == true && voice2Enable == true) {
									setEffectCount(resultCount);
									playSoundEffect(1);
								}

								if (panelText != null) {
									panelText.setTextColor(getResources().getColor(
											R.color.color_winning_text_new_number_checker));
								}
								break;
							case 2:
								boolean voice4Enable = preferences.getBoolean(
										getResources().getString(R.string.key_voice4enable), true);
								winning.setText("注意!");
								winning.setTextColor(getResources().getColor(R.color.blue));
								if (voiceEnable == true && voice4Enable == true) {
									setEffectCount(resultCount);
									playSoundEffect(3);
								}
								break;
							case 3:
								boolean voice3Enable = preferences.getBoolean(
										getResources().getString(R.string.key_voice3enable), true);
								winning.setText("沒中");
								winning.setTextColor(getResources().getColor(
										R.color.color_winning_text_new_number_checker));
								if (voiceEnable == true && voice3Enable == true) {
									setEffectCount(resultCount);
									playSoundEffect(2);
								}
								break;
						}
					}
				}
				// The summaries are refreshed even when prize is null, so counts still grow
				// without prize data.
				if (numberSummary != null) {
					final String countText = "共" + resultCount + "張";
					numberSummary.setVisibility(View.VISIBLE);
					numberSummary.setText(countText);
				}
				if (numberWinningSummary != null) {
					final String countWinningText = "中" + winningCount + "張";
					numberWinningSummary.setVisibility(View.VISIBLE);
					numberWinningSummary.setText(countWinningText);
				}
			}
		});

	}

	// maps a single recognized character that sounds like a digit to that digit
	private String normalizeTone(String s) {
		// Groups are tested in order and the first group containing s wins, so a character listed
		// in two groups maps to the earlier digit. Anything not listed is returned unchanged,
		// which makes the caller's three-digit check fail for that candidate.
		if ("\u96f6\u73b2\u9748\u9234\u9f61\u9675\u51cc\u83f1\u8046\u7f9a\u82d3\u4f36\u7dbe\u6de9\u7fce\u9d12\u56f9\u86c9\u74f4\u6ce0\u6797\u81e8\u9130\u6dcb\u9c57\u9e9f\u9716\u78f7\u7433\u9074\u5d99\u9818\u5dba\u5f7e\u4ee4\u53e6\u70a9\u5464\u62ce\u51dc\u61cd\u5ee9\u6a81\u83fb\u4e83\u7d9d\u6983\u541d\u8eaa\u85fa\u8cc3\u6a49\u95b5\u711b\u81a6\u6dcb"
				.contains(s)) {
			return "0";
		}
		if ("\u4e00\u58f9\u8863\u4f9d\u91ab\u4f0a\u6f2a\u7317\u3127".contains(s)) {
			return "1";
		}
		if ("\u4e8c\u8cb3\u6a32\u723e\u8033\u6d31\u990c\u9087\u73e5\u5152\u800c\u6d0f\u800f\u60e1\u9913\u4fc4\u9102\u5384\u904f\u9354\u627c\u9c77\u984e\u5443"
				.contains(s)) {
			return "2";
		}
		if ("\u4e09\u53c3\u6bff\u6515\u9b16".contains(s)) {
			return "3";
		}
		if ("\u56db\u4f3c\u8cdc\u55e3\u98fc\u5bfa\u8086\u98df\u4f3a\u99df\u5e02\u662f\u4e8b\u4e16\u58eb\u52e2\u8b58\u5ba4\u793a\u8a66\u8996\u5f0f\u6c0f\u9069\u91cb\u98fe\u4f8d\u8a93\u901d\u55dc\u6043\u4ed5\u67ff\u4f7f"
				.contains(s)) {
			return "4";
		}
		if ("\u4e94\u5348\u6b66\u821e\u4fae\u4f0d\u9d61\u61ae\u5af5\u6f55\u5ee1".contains(s)) {
			return "5";
		}
		if ("\u516d\u9678\u6e9c\u993e\u905b\u5289\u6d41\u7559\u786b\u7409\u69b4\u700f\u67f3\u7db9\u7f76\u925a"
				.contains(s)) {
			return "6";
		}
		if ("\u67d2\u4e03\u59bb\u6b3a\u621a\u6f06\u68f2\u60bd\u6dd2\u67d2\u840b\u617c\u6eaa\u6c8f\u8ac6\u90ea\u5a38"
				.contains(s)) {
			return "7";
		}
		if ("\u7238\u516b\u634c\u5df4\u75a4\u82ad\u7b06\u7c91\u53ed\u6252\u5427".contains(s)) {
			return "8";
		}
		if ("\u4e5d\u4e45\u9152\u7396\u8d73\u7078\u97ed\u7cfe".contains(s)) {
			return "9";
		}
		if ("\u9023\u576a\u4e52\u8a55\u5e73\u660e\u51cd\u52d5\u6d1e\u68df\u96f2".contains(s)) {
			return "0";
		}
		// The ASCII letters here and in the later groups are matched case-sensitively, which is
		// why both cases are listed.
		if ("Ee\u76ca\u7fa9\u5104\u8981\u8170\u592d\u5996\u9080\u4e48\u5406".contains(s)) {
			return "1";
		}
		if ("rR\u963f\u5408".contains(s)) {
			return "2";
		}
		if ("\u5c71\u59d7\u73ca\u6563\u5098\u7e56\u7cdd\u93fe\u68ee\u69ee\u7f67\u8942\u5e53\u7bf8\u55d3\u9859\u6421\u78c9\u939f\u892c\u55aa\u6851\u8072"
				.contains(s)) {
			return "3";
		}
		if ("\u5e2b\u8853\u6578\u6a39\u675f\u8ff0\u7f72\u8c4e\u758f\u6055\u5eb6\u66d9\u5885\u6f31\u8a34\u901f\u7d20\u8085\u5bbf\u5851\u5919\u7c9f\u6eaf\u9917\u612c\u5c4e\u5fd7\u65e5"
				.contains(s)) {
			return "4";
		}
		if ("\u7121\u8aa4\u52d9\u80a1\u4e0d\u6211\u543e".contains(s)) {
			return "5";
		}
		if ("\u6599\u4e86".contains(s)) {
			return "6";
		}
		if ("cCGg\u5e0c\u897f\u96c6\u7d00\u57fa\u6a5f\u5291\u8a08\u66f2\u5340\u602a\u9752\u5176\u671f\u6dc7\u9f4a\u5947\u65d7\u9a0e\u5403\u7661\u75f4\u55e4\u55ab\u6b67"
				.contains(s)) {
			return "7";
		}
		if ("\u767c".contains(s)) {
			return "8";
		}
		if ("\u6551\u5c31\u820a\u6559\u5b0c".contains(s)) {
			return "9";
		}
		return s;
	}

	/**
	 * Returns show unchanged unless recognized contains one of the complaint phrases, in which case
	 * encouragement text replaces it.
	 */
	private String handleRecognizedResult(String recognized, String show) {
		String ret = show;
		// Only substring checks, so the phrases can appear anywhere in the recognized text.
		if (recognized.contains("沒中") || recognized.contains("沒種") || recognized.contains("沒有中") || recognized.contains("沒有種") || recognized.contains("好煩")) {
			ret = "不要氣餒,加油!\n祝你中獎!!";
		}
		return ret;
	}

	/**
	 * Speech input is offered only when a network is available; otherwise a dialog with the
	 * no-internet message is shown. Request code 1234 is what onActivityResult matches.
	 */
	private void initVoiceInput() {
		if (AppUtils.isNetworkAvailable(getBaseContext())) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage()
					.getName());
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請念出發票末3號碼(國語)");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			// Up to three candidates come back, and onActivityResult tries them in order.
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
			try {
				startActivityForResult(intent, 1234);
			} catch (Exception e) {
				showToast("很抱歉！\n本設備不支援語音輸入");
			}
		} else if (!AppUtils.isNetworkAvailable(getBaseContext())) {
			showMessageDialog(getResources().getString(R.string.noInternet));
		}
	}

	/**
	 * Opens ContinuousCaptureActivity; reached from onConfirm with id 9989, or straight from the
	 * scan paths when the confirmation preference is off.
	 */
	private void launchScanActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getBaseContext(), ContinuousCaptureActivity.class);
		startActivity(intent);
	}

	@SuppressLint("WrongViewCast")
	private void reLayout() {
		Logger.debug(TAG_NAME, "reLayout invoked!!");

		WeakReference<Context> context = new WeakReference<>(getBaseContext());
		// adView is inherited; it is assigned here and used by the listener below and by the
		// banner hiding in onCreate.
		adView = findViewById(R.id.adView);
		TableLayout tableLayout = findViewById(R.id.number_container);
		informationSummary = findViewById(R.id.information_summary);
		View infoContainer = findViewById(R.id.info_container);

		if (adView != null && tableLayout != null) {
			//初始化banner
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// The banner takes space only once an ad has loaded and is hidden with GONE when
			// loading fails.
			adView.setAdListener(new AdListener(){

				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					// Code to be executed when an ad request fails.
					super.onAdFailedToLoad(adError);

					//無法載入廣告時，隱藏banner
					adView.setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded() {
					//可以載入廣告時，顯示banner
					adView.setVisibility(View.VISIBLE);
				}
			});
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.get());
		String option = preferences.getString(
				getResources().getString(R.string.key_number_option), "3");

		if (infoContainer != null) {
			infoContainer.setBackgroundColor(AppUtils.getBodyColor(context
					.get()));
		}
		
		if (informationSummary != null) {
			informationSummary.setBackgroundColor(AppUtils.getHeaderColor(context
					.get()));
			if (prize != null) {
				// The hint shows while the summary text is empty, which showResult arranges for
				// non-winning results.
				informationSummary.setHint(prize.getMonthPrize(option));
			}
		}

		TextView prizeAllDesc = findViewById(R.id.desc_prize_all);
		Logger.verbose(TAG_NAME, "prizeAllDesc is null ? "
				+ (prizeAllDesc == null));
		Logger.verbose(TAG_NAME, "prize is null ? " + (prize == null));
		if (prizeAllDesc != null && prize != null) {
			prizeAllDesc.setText(prize.getSuffixCodes(option));
		}
		TextView prizeA = findViewById(R.id.desc_prize_a);
		if (prizeA != null && prize != null) {
			prizeA.setText(prize.getSpecialPrize(option));
		}
		TextView prizeB = findViewById(R.id.desc_prize_b);
		if (prizeB != null && prize != null) {
			prizeB.setText(prize.getFirstPrize(option));
		}
		TextView prizeC = findViewById(R.id.desc_prize_c);
		if (prizeC != null && prize != null) {
			prizeC.setText(prize.getHeadPrize(option));
		}
		TextView prizeD = findViewById(R.id.desc_prize_d);
		if (prizeD != null && prize != null) {
			prizeD.setText(prize.getExtraSixPrizes(option));
		}
	}
	
	/**
	 * Inflates a custom toast layout; the root view passed in only supplies layout parameters and
	 * may be null if the activity layout lacks it.
	 */
	private void showToast(String message) {
		LayoutInflater inflater = getLayoutInflater();
		View toastLayout = inflater.inflate(R.layout.toast_custom_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = toastLayout.findViewById(R.id.textView1);
		text.setText(message);

		Toast toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout); // 設置將view顯示到螢幕上
		toast.show();
	}

	/**
	 * Click handler for the keypad. The clean, reset and voice buttons are matched by id, and
	 * every other button is treated as a digit whose value is parsed from its label. Nothing
	 * happens if the panel or status view is missing.
	 */
	public void fireNumber(View view) {
		final TextView number = findViewById(R.id.panel_number);
		final TextView result = findViewById(R.id.winning_status);
		final TextView numberSummary = findViewById(R.id.number_summary);
		final TextView numberWinningSummary = findViewById(R.id.number_winning_summary);
		Logger.debug(TAG_NAME, "fireNumber invoked!!");
		final int id = view.getId();
		if (number != null && result != null) {
			switch (id) {
			case R.id.btn_num_clean:
				number.setText(null);
				// Clearing also shrinks the panel text to 20 dip; the next digit press restores
				// the full size.
				number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				result.setText(null);
				break;
			case R.id.btn_num_reset:
				// The effect count is reset along with the counter so the next result sound starts
				// from zero.
				resultCount = 0;
				setEffectCount(resultCount);
				winningCount = 0;
				if (numberSummary != null) {
					final String countText = "共"
							+ resultCount
							+ "張";
					numberSummary.setVisibility(View.VISIBLE);
					numberSummary.setText(countText);
				}
				if (numberWinningSummary != null) {
					final String countText = "中"
							+ winningCount
							+ "張";
					numberWinningSummary.setVisibility(View.VISIBLE);
					numberWinningSummary.setText(countText);
				}
				break;
			case R.id.btn_num_voice:
				initVoiceInput();
				break;
			default:
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());

				boolean vibrateEnable = preferences
						.getBoolean(getResources().getString(R.string.key_vibrateenable), true);
				boolean voiceEnable = preferences
						.getBoolean(getResources().getString(R.string.key_voiceenable), true);
				boolean voice1Enable = preferences.getBoolean(
						getResources().getString(R.string.key_voice1enable), true);
				// A label that is not an integer makes Integer.valueOf throw
				// NumberFormatException, so only digit buttons may reach this branch.
				String label = ((Button) view).getText().toString();
				int num = Integer.valueOf(label);
				Logger.verbose(TAG_NAME, "num --> " + num);
				if (voiceEnable && voice1Enable) {
					int soundType = preferences.getInt(getResources().getString(R.string.key_personvoice), 0);
					Logger.verbose(TAG_NAME, "soundType : " + soundType);

					// Sound type 1 adds no track; 2 and 4 pick their own rows and every other
					// value uses row 0.
					int trackId = 0;

					if(soundType == 4) {
						trackId = 4;
					} else if(soundType == 2) {
						trackId = 2;
					}
					Logger.verbose(TAG_NAME, "trackId : " + trackId);
					LinkedList<Integer> tracks = pendingTracks;
					Logger.verbose(TAG_NAME, "tracks.size : " + tracks.size());
					if(soundType != 1) {
						Logger.verbose(TAG_NAME, "add to tracks");
						try {
							// An index outside the table, such as an empty row, is caught and
							// reported to Crashlytics instead of crashing the press.
							tracks.add(trackResourceIds[trackId][num]);
						} catch (Exception ex) {
							FirebaseCrashlytics.getInstance().recordException(ex);
						}
					}
					tracks = pendingTracks;
					Logger.verbose(TAG_NAME, "tracks.size(2) : " + tracks.size());
					// Playback is started only when the new track is the only one in the queue;
					// presses while earlier tracks are still queued just append.
					if(tracks.size() <= 1 && soundType != 1) {
						Logger.verbose(TAG_NAME, "tracks to play");
						playNextTrack();
					}
				}
				if (vibrateEnable == true) {
					vibrator.vibrate(50);
				}
				number.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources()
								.getDimensionPixelSize(R.dimen.size_number_checker_panel));
				// At most three digits are kept: a press on a full panel starts a new number. For
				// example "12" plus 3 gives "123" and triggers a check, and a following 4 gives
				// "4".
				if (number.getText().length() >= 3) {
					number.setText(label);
				} else {
					number.setText(number.getText().toString() + label);
				}

				// A check runs exactly when the third digit lands; shorter input clears the
				// previous status.
				if (number.getText().length() == 3) {
					showResult(number.getText().toString(), false);
				} else {
					result.setText(null);
				}
				break;
			}
		}
	}

	@Override
	public void onConfirm(int id, Uri result) {
		super.onConfirm(id, result);
		// 9989 is the id passed to showDialog for the scan confirmation, so confirming it opens
		// the scanner.
		if (id == 9989) {
			Logger.verbose(TAG_NAME, "ID_SAVE_SCAN_INVOICE-->");
			launchScanActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request code from initVoiceInput.
			case 1234:
				if (resultCode == RESULT_OK) {
					// "@" marks that no candidate produced three digits; it cannot pass the
					// three-digit check, so it can be told apart from a real result.
					String result = "@";
					ArrayList<String> results = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					String tmp = "";
					String digits = "";

					// Candidates are tried in recognizer order and the first that yields three
					// digits wins. Each is trimmed, has its spaces removed and is cut to its first
					// three characters, so "1 2 3 4" becomes "123" and is accepted directly.
					for (String candidate : results) {
						tmp = candidate.trim();
						tmp = tmp.replaceAll(" ", "");

						Logger.verbose(TAG_NAME, "tmp(1) : " + tmp);
						Logger.verbose(TAG_NAME, "tmp.length : " + tmp.length());

						if (tmp.length() >= 3) {
							tmp = tmp.substring(0, 3);
						}

						Logger.verbose(TAG_NAME, "tmp(2) : " + tmp);
						if (tmp.matches("^\\d{3}$")) {
							result = tmp;
							break;
						} else if (tmp.length() >= 3) {
							String first = tmp.substring(0, 1);
							String second = tmp.substring(1, 2);
							String third = tmp.substring(2, 3);
							first = normalizeTone(first);
							second = normalizeTone(second);
							third = normalizeTone(third);
							digits = first + second + third;
							if (digits.matches("^\\d{3}$")) {
								result = digits;
								break;
							}
						} else {
							Logger.verbose(TAG_NAME, "tmp : " + tmp);
						}
					}

					Logger.verbose(TAG_NAME, "bestResult : " + result);

					if (!result.equals("@")) {
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());

						boolean voiceEnable = preferences
								.getBoolean(getResources().getString(R.string.key_voiceenable), true);
						boolean voice1Enable = preferences
								.getBoolean(getResources().getString(R.string.key_voice1enable), true);
						if (voiceEnable && voice1Enable) {

							int soundType = preferences.getInt(getResources().getString(R.string.key_personvoice), 0);
							Logger.verbose(TAG_NAME, "soundType : " + soundType);
							int trackId = 0;

							if(soundType == 4) {
								trackId = 4;
							} else if(soundType == 2) {
								trackId = 2;
							}
							Logger.verbose(TAG_NAME, "trackId : " + trackId);
							LinkedList<Integer> tracks = pendingTracks;
							Logger.verbose(TAG_NAME, "tracks.size(1) : " + tracks.size());
							if(soundType != 1) {
								Logger.verbose(TAG_NAME, "add to tracks");
								// One track per digit is queued in order, so the number is read
								// back digit by digit before showResult plays the outcome sound.
								for(int i = 0; i < result.length(); i++) {
									int digit = Integer.valueOf(String.valueOf(result.charAt(i)));
									tracks.add(trackResourceIds[trackId][digit]);
								}
							}
							tracks = pendingTracks;
							Logger.verbose(TAG_NAME, "tracks.size(2) : " + tracks.size());
							Logger.verbose(TAG_NAME, "tracks to play");
							// Unlike the keypad path, playback is started whatever the queue size,
							// even when sound type 1 added nothing.
							playNextTrack();
						}
						showResult(result, true);
					} else {
						tmp = "";
						if (! results.isEmpty()) {
							tmp = results.get(0);
						}
						tmp = handleRecognizedResult(tmp, "語音辨識錯誤 \n" + tmp);
						showToast(tmp);
					}
				} else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
					showToast("Audio Error");
				} else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
					showToast("Client Error");
				} else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
					showToast("網路連線錯誤 \n語音輸入需使用網路");
				} else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
					showToast("No Match");
				} else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
					showToast("無網路服務 \n語音輸入需使用網路");
				}
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug(TAG_NAME, "onClick(" + which + ") invoked!!");
		saveSoundType(which);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		try {
			// The prize data must parse before reLayout runs, because reLayout fills the prize
			// views from it; on a JSON error prize stays null and those views stay unfilled.
			prize = new PrizeChecker(AppUtils.getPrizeData(getBaseContext()));
		} catch (JSONException e) {
		}
		reLayout();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The panel style defaults to "2", the 7-8-9-on-top layout that the btn_num_7..9 labels
		// get in changeNumberPanel.
		changeNumberPanel(preferences.getString(getResources().getString(R.string.key_number_panel), "2"));
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;
		// On screens 480 pixels tall or less the banner is hidden.
		if (screenHeight <= 480) {
			hideBanner();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_new_number_checker, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The option and panel cases save the preference first and then redraw, since reLayout and
		// showResult read the option back from preferences. Cases that break fall through to the
		// superclass call at the end.
		switch (id) {
			case R.id.action_number_option_1:
				preferences.edit()
						.putString(getResources().getString(R.string.key_number_option), "1")
						.apply();
				reLayout();
				break;
			case R.id.action_number_option_2:
				preferences.edit()
						.putString(getResources().getString(R.string.key_number_option), "2")
						.apply();
				reLayout();
				break;
			case R.id.action_number_option_3:
				preferences.edit()
						.putString(getResources().getString(R.string.key_number_option), "3")
						.apply();
				reLayout();
				break;
			case R.id.action_pick_phone_style:
				preferences.edit()
						.putString(getResources().getString(R.string.key_number_panel), "1")
						.apply();
				changeNumberPanel("1");
				break;
			case R.id.action_pick_calculator_style:
				preferences.edit()
						.putString(getResources().getString(R.string.key_number_panel), "2")
						.apply();
				changeNumberPanel("2");
				break;
			case R.id.action_scan:
				boolean cameraAllowed;
				// Before Android M, camera permission is granted at install time, so no runtime
				// check is made.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					cameraAllowed = (ContextCompat
							.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager
							.PERMISSION_GRANTED);
				} else {
					cameraAllowed = true;
				}
				// Without permission a dialog explains the need and its button requests CAMERA
				// with code 123, which onRequestPermissionsResult handles; the scan is not started
				// here.
				if (!cameraAllowed) {
					ContextThemeWrapper ctw = new ContextThemeWrapper(NewNumberCheckerActivity.this,
							R.style.custom_dialog_theme);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
					final AlertDialog dialog = builder.create();
					dialog.setMessage(getString(R.string.description_request_permission_camera));
					dialog.setTitle(getString(R.string.app_name));
					dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								@TargetApi(Build.VERSION_CODES.M)
								public void onClick(DialogInterface dialog0, int which) {
									requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
								}
							});
					dialog.show();
					return true;
				}

				// The same preference key and default are read in onRequestPermissionsResult, so
				// both routes decide alike between the confirmation dialog and an immediate scan.
				boolean showDialog = PreferenceManager
						.getDefaultSharedPreferences(this)
						.getBoolean("save_scan_invoice_pref", true);
				if (showDialog) {
					showDialog(9989, Uri.EMPTY);
				} else {
					launchScanActivity();
				}
				return true;
			case R.id.action_choose_sound_effect:
				String[] arrays = getResources().getStringArray(R.array.array_sound_effects);
				Bundle args = new Bundle();
				args.putStringArray("_arrays__", arrays);
				// 9988 is passed as the dialog's title argument; the choice returns through
				// onClick.
				args.putInt("title", 9988);
				CustomDialogFragment.newInstanceWithListener(args, this)
						.show(getSupportFragmentManager(), "dialog");
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Logger.verbose(TAG_NAME, "onPostResume invoked!!");
		// The flag is cleared before showing, so each grant produces the dialog once.
		if (triggeredScan) {
			triggeredScan = false;
			showDialog(9989, Uri.EMPTY);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.debug(TAG_NAME, "onRequestPermissionsResult(" + requestCode + ") invoked!!");
		switch (requestCode) {
			case 123:
				// A denied or empty result does nothing; the user has to choose scan again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					boolean showDialog = PreferenceManager
							.getDefaultSharedPreferences(this)
							.getBoolean("save_scan_invoice_pref", true);
					if (showDialog) {
						Logger.debug(TAG_NAME, "onRequestPermissionsResult : " + requestCode);
						triggeredScan = true;
					} else {
						launchScanActivity();
					}
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker tracker = InvoiceApplication.getTracker();
		// Each resume reports this screen to the analytics tracker.
		tracker.setScreenName(getString(R.string.screen_checker));
		tracker.send(new ActionBuilder().build());

		setDuration(-1);
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_new_number_checker;
	}

}
