/*
 * Used as an input filter for text-to-speech input. Each inserted character is checked by its
 * Unicode category, and surrogates, other symbols, private-use, format and control characters are
 * dropped, except that a newline is kept.
 */
package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 文字转语音的输入过滤：去掉表情等无法朗读的字符（代理对、符号、控制字符）
 */
public class InputCharFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // A character outside the Basic Multilingual Plane, such as an emoji, arrives as two
            // chars that are both SURROGATE, so both halves are removed together. Inserting "a" +
            // emoji + "b" (4 chars) keeps "ab".
            int type = Character.getType(c);
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type == Character.PRIVATE_USE
                    || (type == Character.CONTROL && c != '\n') || type == Character.FORMAT) {
                continue;
            }
            kept.append(c);
        }
        // 没有被过滤的字符时保持原输入
        return kept.length() == end - start ? null : kept;
    }
}
