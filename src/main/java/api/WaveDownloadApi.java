/*
 * Single Retrofit form post to down/insertWave. It shares the insertWave name with WaveApi but
 * uses the down path.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

import io.reactivex.Observable;

/**
 * 统计一个下载量
 */
public interface WaveDownloadApi {
    @FormUrlEncoded
    @POST("down/insertWave")
    Observable<ResponseBody> insertDown(@FieldMap Map<String, Object> data);
}
