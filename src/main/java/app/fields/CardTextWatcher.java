/*
 * Reformats card-number text on every edit into space-separated groups of four and puts the cursor
 * back in the right place. When backspace removes one of the grouping spaces, the digit before it
 * is removed as well. The formatted string is then written back into the owner's u.
 */
package app.fields;

import android.text.Editable;
import android.text.TextWatcher;

public final class CardTextWatcher
implements TextWatcher {
    public boolean suppressed;
    public boolean deleting;
    public int cursorPos;
    public final CardNumberField owner;

    public CardTextWatcher(CardNumberField owner) {
        this.owner = owner;
        // Cleared while the formatted text is written back, so any nested onTextChanged during
        // that write returns at once.
        this.suppressed = true;
        this.deleting = false;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Flags a single-character deletion whose removed character was a space.
        if (count == 1 && after == 0 && s.charAt(start) == ' ') {
            this.deleting = true;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.suppressed) {
            return;
        }
        if (this.deleting) {
            // For example, deleting the space in "1234 5" yields "12345" with start 4. Dropping
            // the character at index 3 gives "1235", and start moves to 3.
            CharSequence tmpS = s.subSequence(0, start - 1);
            if (start < s.length()) {
                tmpS = tmpS.toString() + s.subSequence(start, s.length());
            }
            s = tmpS;
            --start;
            this.deleting = false;
        }
        this.suppressed = false;
        String newStr = this.formatWithSpaces(s, start + count);
        this.owner.u.q(newStr);
        // Capped at 23, the field's maximum length.
        this.owner.u.l(this.cursorPos > 23 ? 23 : this.cursorPos);
        this.suppressed = true;
    }

    /**
     * Groups the characters by four with spaces and records the cursor position for the given index.
     */
    public final String formatWithSpaces(CharSequence s, int index) {
        int len = s.length();
        int charCount = 0;
        StringBuffer out = new StringBuffer();
        // Existing spaces are dropped and a space is added before every 5th, 9th, and so on,
        // non-space character. "12345" becomes "1234 5", and an index equal to the length puts the
        // cursor at 6, the end.
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if (c != ' ') {
                ++charCount;
                if (i != 0 && (charCount & 3) == 1) {
                    out.append(' ');
                }
            }
            if (i == index) {
                this.cursorPos = out.length();
            }
            if (c == ' ') continue;
            out.append(c);
        }
        if (index == len) {
            this.cursorPos = out.length();
        }
        return out.toString();
    }
}
