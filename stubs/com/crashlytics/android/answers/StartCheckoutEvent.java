/** Stand-in for the Answers start-checkout event. */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
    public StartCheckoutEvent() {
        super("StartCheckout");
    }

    public StartCheckoutEvent putTotalPrice(BigDecimal value) {
        // Kept as given, where Answers stores the total in micro-units.
        return put("totalPrice", value);
    }

    public StartCheckoutEvent putCurrency(Currency value) {
        return put("currency", value);
    }

    public StartCheckoutEvent putItemCount(int value) {
        return put("itemCount", value);
    }
}
