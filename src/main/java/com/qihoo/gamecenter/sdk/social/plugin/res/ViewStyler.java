package com.qihoo.gamecenter.sdk.social.plugin.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;

/**
 * The friend-invite screens' images by their numeric ids: 0x4... icons and pictures, 0xC...
 * stretchable backgrounds. Each is a plain placeholder, one solid shape in a colour of its own
 * (drawn by ThemeHelper.shape), with a word or sign where the control shows no text, so the
 * states of a control tell apart. All static; the instance calls reach the same members.
 */
public final class ViewStyler {
    private static final ViewStyler INSTANCE = new ViewStyler();
    /** id: fill, stroke (0 none), corner radius dp (-1 oval), width dp, height dp (0 none), label, label colour. */
    private static final SparseArray<Object[]> ART = new SparseArray<Object[]>();

    static {
        art(0x40000002, 0xFFE0E0E0, 0, 8, 96, 72, "?", 0xFF9E9E9E); // no recommendation yet
        art(0x40000005, 0xFFFF7E00, 0, 3, 24, 24, "v", 0xFFFFFFFF); // check box, on
        art(0x40000006, 0xFFFFFFFF, 0xFF9E9E9E, 3, 24, 24, null, 0); // check box, off
        art(0x4000000A, 0xFFE53935, 0, -1, 7, 7, null, 0); // new-setting red dot
        art(0x4000000E, 0xFFCFD8DC, 0, 4, 49, 49, null, 0); // avatar, before it loads
        art(0x4000000F, 0x00FFFFFF, 0xFFB0BEC5, 4, 49, 49, null, 0); // avatar frame
        art(0x40000010, 0xFF90A4AE, 0, 4, 49, 49, "@", 0xFFFFFFFF); // default avatar
        art(0x40000011, 0x00FFFFFF, 0, -1, 28, 28, "<", 0xFF666666); // back
        art(0x40000012, 0xFFD6D6D6, 0, -1, 28, 28, "<", 0xFF333333); // back, pressed
        art(0x40000020, 0xFFFFE0B2, 0, 8, 110, 80, "!", 0xFFFF7E00); // network error
        art(0x40000022, 0xFFFF7E00, 0, -1, 25, 25, "...", 0xFFFFFFFF); // spinner
        art(0x40000023, 0xFFE0E0E0, 0, 8, 96, 72, "?", 0xFF757575); // not signed in
        art(0x40000024, 0xFFBDBDBD, 0, -1, 20, 20, "x", 0xFFFFFFFF); // clear input
        art(0x40000025, 0xFF616161, 0, -1, 20, 20, "x", 0xFFFFFFFF); // clear input, pressed
        art(0x40000026, 0x00FFFFFF, 0, -1, 28, 28, "Q", 0xFF9E9E9E); // search
        art(0x4000002B, 0xFFFFFFFF, 0xFF9E9E9E, -1, 26, 26, "*", 0xFF666666); // settings
        art(0x4000002A, 0xFFD6D6D6, 0xFF666666, -1, 26, 26, "*", 0xFF333333); // settings, pressed
        art(0xC0000003, 0xFFFF7E00, 0, 4, 0, 0, null, 0); // invite button
        art(0xC0000004, 0xFFB85200, 0, 4, 0, 0, null, 0); // invite button, pressed
        art(0xC0000013, 0xFFBDBDBD, 0, 4, 0, 0, null, 0); // button, disabled
        art(0xC0000014, 0xFFFFFFFF, 0xFFCCCCCC, 4, 0, 0, null, 0); // load-more button
        art(0xC0000015, 0xFFE0E0E0, 0xFF999999, 4, 0, 0, null, 0); // load-more button, pressed
        art(0xC000000D, 0xFFF7F7F7, 0, 0, 0, 0, null, 0); // title bar
        art(0xC0000027, 0xFFDDDDDD, 0, 0, 0, 0, null, 0); // title bar frame
        art(0xC000001F, 0xFFFFFFFF, 0xFFCCCCCC, 16, 0, 0, null, 0); // search box
        art(0xC0000021, 0xCC333333, 0, 8, 0, 0, null, 0); // letter bubble
        art(0xC0000028, 0xFF3BA34A, 0, 4, 0, 0, null, 0); // search button
        art(0xC0000029, 0xFF1F6A2A, 0, 4, 0, 0, null, 0); // search button, pressed
        art(0xC000002C, 0xFFFFF3E0, 0, 0, 0, 0, null, 0); // friend count bar
        art(0xC000002F, 0xFFFF7E00, 0, 0, 0, 3, null, 0); // tab indicator
        art(0xC0000030, 0xFFE5E5E5, 0, 0, 0, 0, null, 0); // tab underline
        art(0xC0000035, 0xFF3BA34A, 0, 4, 0, 0, null, 0); // consent button
        art(0xC0000036, 0xFF1F6A2A, 0, 4, 0, 0, null, 0); // consent button, pressed
        art(0xC0000034, 0xFFE0E0E0, 0, 4, 0, 0, null, 0); // consent button, disabled
    }

