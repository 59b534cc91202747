/*
 * A card view that shows a FunctionCardData as a title row plus one inflated row per item, each
 * with an icon and a click handler. initView inflates the container once and adds it to the card.
 * setInformation may be called again and again; each call rebuilds the item rows under the kept
 * title row. Clicks go to the FragmentListener set through setOnFragmentInteractionListener, and
 * with none set they do nothing. Rows whose filled URL has neither the browser flag nor one of the
 * listed prefixes also record an analytics screen name before the listener is called.
 */
package com.norrator.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norrator.tonii.R;
import com.norrator.tonii.application.InvoiceApplication;

import java.lang.ref.WeakReference;
import java.util.List;

import widget.BaseCard;

import app.common.AppUtils;
import app.common.Logger;
import app.common.VolleyManager;

import app.dialog.FragmentListener;

import app.invoice.FunctionCardData;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;

public class FunctionItemCard extends BaseCard {

  /**
   * The click handler reads this field at click time, so a listener set after the rows are built
   * still receives clicks.
   */
  private FragmentListener listener = null;

  private TextView titleView = null;

  private LinearLayout container = null;

  private LayoutInflater inflater = null;

  private ImageLoader imageLoader = null;

  public FunctionItemCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  @SuppressLint("InflateParams")
  private void initView() {
    WeakReference<Context> wrContext = new WeakReference<Context>(getContext());
    inflater = LayoutInflater.from(wrContext.get());
    // Inflated with no parent, so the XML root's layout attributes are not applied; the container
    // is attached by addView below.
    container = (LinearLayout) inflater.inflate(R.layout.card_item_container, null);
    titleView = container.findViewById(R.id.title_info);
    addView(container);
    imageLoader = VolleyManager.getInstance(wrContext.get()).getImageLoader();
  }

  private void trackNewsEvent(String event, String value) {

    // With an empty item URL, uri is Uri.EMPTY and the label ends in an underscore; for example
    // event "a" gives "news_a_".
    String label = "news_" + event + "_" + value;

    AnalyticsTracker analyticsTracker = InvoiceApplication.getTracker();
    analyticsTracker.setScreenName(label);
    // The label becomes the tracker's screen name before an event built with no extra fields is
    // sent.
    analyticsTracker.send(new ActionBuilder().build());
  }

