package com.norrator.tonii;

/** HtmlTextView's attributes: index 0 the HTML text, index 1 whether it is shown as HTML. */
public final class StyleableIds {
    public static final int[] HTML_TEXT_VIEW_ATTRS = {R.attr.htmlText, R.attr.htmlTextEnabled};
}
