package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.torrenia.mobility.grouptracker.R;

import java.io.InputStream;
import java.util.Locale;

/**
 * The app's icons and colours: the named colours of the colour picker (and the place colours), the
 * drawables by resource name, emoji and their tiles, member avatars, photos, and the plain
 * backgrounds of the member labels. A name that is no drawable resource gets a generated avatar:
 * a circle in a colour taken from the key, with the key's first two letters. Photo keys are
 * content or file URIs on this device; one that cannot be read shows the placeholder.
 * The background and label drawables are plain shapes: green when active, grey when not.
 */
public class ImageCatalog {

    /** The names of the fixed colours, in the order of icons. */
    public static final String[] COLOUR_NAMES = {"caramel", "cocoa", "blackcurrant", "blueberry",
            "raspberry", "peagreen", "olive", "greygrass"};

    public final Context context;
    public final Resources resources;

    /** The place colours, one for each of COLOUR_NAMES. */
    public final int[] icons = {0xFFC68E17, 0xFF7B3F00, 0xFF3E0A4F, 0xFF3F51B5, 0xFFD81B60,
            0xFF7CB342, 0xFF808000, 0xFF8FA08F};
    public String defaultColourTag = "greygrass";
    public int greygrassValue = icons[7];
    public int defaultColourValue = greygrassValue;
    public float defaultHue = 0f, defaultSaturation = 0.5f, defaultLightness = 0.5f;
    public int errorColour = 0xFFD32F2F, okColour = 0xFF388E3C;
    public String themeName = "light";
    /** The theme's dialog background colour. */
    public int timeValue = 0xFFFAFAFA;
    /** The default page colour. */
    public Long defaultPage = 0xFFFAFAFAL;
    public long defaultPageId = 0xFFFAFAFAL;

    public int cacheMode = 0;
    public int avatarWidth = 96, avatarHeight = 96, avatarCorner = 48;
    public int photoWidth = 136, photoHeight = 136, photoCorner = 16;

    public final Drawable placeholderIcon, mobileIcon, fixedIcon, noMemberIcon;
    public final Drawable defaultTile, defaultDrawable, defaultIcon;
    public final Drawable activeBackground, inactiveBackground;
    public final Drawable labelOneActive, labelTwoActive, labelThreeActive, labelFourActive,
            labelFiveActive, labelSixActive, labelSevenActive, labelEightActive, labelNineActive,
            labelTenActive, labelElevenActive;
    public final Drawable labelOneInactive, labelTwoInactive, labelThreeInactive, labelFourInactive,
            labelFiveInactive, labelSixInactive, labelSevenInactive, labelEightInactive,
            labelNineInactive, labelTenInactive, labelElevenInactive;

    /** The images handed to the image editor (base64). */
    public String editImage, editPaint;

    public ImageCatalog(Context context) {
        this.context = context;
        this.resources = context.getResources();
        placeholderIcon = shape(0xFF9E9E9E, 8);
        mobileIcon = shape(0xFF388E3C, 8);
        fixedIcon = shape(0xFF1976D2, 8);
        noMemberIcon = shape(0xFFBDBDBD, avatarCorner);
        defaultTile = shape(0xFFE0E0E0, 8);
        defaultDrawable = shape(0xFF607D8B, 8);
        defaultIcon = shape(0xFF2196F3, 8);
        activeBackground = shape(0xFF81C784, 8);
        inactiveBackground = shape(0xFFE0E0E0, 8);
        labelOneActive = shape(0xFF81C784, 4); labelOneInactive = shape(0xFFE0E0E0, 4);
        labelTwoActive = shape(0xFF81C784, 4); labelTwoInactive = shape(0xFFE0E0E0, 4);
        labelThreeActive = shape(0xFF81C784, 4); labelThreeInactive = shape(0xFFE0E0E0, 4);
        labelFourActive = shape(0xFF81C784, 4); labelFourInactive = shape(0xFFE0E0E0, 4);
        labelFiveActive = shape(0xFF81C784, 4); labelFiveInactive = shape(0xFFE0E0E0, 4);
        labelSixActive = shape(0xFF81C784, 4); labelSixInactive = shape(0xFFE0E0E0, 4);
        labelSevenActive = shape(0xFF81C784, 4); labelSevenInactive = shape(0xFFE0E0E0, 4);
        labelEightActive = shape(0xFF81C784, 4); labelEightInactive = shape(0xFFE0E0E0, 4);
        labelNineActive = shape(0xFF81C784, 4); labelNineInactive = shape(0xFFE0E0E0, 4);
        labelTenActive = shape(0xFF81C784, 4); labelTenInactive = shape(0xFFE0E0E0, 4);
        labelElevenActive = shape(0xFF81C784, 4); labelElevenInactive = shape(0xFFE0E0E0, 4);
    }

    // Colours