    private ViewStyler() {
    }

    private static void art(int id, int fill, int stroke, float radius, int width, int height, String label,
            int labelColor) {
        ART.put(id, new Object[] { fill, stroke, radius, width, height, label, labelColor });
    }

    /** The images need no setup: every call below draws its placeholder when asked. */
    public static void init(Context context) {
    }

    public static void initStyle(Context context) {
        init(context);
    }

    public static void applyTheme(Context context) {
        init(context);
    }

    public static void applyDefaults(Context context) {
        init(context);
    }

    public static ViewStyler getInstance(Context context) {
        return INSTANCE;
    }

    public static ViewStyler from(Context context) {
        return getInstance(context);
    }

    /**
     * A new drawable for id, or null for an id with no image. A stretchable one (0xC...) keeps its
     * content 4dp from its sides, as a nine-patch's padding does.
     */
    public static Drawable getDrawable(int id) {
        Object[] art = ART.get(id);
        if (art == null) {
            return null;
        }
        Drawable shape = ThemeHelper.shape((Integer) art[0], (Integer) art[1], (Float) art[2], (Integer) art[3],
                (Integer) art[4], (String) art[5], (Integer) art[6]);
        if (id > 0) {
            return shape;
        }
        final float density = Resources.getSystem().getDisplayMetrics().density;
        return new InsetDrawable(shape, 0) {
            @Override
            public boolean getPadding(Rect padding) {
                padding.set(Math.round(4 * density), 0, Math.round(4 * density), 0);
                return true;
            }
        };
    }

    public static Drawable loadDrawable(int id) {
        return getDrawable(id);
    }

    /** One image on view: an icon id (0x4...) is an ImageView's image, any other its background. */
    public static void applyBackground(View view, int id) {
        if (id > 0 && view instanceof ImageView) {
            setImage((ImageView) view, id);
        } else {
            view.setBackgroundDrawable(getDrawable(id));
        }
    }

    public static void applyStyle(View view, int id) {
        applyBackground(view, id);
    }

    public static void applyViewStyle(View view, int id) {
        applyBackground(view, id);
    }

    public static void setBackgroundDrawable(View view, int id) {
        applyBackground(view, id);
    }

    public static void setImage(ImageView view, int id) {
        view.setImageDrawable(getDrawable(id));
    }

    public static void setImageDrawable(ImageView view, int id) {
        setImage(view, id);
    }

    /**
     * view's images by state: normal, pressed, and disabled (0: normal's). An ImageView with icon
     * ids gets them as its image, any other view as its background.
     */
    public static void applyStateBackground(View view, int normal, int pressed, int disabled) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, getDrawable(pressed));
        states.addState(new int[] { -android.R.attr.state_enabled }, getDrawable(disabled != 0 ? disabled : normal));
        states.addState(new int[0], getDrawable(normal));
        if (normal > 0 && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(states);
        } else {
            view.setBackgroundDrawable(states);
        }
    }

    public static void applyButtonStyle(View view, int normal, int pressed, int disabled) {
        applyStateBackground(view, normal, pressed, disabled);
    }

    public static void applyStyle(View view, int normal, int pressed, int disabled) {
        applyStateBackground(view, normal, pressed, disabled);
    }

    public static void setButtonBackground(View view, int normal, int pressed, int disabled) {
        applyStateBackground(view, normal, pressed, disabled);
    }

    public static void setStateBackground(View view, int normal, int pressed, int disabled) {
        applyStateBackground(view, normal, pressed, disabled);
    }

    /** A picture above view's text: the callers name it first or second, the other 0. */
    public static void setTextDrawable(TextView view, int first, int second) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(first != 0 ? first : second), null, null);
    }

    public static void setCompoundDrawable(TextView view, int first, int second) {
        setTextDrawable(view, first, second);
    }
}
