/*
 * Talks to the chat api for one friend's conversation and hands each answer to the FriendChatView
 * on the main thread through ApiClient.call. loadMessages asks for one page of history, taking the
 * page number from the inherited currentPage and passing the received list to setPageCount.
 * sendText posts a type-1 message, and uploadFile posts a multipart picture with type "2". A
 * failed history or text request reaches the view as null, while a failed upload calls nothing.
 */
package app.presenter;

import com.belnofen.tais.entity.MdlImMessage;
import com.google.gson.reflect.TypeToken;
import com.sandy.guoguo.babylib.ui.BasePresenter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.ChatApi;
import n1.FriendChatView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The chat with one friend: its history page by page, sending a text and uploading a picture.
 */
public class FilePresenter extends BasePresenter<FriendChatView> {

    private final ChatApi api = ApiClient.create(ChatApi.class);

    public FilePresenter(FriendChatView view) {
        super(view);
    }

    public void loadMessages(String account) {
        Map<String, Object> data = new HashMap<>();
        data.put("email", account);
        data.put("page", currentPage());
        data.put("size", PAGE_SIZE);
        // The Data type is built at run time as List<MdlImMessage>, so Gson reads the JSON list
        // into messages rather than untyped maps.
        ApiClient.<List<MdlImMessage>>call(api.listChatHistory(data), TypeToken.getParameterized(List.class, MdlImMessage.class).getType(), resp -> {
            if (resp != null) {
                // Only a received answer updates the page count; the view is told either way, with
                // null when the request failed.
                setPageCount(resp.Data);
            }
            view.onMessagesLoaded(resp);
        });
    }

    /**
     * Sends a text (control strings too); position is the row it will take.
     */
    public void sendText(String account, String content, int position) {
        Map<String, Object> data = new HashMap<>();
        data.put("receiverEmail", account);
        data.put("msgContent", content);
        data.put("msgType", 1);
        ApiClient.call(api.sendMsg(data), MdlImMessage.class, view::onSendTextResult);
    }

    public void uploadFile(String account, File file, int position) {
        MediaType text = MediaType.parse("text/plain");
        // The picture goes as form part "img" under the file's own name, while the type "2" and
        // the receiver's account go as plain-text parts.
        MultipartBody.Part img = MultipartBody.Part.createFormData("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        ApiClient.<MdlImMessage>call(api.sendMediaMsg(img, RequestBody.create(text, "2"), RequestBody.create(text, account)), MdlImMessage.class, resp -> {
            if (resp != null) {
                view.onSendImageResult(resp);
            }
        });
    }
}
