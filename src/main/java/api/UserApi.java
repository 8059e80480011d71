/*
 * Retrofit form posts for user endpoints: registration, fetching and updating personal data,
 * logoff, and the emil and emilWan calls. Each sends its map as URL-encoded fields and emits the
 * raw response body through an RxJava Observable, which leaves parsing to the caller.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

import io.reactivex.Observable;

public interface UserApi {
    /**
     * Retrofit rejects a null key or value in the field map with IllegalArgumentException when it
     * builds the request.
     */
    @FormUrlEncoded
    @POST("user/emilWan")
    Observable<ResponseBody> getEmilWan(@FieldMap Map<String, Object> data);
    @FormUrlEncoded
    @POST("user/logoff")
    Observable<ResponseBody> logoff(@FieldMap Map<String, Object> data);
    @FormUrlEncoded
    @POST("user/updatePersonal")
    Observable<ResponseBody> updatePersonal(@FieldMap Map<String, Object> data);
    @FormUrlEncoded
    @POST("user/emil")
    Observable<ResponseBody> getEmil(@FieldMap Map<String, Object> data);
    /**
     * 注册用户
     */
    @FormUrlEncoded
    @POST("user/registerUser")
    Observable<ResponseBody> registerUser(@FieldMap Map<String, Object> data);
    @FormUrlEncoded
    @POST("user/onePersonal")
    Observable<ResponseBody> getOnePersonal(@FieldMap Map<String, Object> data);

}
