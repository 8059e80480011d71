/*
 * One Retrofit GET to simple.jsp that passes pkgName as the pkgname query and returns the raw
 * body.
 */
package api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

/**
 * @描述: 获取包
 */
public interface PackageApi {
    @GET("simple.jsp")
    Observable<ResponseBody> fetchPackage(@Query("pkgname") String pkgName);
}
