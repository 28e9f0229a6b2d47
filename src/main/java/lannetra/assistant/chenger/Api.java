/*
 * Retrofit service whose single call fetches a BannerConfig from a full URL given at call time.
 */
package lannetra.assistant.chenger;

import lannetra.assistant.chenger.a.BannerConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface Api {

    @GET
    Call<BannerConfig> getBanner(@Url String url);
}
