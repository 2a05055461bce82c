/*
 * Subclasses the pin entry field without changes. The three constructors pass through, so the view
 * can be created in code or inflated from layout XML with attributes and a style.
 */
package app.renbero.Hellper;

import android.content.Context;
import android.util.AttributeSet;

import com.alimuzaffar.lib.pin.PinEntryEditText;

/**
 * The code field of the verify and reset password screens.
 */
public class PinEditText extends PinEntryEditText {

    public PinEditText(Context context) {
        super(context);
    }

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
