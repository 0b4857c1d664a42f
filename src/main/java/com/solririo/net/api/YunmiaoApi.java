/*
 * Exposes a Retrofit client whose one call sends a DownloadReq and yields a Gson-decoded
 * DownloadBean. One lazily created shared instance builds the service once, and callers must
 * execute or enqueue the returned Call themselves.
 */
package com.solririo.net.api;

import com.solririo.net.bean.DownloadBean;
import com.solririo.net.bean.DownloadReq;
import com.solririo.utils.GlobalConst;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unused")
public class YunmiaoApi {

    public static YunmiaoApi instance;
    private YunmiaoApiService service;

    public static YunmiaoApi getInstance() {
        if (instance == null) {
            instance = new YunmiaoApi();
        }
        return instance;
    }

    public YunmiaoApi() {
        String baseUrl = getBaseUrl(GlobalConst.SERVER);
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(YunmiaoApiService.class);
    }

    public Call<DownloadBean> getObbData(DownloadReq downloadReq) {
        return service.getObbData(downloadReq);
    }

    /**
     * Keeps the text before the first "/check" and adds the trailing slash that Retrofit requires
     * at the end of a base URL.
     */
    private String getBaseUrl(String server) {
        String[] strs = server.split("/check");
        return strs[0] + "/";
    }
}
