package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/** The card that the main screen's news and function cards are drawn on. */
public class BaseCard extends CardView {
    public BaseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
