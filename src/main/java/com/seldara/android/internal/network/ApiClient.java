/*
 * Builds and hands out the single Retrofit AdApi used for ad traffic, and also builds the wall
 * page URL. Every request passes through two interceptors. One adds the WebView user agent; the
 * other appends app, device, user and SDK query parameters to requests aimed at the base URL.
 * getWallUrl puts the same parameters plus a salt into a standalone URL. Building the parameters
 * can block on the advertising id lookup, so requests and getWallUrl must run on worker threads.
 */
package com.seldara.android.internal.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.webkit.WebView;

import com.seldara.android.internal.AppInfo;
import com.seldara.android.internal.data.Data;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ApiClient {
    private final Context appContext;
    private final AdvertisingIdHelper advertisingIdHelper;
    private volatile AdApi apiService;
    private final String baseUrl;

    public ApiClient(Context context, String baseUrl) {
        this.appContext = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.advertisingIdHelper = new AdvertisingIdHelper(context);
    }

    /**
     * userid comes from AdvertisingIdHelper, whose first call may block on Play services;
     * sdkversion is a fixed value.
     */
    private HttpUrl.Builder addCommonParams(HttpUrl.Builder builder) {
        AppInfo info = AppInfo.get(this.appContext);
        return builder
                .addQueryParameter("appid", Integer.toString(info.appId))
                .addQueryParameter("userid", this.advertisingIdHelper.getAdvertisingId())
                .addQueryParameter("platform", "Android")
                .addQueryParameter("osversion", Build.VERSION.RELEASE)
                .addQueryParameter("device", Build.MODEL)
                .addQueryParameter("devicename", info.deviceName)
                .addQueryParameter("sdkversion", "0.6.4");
    }

    public AdApi getApiService() {
        // Double-checked locking: the volatile field lets callers skip the lock once the service
        // exists, and the second check inside the lock stops two threads from each building one.
        if (this.apiService == null) {
            synchronized (this) {
                if (this.apiService == null) {
                    this.apiService = new Retrofit.Builder()
                            .baseUrl(this.baseUrl)
                            .addConverterFactory(MoshiConverterFactory.create(Data.getMoshi()))
                            .client(
                                    new OkHttpClient.Builder()
                                            .connectTimeout(30, TimeUnit.SECONDS)
                                            .readTimeout(30, TimeUnit.SECONDS)
                                            .writeTimeout(15, TimeUnit.SECONDS)
                                            .addInterceptor(new UserAgentInterceptor(this.appContext))
                                            .addInterceptor(new Interceptor() {
                                                // Only requests whose URL begins with the base URL
                                                // get the common parameters; an absolute @Url
                                                // request to another host is sent unchanged.
                                                @Override
                                                public Response intercept(Chain chain) throws IOException {
                                                    Request request = chain.request();
                                                    HttpUrl url = request.url();
                                                    if (url.toString().startsWith(baseUrl))
                                                        request = request.newBuilder().url(addCommonParams(url.newBuilder()).build()).build();
                                                    return chain.proceed(request);
                                                }
                                            })
                                            .build()
                            ).build().create(AdApi.class);
                }
            }
        }
        return this.apiService;
    }

    @WorkerThread
    public String getWallUrl(String salt) {
        HttpUrl.Builder builder = HttpUrl.parse(baseUrl).newBuilder();
        builder.addPathSegment("wall");
        builder = addCommonParams(builder);
        // The salt is added after the common parameters, so it is the last query parameter.
        builder.addQueryParameter("salt", salt);
        return builder.toString();
    }

    public void prefetchUrl(String url) {
        // Reads the field directly, so getApiService must have built the service first; both
        // callbacks are empty, so success and failure are ignored alike.
        this.apiService.downloadUrl(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // Adds the WebView user agent to every request; it is read once on the main thread while the caller waits.
    private static final class UserAgentInterceptor implements Interceptor {

        private final Context appContext;
        /**
         * volatile so that a value written on the main thread is seen by network threads that test
         * it outside the lock.
         */
        private volatile String userAgent;

        public UserAgentInterceptor(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            if (this.userAgent == null) {
                synchronized (this) {
                    if (this.userAgent == null) {
                        // The WebView is created on the main looper, as Android requires, while
                        // the calling thread waits for the result.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                userAgent = new WebView(appContext).getSettings().getUserAgentString();
                                synchronized (UserAgentInterceptor.this) {
                                    UserAgentInterceptor.this.notify();
                                }
                            }
                        });
                        try {
                            // wait releases this monitor, so the posted runnable can take it and
                            // notify. The loop re-checks the field, so a spurious wakeup keeps
                            // waiting. Threads arriving meanwhile block on the synchronized block,
                            // then find userAgent set. Called on the main thread, this would wait
                            // forever, because the runnable could never run.
                            while (this.userAgent == null) {
                                this.wait();
                            }
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and reports the interruption as an
                            // IOException, the type an OkHttp interceptor may throw.
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException();
                        }
                    }
                }
            }
            // header replaces any User-Agent already on the request instead of adding a second
            // one.
            return chain.proceed(chain.request().newBuilder().header("User-Agent", this.userAgent).build());
        }
    }
}
