/** Stand-in for the Answers add-to-cart event. */
package com.crashlytics.android.answers;

import java.util.Currency;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
    public AddToCartEvent() {
        super("AddToCart");
    }

    public AddToCartEvent putCurrency(Currency value) {
        // Answers would store the currency code.
        return put("currency", value);
    }
}
