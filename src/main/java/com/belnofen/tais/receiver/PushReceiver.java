package com.belnofen.tais.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnofen.tais.entity.MdlImMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sandy.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import s2.EventBusPoster;
import utils.JsonUtil;

/**
 * Turns the push service's custom messages into events on the app's bus. The message (extra EXTRA_MESSAGE) is JSON
 * {"type": T, "data": D}: T "invite" / "accepted" / "refused" / "removed" with D the friend's email → 61441 / 61442 /
 * 61444 / 61448 carrying that String; T "control" / "chat" with D a message object (MdlImMessage fields) → 61456 /
 * 61472 carrying the MdlImMessage. Other types are dropped.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final List<String> TYPES = Arrays.asList("invite", "accepted", "refused", "removed", "control", "chat");

    @Override
    public void onReceive(Context context, Intent intent) {
        JsonObject push = JsonParser.parseString(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)).getAsJsonObject();
        int type = TYPES.indexOf(push.get("type").getAsString());
        JsonElement data = push.get("data");
        if (type >= 0) {
            EventBusPoster.post(new MdlEventBus(0xF000 | 1 << type,
                    type < 4 ? data.getAsString() : JsonUtil.fromJson(data.toString(), MdlImMessage.class)));
        }
    }
}
