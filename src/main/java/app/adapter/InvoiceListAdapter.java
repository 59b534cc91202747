/*
 * Feeds a RecyclerView from a list of invoice maps. Entries with a "total" key show as header rows
 * and the rest as invoice rows, with native ad rows placed at position 6 and then at every
 * eleventh position after it. Four helpers share adPositions and adInterval to keep this layout
 * consistent: countAdSlots works out how many ads the entries can hold, isAdPosition and getAdItem
 * map a list position to an ad, and toInvoicePosition maps any other position back to an invoice
 * index by subtracting the ads before it. loadAds runs from the constructor and from setData; it
 * keeps ads not yet shown, requests the rest and reports through AdapterCallback once every
 * request has answered. Binding an invoice row first fills in missing store details and writes the
 * record back through BasicRecordStore, then works out the prize text, category, source colour and
 * store icon.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.adbert.AdbertNativeAD;
import com.adbert.AdbertNativeADListener;
import com.android.volley.toolbox.NetworkImageView;
import com.norrator.tonii.R;

import app.common.AppUtils;
import app.common.CacheInfo;
import app.common.Logger;
import app.common.VolleyManager;
import app.database.BasicRecordStore;
import app.model.NativeAdItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View types are 0 for headers, 1 for invoices and 2 for ads; onCreateViewHolder throws for any
 * other value.
 */
