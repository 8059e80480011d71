package api;

import com.google.gson.reflect.TypeToken;
import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;

import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import prefs.UserSession;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import utils.JsonUtil;

/**
 * Builds the api interfaces against the server named by the system property api.base.url (default: this machine,
 * port 8080), sending the signed-in user's token, and turns each answer into an MdlBaseHttpResp.
 */
public class ApiClient {

    private static Retrofit retrofit;

    public static synchronized <T> T create(Class<T> api) {
        String baseUrl = System.getProperty("api.base.url", "http://127.0.0.1:8080/");
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = UserSession.getToken();
                Request request = chain.request();
                return chain.proceed(token == null ? request : request.newBuilder().header("token", token).build());
            }).build();
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }
        return retrofit.create(api);
    }

    /**
     * Runs the request on a background thread and hands its answer, with Data read as dataType, to the callback on
     * the main thread; a request that failed hands null.
     */
    public static <T> Disposable call(Observable<ResponseBody> request, Type dataType, Consumer<MdlBaseHttpResp<T>> callback) {
        Type type = TypeToken.getParameterized(MdlBaseHttpResp.class, dataType).getType();
        return request.subscribeOn(Schedulers.io())
                .map(body -> JsonUtil.<MdlBaseHttpResp<T>>fromJson(body.string(), type))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, error -> callback.accept(null));
    }
}
