package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import me.welvelor.hummingbird.util.SkinHelper;

/**
 * A button in the current skin's colour, with white text.
 */
public class HekrSkinBtn extends Button {

    public HekrSkinBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the skin colour once, when the button is inflated; a later change of skin does not
        // recolour an existing button.
        setBackgroundColor(Color.parseColor(SkinHelper.getNowColor()));
        setTextColor(Color.WHITE);
    }
}
