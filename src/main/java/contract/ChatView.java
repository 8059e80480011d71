package contract;

import com.sandy.guoguo.babylib.entity.MdlBaseHttpResp;

/**
 * The chat screen: the remote session's timer and the answers to its requests.
 */
public interface ChatView {

    void onHttpResultK(MdlBaseHttpResp mdl);

    void onHttpResultM(MdlBaseHttpResp mdl);

    void onHttpResultH(MdlBaseHttpResp mdl);

    void onHttpResultV(MdlBaseHttpResp mdl);

    void onHttpResultI(MdlBaseHttpResp mdl);

    void onHttpResultE(MdlBaseHttpResp mdl);

    void onHttpResultL(MdlBaseHttpResp mdl);

    /**
     * Seconds since the session started.
     */
    void updateDuration(long duration);

    void showLoading();

    void dismissLoading();
}
