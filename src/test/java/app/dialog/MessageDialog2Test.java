/*
 * Robolectric test of the two-button message dialog. The type number passed to the constructor
 * selects the title and button texts, and one type hides the cancel button. Each button must close
 * the dialog and report to the listener, confirm for the sure button and cancel for the other.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDialog2Test {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * This one list is shared by both dialogs in buttonsCloseAndReport, so the order of the two
     * entries is checked across them.
     */
    private final List<String> calls = new ArrayList<>();

    private MessageDialog2 show(int type) {
        MessageDialog2 dialog = new MessageDialog2(activity, type);
        dialog.show();
        dialog.setListener(new MessageDialog2.MessageDialogListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        return dialog;
    }

    /**
     * Reads a view's text as a String so it can be compared with plain literals.
     */
    private static String text(MessageDialog2 dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void typeChoosesTextsAndButtons() {
        // Type 7 uses both buttons with custom labels.
        MessageDialog2 clear = show(7);
        assertEquals("确定清空全部历史记录吗？", text(clear, R.id.tv_public_title));
        assertEquals("清空", text(clear, R.id.tv_public_sure));
        assertEquals("不清空", text(clear, R.id.tv_public_cancel));

        MessageDialog2 saved = show(5);
        assertEquals("文件保存成功", text(saved, R.id.tv_public_title));
        assertEquals("我知道了", text(saved, R.id.tv_public_sure));
        // Type 5 has a single acknowledge button. The cancel view is GONE, not just empty.
        assertEquals(View.GONE, saved.findViewById(R.id.tv_public_cancel).getVisibility());

        // For type 16 only the title is checked.
        assertEquals("您已退费，需使用请联系客服解决", text(show(16), R.id.tv_public_title));
    }

    @Test
    public void buttonsCloseAndReport() {
        MessageDialog2 first = show(13);
        // The sure button must close the dialog as well as report confirm.
        TestSupport.click(first.findViewById(R.id.tv_public_sure));
        assertFalse(first.isShowing());

        MessageDialog2 second = show(13);
        TestSupport.click(second.findViewById(R.id.tv_public_cancel));
        assertFalse(second.isShowing());
        // Exactly one entry per click shows that each button reports once and only its own event.
        assertEquals(List.of("confirm", "cancel"), calls);
    }
}
