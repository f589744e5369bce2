/*
 * start installs one dispatcher that upgrades every request to a WebSocket, remembers its path,
 * and handles each text message through answer. answer checks the required fields, builds samples
 * with speak or change, wraps them with wav and sends them in 16384-byte frames before closing
 * with code 1000. start must run before Text2Audio or Audio2Audio connect, because it overwrites
 * their static wsUrl.
 */
package standin;

import com.fentedex.jisbsq.utils.Audio2Audio;
import com.fentedex.jisbsq.utils.Text2Audio;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Speech service stand-in on loopback (MockWebServer with a WebSocket upgrade). /tts turns the
 * text into a 16 kHz WAV tone, 0.1 s a character, its pitch set by the voice type and each
 * character; /vc gives a 16-bit mono WAV back resampled by a factor set by the voice type (pitch
 * and length change). The audio goes out in binary frames, then {"event":"done"}; a bad request
 * gets {"event":"error","message":...}.
 */
public class SpeechStandIn {
    private static final int RATE = 16000;
    private final MockWebServer server = new MockWebServer();

    /** Starts the service and points Text2Audio and Audio2Audio at it. */
    public static SpeechStandIn start() throws IOException {
        SpeechStandIn standIn = new SpeechStandIn();
        standIn.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        answer(path, text, webSocket);
                    }
                });
            }
        });
        standIn.server.start();
        Text2Audio.wsUrl = standIn.server.url("/tts").toString().replaceFirst("^http", "ws");
        Audio2Audio.wsUrl = standIn.server.url("/vc").toString().replaceFirst("^http", "ws");
        return standIn;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private static void answer(String path, String text, WebSocket webSocket) {
        short[] samples = null;
        String error;
        try {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            String voiceType = field(request, "voice_type");
            if (field(request, "appid").isEmpty() || field(request, "token").isEmpty() || voiceType.isEmpty()) {
                error = "appid, token and voice_type are required";
            } else if (path.equals("/tts")) {
                samples = speak(field(request, "text"), 120 + Math.floorMod(voiceType.hashCode(), 240));
                error = samples.length == 0 ? "text is empty" : null;
            } else {
                samples = change(ByteString.decodeBase64(field(request, "audio")), 0.75 + Math.floorMod(voiceType.hashCode(), 6) * 0.1);
                error = samples == null ? "audio is not a 16-bit mono WAV" : null;
            }
        } catch (RuntimeException e) {
            error = "bad request: " + e;
        }
        if (error == null) {
            ByteString wav = ByteString.of(wav(samples));
            for (int i = 0; i < wav.size(); i += 16384) {
                webSocket.send(wav.substring(i, Math.min(wav.size(), i + 16384)));
            }
            webSocket.send("{\"event\":\"done\"}");
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("event", "error");
            answer.addProperty("message", error);
            webSocket.send(answer.toString());
        }
        webSocket.close(1000, null);
    }

    private static String field(JsonObject request, String name) {
        return request.has(name) ? request.get(name).getAsString() : "";
    }

    private static short[] speak(String text, int pitch) {
        short[] samples = new short[text.length() * RATE / 10];
        for (int i = 0; i < samples.length; i++) {
            double hz = pitch * (1 + text.charAt(i * 10 / RATE) % 5 / 10.0);
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return samples;
    }

    // 只认 16 位单声道 WAV：逐块找到 data，按 factor 重采样
    private static short[] change(ByteString audio, double factor) {
        if (audio == null || audio.size() < 12 || !audio.substring(0, 4).utf8().equals("RIFF")
                || !audio.substring(8, 12).utf8().equals("WAVE")) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(audio.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        for (int pos = 12, size; pos + 8 <= in.limit(); pos += 8 + size) {
            String id = audio.substring(pos, pos + 4).utf8();
            size = Math.max(0, in.getInt(pos + 4));
            if (id.equals("fmt ") && (in.getShort(pos + 10) != 1 || in.getShort(pos + 22) != 16)) {
                return null;
            }
            if (id.equals("data")) {
                in.position(pos + 8).limit((int) Math.min(in.limit(), pos + 8L + size));
                ShortBuffer source = in.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                short[] samples = new short[(int) (source.limit() / factor)];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = source.get((int) (i * factor));
                }
                return samples;
            }
        }
        return null;
    }

    private static byte[] wav(short[] samples) {
        ByteBuffer wav = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes());
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2);
        wav.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
        wav.asShortBuffer().put(samples);
        return wav.array();
    }
}
