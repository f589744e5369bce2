/*
 * Robolectric tests of Text2Audio and Audio2Audio against a speech service that starts before each
 * test and shuts down after it. Text becomes an audio file, and that file converts into a
 * different RIFF file. Empty text, a non-audio file, a missing file or a stopped service each
 * leave no output file.
 */
package com.fentedex.jisbsq.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import standin.SpeechStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpeechConversionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SpeechStandIn speech;

    @Before
    public void setUp() throws IOException {
        speech = SpeechStandIn.start();
    }

    @After
    public void tearDown() throws IOException {
        speech.shutdown();
    }

    @Test
    public void textAndRecordingComeBackAsAudioFiles() throws IOException {
        File spoken = new File(folder.getRoot(), "spoken.mp3");
        Text2Audio.getWebSocketData("VC_a", "你好呀", spoken.getPath());
        // In this method the local speech is the byte array, and it hides the field of the same
        // name.
        byte[] speech = Files.readAllBytes(spoken.toPath());
        // 0.1 s of 16 kHz 16-bit audio a character, sent in several frames
        assertEquals(44 + 3 * 3200, speech.length);

        File changed = new File(folder.getRoot(), "changed.mp3");
        Audio2Audio.getWebSocketData("VC_b", spoken.getPath(), changed.getPath(), 5);
        byte[] voice = Files.readAllBytes(changed.toPath());
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOf(voice, 4));
        assertFalse(Arrays.equals(speech, voice));
    }

    @Test
    public void errorAnswersAndFailuresLeaveNoFile() throws IOException {
        File out = new File(folder.getRoot(), "out.mp3");
        Text2Audio.getWebSocketData("VC_a", "", out.getPath());
        assertFalse(out.exists());
        Audio2Audio.getWebSocketData("VC_a", folder.newFile("note.txt").getPath(), out.getPath(), 5);
        assertFalse(out.exists());
        Audio2Audio.getWebSocketData("VC_a", folder.getRoot() + "/missing.wav", out.getPath(), 5);
        assertFalse(out.exists());

        // Once the service is shut down mid-test, the request fails, so even valid text leaves no
        // file.
        speech.shutdown();
        Text2Audio.getWebSocketData("VC_a", "你好", out.getPath());
        assertFalse(out.exists());
    }
}
