/*
 * Turns text into an audio file by running one request and reply over a WebSocket while the
 * calling thread blocks. The request is built from string resources plus the voice type and text,
 * then sent. The listener callbacks collect binary frames into memory and set a shared flag, and
 * they release a one-shot latch that the caller waits on for up to thirty seconds. Only after the
 * latch is released is the audio written to disk. If anything fails, the socket is cancelled and
 * the output path is deleted.
 */
package com.fentedex.jisbsq.utils;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.VoiceApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import log.AppLogger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;

/**
 * 文字转语音：一条 JSON 请求发给语音服务（WebSocket），收下服务发回的二进制音频，
 * 收到 {"event":"done"} 后写到 outPath；出错、断开或超时都不留文件。在子线程里调用，会阻塞。
 */
public class Text2Audio {
    /**
     * This is mutable and public, and each call reads it, so changing it redirects every later
     * request.
     */
    public static String wsUrl = "wss://speech.example/tts";

    private static final long TIMEOUT_SECONDS = 30;
    /**
     * One client is shared by every exchange.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The caller's thread blocks here for up to the timeout, so this must not run on the main
     * thread.
     */
    public static void getWebSocketData(String voiceType, String text, String outPath) {
        JsonObject request = newRequest(voiceType);
        request.addProperty("text", text);
        exchange(wsUrl, request, outPath);
    }

    // 请求的公共部分：应用 id、令牌和音色
    static JsonObject newRequest(String voiceType) {
        JsonObject request = new JsonObject();
        request.addProperty("appid", VoiceApplication.appContext.getString(R.string.audio_appid));
        request.addProperty("token", VoiceApplication.appContext.getString(R.string.audio_token));
        request.addProperty("voice_type", voiceType);
        return request;
    }

    /**
     * Binary frames are buffered in memory, and the first text frame ends the exchange. The file
     * is written only if the latch opens within the timeout, that frame's event was "done", and at
     * least one audio byte arrived.
     */
    static void exchange(String url, JsonObject request, String outPath) {
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        CountDownLatch finished = new CountDownLatch(1);
        // The flag is a one-element array so the anonymous listener can set it while the variable
        // stays effectively final.
        boolean[] done = {false};
        WebSocket socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                audio.write(bytes.toByteArray(), 0, bytes.size());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // A frame that is not a JSON object, or has no "event" member, throws a
                // RuntimeException and counts as not done. A frame such as {"event":"error"} is
                // also not done and is logged below.
                try {
                    done[0] = "done".equals(JsonParser.parseString(text).getAsJsonObject().get("event").getAsString());
                } catch (RuntimeException e) {
                    done[0] = false;
                }
                if (!done[0]) {
                    AppLogger.log("Text2Audio", "speech service answered %s", text);
                }
                // Any text frame closes the socket with the normal closure code 1000, whether or
                // not it reported done.
                webSocket.close(1000, null);
                finished.countDown();
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // If the server closes first, the wait ends, but the flag stays false unless a
                // done frame was already seen.
                finished.countDown();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                AppLogger.log("Text2Audio", "speech service failed %s", t);
                finished.countDown();
            }
        });
        // The request is queued on the socket at once. If the connection fails, onFailure releases
        // the latch.
        socket.send(request.toString());
        File out = new File(outPath);
        try {
            // The await returns false on timeout, so a slow service falls through to the cleanup
            // below.
            if (finished.await(TIMEOUT_SECONDS, TimeUnit.SECONDS) && done[0] && audio.size() > 0) {
                try (BufferedSink sink = Okio.buffer(Okio.sink(out))) {
                    sink.write(audio.toByteArray());
                }
                return;
            }
        } catch (InterruptedException | IOException e) {
            AppLogger.log("Text2Audio", "audio not written %s", e);
        }
        // This runs on timeout, failure, interruption, an empty result or a write error. Deleting
        // the file removes anything a failed write left behind.
        socket.cancel();
        out.delete();
    }
}
