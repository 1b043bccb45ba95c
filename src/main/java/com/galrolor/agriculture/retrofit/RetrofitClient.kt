/*
 * Builds one shared OkHttp client and Retrofit instance the first time getInstance is called, and
 * create turns API interfaces into service proxies from that Retrofit. Requests pass through
 * TokenInterceptor and then a logging interceptor, with 60-second connect, read and write
 * timeouts, GsonDConverterFactory for bodies and an RxJava3 call adapter. execute subscribes an
 * Observable on the IO scheduler and delivers results on the Android main thread.
 */
package com.galrolor.agriculture.retrofit

import android.content.pm.ApplicationInfo
import com.galrolor.agriculture.base.App
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

class RetrofitClient {
    /**
     * Each construction overwrites the companion's okHttpClient and retrofit, so every instance
     * shares the latest pair.
     */
    init {
        // 创建OkHttpClient，可以设置拦截器等
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor())
            // headers (the token) and bodies are logged only in a debuggable build
            .addInterceptor(HttpLoggingInterceptor().setLevel(
                if (App.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY
                else HttpLoggingInterceptor.Level.NONE))
            .connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .build()
        // 创建Retrofit实例
        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonDConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()
    }

    /**
     * Calling this on an instance guarantees init has already set retrofit.
     */
    fun <T> create(service: Class<T>?): T = retrofit.let {
        // A null service class fails immediately with a RuntimeException instead of reaching
        // Retrofit.
        if (service == null) {
            throw RuntimeException("Api service is null!")
        }
        return it.create(service)
    }

    companion object {
        const val DEFAULT_TIMEOUT = 60
        private lateinit var okHttpClient: OkHttpClient
        private lateinit var retrofit: Retrofit
        /**
         * Read only in init, so changing it after the first getInstance does not affect the built
         * Retrofit.
         */
        @JvmField
        var baseUrl = "https://api.server.example/"

        @JvmStatic
        fun getInstance(): RetrofitClient {
            return SingletonHolder.instance
        }

        /**
         * subscriber must be non-null; the !! throws a NullPointerException before any
         * subscription.
         */
        fun <T> execute(observable: Observable<T>, subscriber: Observer<T>?): T? {
            observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber!!)
            // Always returns null; results reach the caller only through subscriber.
            return null
        }
    }

    // 单例持有者
    private object SingletonHolder {
        /**
         * The JVM initializes this object on first access, so the client is built once, on the
         * first getInstance call.
         */
        val instance = RetrofitClient()
    }
}
