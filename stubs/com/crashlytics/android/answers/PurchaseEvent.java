/** Stand-in for the Answers purchase event. */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent() {
        super("Purchase");
    }

    public PurchaseEvent putItemPrice(BigDecimal value) {
        // Kept as given, where Answers stores the price in micro-units and the currency as its
        // code.
        return put("itemPrice", value);
    }

    public PurchaseEvent putCurrency(Currency value) {
        return put("currency", value);
    }

    public PurchaseEvent putItemName(String value) {
        return put("itemName", value);
    }

    public PurchaseEvent putItemType(String value) {
        return put("itemType", value);
    }

    public PurchaseEvent putItemId(String value) {
        return put("itemId", value);
    }

    public PurchaseEvent putSuccess(boolean value) {
        return put("success", value);
    }
}
