/*
 * Card-number input whose text is grouped in fours by CardTextWatcher and whose value is read back
 * without spaces. Optional "regex" rules from the JSON, each with a pattern, a prefix and an
 * isCheck flag, decide how b() validates. The first rule whose pattern matches settles the result.
 * If no rule matches, the number must have 13 to 19 digits and pass the Luhn check.
 */
package app.fields;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.unionpay.mobile.android.widgets.a_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import a9.JsonUtils;

public final class CardNumberField
extends a_2 {
    public TextWatcher watcher;
    public ArrayList<CardRule> rules = null;

    public CardNumberField(Context context, int id, JSONObject json, String metaJson) {
        super(context, id, json, metaJson, (byte) 0);
        CardTextWatcher cardWatcher = (CardTextWatcher) (this.watcher = new CardTextWatcher(this));
        this.rules = null;
        this.u.g(cardWatcher);
        // A limit of 23 leaves room for 19 digits plus the 4 group spaces.
        this.u.f(new InputFilter.LengthFilter(23));
        this.u.e(2);
        if (this.j) {
            this.u.setEnabled(false);
        }
        JSONArray regex = JsonUtils.getArray(json, "regex");
        if (regex != null) {
            if (this.rules == null) {
                this.rules = new ArrayList<CardRule>();
            }
            for (int i = 0; i < regex.length(); ++i) {
                JSONObject obj = (JSONObject) JsonUtils.itemAt(regex, i);
                if (obj == null) continue;
                this.rules.add(new CardRule(obj));
            }
        }
    }

    @Override
    public final String h() {
        return "_input_cardNO";
    }

    @Override
    public final String a() {
        // Removes the grouping spaces that CardTextWatcher inserts.
        String v = this.j ? this.k() : this.u.k();
        return v.replace(" ", "");
    }

    /**
     * A rule with a null pattern can never match, so it is passed over. A matching rule with
     * checking on runs Luhn over prefix + number; one with checking off accepts any length from 13
     * to 19.
     */
    @Override
    public final boolean b() {
        boolean ok = false;
        if (this.j) {
            return true;
        }
        String cardNo = this.a();
        if (this.rules != null && this.rules.size() > 0) {
            for (int i = 0; i < this.rules.size(); ++i) {
                CardRule r = this.rules.get(i);
                if (r.getPattern() != null) {
                    ok = cardNo.matches(r.getPattern());
                }
                if (!ok) continue;
                if (r.isCheckEnabled()) {
                    String ext = r.getPrefix() + cardNo;
                    return CardNumberField.luhnCheck(ext);
                }
                return 13 <= cardNo.length() && 19 >= cardNo.length();
            }
        }
        // Used when there are no rules or none matched.
        return 13 > cardNo.length() || 19 < cardNo.length() ? false : CardNumberField.luhnCheck(cardNo);
    }

    /**
     * Luhn check: the last character is the check digit of the preceding digits.
     */
    public static boolean luhnCheck(String cardNumber) {
        int sum = 0;
        int position = 0;
        // Walks leftward from the digit before the check digit and doubles every second digit,
        // starting with that one. d*2/10 + d*2%10 sums the digits of the product, so 7 becomes 14
        // and then 5. For "18": 1 doubles to 2, and the expected check digit is 10-2=8, so the
        // check passes.
        for (int i = cardNumber.length() - 2; i >= 0; --i) {
            int d = cardNumber.charAt(i) - 48;
            if (position % 2 == 0) {
                d = d * 2 / 10 + d * 2 % 10;
            }
            sum += d;
            ++position;
        }
        // A sum that is already a multiple of 10 needs the check digit '0'.
        return (sum % 10 == 0 ? '0' : (char)((10 - sum % 10) + 48)) == cardNumber.charAt(cardNumber.length() - 1);
    }

    public final class CardRule {
        public String pattern;
        public String prefix;
        public String checkEnabled;

        public CardRule(JSONObject json) {
            this.pattern = null;
            this.prefix = null;
            this.checkEnabled = null;
            this.pattern = JsonUtils.getString(json, "pattern");
            this.prefix = JsonUtils.getString(json, "prefix");
            this.checkEnabled = JsonUtils.getString(json, "isCheck");
        }

        public final String getPattern() {
            return this.pattern;
        }

        public final String getPrefix() {
            return this.prefix;
        }

        public final boolean isCheckEnabled() {
            // Checking stays on unless isCheck is exactly "false", ignoring case; a missing flag
            // means on.
            if (this.checkEnabled != null && "false".equalsIgnoreCase(this.checkEnabled)) {
                return false;
            }
            return true;
        }
    }

}