public class InvoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so the caller's list sees the fields saveInvoice fills in and the entries
     * updateInvoice replaces.
     */
    private ArrayList<HashMap<String, Object>> invoices;
    private ItemClickListener clickListener;
    /**
     * Keyed by store id; each entry supplies a "StoreIcon" asset name and a "StoreName", read by
     * loadStoreIcon and saveInvoice.
     */
    private Map<String, Map<String, String>> storeInfoMap;
    /**
     * Null when the context is not an Activity; ad images then fall back to the default icon.
     */
    private Activity activity;
    private boolean adsDisabled;
    /**
     * Loaded ads in display order: the first fills position 6 and each later one the next interval
     * slot. Ads marked shown during binding are dropped by the next loadAds.
     */
    private List<NativeAdItem> adItems;
    private AdapterCallback callback;
    /**
     * pendingAdCount is the number of ad requests made in the current loadAds round, and
     * loadedAdCount is how many of them have answered, whether they succeeded or failed.
     * adInterval is the number of non-ad rows between interval ads, so interval ads sit
     * adInterval+1 positions apart.
     */
    private int loadedAdCount = 0, pendingAdCount = 0, adInterval = 10;
    /**
     * Fixed ad positions in ascending order; the last entry anchors the interval that follows.
     * With {6} and an interval of 10, ads go at 6, 17, 28 and so on.
     */
    private int[] adPositions = {6};

    public InvoiceListAdapter(
            Context context, ArrayList<HashMap<String, Object>> invoices, ItemClickListener clickListener,
            boolean adsDisabled, AdapterCallback callback) {

        // Must be set before loadAds runs at the end of the constructor, because loadAds reads
        // this list and may clear it.
        this.adItems = new ArrayList<>();

        this.context = context;
        // A context that is not an Activity throws ClassCastException here. It is caught, so the
        // adapter is still built, with activity left null.
        try {
            this.activity = (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.invoices = invoices;
        storeInfoMap = AppUtils.loadStoreIcons(context);
        this.clickListener = clickListener;
        this.adsDisabled = adsDisabled;
        this.callback = callback;
        // Needs invoices and callback to be non-null: countAdSlots reads the list size, and a
        // result of zero calls callback.onEmpty at once, so the callback can fire before the
        // constructor returns.
        loadAds();
    }

    /**
     * Looks up the asset icon for a store id, treating an empty id as the store_initID resource.
     * An id with no storeInfoMap entry gets store/storedefault0.png; one with an entry opens
     * "store/" followed by its StoreIcon name. Any IOException, such as a missing asset, yields
     * null, which leaves the ImageView with no image.
     */
    private Drawable loadStoreIcon(String id) {
        String iconName;
        InputStream inputStream;
        String bStoreID = id; 
        Drawable drawable = null;

        if (bStoreID.isEmpty()) {
            bStoreID = context.getString(R.string.store_initID);
        }

        Logger.verbose("InvoiceListAdapter", "bStoreID : " + bStoreID);
        Logger.verbose("InvoiceListAdapter", "iconDatas.get(bStoreID) is null ? " + (storeInfoMap.get(bStoreID) == null));

        if (storeInfoMap.get(bStoreID) == null) {
            try {
                inputStream = context.getAssets().open("store/storedefault0.png");
                drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
            } catch (IOException e) {
                drawable = null;
            }
        } else {
            iconName = storeInfoMap.get(bStoreID).get("StoreIcon");
            Logger.verbose("InvoiceListAdapter", "storeIcon : " + iconName);
            try {
                inputStream = context.getAssets().open("store/" + iconName);
                drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
            } catch (IOException e) {
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Picks a background colour by comparing the bFrom label with the source string resources in
     * turn; any label that matches none of them gets bg_from_device.
     */
    private int getSourceColor(String bFrom) {
        int color;
        if (bFrom.equals(context.getString(R.string.bForm_barcode))) {
            color = context.getResources().getColor(R.color.bg_from_barcode);
        } else if (bFrom.equals(context.getString(R.string.bFrom_easyCard))) {
            color = context.getResources().getColor(R.color.bg_from_easyCard);
        } else if (bFrom.equals(context.getString(R.string.bFrom_icash))) {
            color = context.getResources().getColor(R.color.bg_from_icash);
        } else if (bFrom.equals(context.getString(R.string.bFrom_scan))) {
            color = context.getResources().getColor(R.color.bg_from_scan);
        } else if (bFrom.equals(context.getString(R.string.bFrom_manual))) {
            color = context.getResources().getColor(R.color.bg_from_manual);
        } else {
            color = context.getResources().getColor(R.color.bg_from_device);
        }
        return color;
    }

    /**
     * Returns null for an index at or past the end of the list instead of throwing.
     */
    public HashMap<String, Object> getInvoice(int index) {
        HashMap<String, Object> invoice = null;
        if (invoices.size() > index) {
            invoice = invoices.get(index);
        }
        return invoice;
    }

    /**
     * Maps an ad position to its index in adItems. A fixed position gives its slot in adPositions.
     * A later position counts whole intervals past the last fixed position, so 17 gives (17-6)/11
     * = 1 and 28 gives 2. Only call it for positions isAdPosition accepts, since that check is
     * what ensures adItems holds that index.
     */
    private NativeAdItem getAdItem(int position) {
        int index = 0;
        for (int p = 0; p < adPositions.length; p++) {
            if (position == adPositions[p]) {
                index = p;
            }
        }

        final int lastPosition = adPositions[adPositions.length - 1];
        if (position > lastPosition) {
            index = (int) Math.ceil((position - lastPosition) / (adInterval+1)) + adPositions.length - 1;
        }
        // mark the ad as shown so it is dropped on the next reload
        adItems.get(index).setShown(true);
        return adItems.get(index);
    }

    /**
     * Counts how many ads the current entries, headers included, can hold. Each fixed position
     * needs entries left over beyond its value, and each further full adInterval of entries adds
     * one slot. With 30 entries, 30-6 leaves 24 for the first slot, then 24→14 and 14→4 add two
     * more, giving 3. With 6 entries nothing is left after the first position, giving 0.
     */
    private int countAdSlots() {
        int slots;

        // An empty list or disabled ads means no slots, and loadAds then clears any held ads.
        if (invoices.size() == 0 || adsDisabled) {
            slots = 0;
        } else {
            int count = invoices.size();
            slots = 0;
            for (int p : adPositions) {
                count -= p;
                if (count > 0) {
                    slots++;
                } else {
                    break;
                }
            }
            if (count > 0) {
                while (count - adInterval >= 0) {
                    slots++;
                    count -= adInterval;
                }
            }
        }
        return slots;
    }

    /**
     * Converts a list position to an invoices index by subtracting the ads shown before it. Up to
     * position 6 nothing is subtracted. Beyond it, the offset is one for the fixed ad plus one per
     * whole interval, so 7 gives 6 and 18 gives 18-2 = 16.
     */
    private int toInvoicePosition(int position) {
        int indexOffset = adPositions.length;
        final int lastPosition = adPositions[adPositions.length - 1];
        if (position <= lastPosition) {
            indexOffset = 0;
            // Counts the fixed ad positions that lie before this position.
            for (int p = 0; p < adPositions.length; p++) {
                if (position > adPositions[p]) {
                    indexOffset = p+1;
                }
            }
        } else {
            indexOffset += (int) Math.ceil((position - lastPosition) / (adInterval+1));
        }
        // Capping at the loaded ad count matches isAdPosition, which reports only ads that have
        // loaded. With one ad held, position 18 maps to 17 rather than 16, because position 17 is
        // then still an invoice row.
        if (indexOffset > adItems.size()) {
            indexOffset = adItems.size();
        }
        return position - indexOffset;
    }

    /**
     * Fills in store details the invoice lacks and writes the result both into the same map and
     * through BasicRecordStore.updateRecord. It runs on every bind of an invoice row, so each bind
     * writes the record. Any bStoreName already in the map is never read; it is always recomputed.
     */
    private Map<String, Object> saveInvoice(Map<String, Object> invoice) {
        String bTime;
        String bSellerAddress;
        String bShopName;
        String bStoreName;

        Logger.debug("InvoiceListAdapter", "handleAndSaveData invoked!!");
        // Missing keys start as empty strings so the isEmpty checks below apply.
        String bStoreID = "";
        String bSellerNumber = "";

        if (invoice.get("bStoreID") != null) {
            bStoreID = (String) invoice.get("bStoreID");
        }
        if (invoice.get("bSellerNumber") != null) {
            bSellerNumber = (String) invoice.get("bSellerNumber");
        }
        if (invoice.get("bShopName") != null) {
            bShopName = (String) invoice.get("bShopName");
        } else {
            bShopName = "";
        }

        bStoreName = "";
        // A seller number brings in CacheInfo. It supplies the store id and shop name only where
        // the invoice has none, but its store name is always taken.
        if (!bSellerNumber.isEmpty()) {
            CacheInfo cacheInfo = AppUtils.loadStoreInfo(context, (String) invoice.get("bSellerNumber"));
            if (bStoreID.isEmpty()) {
                bStoreID = cacheInfo.getStoreId();
            }
            bStoreName = cacheInfo.getStoreName();
            if (bShopName.isEmpty()) {
                bShopName = cacheInfo.getShopName();
            }
            
        }
        // bSellerAddress and bTime are read and put back unchanged; when absent, they are written
        // back as keys with null values.
        bSellerAddress = (String) invoice.get("bSellerAddress");
        Logger.verbose("InvoiceListAdapter", "bSellerAddress : " + bSellerAddress);
        bTime = (String) invoice.get("bTime");
        Logger.verbose("InvoiceListAdapter", "bTime : " + bTime);
        Logger.verbose("InvoiceListAdapter", "bFrom : " + invoice.get("bFrom"));

        // With still no store name, the storeInfoMap entry for the store id supplies one; without
        // an entry, it stays empty.
        if (bStoreName.isEmpty()) {
            if (storeInfoMap.get(bStoreID) != null) {
                bStoreName = storeInfoMap.get(bStoreID).get("StoreName");
            } else {
                bStoreName = "";
            }
        }

        invoice.put("bStoreID", bStoreID);
        invoice.put("bSellerNumber", bSellerNumber);
        invoice.put("bStoreName", bStoreName);
        invoice.put("bTime", bTime);
        invoice.put("bSellerAddress", bSellerAddress);
        invoice.put("bShopName", bShopName);

        new BasicRecordStore(context).updateRecord(invoice);
        return invoice;
    }

    /**
     * A position counts as an ad only if it is an ad slot and the ad for it has loaded. The fixed
     * position at index p needs more than p ads held. An interval position needs (position-6)/11 +
     * 1 ads, so 17 needs 2. Slots whose ad has not loaded therefore show entries instead.
     */
    private boolean isAdPosition(int position) {
        boolean isAdPosition = false;

        for (int p = 0; p < adPositions.length; p++) {
            if (position == adPositions[p] && adItems.size() > p) {
                isAdPosition = true;
            }
        }

        final int lastPosition = adPositions[adPositions.length - 1];
        if (position > lastPosition && (position - lastPosition) % (adInterval+1) == 0) {
            int adIndex = (position - lastPosition) / (adInterval+1) + adPositions.length;
            if (adItems.size() >= adIndex)
                isAdPosition = true;
        }
        return isAdPosition;
    }

    /**
     * Brings adItems in line with the current slot count. With no slots, ads are cleared and
     * onEmpty fires. Otherwise unshown ads are kept and only the shortfall is requested; for
     * example, 3 slots with 1 kept ad makes 2 requests. When the kept ads already cover every
     * slot, onReady fires at once and no request is made.
     */
    private void loadAds() {
        final int adSlotCnt = countAdSlots();
        if (adSlotCnt == 0) {
            // With no slot, ads loaded earlier are dropped so that no position is taken for one.
            adItems.clear();
            callback.onEmpty();
        } else {
            // Starts at the full slot count, so a round with no held ads requests one ad per slot.
            pendingAdCount = adSlotCnt;
            if (adItems.size() > 0) {
                // drop ads that have already been shown
                List<NativeAdItem> validItems = new ArrayList<>();
                for (NativeAdItem item : adItems) {
                    if (!item.isShown()) {
                        validItems.add(item);
                    }
                }
                // The kept ads stay in their order, so the oldest unshown ad takes position 6.
                adItems = validItems;
                pendingAdCount = adSlotCnt - validItems.size();
                if (pendingAdCount <= 0) {
                    callback.onReady();
                }
            }
            // Reset before the new requests so that onAdLoadFinished compares only this round's
            // answers with pendingAdCount.
            loadedAdCount = 0;
            for (int a = 0; a < pendingAdCount; a++) {
                // One native ad object per missing slot, each with its own listener; the app id
                // and key come from string resources.
                final AdbertNativeAD ad = new AdbertNativeAD(context, context.getString(R.string.nativeAD_appId), context.getString(R.string.nativeAD_appKey));
                ad.setListener(new AdbertNativeADListener() {
                    @Override
                    public void onReceived(String val) {
                        // A received ad is appended and the list refreshed, which can turn a
                        // waiting slot into an ad row through isAdPosition and getItemCount.
                        NativeAdItem item = new NativeAdItem();
                        item.setAd(ad);
                        adItems.add(item);
                        notifyDataSetChanged();
                        onAdLoadFinished();
                    }
                    @Override
                    public void onFailReceived(String val) {
                        // A failure still counts as an answer, so the callback still fires when
                        // some requests fail.
                        onAdLoadFinished();
                    }
                });
            }
        }
    }

    /**
     * Fires the callback once the answer count reaches pendingAdCount: onEmpty if no ad is held,
     * otherwise onReady, even when fewer ads arrived than there are slots.
     */
    private void onAdLoadFinished() {
        loadedAdCount++;
        if (loadedAdCount == pendingAdCount) {
            if (adItems.size() == 0) {
                callback.onEmpty();
            } else {
                callback.onReady();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        HashMap<String, Object> invoice;
        
        if(holder instanceof InvoiceViewHolder) {
            invoice = getInvoice(toInvoicePosition(position));
            // saveInvoice returns the same map it was given, so the row is bound from the
            // filled-in values.
            invoice = (HashMap<String, Object>) saveInvoice(invoice);

            String winningResult, numberText, invoiceDate;
            
            String purchaseDate = (String) invoice.get("bPurchaseDate");

            // A value longer than 10 characters that contains a space keeps only the text before
            // the first space, dropping a trailing time part; other values are used whole.
            if (purchaseDate.length() > 10 && purchaseDate.contains(" ")) {
                invoiceDate = purchaseDate.substring(0, purchaseDate.indexOf(" "));
            } else {
                invoiceDate = purchaseDate;
            }

            winningResult = (String) invoice.get("bWin");
            // An empty or notyet result is recomputed from the prize data on every bind, while a
            // stored final result is used as it is.
            if (winningResult.isEmpty() || winningResult.equals("notyet")) {
                String bNumber = (String) invoice.get("bNumber");
                String prizeData = "";
                // A failure to load the prize data is ignored, and getPrizeMessage then gets an
                // empty string.
                try {
                    prizeData = AppUtils.getPrizeData(context);
                } catch (Exception e) {
                }
                
                // getPrizeMessage gets the number without its first two characters, the date's
                // characters 5 to 7 and from 8 on, and the first three characters of bSection. So
                // the date needs at least 8 characters and bSection at least 3. A missing number,
                // or one of 3 characters or fewer, ends the bind before any view of the holder is
                // set.
                if (bNumber != null && bNumber.length()>3) {
                    winningResult = AppUtils.getPrizeMessage(
                        bNumber.substring(2), invoiceDate.substring(5, 7), 
                        invoiceDate.substring(8), ((String) invoice.get("bSection")).substring(0,3), prizeData);
                } else {
                    return;
                }

            }


            // Normalises the prize message: the first marker becomes notyet and either of the
            // other two becomes not. Any other message is kept and is shown as winning text below.
            if (winningResult.contains("尚未開獎")) {
                winningResult = "notyet";
            } else if (winningResult.contains("過期發票") || winningResult.contains("沒中")) {
                winningResult = "not";
            }

            // Inserts a hyphen after the first two characters, so AB12345678 becomes AB-12345678.
            // A donated number then has its last three characters replaced, giving AB-12345***,
            // before the suffix is added. An empty result gets no suffix.
            numberText = new StringBuilder((String) invoice.get("bNumber")).insert(2,"-").toString();
            if (winningResult.equals("donated")) {
                numberText = numberText.substring(0,numberText.length()-3) + "***";
                numberText = numberText + context.getString(R.string.win_donated);
            } else if (winningResult.equals("notyet")) {
                numberText = numberText + context.getString(R.string.win_notyet);
            } else if (winningResult.equals("not")) {
                numberText = numberText + context.getString(R.string.win_not);
            } else if (!winningResult.isEmpty()){
                numberText = numberText + context.getString(R.string.win);
            }

            InvoiceViewHolder invoiceRecord = (InvoiceViewHolder) holder;
            // The tag holds the invoices index, not the list position, so a click handler can pass
            // it to getInvoice.
            invoiceRecord.container.setTag(toInvoicePosition(position));
            invoiceRecord.invoiceIdText.setText(numberText);
            invoiceRecord.dateText.setText(invoiceDate);
            String mCategory = (String) invoice.get("bCategory");
            Logger.verbose("InvoiceListAdapter", "bCategory : " +  mCategory);
            // The literal string "null" is treated like a missing category.
            if (mCategory != null && !mCategory.isEmpty() && !mCategory.equals("null")) {
                invoiceRecord.categoryText.setVisibility(View.VISIBLE);
                invoiceRecord.categoryText.setText(getCategoryName((String) invoice.get("bCategory")));
                invoiceRecord.categoryText.setBackgroundColor(getCategoryColor((String) invoice.get("bCategory")));
                // A recycled row may still carry the rule set below for a row without a category.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) invoiceRecord.totalText.getLayoutParams();
                if (params != null) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    invoiceRecord.totalText.setLayoutParams(params);
                }
            } else {
                invoiceRecord.categoryText.setVisibility(View.GONE);
                // Without a category, the total is aligned to the parent's right edge.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) invoiceRecord.totalText.getLayoutParams();
                Logger.verbose("InvoiceListAdapter", "params is null ? " + (params == null));
                if (params != null) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    invoiceRecord.totalText.setLayoutParams(params);
                }

            }
            // bTotal is formatted with the pattern_invoice_total resource under Locale.TAIWAN.
            invoiceRecord.totalText.setText(String.format(Locale.TAIWAN, context.getResources().getString(R.string.pattern_invoice_total), invoice.get("bTotal")));
            invoiceRecord.typeText.setText((String) invoice.get("bType"));
            invoiceRecord.fromText.setText((String) invoice.get("bFrom"));
            invoiceRecord.fromText.setBackgroundColor(getSourceColor((String) invoice.get("bFrom")));
            invoiceRecord.storeImage.setImageDrawable(loadStoreIcon((String) invoice.get("bStoreID")));
            String storeName = (String) invoice.get("bStoreName");
            String shopName = "";
            // A store name that is empty or equal to the store_initName resource falls back to the
            // invoice's own shop name.
            if (storeName.isEmpty() || storeName.equals(context.getString(R.string.store_initName))) {
                shopName = (String) invoice.get("bShopName");
            } else {
                shopName = storeName;
            }
            invoiceRecord.shopText.setText(shopName);

            int status;
            // Maps the normalised result to a display state: 2 for donated, 1 for not, 0 for
            // notyet, and -1 for any other text.
            switch (winningResult) {
                case "donated":
                    status = 2;
                    break;
                case "not":
                    status = 1;
                    break;
                case "notyet":
                    status = 0;
                    break;
                default:
                    status = -1;
            }
            
            // Not-yet and no-prize rows look the same: grey number background and hidden winning
            // text. State -1 shows the result text itself on the winning_red background.
            switch (status) {
                case 0:
                    invoiceRecord.winningText.setVisibility(View.GONE);
                    invoiceRecord.invoiceIdText.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case 1:
                    invoiceRecord.winningText.setVisibility(View.GONE);
                    invoiceRecord.invoiceIdText.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case 2:
                    invoiceRecord.winningText.setVisibility(View.GONE);
                    invoiceRecord.invoiceIdText.setBackgroundColor(context.getResources().getColor(R.color.winning_donated));
                    break;
                default:
                    invoiceRecord.winningText.setVisibility(View.VISIBLE);
                    invoiceRecord.winningText.setText(winningResult);
                    invoiceRecord.invoiceIdText.setBackgroundColor(context.getResources().getColor(R.color.winning_red));
            }

        } else if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerRecord = (HeaderViewHolder) holder;
            // Header entries carry ready display strings under total and range instead of invoice
            // fields.
            invoice = getInvoice(toInvoicePosition(position));
            headerRecord.countText.setText((String) invoice.get("total"));
            headerRecord.monthText.setText((String) invoice.get("range"));
            // The range buttons follow adsDisabled: hidden when ads are off, shown otherwise.
            if (adsDisabled) {
                headerRecord.lastRangeButton.setVisibility(View.GONE);
                headerRecord.nextRangeButton.setVisibility(View.GONE);
            } else {
                headerRecord.lastRangeButton.setVisibility(View.VISIBLE);
                headerRecord.nextRangeButton.setVisibility(View.VISIBLE);
            }
        } else if(holder instanceof NativeAdViewHolder) {
            // Fetching the item marks it shown, so the next loadAds drops it and requests a
            // replacement.
            NativeAdItem item = getAdItem(position);

            NativeAdViewHolder adRecord = (NativeAdViewHolder) holder;

            try {
                AdbertNativeAD ad = item.getAd();

                // The ad object is bound to the row's nativeView before the texts are filled in.
                ad.registerView(adRecord.adView);

                adRecord.idText.setText(item.getTitle());
                adRecord.shopText.setText(item.getDescription());
                String imgUrl = item.getImageUrl();

                // Volley image loading is used only when an Activity is held; otherwise the
                // default icon is set directly. The same icon also stands in while loading and on
                // error.
                if (activity != null) {
                    adRecord.storeImage.setDefaultImageResId(getDefaultIconRes());
                    adRecord.storeImage.setErrorImageResId(getDefaultIconRes());
                    adRecord.storeImage.setImageUrl(imgUrl,
                            VolleyManager.getInstance(activity).getImageLoader());
                } else {
                    adRecord.storeImage.setImageResource(getDefaultIconRes());
                }
            } catch (Exception e) {
                // Any exception while binding the ad is printed, and the row is left as far as it
                // got.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        if (invoices.size() == 0) {
            return 0;
        } else if (adItems.size() > countAdSlots()) {
            return invoices.size() + countAdSlots();
        }
        return invoices.size() + adItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new InvoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invoice_list, parent, false), clickListener);
        } else if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.header_invoice_list, parent, false), clickListener);
        } else if (viewType == 2) {
            return new NativeAdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nativead, parent, false), clickListener);
            
        }
        // Reached only for a type that getItemViewType never returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return 2;
        } else if (getInvoice(toInvoicePosition(position)) != null && getInvoice(toInvoicePosition(position)).get("total") == null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * loadAds runs before the refresh so that the new slot count and any cleared ads are in place
     * when the list redraws. Ads already received are reused unless they have been shown.
     */
    public void setData(ArrayList<HashMap<String, Object>> invoices, boolean adsDisabled) {
        this.invoices = invoices;
        this.adsDisabled = adsDisabled;
        loadAds();
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry whose bNumber equals that of the given invoice. Without one, the
     * list stays as it is.
     */
    public void updateInvoice(HashMap<String, Object> invoice) {
        // Entries without a bNumber are skipped, and the list is refreshed even when nothing
        // matched. Ad slots are not recomputed, since the entry count does not change.
        int position = -1;
        for(int index = 0;index < invoices.size();index++){
            HashMap<String, Object> element = invoices.get(index);
            String bNumber = (String) element.get("bNumber");
            if(bNumber!=null){
                if(bNumber.equals(invoice.get("bNumber"))){
                    position = index;
                    break;
                }
            }
        }
        if (position >= 0) {
            invoices.set(position, invoice);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one invoice row; only clicks on the container are forwarded, and binding
     * stores the invoice index in its tag.
     */
    class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View container;
        ImageView storeImage;
        TextView invoiceIdText, dateText, totalText, categoryText, shopText, fromText, typeText, winningText;
        ItemClickListener listener;

        InvoiceViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            container = itemView.findViewById(R.id.invoiceListll);
            storeImage = itemView.findViewById(R.id.invoiceStoreImg);
            invoiceIdText = itemView.findViewById(R.id.invoiceID);
            dateText = itemView.findViewById(R.id.invoiceDate);
            totalText = itemView.findViewById(R.id.invoiceTotal);
            categoryText = itemView.findViewById(R.id.invoiceCategory);

            shopText = itemView.findViewById(R.id.invoiceShop);
            fromText = itemView.findViewById(R.id.invoiceFrom);
            typeText = itemView.findViewById(R.id.invoiceType);

            winningText = itemView.findViewById(R.id.winningTxt);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With a null listener, clicks do nothing.
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Categories 0 to 10 have their own chart colours, and every other value gets the cate_99
     * colour. When the statistics_status__++ preference is off or unset, every category is forced
     * to -1 and so gets that colour.
     */
    private int getCategoryColor(String category) {
        int color;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("statistics_status__++", false);
        if (!enabled) {
            category = "-1";
        }

        switch (category) {
            case "0":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_0);
                break;
            case "1":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_1);
                break;
            case "2":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_2);
                break;
            case "3":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_3);
                break;
            case "4":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_4);
                break;
            case "5":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_5);
                break;
            case "6":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_6);
                break;
            case "7":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_7);
                break;
            case "8":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_8);
                break;
            case "9":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_9);
                break;
            case "10":
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_10);
                break;
            default:
                color = ContextCompat.getColor(context, R.color.pie_chart_cate_99);
                break;
        }
        return color;
    }

    /**
     * Uses the same values as getCategoryColor but also names 99. With the preference off or
     * unset, or for any value not listed, the default label is returned.
     */
    private String getCategoryName(String bCategory) {
        String mCategory;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("statistics_status__++", false);
        if (!enabled) {
            bCategory = "-1";
        }
        switch (bCategory) {
            case "0":
                mCategory = "生活";
                break;
            case "1":
                mCategory = "食品";
                break;
            case "2":
                mCategory = "服飾";
                break;
            case "3":
                mCategory = "娛樂";
                break;
            case "4":
                mCategory = "家居";
                break;
            case "5":
                mCategory = "交通";
                break;
            case "6":
                mCategory = "通訊";
                break;
            case "7":
                mCategory = "電器";
                break;
            case "8":
                mCategory = "文具";
                break;
            case "9":
                mCategory = "醫療";
                break;
            case "10":
                mCategory = "公務";
                break;
            case "99":
                mCategory = "其他";
                break;
            default:
                mCategory = "未分類";
                break;
        }
        return mCategory;
    }
	
    /**
     * Forwards clicks on the two range buttons to the shared listener; no other view of the header
     * gets this handler.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView countText;
        TextView monthText;
        LinearLayout layout;
        ImageView lastRangeButton;
        ImageView nextRangeButton;
        ItemClickListener listener;

        /**
         * Instantiates a new Header view holder.
         *
         * @param itemView the item view
         * @param listener  the listener
         */
        HeaderViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            countText = itemView.findViewById(R.id.invoiceListCountTxt);
            monthText = itemView.findViewById(R.id.invoiceListMonthTxt);
            layout = itemView.findViewById(R.id.layout);
            lastRangeButton = itemView.findViewById(R.id.lastRangeImg);
            nextRangeButton = itemView.findViewById(R.id.nextRangeImg);
            lastRangeButton.setOnClickListener(this);
            nextRangeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Uses the invoice row's view ids for the ad's texts and image; adView is the nativeView
     * container passed to the ad's registerView.
     */
    private class NativeAdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView idText, dateText, shopText;
        NetworkImageView storeImage;
        View adView;
        ItemClickListener listener;

        /**
         * Instantiates a new Ad view holder.
         *
         * @param itemView the item view
         * @param listener  the listener
         */
        NativeAdViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            storeImage = itemView.findViewById(R.id.invoiceStoreImg);
            idText = itemView.findViewById(R.id.invoiceID);
            dateText = itemView.findViewById(R.id.invoiceDate);
            shopText = itemView.findViewById(R.id.invoiceShop);
            adView = itemView.findViewById(R.id.nativeView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * The launcher icon serves as the ad image's placeholder, as its error image and as the
     * fallback when no Activity is held.
     */
    private int getDefaultIconRes() {
        return R.mipmap.ic_launcher;
    }

    /**
     * Receives the clicked view, which is either an invoice row container or a header range
     * button.
     */
    public interface ItemClickListener {
        void onClick(View view);
    }

    /**
     * onEmpty fires when ads end up with none to show. onReady fires when a load round ends with
     * at least one ad, or when the kept ads already cover every slot.
     */
    public interface AdapterCallback {
        void onEmpty();
        void onReady();
    }
}
