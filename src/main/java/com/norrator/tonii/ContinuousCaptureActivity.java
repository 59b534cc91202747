/*
 * Runs a camera screen that turns each decoded code into an Invoice, checks it against stored
 * prize numbers and shows the result. Decoded text arrives from the CameraSourcePreview callback
 * and postBarcodeResult moves it to the UI thread. handleScannedResult classifies it,
 * parseQrInvoice or parseBarcodeInvoice builds the Invoice, and processCode passes it to the log
 * upload, the local save and the ResultUpdater runnable. currentInvoice, scannedInvoices,
 * lastToastTimes and lastScanTime are written only along that UI-thread path and read by
 * ResultUpdater. Two switches store the barcode and save preferences that the scan path reads for
 * each code, and the lifecycle methods start, pause and release the camera.
 */
package com.norrator.tonii;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.norrator.tonii.application.InvoiceApplication;
import com.norrator.view.CameraSourcePreview;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;
import app.common.Logger;
import app.common.AppUtils;
import app.common.UrlConfig;
import app.common.VolleyManager;
import app.database.BasicRecordStore;
import app.dialog.CustomDialogFragment;
import app.invoice.Invoice;
import app.invoice.PrizeChecker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

/**
 * Continuously scans invoice QR codes and barcodes, checks them against the prize numbers
 * and shows the result.
 */
