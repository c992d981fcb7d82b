/*
 * Retrofit callback for RespBody replies. A 200 reply goes to onResp, which calls onRespSuccess
 * when ret is 1 and both onRespFail overloads otherwise. Other HTTP codes and transport errors go
 * to onFailure, which either retries a cloned call or ends in onFail. The default onRespFail(int,
 * String) reports the code, message and the static failRequestUrl path to the Firebase helper, and
 * subclasses override the three hooks.
 */
package com.prirara.api;

import android.os.Handler;

import com.prirara.firebase.FirebaseDotHelper;
import com.prirara.util.Logger;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RespCallback<T> implements Callback<RespBody<T>> {

    private static final String TAG = "RespCallback";

    /**
     * 重试机制的次数
     */
    private int mRetryCount = 0;


    @Override
    public void onResponse(Call<RespBody<T>> call, Response<RespBody<T>> response) {
        // The path is stored before the status check so that any later failure report carries it.
        failRequestUrl = response.raw().request().url().encodedPath();
        if (response.code() == HttpURLConnection.HTTP_OK) {
            onResp(call, response);
        } else {
            // Non-200 codes are routed through the same retry path as transport errors.
            onFailure(call, new RuntimeException("server error : " + response.code()));
        }
    }


    private void retry(Call<RespBody<T>> call) {
        // A Retrofit Call runs only once, so a clone is enqueued; this same callback is reused, so
        // mRetryCount persists across attempts.
        call.clone().enqueue(this);
    }


    private void onResp(Call<RespBody<T>> call, Response<RespBody<T>> response) {
        RespBody<T> body = response.body();
        if (body != null) {
            T result = body.getData();   // may be null
            if (body.getRet() == 1) {
                onRespSuccess(result);
            } else {
                // Both overloads run: the int form logs the event unless overridden, and the body
                // form lets subclasses read the full reply.
                onRespFail(body.getRet(), body.getMsg());
                onRespFail(body);
            }
        } else {
            // A 200 reply with no parsed body counts as an unknown failure.
            onRespFail(ApiConstants.CODE_UNKNOWN, "Network exception, please try again later");
        }
    }

    private void onFail(Call<RespBody<T>> call, Throwable t) {
        // The failing call's own path overwrites whatever a response stored earlier.
        failRequestUrl = call.request().url().encodedPath();
        onRespFail(ApiConstants.CODE_UNKNOWN, t.getMessage());
    }

    protected void onRespSuccess(T body) {
    }

    protected void onRespFail(int ret, String msg) {
        FirebaseDotHelper.Companion.getInstance().logEventNetworkFailed(ret, msg, failRequestUrl);
    }

    protected void onRespFail(RespBody body) {
    }

    /**
     * This field is static, so all callbacks share it; it holds the path of the latest response or
     * failed request seen by any of them.
     */
    private static String failRequestUrl = "";


    @Override
    public void onFailure(Call<RespBody<T>> call, Throwable t) {
        Logger.e(TAG, "onFailure()", t);
        // The count is checked after the increment: with REQUEST_RETRIES 0, the first failure
        // makes it 1, which is above 0, so onFail runs.
        mRetryCount++;

        if (mRetryCount > ApiConstants.REQUEST_RETRIES) {
            Logger.e(TAG, "onFailure", t);
            onFail(call, t);
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so the retry runs
            // there 200 ms later.
            new Handler().postDelayed(() -> retry(call), 200);
        }
    }


}
