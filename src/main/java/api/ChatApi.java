/*
 * Retrofit declarations for chat-message endpoints, each returning an RxJava Observable of the raw
 * response body for the caller to parse. The form methods send every map entry as a URL-encoded
 * field, while sendMediaMsg posts multipart to the same path as sendMsg.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import java.util.Map;

import io.reactivex.Observable;

public interface ChatApi {
    //发消息
    @FormUrlEncoded
    @POST("chatMsg/sendMsg")
    Observable<ResponseBody> sendMsg(@FieldMap Map<String, Object> data);
    /**
     * Multipart form of sendMsg: the file part carries its own name and content, and msgType and
     * receiverEmail travel as named text parts.
     */
    @Multipart
    @POST("chatMsg/sendMsg")
    Observable<ResponseBody> sendMediaMsg(@Part MultipartBody.Part imgBase64,
                                             @Part("msgType") RequestBody msgType,
                              @Part("receiverEmail") RequestBody receiverEmail);
    @FormUrlEncoded
    @POST("chatMsg/clear")
    Observable<ResponseBody> clearChat(@FieldMap Map<String, Object> data);
    @FormUrlEncoded
    @POST("chatMsg/sendControl")
    Observable<ResponseBody> sendControl(@FieldMap Map<String, Object> data);
    /**
     * 聊天列表
     */
    @FormUrlEncoded
    @POST("chatMsg/historyList")
    Observable<ResponseBody> listChatHistory(@FieldMap Map<String, Object> data);
}