public class ContinuousCaptureActivity extends SoundEffectActivity implements DialogInterface.OnClickListener {
    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.app_name);
    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_scan;
    }
    @Override
    protected String getActivityTag() {
        return TAG;
    }
    /**
     * Used both as the value returned by getActivityTag and as the tag for every Logger call in
     * this class.
     */
    private static final String TAG = "ContinuousCaptureActivity";

    private TextView saveStatusView = null;
    private TextView qrStatusView = null;
    /**
     * The torch state of this instance's camera, which starts with the torch off.
     */
    private boolean torchOn = false;

    /**
     * Assigned in onCreate only after PrizeChecker parses the same data, so it is non-null exactly
     * when prizeData is; every checkPrizeResult call and the prize block in ResultUpdater depend
     * on it.
     */
    private String prizeDataJson = null; //中獎號碼json字串，供比對是否中獎
    private PrizeChecker prizeData = null; //中獎號碼物件，解析後供UI顯示用
    /**
     * Overwritten by each processCode call, even when parsing fails and yields null; ResultUpdater
     * reads this field rather than a captured value, so it must be set before the runnable runs.
     */
    private Invoice currentInvoice = null; //當前最新的發票上下文物件
    /**
     * Keyed by invoice number, so two scans with the same number count as one invoice whatever
     * their random code; entries are only added, never removed, for the life of this instance.
     */
    private final Map<String, Invoice> scannedInvoices = new HashMap<>();//儲存當次使用者掃撈到目前為止的發票

    /**
     * Holds last-toast times in milliseconds under two kinds of keys: raw scanned strings, written
     * by handleScannedResult, and invoice numbers, written by processCode; both use the same 3000
     * ms window.
     */
    private final HashMap<String, Long> lastToastTimes = new HashMap<>();
    /**
     * Set whenever a code parses into an Invoice, duplicates included; starting at 0 lets the
     * first isRescanAllowed check pass.
     */
    private long lastScanTime = 0L;

    private View barcodeAssistView = null; //條碼掃描的輔助框
    private CameraSourcePreview cameraPreview = null;

    /**
     ********************************************
     * 解析一維條碼字串成發票物件
     * @param rawBarcode String 一維條碼字串
     * @return Invoice Object
     ********************************************
     */
    private Invoice parseBarcodeInvoice(final String rawBarcode) {
        // The 19-character barcode is cut by fixed position: characters 0–4 become the date with
        // "01" appended (5 + 2 = 7 characters), 5–14 the 10-character number and 15–18 the
        // 4-character random code.
        String _time = rawBarcode.substring(0, 5) + "01";
        String _number = rawBarcode.substring(5, 15);
        String _random = rawBarcode.substring(15, 19);
        Invoice _invoice = new Invoice();
        // A barcode carries no amount or seller here, so the total is set to hex "0" and the
        // seller to an empty string before the completeness check.
        _invoice.setTotalHex("0");
        _invoice.setNumber(_number);
        _invoice.setRandomCode(_random);
        _invoice.setSellerNumber("");
        _invoice.setRocDate(_time);
        _invoice.setSource(getString(R.string.bFrom_scan));
        // A null return tells processCode to skip the scan without any toast.
        if(!_invoice.isComplete()) {
            return null;
        }else {
            // checkPrizeResult runs twice, once for this log line and once for the stored prize.
            Logger.verbose(TAG, "InvoiceUtility.getWinningCode(_invoice,prizeData) : " + AppUtils.checkPrizeResult(_invoice, prizeDataJson));
            _invoice.setPrize(AppUtils.checkPrizeResult(_invoice, prizeDataJson));
        }
        return _invoice;
    }

    /**
     ********************************************
     * 解析二維條碼字串成發票物件
     * @param rawQrCode 二維條碼字串
     * @return Invoice Object
     ********************************************
     */
    private Invoice parseQrInvoice(final String rawQrCode) {
        String qrCode = rawQrCode;
        // Strips every U+FEFF byte-order mark, because the fixed offsets below assume the invoice
        // number starts at index 0.
        if(qrCode.startsWith("\uFEFF")){
            qrCode = qrCode.replace("\uFEFF","");
        }
        // Fixed offsets into the 77-character string: number 0–9, date 10–16, random code 17–20,
        // hex amount 29–36 and seller 45–52; the other ranges are not read.
        String _number = qrCode.substring(0, 10);
        String _random = qrCode.substring(17, 21);
        String _sellerId = qrCode.substring(45, 53);
        String _amount = qrCode.substring(29, 37);
        String _time = qrCode.substring(10, 17);
        Logger.verbose(TAG, "_number : " + _number);
        Logger.verbose(TAG, "_random : " + _random);
        Logger.verbose(TAG, "_sellerId : " + _sellerId);
        Logger.verbose(TAG, "_amount : " + _amount);
        Logger.verbose(TAG, "_time : " + _time);
        Invoice _invoice = new Invoice();
        _invoice.setTotalHex(_amount);
        _invoice.setNumber(_number);
        _invoice.setRandomCode(_random);
        _invoice.setSellerNumber(_sellerId);
        _invoice.setRocDate(_time);
        // The stored QR text is the trimmed, BOM-free string; ResultUpdater later uses its being
        // non-empty to choose the QR detail format.
        _invoice.setQrCode(qrCode);
        _invoice.setSource(getString(R.string.bFrom_scan));
        if(!_invoice.isComplete()) {
            return null;
        }
        Logger.verbose(TAG, "InvoiceUtility.getWinningCode(_invoice,prizeData) : " + AppUtils.checkPrizeResult(_invoice, prizeDataJson));
        _invoice.setPrize(AppUtils.checkPrizeResult(_invoice, prizeDataJson));
        return _invoice;
    }

    private void saveInvoice(final Invoice invoice,final Context context){
        Logger.debug(TAG, "saveInvoice invoked!!");
        final String insertSource;
        // Only a winning invoice (prize above 0) gets its prize text stored; zero and negative
        // results store an empty string.
        if (invoice.getPrize() > 0) {
            insertSource = invoice.getPrizeText();
        }else{
            insertSource = "";
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The save switch writes this key; if it was never set, the default true means invoices
        // are saved.
        final boolean shouldInvoiceSaved = sharedPreferences.getBoolean(getResources().getString(R.string.key_scan_saved_enable),true); //是否需要儲存本地的決定因子
        Logger.verbose(TAG, "shouldInvoiceSaved ? " + shouldInvoiceSaved);
        if(shouldInvoiceSaved) {
            final BasicRecordStore basicRecordStore = new BasicRecordStore(context);
            // Arguments are positional; the empty strings and the final 0 fill fields that a scan
            // does not supply, and the type is always the bType_other string.
            basicRecordStore.saveBasic(
                    invoice.getNumber(),
                    invoice.getDateString(),
                    "",
                    invoice.getSellerNumber(),
                    invoice.getPeriodLabel(),
                    invoice.getRandomCode(),
                    getString(R.string.bType_other),
                    invoice.getTotal(),
                    invoice.getSource(),
                    "",
                    insertSource,
                    invoice.getQrCode(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    0
            );
        }
    }

    /**
     * Both clocks must be at least 3000 ms old. Example: a code parses at t=10,000, so at t=12,000
     * any string is refused; at t=13,000 a string is allowed if its own last toast was at or
     * before t=10,000.
     */
    private boolean isRescanAllowed(final String qrcode){
        boolean allow = false;
        //pause 3 seconds before scaning again.
        if( System.currentTimeMillis() - lastScanTime >= 3000) {
            // Strings never toasted count as time 0, which makes the per-string check pass.
            final long lastToastTime = lastToastTimes.get(qrcode)==null ? 0 : lastToastTimes.get(qrcode);
            if (System.currentTimeMillis() - lastToastTime >= 3000) {
                allow = true;
            }
        }
        return allow;
    }

    private String buildPrizeSummary() {
        //分兩段顯示
        final StringBuilder prizeSummaryBuilder = new StringBuilder();
        // Without parsed prize data the method returns null, and onResume passes that straight to
        // the summary TextView.
        if(prizeData!=null){
            // Period "1" and period "2" are built the same way: month label, then special, first,
            // head and extra-six prize strings, each on its own line, with a blank line between
            // the two periods.
            final String prizeMonth1 = prizeData.getMonthLabel("1");
            final String prize1 = prizeData.getSpecialPrize("1");
            final String prize2 = prizeData.getFirstPrize("1");
            final String prize3 = prizeData.getHeadPrize("1");
            final String prize4 = prizeData.getExtraSixPrizes("1");
            prizeSummaryBuilder.append(prizeMonth1)
                    .append("\n")
                    .append(prize1)
                    .append("\n")
                    .append(prize2)
                    .append("\n")
                    .append(prize3)
                    .append("\n")
                    .append(prize4)
                    .append("\n\n");
            final String prizeMonth2 = prizeData.getMonthLabel("2");
            final String prize5 = prizeData.getSpecialPrize("2");
            final String prize6 = prizeData.getFirstPrize("2");
            final String prize7 = prizeData.getHeadPrize("2");
            final String prize8 = prizeData.getExtraSixPrizes("2");
            prizeSummaryBuilder
                    .append(prizeMonth2)
                    .append("\n")
                    .append(prize5)
                    .append("\n")
                    .append(prize6)
                    .append("\n")
                    .append(prize7)
                    .append("\n")
                    .append(prize8);
            return prizeSummaryBuilder.toString();
        }
        return null;
    }

    private String getScanStatusText() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to false, so until the barcode switch is turned on the status text describes
        // QR-only scanning.
        final boolean enableBarcode = sharedPreferences.getBoolean(
                getResources().getString(R.string.key_scan_qrcode_barcode),false);
        String textInformation;
        if(!enableBarcode){
            textInformation = getResources().getString(R.string.label_status_initial_qrcode_only);
        }else{
            textInformation = getResources().getString(R.string.label_status_initial_qrcode_and_barcode);
        }
        return textInformation;
    }

    /**
     * Adds getTotal of every scanned invoice, winning or not, and is shown as the third value of
     * the summary pattern.
     */
    private int getTotalPrizeAmount() {
        int totalPrizeAmount = 0;
        for(Invoice invoice : scannedInvoices.values()){
            totalPrizeAmount += invoice.getTotal();
        }
        return totalPrizeAmount;
    }

    private int countWinningInvoices() {
        Logger.debug(TAG, "getWinningCounts invoked!!");
        final Collection<Invoice> collection = scannedInvoices.values();
        Logger.verbose(TAG, "invoiceMap.size : " +scannedInvoices.size());
        Logger.verbose(TAG, "_collection.size : " + collection.size());
        int winningCounts = 0;
        for(Invoice invoice : collection){
            Logger.verbose(TAG, "invoice.winningCode : " + invoice.getPrize());
            // Only positive prize codes count; 0 and negative results such as -1 and -2 are not
            // wins.
            if(invoice.getPrize() > 0){
                winningCounts ++;
            }
        }
        return winningCounts;
    }

    /**
     ********************************************
     * Uses the Camera to track detect bar-code
     ********************************************
     */
    private void startCamera() {
        // Called from both onCreate and onResume; each call looks up the preview again and
        // re-registers the result callback before starting it.
        cameraPreview = findViewById(R.id.barcode_scanner_firebase_vision);
        if(cameraPreview != null) {
            cameraPreview.setOnBarcodeResultCallback(s -> postBarcodeResult(s));
            try {
                cameraPreview.start();
            } catch (IOException e) {
                // Only IOException is caught here; any other exception from start reaches the
                // callers, which record it themselves.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void handleScannedResult(final String rawValue) {
        // 1.初始化環境
        Logger.verbose(TAG, "handleScannedResult.rawValue: " + rawValue);
        final WeakReference<Context> weakRefContext = new WeakReference<>(getBaseContext());
        // 2.判斷是否為特殊QRcode
        if (hasSpecialPrefix(rawValue)) { //以 ** 或 :** 開頭的二維條碼
            if (isRescanAllowed(rawValue)) {
                // The rescan check keeps the same string from toasting more than once per 3000 ms
                // and suppresses toasts for 3000 ms after any parsed scan.
                Toast.makeText(weakRefContext.get(), getScanStatusText(), Toast.LENGTH_SHORT).show(); //顯示掃撈狀態說明
                lastToastTimes.put(rawValue, System.currentTimeMillis()); //記錄顯示說明時間
            }
        } else {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(weakRefContext.get());
            final boolean enableBarcode = sharedPreferences.getBoolean(
                    getResources().getString(R.string.key_scan_qrcode_barcode),false);
            // 3.判斷是否一維條碼或二維條碼
            if (isBarcodeFormat(rawValue) && enableBarcode) {
                processCode("barCode", rawValue); //解析為19位數的一維條碼
            } else if(isQrCodeLength(rawValue)){
                processCode("qrCode", rawValue); //解析為77位數的二維條碼
            } else {
                if (isRescanAllowed(rawValue)) {
                    Toast.makeText(weakRefContext.get(), getResources().getString(R.string.error_invalid_invoice_format), Toast.LENGTH_SHORT).show(); //錯誤資訊
                    lastToastTimes.put(rawValue, System.currentTimeMillis()); //記錄顯示說明時間
                }
            }
        }
    }

    private void processCode(final String codeType, String rawBarcode) {
        final WeakReference<Context> weakRefContext = new WeakReference<>(getBaseContext());
        // The assist frame is hidden once the first classified code arrives and stays hidden for
        // the rest of this instance.
        if(barcodeAssistView!=null && barcodeAssistView.getVisibility()!= View.INVISIBLE) {
            barcodeAssistView.setVisibility(View.INVISIBLE);
        }
        if("barCode".equals(codeType)){
            Logger.verbose(TAG, "barCode : >" + rawBarcode +"<");
            currentInvoice = parseBarcodeInvoice(rawBarcode); //開始進行中獎號碼檢索
        }else if("qrCode".equals(codeType)){
            // Only the first 77 characters reach parseQrInvoice and uploadScanLog, so anything
            // after them is ignored.
            rawBarcode = rawBarcode.substring(0,77); //只取前77碼
            Logger.verbose(TAG, "qrCode : >" + rawBarcode +"<");
            currentInvoice = parseQrInvoice(rawBarcode); //開始進行中獎號碼檢索
        }
        if(currentInvoice!=null){
            // Recorded before the duplicate check, so a repeated invoice also restarts the 3000 ms
            // window used by isRescanAllowed.
            lastScanTime = System.currentTimeMillis();
            // The order matters: the log goes out, the invoice is saved and then added to the map
            // before ResultUpdater runs, because ResultUpdater reads the map size for the summary
            // and sound count. This path runs on the UI thread, where runOnUiThread executes the
            // runnable at once.
            if(!scannedInvoices.containsKey(currentInvoice.getNumber())){
                uploadScanLog(rawBarcode);
                saveInvoice(currentInvoice , weakRefContext.get());
                scannedInvoices.put(currentInvoice.getNumber(), currentInvoice);
                runOnUiThread(new ResultUpdater());
            }else{
                //prevent toast spammer.
                if(lastToastTimes.containsKey(currentInvoice.getNumber())){
                    final long lastToastTime = lastToastTimes.get(currentInvoice.getNumber());
                    if(System.currentTimeMillis() - lastToastTime >= 3000) {
                        runOnUiThread(new ResultUpdater());
                        lastToastTimes.put(currentInvoice.getNumber(), System.currentTimeMillis());
                        Toast.makeText(weakRefContext.get(), getResources().getString(R.string.desc_duplicate_scan), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    lastToastTimes.put(currentInvoice.getNumber(), System.currentTimeMillis());
                }
            }
        }
    }

    private boolean isQrCodeLength(String rawValue) {
        // Accepts any length of 77 or more, not exactly 77, since extra characters are trimmed
        // later.
        if(rawValue.length()>=77) {
            return true;
        }
        return false;
    }

    private boolean hasSpecialPrefix(String rawValue) {
        // Null and empty strings are rejected before startsWith; a match means the string is
        // treated as a status code, not an invoice.
        return (rawValue!=null && !rawValue.isEmpty()) && (rawValue.startsWith("**") || rawValue.startsWith(":**"));
    }

    private boolean isBarcodeFormat(String rawValue) {
        if(rawValue == null) {
            return false;
        }else {
            // The Gregorian year minus 1911 gives the year number the barcode must start with;
            // with year Y, prefixes Y−1911 and Y−1912 are accepted, so codes from the previous
            // year still pass around the year boundary.
            final int rocYear = Calendar.getInstance().get(Calendar.YEAR) - 1911; //民國年
            // Both conditions are needed: exactly 19 characters and a current or previous year
            // prefix, matching the fixed cuts in parseBarcodeInvoice.
            return rawValue.length() == 19
                    && (rawValue.startsWith(String.valueOf(rocYear))
                    || rawValue.startsWith(String.valueOf(rocYear - 1)));
        }
    }

    private void onBarcodeScanned(String rawValue) {
        handleScannedResult( rawValue );
    }

    private void postBarcodeResult(final String barcodeText) {
        // Moves every scan result onto the UI thread, so the Toasts, view updates and shared maps
        // are only touched from that thread.
        runOnUiThread(() -> onBarcodeScanned(barcodeText));
    }

    private void onQrSwitchChanged(final CompoundButton compoundButton, final boolean isChecked) {
        Logger.verbose(TAG, "isChecked ? " + isChecked);
        // The preference is written only when the status TextView exists, so without it toggling
        // the switch changes nothing that handleScannedResult reads.
        if(null!=qrStatusView) {
            final String text;
            if (isChecked) {
                text = getResources().getString(R.string.label_switch_qrcode_and_barcode);
            } else {
                text = getResources().getString(R.string.label_switch_qrcode_only);
            }
            qrStatusView.setText(text);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // handleScannedResult and getScanStatusText read this key on each scan, so the change
            // applies to the next code.
            sharedPreferences.edit().putBoolean(getResources().getString(R.string.key_scan_qrcode_barcode), isChecked).apply();
        }
    }

    private void onSaveSwitchChanged(final CompoundButton compoundButton, final boolean isChecked) {
        Logger.verbose(TAG, "isChecked ? " + isChecked);
        // As with the barcode switch, the preference is stored only when the status view is found;
        // saveInvoice reads it on each new invoice.
        if(null!=saveStatusView) {
            final String text;
            if (isChecked) {
                text = getResources().getString(R.string.label_switch_save);
            } else {
                text = getResources().getString(R.string.label_switch_no_save);
            }
            saveStatusView.setText(text);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            sharedPreferences.edit().putBoolean(getResources().getString(R.string.key_scan_saved_enable), isChecked).apply();
        }
    }

    /**
     * Redraws the result area for currentInvoice; it runs once per new invoice, and again for a
     * repeat outside the 3000 ms window.
     */
    private class ResultUpdater implements Runnable {
        private Object scanHolder = null;
        @Override
        public void run() {
            final View spacerLineTop = findViewById(R.id.spacer2);
            if (spacerLineTop != null) {
                spacerLineTop.setVisibility(View.VISIBLE);
            }

            final ScrollView mScrollView = findViewById(R.id.scroller);
            if(mScrollView!=null) {
                mScrollView.scrollTo(0,0);
            }

            final TextView prizeSummary = findViewById(R.id.prize_summary);
            if(prizeSummary!=null) {
                if(prizeSummary.getVisibility()==View.INVISIBLE) {
                    prizeSummary.setVisibility(View.VISIBLE);
                }
            }

            //顯示累計及中獎個數
            final TextView scanCounter = findViewById(R.id.scan_summary);
            if(null != scanCounter) {
                // The summary pattern gets, in order, the number of distinct invoices, the count
                // with a positive prize and the sum of their totals.
                scanCounter.setText( String.format( getResources().getString(R.string.pattern_summary),
                        scannedInvoices.size(),
                        countWinningInvoices(),
                        getTotalPrizeAmount())
                );
            }

            final TextView invoiceNumberPart1 = findViewById(R.id.invoice_number_part1);
            final TextView invoiceNumberPart2 = findViewById(R.id.invoice_number_part2);
            final TextView invoicePrize = findViewById(R.id.desc_winning_price);
            int prize = 0;
            String rangeStartNumber = "";
            String rangeOtherNumber = "";
            // The whole number and prize display needs prize data and all three views; if any is
            // missing the previous number and prize text stay as they were.
            if(null!=prizeDataJson && null!=invoiceNumberPart1 && null!=invoiceNumberPart2 && null!=invoicePrize) {
                // The prize is computed again here, overwriting the value the parser set.
                currentInvoice.setPrize(AppUtils.checkPrizeResult(currentInvoice,prizeDataJson)); //記錄中獎
                //更新畫面顯示
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                if ( currentInvoice.getPrize() > 0 ) {
                    prize = currentInvoice.getPrize();
                    //依中獎類別決定號碼前段標示的位數
                    switch ( prize ) {
                        case 1:
                        case 3:
                            rangeStartNumber = currentInvoice.getNumberDigits().substring(0, 5);
                            rangeOtherNumber = currentInvoice.getNumberDigits().substring(5);
                            break;
                        case 4:
                            rangeStartNumber = currentInvoice.getNumberDigits().substring(0, 4);
                            rangeOtherNumber = currentInvoice.getNumberDigits().substring(4);
                            break;
                        case 5:
                            rangeStartNumber = currentInvoice.getNumberDigits().substring(0, 3);
                            rangeOtherNumber = currentInvoice.getNumberDigits().substring(3);
                            break;
                        case 6:
                            rangeStartNumber = currentInvoice.getNumberDigits().substring(0, 2);
                            rangeOtherNumber = currentInvoice.getNumberDigits().substring(2);
                            break;
                        case 7:
                            rangeStartNumber = currentInvoice.getNumberDigits().substring(0, 1);
                            rangeOtherNumber = currentInvoice.getNumberDigits().substring(1);
                            break;
                        case 8:
                        case 9:
                        case 10:
                            rangeOtherNumber = currentInvoice.getNumberDigits();
                            break;
                        default:
                            break;
                    }

                    // For a positive prize not listed in the switch, both strings stay empty: part
                    // 1 is cleared and hidden, and part 2 and the prize label are left unchanged.
                    if(!rangeStartNumber.isEmpty()) {
                        invoiceNumberPart1.setVisibility(View.VISIBLE);
                        invoiceNumberPart1.setText(rangeStartNumber);
                    } else {
                        invoiceNumberPart1.setText("");
                        invoiceNumberPart1.setVisibility(View.INVISIBLE);
                    }
                    if(!rangeOtherNumber.isEmpty()) {
                        invoiceNumberPart2.setVisibility(View.VISIBLE);
                        invoiceNumberPart2.setText(rangeOtherNumber);
                        //中獎
                        invoicePrize.setVisibility(View.VISIBLE);
                        invoicePrize.setText(currentInvoice.getPrizeText());
                        // The two-argument getColor with a theme exists only from API 23 (M);
                        // older devices use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            invoicePrize.setTextColor(getResources().getColor(R.color.color_scan_number_win, null));
                        } else {
                            invoicePrize.setTextColor(getResources().getColor(R.color.color_scan_number_win));
                        }
                    }
                    // Win sound 1 plays unless the voice2 preference has been turned off; it
                    // defaults to on.
                    if(sharedPreferences.getBoolean(getResources().getString(R.string.key_voice2enable),true)) {
                        playSoundEffect(1);
                    }
                } else {
                    invoiceNumberPart1.setText("");
                    invoiceNumberPart1.setVisibility(View.INVISIBLE);
                    invoiceNumberPart2.setText(currentInvoice.getNumberDigits());
                    invoiceNumberPart2.setVisibility(View.VISIBLE);
                    //未中獎
                    invoicePrize.setText(currentInvoice.getPrizeText());
                    invoicePrize.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        invoicePrize.setTextColor(getResources().getColor(R.color.color_scan_number_no_win, null));
                    } else {
                        invoicePrize.setTextColor(getResources().getColor(R.color.color_scan_number_no_win));
                    }
                    if(sharedPreferences.getBoolean(getResources().getString(R.string.key_voice3enable),true)) {
                        // Results -1 and -2 play sound 4; other non-winning results first pass the
                        // invoice total and the distinct scan count to the sound setup and then
                        // play sound 2.
                        if(currentInvoice.getPrize() == -1 || currentInvoice.getPrize() == -2) {
                            playSoundEffect(4);
                        }else {
                            setDuration(currentInvoice.getTotal());
                            setEffectCount(scannedInvoices.size()); //記錄目前為止的掃撈數量
                            playSoundEffect(2);
                        }
                    }
                }
            }

            final TextView scanDetail = findViewById(R.id.invoice_detail);
            if(null != scanDetail ) {
                final String invoice_detail;
                // A non-empty QR string means the invoice came from parseQrInvoice, so month-day
                // and total are shown; barcode invoices have no QR text and show the period.
                if(currentInvoice.getQrCode()!=null && !currentInvoice.getQrCode().isEmpty()) {
                    invoice_detail = String.format( getResources().getString(R.string.pattern_qrcode_invoice_detail),
                            currentInvoice.getChineseMonthDay(),currentInvoice.getTotal());
                }else {
                    invoice_detail = String.format( getResources().getString(R.string.pattern_barcode_invoice_detail),
                            currentInvoice.getPeriod() );
                }
                scanDetail.setText(invoice_detail);
            }

            final Button invoiceDetail = findViewById(R.id.btn_invoice_detail);
            if(null!=invoiceDetail) {

                // Both parsers set the source to bFrom_scan, so invoices from this screen take
                // this branch; the invoice stored as the tag is what fireScanDetail later opens.
                if(currentInvoice.getSource().equals(getString(R.string.bFrom_scan))){
                    invoiceDetail.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_scan_detail, null));
                    invoiceDetail.setVisibility(View.VISIBLE);
                    invoiceDetail.setTag(currentInvoice);
                    invoiceDetail.setEnabled(true);
                } else {
                    invoiceDetail.setVisibility(View.VISIBLE);
                    invoiceDetail.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_scan_detail_disabled, null));
                    invoiceDetail.setEnabled(false);
                }
            }
        }
    }

    private void showDialogFragment(final DialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void uploadScanLog(final String sourceQrCode) {
        // Without a network connection nothing is sent and nothing is queued for later.
        if(!AppUtils.isNetworkAvailable(getBaseContext())) {
            return ;
        }
        //往伺服器uploading log
        final String encodedQrCode;
        try {
            // The sent value is the first two raw characters followed by the Base64 of the whole
            // string's UTF-8 bytes; Base64.DEFAULT wraps lines and ends with a newline, so the
            // value contains line breaks.
            final String codePrefix = sourceQrCode.substring(0,2);
            final String encodedContent = Base64.encodeToString(sourceQrCode.getBytes("UTF-8"), Base64.DEFAULT);
            encodedQrCode = codePrefix + encodedContent;
            final StringRequest strReq = new StringRequest(Request.Method.POST, "https://logs.example/receipt/api/logs/", s -> logResponse(s), volleyError -> logErrorResponse(volleyError)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("os", "android");
                    params.put("ver", "1.2");
                    params.put("a1", AppUtils.encodeWithFormat(UrlConfig.urlTemplate, AppUtils.getUid(getBaseContext())));
                    params.put("a2", AppUtils.encodeWithFormat(UrlConfig.urlTemplate, AppUtils.getAdId(getBaseContext())));
                    params.put("a3", encodedQrCode);
                    return params;
                }
            };
            VolleyManager.getInstance(getBaseContext()).addToRequestQueue(strReq);
        }catch (Exception e){
            //ignore ,nothing to do.
        }
    }

    /**
     * Server responses are only logged; nothing in this class depends on the result.
     */
    private static void logResponse(final String response) {
        Logger.debug(TAG, "onResponse : " + response);
    }

    private static void logErrorResponse(final VolleyError volleyError) {
        Logger.error(TAG, "onErrorResponse : " + volleyError.getMessage());
    }

    /*************************************
     * 啟動詳細發票明細歷史
     ************************************
     */
    public void fireScanDetail(final View view) {
        Logger.debug(TAG,"fireScanDetail invoked!!");
        // The tag is set only by ResultUpdater when the detail button is enabled; before the first
        // scan it is null and the call does nothing.
        if( view.getTag() != null ){
            Invoice tag = (Invoice)view.getTag();

            final Bundle bundle = new Bundle();
            bundle.putParcelable("invoice",tag);

            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The receiving activity must read the Parcelable under "invoice" from the Bundle
            // stored as the "scaned_invoice" extra, not from the Intent itself.
            intent.putExtra("scaned_invoice",bundle);
            intent.setClass(ContinuousCaptureActivity.this, InvoiceDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        Logger.debug(TAG,"onClick("+which+") invoked!!");
        // Receives the index chosen in the sound-effect dialog, which is created in
        // onOptionsItemSelected with this activity as its listener.
        saveSoundType(which);
    }

    /**
     ********************************************
     * Initializes the UI and starts the camera.
     ********************************************
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        barcodeAssistView = findViewById(R.id.barcode_assist);

        final RelativeLayout mButtonsLayout = findViewById(R.id.buttonsLayout);
        if(mButtonsLayout!=null) {
            mButtonsLayout.setBackgroundColor(AppUtils.getPageColor(getBaseContext()));
        }

        // 解析壓縮後的中獎號碼，儲存後供比對時使用
        try {
            // prizeDataJson is assigned after the PrizeChecker constructor, so a JSONException
            // leaves both null; ResultUpdater then skips the prize block and buildPrizeSummary
            // returns null.
            prizeData = new PrizeChecker(AppUtils.getPrizeData(getBaseContext()));
            prizeDataJson = AppUtils.getPrizeData(getBaseContext());
        } catch (JSONException e) {
            //ignore ,nothing to do
        }

        try {
            // onResume also calls startCamera, so on first launch the camera is started from both
            // methods.
            startCamera();
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        SwitchCompat mSaveSwitch = findViewById(R.id.switchButton);
        SwitchCompat mBarcodeSwitch = findViewById(R.id.switchButton2);

        qrStatusView = findViewById(R.id.switch_status2);
        if(null!=mBarcodeSwitch) {
            // The switch state is loaded before the listener is attached, so this initial
            // setChecked does not write the preference back.
            mBarcodeSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_scan_qrcode_barcode), false));
            if(null!=qrStatusView) {
                if (mBarcodeSwitch.isChecked()) {
                    final String text = getResources().getString(R.string.label_switch_qrcode_and_barcode);
                    qrStatusView.setText(text);
                } else {
                    final String text = getResources().getString(R.string.label_switch_qrcode_only);
                    qrStatusView.setText(text);
                }
            }
            mBarcodeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onQrSwitchChanged(compoundButton, isChecked));
        }

        saveStatusView = findViewById(R.id.switch_status);
        if(null!=mSaveSwitch) {
            // The save switch defaults to on, matching the default used by saveInvoice.
            mSaveSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_scan_saved_enable), true));
            if(null!=saveStatusView) {
                if (mSaveSwitch.isChecked()) {
                    final String text = getResources().getString(R.string.label_switch_save);
                    saveStatusView.setText(text);
                } else {
                    final String text = getResources().getString(R.string.label_switch_no_save);
                    saveStatusView.setText(text);
                }
            }
            mSaveSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onSaveSwitchChanged(compoundButton, isChecked));
        }
    }

    /**
     ********************************************
     * Restarts the camera.
     ********************************************
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            startCamera();
        }catch(Exception e){
            // Unlike onCreate, a camera start failure here also shows an error toast before being
            // recorded.
            Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_internal_service_error), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final TextView prizeSummary = findViewById(R.id.prize_summary);
        if(null != prizeSummary ) {
            // Rebuilt on each resume, so the summary reflects the prize data loaded in onCreate;
            // with no data it receives null.
            String prizeSummaryString = buildPrizeSummary();
            Logger.verbose(TAG, "prizeSummary" + prizeSummaryString);
            prizeSummary.setText(prizeSummaryString);
        }

        //顯示新手說明圖片
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The hint shows on every resume while this preference is true, and it defaults to true.
        if(preferences.getBoolean("show_scan_hint1",true)) {
            this.showDialog(9984, Uri.EMPTY);
        }
        AnalyticsTracker mTracker = InvoiceApplication.getTracker();
        mTracker.setScreenName(getString(R.string.screen_scan));
        mTracker.send(new ActionBuilder()
                .build()
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_continous_capture, menu);
        // The torch item is hidden on devices without a camera flash, and onOptionsItemSelected
        // checks the same feature again before switching it.
        if(!getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            MenuItem item = menu.findItem(R.id.action_torch);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        final WeakReference<Context> contextRef = new WeakReference<>(getBaseContext());

        // Handle item selection
        int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.action_settings) {
            final Intent settings = new Intent();
            settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settings.setClass(contextRef.get(), SettingActivity.class);
            startActivity(settings);
        } else if (menuItemId == R.id.action_choose_sound_effect) {
            final String[] arrays = getResources().getStringArray(R.array.array_sound_effects);

            final Bundle args = new Bundle();
            args.putStringArray("_arrays__",arrays);
            args.putInt("title", 9988);

            // The dialog gets this activity as its listener, so the chosen index reaches onClick
            // and then saveSoundType.
            final DialogFragment fragment = CustomDialogFragment.newInstanceWithListener(args, this);
            runOnUiThread(() -> showDialogFragment(fragment));
        } else if (menuItemId == R.id.action_torch) {
            if (cameraPreview != null && contextRef.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (!torchOn) {
                    // torchOn changes only when setFlashMode reports success, so a failed switch
                    // leaves the stored state matching the camera.
                    if (cameraPreview.setFlashMode("torch")) {
                        torchOn = true;
                    }
                } else {
                    if (cameraPreview.setFlashMode("off")) {
                        torchOn = false;
                    }
                }
            }
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     ********************************************
     * Stops the camera.
     ********************************************
     */
    @Override
    protected void onPause() {
        if(cameraPreview!=null) {
            // The preview is paused before super.onPause; onResume starts it again through
            // startCamera.
            cameraPreview.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        if(cameraPreview!=null) {
            // release runs only when startCamera has assigned the preview, before the superclass
            // tears the activity down.
            cameraPreview.release();
        }
        super.onDestroy();
    }
}
