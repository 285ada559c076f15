package com.norrerex.uisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A round avatar: the image clipped to a circle, or, for users without a photo, their initials in
 * white on a filled circle. AppCompat based so layouts can use srcCompat and tint on it.
 */
public class CircularImageView extends AppCompatImageView {
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();
    /**
     * The initials while text is shown, null while the image is.
     */
    public String text;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the first letters of up to two words of name. Callers pass either a color or, as a
     * fallback, an R.color id, so a color resource id is resolved first.
     */
    public void showText(String name, int color) {
        StringBuilder initials = new StringBuilder();
        int words = 0;
        for (String word : name == null ? new String[0] : name.trim().split("\\s+")) {
            if (!word.isEmpty() && words++ < 2) {
                initials.appendCodePoint(word.codePointAt(0));
            }
        }
        text = initials.toString().toUpperCase(Locale.getDefault());
        circlePaint.setColor(resolveColor(color));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        invalidate();
    }

    public void hideText() {
        text = null;
        invalidate();
    }

    /**
     * Opaque colors and 0 are never resource ids (package ids stop at 0x7f), so they are not
     * looked up; the lookup logs a warning for every value that is not an id.
     */
    private int resolveColor(int color) {
        try {
            if (color != 0 && (color >>> 24) != 0xFF
                    && "color".equals(getResources().getResourceTypeName(color))) {
                return ContextCompat.getColor(getContext(), color);
            }
        } catch (Resources.NotFoundException e) {
            // Not a resource id: a color value.
        }
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (text != null) {
            // An image a late load sets meanwhile stays hidden until hideText.
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setTextSize(radius * 0.8f);
            canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            return;
        }
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
