/*
 * Retrofit form posts for wave records: updateZan, finding one or all waves, and inserting a wave.
 * Each call URL-encodes the map's entries as fields and returns the raw body unparsed.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

import io.reactivex.Observable;

/**
 * 数据统计操作
 */
public interface WaveApi {
    @FormUrlEncoded
    @POST("wave/updateZan")
    Observable<ResponseBody> updateZan(@FieldMap Map<String, Object> data);

    @FormUrlEncoded
    @POST("wave/findWaveAllOne")
    Observable<ResponseBody> findWaveAllOne(@FieldMap Map<String, Object> data);

    @FormUrlEncoded
    @POST("wave/findWaveAll")
    Observable<ResponseBody> findWaveAll(@FieldMap Map<String, Object> data);

    @FormUrlEncoded
    @POST("wave/insertWave")
    Observable<ResponseBody> insertWave(@FieldMap Map<String, Object> data);
}
