/*
 * Fills a RecyclerView with one invoice: position 0 is a header row drawn from the headerData map,
 * the middle positions show the detailItems maps, and the last position is a footer with the item
 * count and invoice total. The header and footer both depend on the header map and the item list,
 * so setHeaderData and setItems replace a reference and then rebind every row. Item rows and the
 * footer share ItemViewHolder, so each bind sets every field it touches to undo state left behind
 * by a recycled view. The header works out a prize result through AppUtils when the stored result
 * is empty or "notyet".
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.Logger;

import com.norrator.tonii.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InvoiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Each map is read by key "description", "quantity" and "amount". The list is held by
     * reference, not copied.
     */
    private ArrayList<HashMap<String,Object>> detailItems;
    /**
     * Binding casts "bNumber", "bPurchaseDate", "bSection", "bFrom", "bRandom" and "bWin" to
     * String and "bTotal" to Integer, so those keys are expected to hold those types.
     */
    private HashMap<String,Object> headerData;

    public InvoiceDetailAdapter(Context context,ArrayList<HashMap<String,Object>> detailItems,HashMap<String,Object> headerData){
        this.context = context;
        this.detailItems = detailItems;
        this.headerData = headerData;
    }

    // position 0 is the header, so detail items start at position 1
    private HashMap<String,Object> getItemAt(int position){
        return detailItems.get(position-1);
    }

    /**
     * Splits the section after its third character and passes three pieces to the string resource:
     * the front, the back minus one padded to two digits, and the back. For example, "11304" gives
     * "113", "03" and "04". The section needs at least three characters and a numeric back part.
     */
    private String formatSection(String section){
        String frontHalf = section.substring(0,3);
        String backHalf = section.substring(3);
        return context.getString(R.string.invoiceDetailSection,
                frontHalf,
                String.format(
                        Locale.TAIWAN,
                        "%02d",
                        (Integer.parseInt(backHalf)-1)),
                backHalf);
    }

    /**
     * A stored result other than empty or "notyet" is returned as it is. Otherwise the prize
     * message is computed from the invoice number without its first two characters, and from the
     * month (characters 5–6) and day (character 8 on) of a yyyy-MM-dd purchase date. It also uses
     * the first three characters of the section and the prize data.
     */
    private String getWinResult(){
        String win = "";
        String purchaseDate = (String) headerData.get("bPurchaseDate");
        win = (String) headerData.get("bWin");
        if(win.isEmpty() || win.equals("notyet"))
        {
            // 還沒對獎或階段對獎
            String invoiceNumberStr = (String) headerData.get("bNumber");
            String prizeData = "";
            try {
                prizeData = AppUtils.getPrizeData(context);
            }
            catch (Exception e){
                // ignored, an empty prize data is used instead
            }
            win = AppUtils.getPrizeMessage(
                    invoiceNumberStr.substring(2),                          /* invoiceNumberLast8 */
                    purchaseDate.substring(5,7),                            /* Month */
                    purchaseDate.substring(8),                              /* Date */
                    ((String) headerData.get("bSection")).substring(0,3),   /* Invoice Period */
                    prizeData);                                             /* PrizeData */
        }
        return win;
    }

    /**
     * Compares the invoice's source with the manual-entry string resource, so the result follows
     * the current resource text.
     */
    private boolean isManual(){
        return ((String) headerData.get("bFrom")).equals(context.getString(R.string.bFrom_manual));
    }

    /**
     * True only for a manual invoice whose random value is an empty string. The header and footer
     * use this to choose a warning and to hide the item count.
     */
    private boolean isManualWithoutRandom(){
        String random = (String) headerData.get("bRandom");
        return  ((String) headerData.get("bFrom")).equals(context.getString(R.string.bFrom_manual)) &&
                random.isEmpty();
    }

    /**
     * The header row and the footer total both read this map, so the whole list is redrawn instead
     * of a single row.
     */
    public void setHeaderData(HashMap<String,Object> data){
        headerData = data;
        notifyDataSetChanged();
    }

    /**
     * The footer count and the header's "no detail" alert also depend on the list size, so every
     * row is rebound.
     */
    public void setItems(ArrayList<HashMap<String,Object>> items){
        detailItems = items;
        notifyDataSetChanged();
    }

    /**
     * Caches the header layout's views once per holder. mapButton may be absent from the layout,
     * which is why binding checks it for null.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView idText,dateText,typeText,monthText,vatText,storeText,storeAddrText,addressLabel;
        Button mapButton;
        LinearLayout detailHeader;
        TextView alertText;

        HeaderViewHolder(View v) {
            super(v);
            idText = v.findViewById(R.id.invoiceDetailIDTxt);
            dateText = v.findViewById(R.id.invoiceDetailDateTxt);
            typeText = v.findViewById(R.id.invoiceDetailTypeTxt);
            monthText = v.findViewById(R.id.invoiceDetailMonthTxt);
            vatText = v.findViewById(R.id.invoiceDetailVatTxt);
            storeText = v.findViewById(R.id.invoiceDetailStoreTxt);
            storeAddrText = v.findViewById(R.id.invoiceDetailStoreAddrTxt);
            addressLabel = v.findViewById(R.id.label_invoice_detail_address);
            mapButton = v.findViewById(R.id.btn_map);

            detailHeader = v.findViewById(R.id.detailItemHeader);
            alertText = v.findViewById(R.id.invoiceDetailAlert);
        }
    }

    /**
     * The same holder serves both the detail rows and the footer row. They share the
     * item_invoice_detail layout.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background;
        TextView leftText,rightText;
        View divider;
        ItemViewHolder(View v){
            super(v);
            background = v.findViewById(R.id.invoiceDetaillBg);
            leftText = v.findViewById(R.id.invoiceDetailLeftTxt);
            rightText = v.findViewById(R.id.invoiceDetailRightTxt);
            divider = v.findViewById(R.id.line);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header and one for the footer. With 3 items there are 5 rows: 0 is
        // the header, 1–3 are items and 4 is the footer. An empty list still shows 2 rows.
        return detailItems.size()+2;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder!=null && holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder)holder;
            // The footer is always the last position and never reaches getItemAt.
            if (position==getItemCount()-1){
                viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.bg_purple));
                // Clears any description tag and divider left on this recycled view by an item row.
                viewHolder.background.setTag(null);
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.leftText.setText(context.getString(R.string.detailItemCount,detailItems.size()));
                // For a manual invoice without a random value, the count is hidden but still keeps
                // its space in the layout.
                if(isManualWithoutRandom()){
                    viewHolder.leftText.setVisibility(View.INVISIBLE);
                }
                // The total comes from the header map, not from a sum over the items.
                viewHolder.rightText.setText(context.getString(
                        R.string.detailTotal,
                        ((Integer) headerData.get("bTotal")).intValue()));
                viewHolder.leftText.setTextColor(Color.WHITE);
                viewHolder.rightText.setTextColor(Color.WHITE);
            }
            else{
                // Positions 1 to getItemCount()-2 map to list indexes 0 to size-1.
                Map item = getItemAt(position);
                String description = (String) item.get("description");
                viewHolder.background.setBackgroundColor(Color.WHITE);
                // Stores the description on the row view, so code holding the view can read it
                // back through getTag.
                viewHolder.background.setTag(description);
                viewHolder.leftText.setTextColor(Color.BLACK);
                viewHolder.rightText.setTextColor(Color.BLACK);
                // The footer may have hidden the text of this recycled view.
                viewHolder.leftText.setVisibility(View.VISIBLE);
                // The localized pattern receives the description and the raw quantity object as
                // its two arguments.
                viewHolder.leftText.setText(String.format(
                        Locale.TAIWAN,
                        context.getResources().getString(R.string.pattern_summary_quantity),
                        description,
                        item.get("quantity")));
                viewHolder.rightText.setText(
                        item.get("amount").toString());
                // The item just before the footer gets no divider.
                if(position!=getItemCount()-2){
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.divider.setVisibility(View.GONE);
                }
            }
        }
        else if(holder!=null && holder instanceof HeaderViewHolder){

            String shopName = (String) headerData.get("bStoreName");

            HeaderViewHolder headerHolder = ((HeaderViewHolder)holder);
            // A missing or empty store name falls back to the default store string resource.
            if(shopName == null || shopName.isEmpty()){
                shopName = context.getString(R.string.store_initName);
            }
            headerHolder.typeText.setText(shopName);
            headerHolder.monthText.setText(formatSection((String) headerData.get("bSection")));
            // A missing or empty seller number is shown as a fixed placeholder text. The shop name
            // below follows the same rule.
            if(headerData.get("bSellerNumber")==null ||
                    headerData.get("bSellerNumber").toString().isEmpty()){
                headerHolder.vatText.setText("\uff08\u7121\u6cd5\u53d6\u5f97\uff09");
            }
            else{
                headerHolder.vatText.setText((String) headerData.get("bSellerNumber"));
            }

            if(headerData.get("bShopName")==null ||
                    headerData.get("bShopName").toString().isEmpty()){
                headerHolder.storeText.setText("\uff08\u7121\u6cd5\u53d6\u5f97\uff09");
            }
            else{
                headerHolder.storeText.setText((String) headerData.get("bShopName"));
            }

            // The alert appears only for a manual invoice with no detail items. Without a random
            // value, the item header is also removed and a different warning is used.
            if(isManual() && detailItems.size() == 0){
                if(isManualWithoutRandom()){
                    headerHolder.detailHeader.setVisibility(View.GONE);
                    headerHolder.alertText.setText(context.getString(R.string.invoice_no_detail_warning_iv));
                }
                else{
                    headerHolder.alertText.setText(context.getString(R.string.invoice_no_detail_warning));
                }

                headerHolder.alertText.setVisibility(View.VISIBLE);
            }
            else{
                headerHolder.alertText.setVisibility(View.GONE);
            }

            // If the address is missing or empty, the button, address text and label are made
            // INVISIBLE, so they keep their space in the layout.
            if(headerHolder.mapButton !=null){
                if(headerData.get("bSellerAddress")==null ||
                        headerData.get("bSellerAddress").toString().isEmpty()){
                    headerHolder.mapButton.setVisibility(View.INVISIBLE);
                    headerHolder.storeAddrText.setVisibility(View.INVISIBLE);
                    headerHolder.addressLabel.setVisibility(View.INVISIBLE);
                }
                else{
                    // The button's tag carries the seller address for whatever code handles the
                    // button.
                    headerHolder.mapButton.setTag(headerData.get("bSellerAddress"));
                    headerHolder.mapButton.setVisibility(View.VISIBLE);
                    headerHolder.storeAddrText.setVisibility(View.VISIBLE);
                    headerHolder.addressLabel.setVisibility(View.VISIBLE);
                    headerHolder.storeAddrText.setText(headerData.get("bSellerAddress").toString());
                }
            }

            // The number, win highlight and date are set only when the number is longer than 3
            // characters. A dash is inserted after the second character, so "AB12345678" becomes
            // "AB-12345678".
            if (headerData.get("bNumber").toString().length() > 3) {
                StringBuilder stringBuilder = new StringBuilder((String) headerData.get("bNumber"));
                stringBuilder.insert(2,"-");
                String output = stringBuilder.toString();

                String winResult = getWinResult();

                // "notyet", "not" and an empty result count as no prize and use the plain white
                // style. Any other result is appended on a second line with the win background.
                if(winResult.equals("notyet")||winResult.equals("not")||winResult.isEmpty()){
                    headerHolder.idText.setBackgroundResource(R.drawable.cornerbg_white);
                    headerHolder.idText.setTextColor(Color.BLACK);
                }
                else{
                    output += "\n"+winResult;
                    headerHolder.idText.setBackgroundResource(R.drawable.cornerbg_detail_win);
                    headerHolder.idText.setTextColor(Color.WHITE);
                }
                headerHolder.idText.setText(output);

                Logger.verbose("InvoiceDetailAdapter","headerData.get(Invoice.ATT_DATE) : "+headerData.get("bPurchaseDate"));
                Logger.verbose("InvoiceDetailAdapter","headerData.get(Invoice.ATT_TIME) : "+headerData.get("bTime"));

                // Joins the date and time, parses them as "yyyy-MM-dd HH:mm:ss", and shows them
                // without the year. If parsing fails, the raw purchase date is shown instead.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.TAIWAN);
                try{
                    String formatDateTime = formatter.format(parser.parse(
                            headerData.get("bPurchaseDate") + " "+headerData.get("bTime")));
                    headerHolder.dateText.setText(formatDateTime);
                }
                catch (ParseException e){
                    headerHolder.dateText.setText((String) headerData.get("bPurchaseDate"));
                }
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 is the header, and 1 covers both the items
        // and the footer. Any other value throws.
        switch (viewType) {
            case 1:
                return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invoice_detail, parent, false));
            case 0:
                return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.header_invoice_detail, parent, false));
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header. The footer is told apart later in onBindViewHolder by its
        // position.
        if(position == 0) return 0;
        else return 1;
    }
}
