/*
 * Fakes letter spacing by lowercasing the text, putting a non-breaking space between characters
 * and scaling each space horizontally; getText returns the unspaced source text.
 */
package com.garreza.picshop.widgets.textview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView {

    private float letterSpacingValue = 0.2f;
    private CharSequence sourceText;

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run after super returns, so any XML text set during super was built
        // with a spacing of 0; rebuilding here applies 0.2.
        if (this.sourceText == null) {
            this.sourceText = "";
        }
        this.rebuildSpannedText();
        this.invalidate();
    }

    @Override
    public CharSequence getText() {
        return this.sourceText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.sourceText = text;
        rebuildSpannedText();
    }

    @Override
    public float getLetterSpacing() {
        return this.letterSpacingValue;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacingValue = letterSpacing;
        rebuildSpannedText();
    }

    private void rebuildSpannedText() {
        if (this.sourceText == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.sourceText.length(); i++) {
            String c = "" + sourceText.charAt(i);
            builder.append(c.toLowerCase());
            if (i + 1 < this.sourceText.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());


        if (builder.toString().length() > 1) {
            // The odd indices are the inserted spaces; for "AB" the text becomes a, space, b, and
            // index 1 gets the scale (1 + 0.2) / 10 = 0.12.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((1 + letterSpacingValue) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
