package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

import io.reactivex.Observable;

/**
 * @描述: 好友api
 */
public interface FriendApi {

    /**
     * 朋友列表
     */
    @FormUrlEncoded
    @POST("friend/list")
    Observable<ResponseBody> listFriends(@FieldMap Map<String, Object> data);

    /**
     * 申请列表
     */
    @FormUrlEncoded
    @POST("friend/listApply")
    Observable<ResponseBody> listFriendApplies(@FieldMap Map<String, Object> data);

    /**
     * 同意申请
     */
    @FormUrlEncoded
    @POST("friend/agree")
    Observable<ResponseBody> agreeFriend(@FieldMap Map<String, Object> options);

    /**
     * 拒绝申请
     */
    @FormUrlEncoded
    @POST("friend/refuse")
    Observable<ResponseBody> refuseFriend(@FieldMap Map<String, Object> options);

    /**
     * 删除好友
     */
    @FormUrlEncoded
    @POST("friend/delete")
    Observable<ResponseBody> deleteFriend(@FieldMap Map<String, Object> data);

    /**
     * 申请好友
     */
    @FormUrlEncoded
    @POST("friend/apply")
    Observable<ResponseBody> applyFriend(@FieldMap Map<String, Object> data);
}
