/*
 * Reads a local audio file and adds it, base64-encoded, with n to a request that
 * Text2Audio.newRequest builds from the voice type. It then hands the request to
 * Text2Audio.exchange for the socket round trip.
 */
package com.fentedex.jisbsq.utils;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

/**
 * 音频变声：把 inPath 的音频（base64）和音色发给语音服务，变声后的音频写到 outPath；
 * 协议和失败时不留文件同 Text2Audio。n 原样交给服务。在子线程里调用，会阻塞。
 */
public class Audio2Audio {
    public static String wsUrl = "wss://speech.example/vc";

    public static void getWebSocketData(String voiceType, String inPath, String outPath, int n) {
        JsonObject request = Text2Audio.newRequest(voiceType);
        try (BufferedSource in = Okio.buffer(Okio.source(new File(inPath)))) {
            request.addProperty("audio", in.readByteString().base64());
        } catch (IOException e) {
            // A read failure deletes any existing outPath file, so the caller cannot pick up stale
            // audio from an earlier run.
            new File(outPath).delete();
            return;
        }
        request.addProperty("n", n);
        Text2Audio.exchange(wsUrl, request, outPath);
    }
}
