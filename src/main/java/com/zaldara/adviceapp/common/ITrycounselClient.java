package com.zaldara.adviceapp.common;

import com.zaldara.adviceapp.models.request.ForgotPasswordRequest;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Url;

/**
 * Retrofit interface that TrycounselClient creates. The url is a path under
 * Constants.FORGOT_PASSWORD_URL.
 */
public interface ITrycounselClient {
    @POST
    Call<ApiResponse> resetPassword(@Url String url, @Body ForgotPasswordRequest request);
}
