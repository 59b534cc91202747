/*
 * A TextView that, when the styled boolean at index 1 of StyleableIds.HTML_TEXT_VIEW_ATTRS is
 * true, replaces its text with the string at index 0 parsed as HTML. This is skipped in the layout
 * editor preview.
 */
package com.norrator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.norrator.tonii.StyleableIds;

public class HtmlTextView extends AppCompatTextView {

  public HtmlTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (!isInEditMode()) {

      TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.HTML_TEXT_VIEW_ATTRS, 0, 0);

      // Any exception while reading or parsing leaves the text as the superclass set it, and the
      // finally block still recycles the array.
      try {
        // Index 1 enables HTML rendering of the text at index 0
        boolean valueSet = a.getBoolean(1, false);
        if (valueSet) {
          String strVal = a.getString(0);
          if (strVal != null) {
            setText(Html.fromHtml(strVal));
          }
        }
      } catch (Exception e) {

      } finally {
        a.recycle();
      }
    }
  }
}
