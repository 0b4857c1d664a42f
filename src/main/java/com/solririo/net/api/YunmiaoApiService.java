/*
 * The check server's one endpoint: POSTs a DownloadReq as JSON to "check" under the base URL.
 */
package com.solririo.net.api;

import com.solririo.net.bean.DownloadBean;
import com.solririo.net.bean.DownloadReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface YunmiaoApiService {

    @POST("check")
    Call<DownloadBean> getObbData(@Body DownloadReq downloadReq);
}
