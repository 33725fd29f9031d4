/*
 * Sends a password-reset request through Retrofit: each call builds a new client against the reset
 * base URL with a Gson converter, and the given callback receives the async ApiResponse.
 */
package com.zaldara.adviceapp.common;

import com.zaldara.adviceapp.models.request.ForgotPasswordRequest;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * An Adapter class to connect to the server using Retrofit
 */

public class TrycounselClient {

    public void resetPasswordRequest(String url, ForgotPasswordRequest request, Callback<ApiResponse> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.FORGOT_PASSWORD_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ITrycounselClient iTrycounselClient = retrofit.create(ITrycounselClient.class);
        Call<ApiResponse> response = iTrycounselClient.resetPassword(url, request);
        // enqueue runs the request off the calling thread and returns immediately.
        response.enqueue(callback);
    }
}
