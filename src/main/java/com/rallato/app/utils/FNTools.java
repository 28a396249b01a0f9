/*
 * Static Android helpers for views and values: emptiness tests driven by option bits, dp and sp to
 * pixel conversion, and boolean storage in one SharedPreferences file. They also read raw text
 * resources, build GradientDrawable backgrounds with per-corner radii, parse ColorStateLists from
 * strings, and provide a varargs set() that applies flag/value pairs to a view. Option and flag
 * arguments are bit masks tested by bitYes, which treats -1 as no bits. set() sends the colour
 * bits (0x100 to 0x1000) to setColor and the low byte to the small null-tolerant setters at the
 * end.
 */
package com.rallato.app.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FNTools {

    /**
     * Name of the SharedPreferences file used by save2sp and loadSpBoolean.
     */
    private static final String fanninglibrary_tag = "fanninglibrary";

    //configure 无效标识 -1
    //set opt 不去首尾空白字符  判断空的标识（非空状态）非0
    public static final int NO_TRIM = 1;
    //set opt 值判断 “null” 为空标识 均为未配置状态 -1
    public static final int CHECKNULL = 2;


    /**
     * Colour flags use bits 8 to 12, so they can be OR-ed with each other and with one set_* code
     * in the low byte; for example, text_color|bg_color is 0x300.
     */
    public static int text_color = 0x100;
    public static int bg_color = 0x200;
    public static int hint_color = 0x400;
    public static int highlight_color = 0x800;
    public static int link_color = 0x1000;

    /**
     * Action codes are compared for equality against the low byte of a set() flag, not tested as
     * bits.
     */
    public static int set_text = 1;
    public static int set_listener = 2;
    public static int set_tag = 3;
    public static int set_enable = 4;
    public static int set_visible = 5;
    public static int set_tv_gravity = 6;
    public static int set_tv_textsize_px = 7;

    /**
     * @return 空字符为true
     */
    public static boolean emptyString(CharSequence str) {
        return emptyString(str, 0);
    }

    /**
     * Returns true for null or zero length. Unless NO_TRIM is set, whitespace-only text also
     * counts as empty. With CHECKNULL, the word null in any case counts as empty too, trimmed
     * first unless NO_TRIM is set. Example: " null " is empty with option 2 but not with option 3,
     * and "  " is not empty with option 1.
     */
    public static boolean emptyString(CharSequence str, int option) {
        if (option == -1) option = 0;
        return str == null || str.length() == 0 || TextUtils.isEmpty(str)
                || !(bitYes(option, NO_TRIM)) && str.toString().trim().isEmpty()
                || (bitYes(option, CHECKNULL)) && (str.toString().equalsIgnoreCase("null")
                || !(bitYes(option, NO_TRIM)) && str.toString().trim().equalsIgnoreCase("null"));
    }

    /**
     * Inverse of emptyString, using the default option 0.
     */
    public static boolean emptyNai(String str) {
        return !emptyString(str);
    }

    public static boolean emptyNai(String str, int option) {
        return !emptyString(str, option);
    }

    public static int dipToPixels(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dip gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 文件本地化
     */
    public static boolean save2sp(Context context, String fieldName, Object value) {
        return save2sp(context, fieldName, value, "");
    }

    /**
     * Only Boolean values are written, to the shared library file. Any other type, a null value, a
     * null context, or an empty or blank field name returns false without writing.
     */
    public static boolean save2sp(Context context, String fieldName, Object value, String seed) {
        if (!emptyString(fieldName) && context != null && value != null) {
            if (value instanceof Boolean)
                return saveLocalBool(context, fanninglibrary_tag, fieldName, ((Boolean) value).booleanValue());
        }
        return false;
    }

    public static boolean loadSpBoolean(Context context, String fieldName) {
        return loadLocalBool(context, fanninglibrary_tag, fieldName);
    }

    public static boolean loadLocalBool(Context context, String Apptag, String fieldName) {
        SharedPreferences userInfo = context.getSharedPreferences(Apptag, Context.MODE_PRIVATE);
        // A missing key reads as false, so an absent entry cannot be told apart from a stored
        // false.
        return userInfo.getBoolean(fieldName, false);
    }

    public static boolean saveLocalBool(Context context, String Apptag, String fieldName, boolean value) {
        SharedPreferences userInfo = context.getSharedPreferences(Apptag, Context.MODE_PRIVATE);
        // commit() writes synchronously and returns whether the write succeeded, which becomes
        // save2sp's result.
        return userInfo.edit().putBoolean(fieldName, value).commit();
    }

    public static int sp2px(Context context, int spVal) {
        // The cast truncates the float result instead of rounding it as dipToPixels does.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, context.getResources().getDisplayMetrics());
    }

    /**
     * bit判断
     */
    public static boolean bitYes(int value, int bitValue) {
        // A -1 on either side is treated as 0, and the AND must be positive to count. Example:
        // bitYes(0x301, 0x200) is true and bitYes(0x301, 0x400) is false.
        return ((value == -1 ? 0 : value) & (bitValue == -1 ? 0 : bitValue)) > 0;
    }


    /**
     * @param id R.id 资源id
     */
    public static <VT extends View> VT getViewById(Activity activity, @IdRes int id) {
        // A null activity or a non-positive id gives null without a lookup; the cast to the
        // caller's view type is unchecked, so a wrong target type fails where the result is used.
        return activity != null && id > 0 ? (VT) activity.findViewById(id) : null;
    }

    public static <VT extends View> VT getViewById(View v, @IdRes int id) {
        return v != null && id > 0 ? (VT) v.findViewById(id) : null;
    }


    public static String readRawTextString(Context context, int resid) {
        String result = "";
        // A null context or a non-positive resource id returns the empty string.
        if (context == null || resid <= 0) return result;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resid);
            InputStreamReader inputReader = new InputStreamReader(in, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            StringBuffer Result = new StringBuffer("");
            // readLine strips each line terminator and a newline is appended after every line, so
            // all line endings become \n and the result ends with one.
            while ((line = bufReader.readLine()) != null) {
                Result.append(line);
                Result.append("\n");
            }
            // The result is assigned only after the whole stream has been read, so any exception
            // leaves the empty string to be returned.
            result = Result.toString();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    // Closing here covers both the success and the failure paths; errors from
                    // close are ignored.
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * 设置背景
     */
    public static void setViewBackground(View view, int radius_px, int solidColor) {
        // Solid fill with one radius on every corner and no stroke, since the width and option are
        // both 0.
        setViewBackground(view, 0, 0, new int[]{radius_px}, new int[]{solidColor}, 0);
    }

    public static void setViewBackground(View view, int strokeWidth, int strokeColor,
                                         int[] radius_px, int[] solidColor, int option) {
        setViewBackground(view, strokeWidth, strokeColor, radius_px, solidColor, null, option);
    }

    /**
     * @param option solidColor 渐变方向,
     *               低 8 位为 GradientDrawable.Orientation 序号
     */
    @TargetApi(16)
    public static void setViewBackground(View view, int strokeWidth, int strokeColor,
                                         int[] radius_px, int[] solidColor, ColorStateList bgColorStateList, int option) {
        // Nothing changes for a null view or below API 16, which setBackground requires.
        if (view == null || Build.VERSION.SDK_INT < 16)
            return;
        GradientDrawable linearDrawable = new GradientDrawable();
        // A ColorStateList is used only on API 21 and above; on older versions the solidColor
        // array is used instead, and if both are absent no fill colour is set.
        if (bgColorStateList != null && Build.VERSION.SDK_INT >= 21) {
            linearDrawable.setColor(bgColorStateList);
        } else if (solidColor != null) {
            if (solidColor.length > 1) {
                // With two or more colours a linear gradient is drawn. The low byte of option
                // indexes GradientDrawable.Orientation, whose eight values make 0 to 7 valid; for
                // example, 0 is TOP_BOTTOM and 6 is LEFT_RIGHT.
                linearDrawable.setOrientation(GradientDrawable.Orientation
                        .values()[option & 0xFF]);
                linearDrawable.setColors(solidColor);
                linearDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            } else {
                linearDrawable.setColor(solidColor[0]);
            }
        }
        linearDrawable.setStroke(strokeWidth, strokeColor);
        // Radii default to 0, so a null or empty array gives square corners.
        float LT_x = 0, LT_y = 0, RT_x = 0, RT_y = 0, RB_x = 0, RB_y = 0, LB_x = 0, LB_y = 0;
        if (radius_px != null && radius_px.length > 0) {
            // Four values give one circular radius per corner, clockwise from top-left, and eight
            // give x/y pairs in the same order. Any other length uses the first value for every
            // corner; for example, {12} rounds all corners by 12 px.
            if (radius_px.length == 4) {
                LT_x = LT_y = radius_px[0];
                RT_x = RT_y = radius_px[1];
                RB_x = RB_y = radius_px[2];
                LB_x = LB_y = radius_px[3];
            } else if (radius_px.length == 8) {
                LT_x = radius_px[0];
                LT_y = radius_px[1];
                RT_x = radius_px[2];
                RT_y = radius_px[3];
                RB_x = radius_px[4];
                RB_y = radius_px[5];
                LB_x = radius_px[6];
                LB_y = radius_px[7];
            } else {
                LT_x = LT_y = RT_x = RT_y = RB_x = RB_y = LB_x = LB_y = radius_px[0];
            }
        }
        linearDrawable.setCornerRadii(new float[]{// 左上、右上、右下、左下
                LT_x, LT_y, RT_x, RT_y, RB_x, RB_y, LB_x, LB_y});
        view.setBackground(linearDrawable);
    }

    /**
     * 创建按钮背景色
     * S:2,3C:color
     */
    public static ColorStateList createColorStateList(String... params) {
        // Each entry has the form S:states C:color, where states is a comma-separated list of ints
        // and color is a decimal int; for example, "S:1,2C:5" gives the state set {1,2} with
        // colour 5.
        if (params == null) return null;
        ArrayList<Integer> colors = new ArrayList();
        try {
            for (int i = 0; i < params.length; i++) {
                int p = params[i].indexOf("C:");
                if (p >= 0 && params[i].startsWith("S:")) {
                    // Colours come only from entries that start with S: and contain C:, but states
                    // are read from every entry. An entry missing either marker therefore throws,
                    // and the catch returns null.
                    colors.add(Integer.valueOf(params[i].substring(p + 2)));
                }
            }

            int[][] states = new int[colors.size()][];
            ArrayList<Integer> s = new ArrayList();
            for (int i = 0; i < params.length; i++) {
                s.clear();
                // The state list is the text between the two-character prefix and C:; an empty
                // list such as S:C:5 fails to parse and also ends in null.
                String[] s_s = params[i].substring(2, params[i].indexOf("C:")).split(",");
                for (int j = 0; j < s_s.length; j++) {
                    s.add(Integer.valueOf(s_s[j]));
                }
                int[] t = new int[s.size()];
                for (int j = 0; j < s.size(); j++) {
                    t[j] = s.get(j);
                }
                states[i] = t;
            }
            int[] c = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                c[i] = colors.get(i);
            }
            // States and colours are matched by index, so the first entry's state set maps to the
            // first colour.
            return new ColorStateList(states, c);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 设置文本
     */
    public static void setText(View v, CharSequence text) {
        // Views that are not TextViews are ignored instead of causing a failure.
        if (v != null && v instanceof TextView)
            ((TextView) v).setText(text);
    }

    public static String getText(View v) {
        String str = "";
        // Returns an empty string for null views and for views that are not TextViews.
        if (v != null && v instanceof TextView)
            str = ((TextView) v).getText().toString();
        return str;
    }

    public static void setColor(View v, Object color_o, int flag) {
        if (v == null || color_o == null) return;
        ColorStateList csl = null;
        int color = Color.BLACK;
        // Only ColorStateList and Integer values are handled; any other value type changes
        // nothing.
        if (color_o instanceof ColorStateList) {
            csl = (ColorStateList) color_o;
        } else if (color_o instanceof Integer) {
            color = (Integer) color_o;
            // The background is set only from an Integer, on any view type; a ColorStateList with
            // bg_color set is not used as a background.
            if (bitYes(flag, bg_color)) {
                v.setBackgroundColor(color);
            }
        }

        // 设置颜色
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // A ColorStateList goes only to the text, hint and link colours, because the highlight
            // colour takes a single int.
            if (csl != null) {
                if (bitYes(flag, text_color))
                    tv.setTextColor(csl);
                if (bitYes(flag, hint_color))
                    tv.setHintTextColor(csl);
                if (bitYes(flag, link_color))
                    tv.setLinkTextColor(csl);
            } else if (color_o instanceof Integer) {
                if (bitYes(flag, text_color))
                    tv.setTextColor(color);
                if (bitYes(flag, hint_color))
                    tv.setHintTextColor(color);
                if (bitYes(flag, highlight_color))
                    tv.setHighlightColor(color);
                if (bitYes(flag, link_color))
                    tv.setLinkTextColor(color);
            }
        }
    }


    /**
     * 设置多参数
     *
     * @param o flag,value,flag,value,flag,value,...
     *          0x100 字体色
     *          0x200 背景色
     *          0x400 提示字体色
     *          0x800 highlight
     *          0x1000 link color
     *          <p>
     *          1  setText
     *          2  listener
     *          3  Tag
     *          <p>
     *          4 boolean enable
     *          5 visible
     *          <p>
     *          6 setTV_gravity
     *          7 setTV_textsize_px
     */
    public static void set(View v, Object... o) {
        // Arguments alternate flag, value. Flags must be Integers and the count must be even,
        // otherwise the cast or o[i + 1] throws.
        if (v == null || o == null || o.length == 0) return;
        for (int i = 0; i < o.length; i += 2) {
            int flag = (int) o[i];
            Object value = o[i + 1];
            // Any colour bit sends the value to setColor with the full flag, and setColor picks
            // out the individual colour bits.
            if (bitYes(flag, 0xFF00)) {
                setColor(v, value, flag);
            }
            // The low byte selects at most one action, and a pure colour flag such as 0x100 leaves
            // 0, which matches none. Example: set(tv, 0x101, "Hi") sets the text but changes no
            // colour, because the value is not a colour type.
            flag = flag & 0xFF;
            // 设置文本
            if (flag == set_text && value instanceof CharSequence) {
                setText(v, (CharSequence) value);

                // 设置监听
            } else if (flag == set_listener && value instanceof View.OnClickListener) {
                setOnClickListener(v, (View.OnClickListener) value);

                //  设置tag
            } else if (flag == set_tag) {
                // Any value, including null, is stored as the tag.
                setTag(v, value);

                // 设置是否可用
            } else if (flag == set_enable && value instanceof Boolean) {
                v.setEnabled((Boolean) value);

                // 设置可见性
            } else if (flag == set_visible && value instanceof Integer) {
                setVisibility(v, (Integer) value);


            } else if (v instanceof TextView) {
                if (flag == set_tv_gravity && value instanceof Integer)
                    ((TextView) v).setGravity((Integer) value);
                else if (flag == set_tv_textsize_px && value instanceof Integer) {
                    ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) value);
                }
            }
        }
    }

    /**
     * int bit 数值设定
     */
    public static int bitValue(int value, int bit, boolean yes) {
        // Sets or clears the given bits: bitValue(0x300, 0x100, false) gives 0x200, and
        // bitValue(0x200, 0x100, true) gives 0x300.
        return yes ? (value | bit) : (value & (~bit));
    }

    /**
     * 设置显示
     */
    public static void setVisibility(View view, int visibility) {
        // This setter and the two below do nothing for a null view, so callers can pass the result
        // of a lookup that may have returned null.
        if (view != null)
            view.setVisibility(visibility);
    }

    public static void setOnClickListener(View view, View.OnClickListener l) {
        if (view != null)
            view.setOnClickListener(l);
    }


    public static void setTag(View view, Object tag) {
        if (view != null)
            view.setTag(tag);
    }
}
