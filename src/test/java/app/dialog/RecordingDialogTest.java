/*
 * Robolectric test of the recording dialog, run with microphone input fed by the test setup. It
 * drives the dialog's elapsed-time label by idling the main looper and waits on worker-thread
 * results with waitFor. The tests cover re-recording, a sixty-second cap that ends a recording by
 * itself, and a dismissed dialog's timer not affecting the next dialog. Result files are found by
 * comparing the temp directory listing with the one taken before the dialog opened.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.VoiceConfig;

@RunWith(RobolectricTestRunner.class)
public class RecordingDialogTest {
    /**
     * The listener adds each file it receives, so an empty list means no recording has been
     * reported yet.
     */
    private final List<File> results = new ArrayList<>();
    /**
     * These are the temp-directory names taken before the dialog opens, so the files this test
     * created can be separated from older ones.
     */
    private List<String> before;
    private RecordingDialog dialog;
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.feedMicrophone();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This listing is taken before the dialog exists, so the dialog's first file is not in it.
        before = tempFiles();
        dialog = new RecordingDialog(activity);
        dialog.show();
        dialog.setListener(results::add);
    }

    private String time() {
        return ((TextView) dialog.findViewById(R.id.tv_record_voice_time)).getText().toString();
    }

    private static List<String> tempFiles() {
        String[] names = new File(VoiceConfig.tempDir).list();
        // list returns null when the directory does not exist, and that is treated as empty.
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    @Test
    public void reRecordThenEndGivesTheNewWavFile() throws Exception {
        // The short real-time sleep lets the recording thread capture some audio before the
        // re-record.
        Thread.sleep(100);
        TestSupport.click(dialog.findViewById(R.id.tv_again_record));
        // Re-recording first asks for confirmation. The newest dialog is that confirmation, and
        // its sure button is clicked.
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_public_sure));
        assertEquals("已录制 00:00", time());
        // the first take ends and its file is dropped
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("RecordHelper").stream().anyMatch(log -> log.msg.equals("state FINISH")));
        // Only main-looper time is advanced, by 3 seconds, and the label is expected to read
        // 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("已录制 00:02", time());
        Thread.sleep(100);
        TestSupport.click(dialog.findViewById(R.id.tv_end_record));
        TestSupport.waitFor(() -> !results.isEmpty());

        assertFalse(dialog.isShowing());
        List<String> made = tempFiles();
        made.removeAll(before);
        // Sorting the names puts them in creation order, so index 1 is the second take.
        made.sort(null);
        // the first take is dropped, the listener gets the second
        assertEquals(2, made.size());
        assertEquals(List.of(made.get(1)), List.of(results.get(0).getName()));
        try (RandomAccessFile wav = new RandomAccessFile(results.get(0), "r")) {
            // In a canonical 44-byte WAV header the data chunk size is a little-endian int at
            // offset 40. RandomAccessFile reads big-endian, hence reverseBytes.
            wav.seek(40);
            int dataSize = Integer.reverseBytes(wav.readInt());
            assertTrue(dataSize > 0);
            // The data size must equal the file length minus the 44-byte header, so the header was
            // completed after recording stopped.
            assertEquals(wav.length() - 44, dataSize);
        }
    }

    @Test
    public void sixtySecondCapStopsAndReports() {
        // Advancing 60 seconds of main-looper time reaches the cap without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("已录制 01:00", time());
        TestSupport.waitFor(() -> !results.isEmpty());
        assertFalse(dialog.isShowing());
        // The reported file must still exist on disk when it is delivered.
        assertTrue(results.get(0).exists());
    }

    @Test
    public void aDialogClosedByAnOutsideTapLeavesTheNextRecordingRunning() throws InterruptedException {
        // cancel dismisses the dialog the same way a tap outside it does.
        dialog.cancel();
        // Thirty of the first dialog's sixty seconds pass before the next dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        RecordingDialog next = new RecordingDialog(activity);
        next.show();
        next.setListener(results::add);
        // the closed dialog's minute would have ended here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        // The sleep and idle let any stop triggered on a worker thread arrive before the checks
        // below.
        Thread.sleep(300);
        TestSupport.idle();
        assertTrue(next.isShowing());
        TestSupport.click(next.findViewById(R.id.tv_end_record));
        TestSupport.waitFor(() -> !results.isEmpty());
        assertNotNull(results.get(0));
    }
}