  public void setInformation(final FunctionCardData cardData) {

    Logger.log("FunctionItemCard", "setInformation invoked !!!!!!!!!!!");

    // Keep the title row, drop the rows added for earlier data
    if (container.getChildCount() > 1) container.removeViews(1, container.getChildCount() - 1);

    // A null or empty title marks the card as news: the title is hidden, dividers are removed, the
    // news background is used, and each row's description turns black.
    boolean isNews = false;
    if (cardData.getTitle() == null || cardData.getTitle().equals("")) {
      titleView.setVisibility(GONE);
      container.setDividerDrawable(null);
      isNews = true;
      setCardBackgroundColor(getResources().getColor(R.color.bg_news_card));
    } else {
      titleView.setText(cardData.getTitle());
      titleView.setVisibility(VISIBLE);
      container.setDividerDrawable(getResources().getDrawable(R.mipmap.custom_divider));
      setCardBackgroundColor(getResources().getColor(R.color.bg_function_card));
    }

    List<FunctionCardData.FunctionCardItem> itemList = cardData.getItems();

    if (itemList != null) {

      Logger.log("FunctionItemCard", "itemList.size : " + itemList.size());

      for (final FunctionCardData.FunctionCardItem item : itemList) {

        // Not attached here; the row is added to the container at the end of the loop, not to the
        // card itself.
        View rowView = inflater.inflate(R.layout.information_card_item, this, false);

        TextView descriptionView =
            rowView.findViewById(R.id.label_information_description);

        // Below 1.1 the layout's own text size is kept; for example 1.15 gives 16sp, and 1.3 or
        // more gives 14sp.
        double fontScale = getResources().getConfiguration().fontScale;

        // Use smaller text sizes for larger system font scales
        if (fontScale >= 1.1 && fontScale < 1.2) {
          descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        } else if (fontScale >= 1.2 && fontScale < 1.3) {
          descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        } else if (fontScale >= 1.3) {
          descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        }

        if (isNews) {
          descriptionView.setTextColor(getResources().getColor(android.R.color.black));
        }

        NetworkImageView nImageView =
            rowView.findViewById(R.id.ic_net_function_item);
        ImageView lImageView = rowView.findViewById(R.id.ic_local_function_item);

        String iconVal = item.getIcon();

        // Resolution is given as "<width>x<height>" in dp
        String _resolution = item.getResolution();
        // Precondition: the resolution must be two integers joined by "x". Otherwise the indexing
        // or parseInt below throws and the rest of this setup is abandoned.
        String[] splitResolution = _resolution.split("x");

        int _width = Integer.parseInt(splitResolution[0]);
        int _height = Integer.parseInt(splitResolution[1]);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;

        // Convert dp (less a 4dp margin) to pixels
        int height = (densityDpi * (_height - 4)) / DisplayMetrics.DENSITY_DEFAULT;

        int width = (densityDpi * (_width - 4)) / DisplayMetrics.DENSITY_DEFAULT;

        Logger.log("FunctionItemCard", "width/height : " + width + "/" + height);
        Logger.log("FunctionItemCard", "_width/_height : " + _width + "/" + _height);

        // Icons starting with "http" load over the network, with the fallback icon for both
        // default and error, at the computed pixel size. Other icons are resolved from the icon
        // string by AppUtils, and the computed size goes unused.
        if (iconVal.startsWith("http")) {
          nImageView.setImageUrl(iconVal, imageLoader);
          nImageView.setDefaultImageResId(R.mipmap.ic_function);
          nImageView.setErrorImageResId(R.mipmap.ic_function);

          nImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

          lImageView.setVisibility(GONE);
        } else {
          lImageView.setImageResource(AppUtils.getLocalImageRes(item.getIcon()));
          nImageView.setVisibility(GONE);
        }

        descriptionView.setText(item.getDescription());

        // Each row's handler captures its own final item.
        rowView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (listener != null) {

              Uri uri;

              // Placeholders are filled first, so the checks below test the filled URL.
              String urlStr = AppUtils.fillUrlPlaceholders(getContext(), item.getUrl());

              Logger.log("FunctionItemCard", "urlStr : " + urlStr);

              Logger.log("FunctionItemCard", "con : " + item.getCon());

              // Checked first: a URL with the brw flag is opened as "browser" whatever the item's
              // con is, and without tracking.
              if (urlStr.contains("?brw=brw")) {
                listener.onFragmentInteraction2(Uri.parse(urlStr), "browser");
              } else if (urlStr.startsWith("http://portal.example") || urlStr.startsWith("http://capture.example") ||
                  urlStr.startsWith("http://bundle.example")) {
                // These are opened without tracking
                listener.onFragmentInteraction2(Uri.parse(urlStr), item.getCon());
              } else {
                Logger.log("FunctionItemCard", "item.getUrl : " + item.getUrl());
                Logger.log("FunctionItemCard", "item.getCon : " + item.getCon());

                // uri is rebuilt from the item's raw URL, filled again, rather than from urlStr; a
                // null or empty URL becomes Uri.EMPTY.
                if (item.getUrl() == null || item.getUrl().equals("")) {
                  uri = Uri.EMPTY;
                } else {
                  uri = Uri.parse(AppUtils.fillUrlPlaceholders(getContext(), item.getUrl()));
                }
                trackNewsEvent(item.getCon(), uri.toString());
                listener.onFragmentInteraction2(uri, item.getCon());
              }
            }
          }
        });
        // Rows are appended after the title row, which the removal at the top keeps as child 0.
        container.addView(rowView);
      }
    }

    Logger.log("FunctionItemCard", "container.getChildCount : " + container.getChildCount());
  }

  public void setOnFragmentInteractionListener(FragmentListener listener) {
    this.listener = listener;
  }
}
