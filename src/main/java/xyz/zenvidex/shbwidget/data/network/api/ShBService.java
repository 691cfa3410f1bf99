/*
 * Declares two GET endpoints and builds a Retrofit client for them. Each @Query argument becomes a
 * URL parameter, Gson parses the JSON body into the return type, and the RxJava 2 adapter returns
 * an Observable. Callers get the service through the factory constant's createService.
 */
package xyz.zenvidex.shbwidget.data.network.api;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import xyz.zenvidex.shbwidget.entity.CheckInData;
import xyz.zenvidex.shbwidget.entity.ShanbayUser;

public interface ShBService {

  ApiFactory factory = ApiFactory.instance;

  @GET("bayuser/user")
  Observable<ShanbayUser> getUser(@Query("user_id") String userId);

  @GET("uc/checkin/calendar/dates")
  Observable<CheckInData> getCalendarDates(
      @Query("user_id") String userId,
      @Query("start_date") String startDate,
      @Query("end_date") String endDate);

  final class ApiFactory {

    static final ApiFactory instance = new ApiFactory();

    private ApiFactory() {
    }

    /**
     * Builds a new client on every call, and the client logs full request and response bodies.
     */
    public final ShBService createService() {
      OkHttpClient httpClient = new OkHttpClient.Builder()
          .addInterceptor(
              new HttpLoggingInterceptor()
                  .setLevel(HttpLoggingInterceptor.Level.BODY)
          )
          .build();

      // The host can be overridden with the shb.api.baseUrl system property; a value that has a
      // path must end in "/" or Retrofit throws.
      Retrofit retrofit = new Retrofit.Builder()
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .addConverterFactory(GsonConverterFactory.create())
          .baseUrl(System.getProperty("shb.api.baseUrl", "http://apiv3.shanbay.com"))
          .client(httpClient)
          .build();

      return retrofit.create(ShBService.class);
    }
  }
}
