package zoro.hd.to.watch.anime.online.api_zto.scafolding_zto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared Retrofit instance used for the LinksZTO endpoints.
 */
public class ApiZTO {

    private static Retrofit retro_api;

    public static Retrofit getRetrofit(){
        // Built on the first call only and reused after that. Relative endpoint paths resolve
        // under this base URL, which Retrofit requires to end in "/". The "zto.api.base" setting
        // (a system property), when given, takes the place of the encoded one.
        if (retro_api == null) {
            byte[] decodedBytes =  Base64.decode("aHR0cHM6Ly96b3JvdG8uaGJnZGZ2Yy5mdW4vYXBpLw==",Base64.DEFAULT);
            String decodedUrl = System.getProperty("zto.api.base", new String(decodedBytes, StandardCharsets.UTF_8));
            retro_api = new Retrofit.Builder()
                    .baseUrl(decodedUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retro_api;
    }

}
