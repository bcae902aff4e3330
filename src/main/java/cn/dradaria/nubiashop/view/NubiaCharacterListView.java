/*
 * Draws the 26 letters in equal rows down the view's padded height and maps a touch to the row
 * under the finger. onDraw and onTouchEvent compute the same row height, so a touch matches the
 * letter drawn there. choose holds the touched row. onDraw colours it as selected, and the
 * listener hears only when the row changes. The view shows a pressed background from finger down
 * until release.
 */
package cn.dradaria.nubiashop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.dradaria.nubiashop.R;

/** A side bar of the letters A to Z; touching or sliding over a letter reports it. */
public class NubiaCharacterListView extends View {

    public interface OnTouchingLetterChangedListener {
        /**
         * The returned flag is not read by this view.
         */
        boolean onLetterSelected(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is touched.
     */
    private int choose = -1;

    public NubiaCharacterListView(Context context) {
        this(context, null);
    }

    public NubiaCharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.character_list_text_size));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Equal rows: 520 px of content height gives 20 px per letter.
        float height = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == choose
                    ? R.color.character_list_selected : R.color.character_list_text));
            // Subtracting half of ascent plus descent centres the glyphs vertically in the row.
            canvas.drawText(LETTERS[i], getWidth() / 2f,
                    getPaddingTop() + height * i + height / 2f - (paint.ascent() + paint.descent()) / 2f,
                    paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting the finger clears the highlight and the background; the listener is not
            // called.
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
            return true;
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no top padding and 520 px of height, y 95 gives 95 / 520 * 26 = 4.75, which becomes
        // index 4, the fifth letter.
        int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // A finger above or below the view selects the first or the last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Only the first touch sets the pressed background; moves keep it.
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(getResources().getColor(R.color.character_list_pressed));
        }
        // Moving within one row reports nothing new.
        if (index != choose) {
            choose = index;
            if (listener != null) {
                listener.onLetterSelected(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }
}
