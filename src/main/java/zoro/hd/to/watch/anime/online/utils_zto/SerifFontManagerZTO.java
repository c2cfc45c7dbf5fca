/*
 * Loads a font from the app assets and uses reflection to replace Typeface's private system font
 * map with a map that holds only that font under "serif". Later lookups of the serif family then
 * find it. If the field is missing or cannot be written, the stack trace is printed and the map
 * stays unchanged.
 */
package zoro.hd.to.watch.anime.online.utils_zto;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SerifFontManagerZTO {


    //Replace the system font map so "serif" resolves to the bundled asset font
    public static void override(Context context) {
        final Typeface serif = Typeface.createFromAsset(context.getAssets(), "myfont/jqsdojqs.ttf");
        final Map<String, Typeface> newMap = new HashMap<>();
        newMap.put("serif", serif);

        try {
            final Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
            staticField.setAccessible(true);
            staticField.set(null, newMap);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
