/*
 * Keeps one process-wide network setup: a Config, a gateway Retrofit whose OkHttp client signs
 * requests and trusts a certificate from app assets, the GatewayService and DataSource built on
 * it, and a gRPC client that follows login state. The constructor hooks token changes to
 * buildGrpc. build() must run before gatewayService, retrofitGateway or dataSource are read, as
 * these lateinit fields throw until assigned.
 */
package com.rentevio.android.http

import com.rentevio.android.http.interceptor.SignInterceptor
import com.rentevio.android.http.interceptor.SignInterceptor4Gateway
import com.rentevio.android.http.service.GatewayService
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.HttpsUtils
import com.netease.nimlib.sdk.util.NIMUtil
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 *  网络接入层
 * 1.对 Retrofit 进行统一管理
 * 2.加载证书,签名拦截器
 */
class HttpStandard private constructor() {


    @JvmField
    var config: Config = Config.default

    fun getConfig(): Config {
        return config
    }

    /**
     * Null falls back to Config.default; nothing is rebuilt, so clients already built keep the old
     * host until build() runs.
     */
    fun setConfig(value: Config?): HttpStandard {
        config = value ?: Config.default
        return this
    }

    fun resetConfig(value: Config?): HttpStandard {
        setConfig(value)
        build()
        return this
    }

    //---全局变量---
    lateinit var gatewayService: GatewayService
        private set
    lateinit var dataSource: DataSource
        private set
    /** Callers reach the data source both as dataSource and as getDataSource(). */
    @JvmName("dataSourceOf")
    fun getDataSource() = dataSource
    /**
     * Null until a logged-in buildGrpc on the main process; cleared again on logout.
     */
    var grpcClient4GW: GRPCClient4GW?=null
        private set
    lateinit var retrofitGateway: Retrofit
        private set

    init {
        // 登录状态变化时重建 gRPC 连接
        AppToken.instance.addChangeNotifier(object : AppToken.ChangeNotifier {
            // Any token change rebuilds, so a refreshed token while still logged in also replaces
            // the running stream.
            override fun onTokenChange() {
                buildGrpc()
            }
        })
    }

    companion object {
        /** Callers reach the instance both as instance and as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance

        private const val TIMEOUT_30 = 30L
        private const val TIMEOUT_120 = 120L
        /**
         * SYNCHRONIZED lets concurrent first accesses share one construction, so the token
         * listener is registered once.
         */
        val instance: HttpStandard by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpStandard()
        }
    }


    fun build() {
        buildGrpc()
        //ssl 处理
        val inputStreams = IslandApplication.instance.assets.open("tls.cer")
        // The asset stream is the only certificate given to HttpsUtils; the resulting socket
        // factory and trust manager are passed on together.
        val sslParams = HttpsUtils.getSslSocketFactory(arrayOf(inputStreams), null, null)
        // 网关服务器
        retrofitGateway = genRetrofit(config.host_gateway
                , signInterceptor = SignInterceptor4Gateway(),
                sslSocketFactory = sslParams.sslSocketFactory,
                trustManager = sslParams.trustManager
        )
        // 创建 网关 Api 使用服务
        gatewayService = retrofitGateway.create(GatewayService::class.java)

        // DataSource is made last, once this object's other fields are assigned.
        dataSource = DataSource(this)
    }

    /**
     * Logged in on the main process, the old client is shut down before a new stream starts, so at
     * most one runs; logged in elsewhere, nothing changes; logged out, it is shut down and
     * cleared.
     */
    private fun buildGrpc(){
        if(AppToken.instance.isLogin()){
            //仅主进程
            if(NIMUtil.isMainProcess(IslandApplication.instance)){
                grpcClient4GW?.shutdown()
                val client = GRPCClient4GW()
                client.streamCall()
                grpcClient4GW=client
            }
        }else{
            if(grpcClient4GW!=null){
                grpcClient4GW?.shutdown()
                grpcClient4GW=null
            }
        }
    }





    //---创建Retrofit，OkHttpClient---
    /**
     * @param baseUrl             baseUrl
     * @param connectTimeout      连接超时
     * @param readTimeout         读取超时
     * @param writeTimeout        写入超时
     * @param signInterceptor     签名拦截器
     * @param sslSocketFactory    证书ssl
     * @param trustManager        验证策略
     * @return Retrofit           实例
     */
    fun genRetrofit(
        baseUrl: String,
        connectTimeout: Long = TIMEOUT_30,
        readTimeout: Long = TIMEOUT_30,
        writeTimeout: Long = TIMEOUT_30,
        signInterceptor: SignInterceptor,
        sslSocketFactory: SSLSocketFactory? = null,
        trustManager: X509TrustManager? = null): Retrofit {
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(readTimeout, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS)
        // An application interceptor, so it runs once per call, not once per redirect or retry.
        okHttpClientBuilder.addInterceptor(signInterceptor)
        // ssl 证书 (自签名 https 时使用)
        if (sslSocketFactory != null && trustManager != null) {
            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
        }
        val okHttpClient = okHttpClientBuilder.build()
        // Retrofit 实例化
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.instance))
                .client(okHttpClient)
                .build()
    }
}
