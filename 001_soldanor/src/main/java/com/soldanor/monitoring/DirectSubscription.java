/*
 * Publishes each log message with its {} placeholders filled left to right by the arguments in
 * order, on the rows that LogSubscription builds.
 */
package com.soldanor.monitoring;

import com.soldanor.logback_bridge.BridgeEvent;

/** Log item with the messages as written, their {} placeholders filled with the arguments. */
final class DirectSubscription extends LogSubscription {

    DirectSubscription(ItemSubscriptionProvider provider, Object itemKey, boolean extended) {
        super(provider, itemKey, extended);
    }

    @Override
    String message(BridgeEvent event) {
        Object[] args = event.getArgumentArray();
        String text = event.getMessage();
        // With no arguments or no text, the message is returned as is, null included.
        if (args == null || text == null) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = text.indexOf("{}", from);
            // Extra arguments are dropped, so "x {}" with [1, 2] gives "x 1".
            if (at < 0) {
                break;
            }
            out.append(text, from, at).append(arg);
            from = at + 2;
        }
        return out.append(text.substring(from)).toString();
    }
}
