/*
 * Two Retrofit form posts for JWT authentication, auth and authToken, each sending the map as
 * URL-encoded fields and returning the raw body.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

import io.reactivex.Observable;

public interface JwtApi {
    @FormUrlEncoded
    @POST("jwt/auth")
    Observable<ResponseBody> auth(@FieldMap Map<String, Object> data);
    @FormUrlEncoded
    @POST("jwt/authToken")
    Observable<ResponseBody> authToken(@FieldMap Map<String, Object> data);
}