    /** A fixed colour by name, or for "hsl_N" the colour N degrees on from hue; null for other tags. */
    public Long colourFor(String tag, float hue, float saturation, float lightness) {
        for (int i = 0; i < COLOUR_NAMES.length; i++) {
            if (COLOUR_NAMES[i].equals(tag)) return (long) icons[i];
        }
        if (tag != null && tag.startsWith("hsl_")) {
            try {
                float[] hsl = {((hue + Integer.parseInt(tag.substring(4))) % 360 + 360) % 360, saturation, lightness};
                return (long) ColorUtils.HSLToColor(hsl);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The colour of tag at the saved hue, saturation and lightness. */
    public Long colourValueOf(String tag) {
        return colourFor(tag, defaultHue, defaultSaturation, defaultLightness);
    }

    /** Keeps the hsl; the colour picker starts from it next time. */
    public void saveHsl(float hue, float saturation, float lightness) {
        defaultHue = hue;
        defaultSaturation = saturation;
        defaultLightness = lightness;
    }

    // Drawables by name, emoji

    /** The drawable resource called name, else the one with fallbackId. */
    public Drawable getDrawable(String name, int fallbackId) {
        int id = name == null ? 0 : resources.getIdentifier(name, "drawable", context.getPackageName());
        return ResourcesCompat.getDrawable(resources, id != 0 ? id : fallbackId, null);
    }

    public Drawable emoji(String name) {
        return getDrawable(name, R.drawable.emoji_unknown_blue_pad_48);
    }

    public Drawable getEmoji(String name) {
        return emoji(name);
    }

    /** The emoji on the plain tile. */
    public Drawable emojiTile(String name) {
        return new LayerDrawable(new Drawable[] {defaultTile, emoji(name)});
    }

    public Drawable getEmojiTile(String name) {
        return emojiTile(name);
    }

    public void bindIcon(View view, Drawable background) {
        view.setBackground(background);
    }

    /** Shows icon at the start of the text. */
    public void applyIcon(TextView view, Drawable icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    // Avatars

    /** The avatar key for a name: its initials, upper case, "?" for none. */
    public String toKey(String name) {
        StringBuilder key = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && key.length() < 2) key.appendCodePoint(word.codePointAt(0));
            }
        }
        return key.length() == 0 ? "?" : key.toString().toUpperCase(Locale.getDefault());
    }

    /** The icon of the member who acts on a task. */
    public BitmapDrawable actorIcon(ActionStore.RequestStore.PendingRequest request) {
        return memberIcon(request.actorId, request.actorName);
    }

    /** The icon of the member a task is done for. */
    public BitmapDrawable objectIcon(ActionStore.RequestStore.PendingRequest request) {
        return memberIcon(request.objectId, request.objectName);
    }

    /** The icon that a member's row names, else the avatar of the name's initials. */
    private BitmapDrawable memberIcon(Long memberId, String name) {
        TaskData.GroupStore.GroupMember member = memberId == null ? null
                : ((Lev_ThisApplication) context.getApplicationContext()).database.groupStore.findMember(memberId);
        return iconFor(member == null ? null : member.iconName, toKey(name));
    }

    /** The avatar key of a member; it leads with a letter, as a drawable name would (a number is taken for a resource id). */
    public String keyFor(Long memberId) {
        return memberId == null ? "?" : "m" + memberId;
    }

    /** The drawable resource called name, or an avatar generated from key. */
    public BitmapDrawable iconFor(String name, String key) {
        return iconForSized(name, key, avatarWidth, avatarHeight, avatarCorner);
    }

    public BitmapDrawable iconForSized(String name, String key, int width, int height, int corner) {
        int id = name == null ? 0 : resources.getIdentifier(name, "drawable", context.getPackageName());
        Bitmap named = id == 0 ? null : BitmapFactory.decodeResource(resources, id);
        if (named != null) return new BitmapDrawable(resources, rounded(named, width, height, corner));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String text = key == null ? "?" : key;
        paint.setColor(icons[Math.abs(text.hashCode() % icons.length)]);
        canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        String shown = text.length() > 2 ? text.substring(0, 2) : text;
        canvas.drawText(shown, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return new BitmapDrawable(resources, bitmap);
    }

    // Photos

    /** A photo's key without its size. */
    public String baseKey(String href) {
        int mark = href.indexOf('#');
        return mark < 0 ? href : href.substring(0, mark);
    }

    /** A photo's key with the size it is shown at. */
    public String sizedKey(String href, int width, int height, int mode) {
        return String.format(Locale.UK, "%s#%dx%d/%d", baseKey(href), width, height, mode);
    }

    /** The photo, or null when it cannot be read. */
    public Bitmap lookupIcon(String key) {
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(baseKey(key)));
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The bitmap as an icon; the placeholder's colour for none. */
    public BitmapDrawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(avatarWidth, avatarHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF9E9E9E);
        }
        return new BitmapDrawable(resources, bitmap);
    }

    public BitmapDrawable bitmapFor(String key) {
        return toDrawable(lookupIcon(key));
    }

    /** The photo in a circle, at the size in its key. */
    public BitmapDrawable circleFor(String sizedKey) {
        int[] size = sizeOf(sizedKey);
        return toDrawable(rounded(lookupIcon(sizedKey), size[0], size[1], Math.min(size[0], size[1]) / 2));
    }

    public BitmapDrawable smallRoundedFor(String sizedKey) {
        int[] size = sizeOf(sizedKey);
        return toDrawable(rounded(lookupIcon(sizedKey), size[0], size[1], photoCorner / 2));
    }

    /** The photo at width x height with rounded corners; scaled to fill when crop, else stretched. */
    public Drawable roundedFor(String key, boolean crop, int width, int height, int corner) {
        Bitmap photo = lookupIcon(key);
        if (photo != null && crop) {
            int side = Math.min(photo.getWidth(), photo.getHeight());
            photo = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
        }
        return toDrawable(rounded(photo, width, height, corner));
    }

    /** A base64 image, scaled to width x height; null when it does not decode. */
    public Bitmap decodeImage(String base64, int width, int height, BitmapFactory.Options options) {
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int[] sizeOf(String sizedKey) {
        int mark = sizedKey.indexOf('#');
        if (mark >= 0) {
            String[] parts = sizedKey.substring(mark + 1).split("[x/]");
            try {
                return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
            } catch (RuntimeException e) {
                // falls through to the default size
            }
        }
        return new int[] {96, 96};
    }

    private static Bitmap rounded(Bitmap source, int width, int height, int corner) {
        if (source == null) return null;
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, 0, 0, paint);
        return out;
    }

    private static Drawable shape(int colour, int corner) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(colour);
        shape.setCornerRadius(corner);
        return shape;
    }
}
