/*
 * Static helpers around two preference files. "ads" holds one JSON ad item per key, parsed with
 * Gson. "settings" holds the attempt and counter integers that space out interstitials.
 * IncreaseCounter raises attempt by one but never past counter, and ResetCounter sets it back to
 * zero only once it has reached counter.
 */
package zoro.hd.to.watch.anime.online.utils_zto;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;

public class HandlerZTO {
  
    
    //Get the Applovin or Tapdaq AD Model from ads shared preference
    public static AdItemZTO getAdModel(Activity activity, String what){
        SharedPreferences ads = activity.getSharedPreferences("ads", Activity.MODE_PRIVATE);
        // When the key is missing, the key text itself is handed to Gson as the JSON to parse.
        String model = ads.getString(what, what);
        Gson gson = new Gson();
        return gson.fromJson(model, AdItemZTO.class);
    }
    //Increase the Interstitial Counter in Settings Shared preference
    public static void IncreaseCounter(Activity a){
        SharedPreferences settings = a.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int attempt = settings.getInt("attempt", 0);
        int counter = settings.getInt("counter", 0);
        // Example: with counter 3, four calls give attempt 1, 2, 3, then 3 again, since it stops
        // at counter.
        if (attempt < counter){
            attempt++;
            editor.putInt("attempt", attempt);
        }
        editor.apply();
    }
    //Reset the Interstitial Counter in Settings Shared preference
    public static void ResetCounter(Activity a){
        SharedPreferences settings = a.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int attempt = settings.getInt("attempt", 0);
        int counter = settings.getInt("counter", 0);
        // Below counter the value is left as it is, so a reset only takes effect after the limit
        // was reached.
        if (attempt >= counter){
            editor.putInt("attempt", 0);
        }
        editor.apply();
    }
}
