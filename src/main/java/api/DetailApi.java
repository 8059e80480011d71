/*
 * One Retrofit GET to details that sends pkgName as the id query and returns the raw body.
 */
package api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

/**
 * @描述: 获取详细信息
 */
public interface DetailApi {
    @GET("details")
    Observable<ResponseBody> fetchDetails(@Query("id") String pkgName);
}
