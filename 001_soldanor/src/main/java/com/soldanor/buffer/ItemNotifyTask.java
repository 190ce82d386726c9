/*
 * Task that asks ItemRequestQueue for the next pending SubscriptionState for the sender's cache
 * and state. When one exists, it builds a RequestTask from that state's request, count and active
 * flag, plus the static tag, and submits it to the cache's dispatcher. finish is then called on
 * the target whether or not anything was submitted.
 */
package com.soldanor.buffer;

import com.soldanor.l.util.AbstractTask;

class ItemNotifyTask extends AbstractTask {
    final RequestTask sender;
    /**
     * Built once in the static initializer and passed to every RequestTask this class creates.
     */
    private static final String tag;

    static {
        // Decodes the obfuscated tag string in place.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // The length check guards the do-while, which would otherwise read index 0 of an empty
        // array.
        if (chars.length > 0) do {
            int key;
            // The key is chosen by the character's position modulo 7 and XORed in place with a
            // fixed constant.
            switch (index % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 5;
                    break;
                case 4:
                    key = 85;
                    break;
                case 5:
                    key = 30;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (67 ^ key));
            index++;
        } while (index < length);
        // Interning makes every ItemNotifyTask share one String instance.
        tag = new String(chars).intern();
    }

    ItemNotifyTask(RequestTask task, Dispatcher dispatcher) {
        super(dispatcher);
        this.sender = task;
    }

    @Override
    public void execute() {
        SubscriptionState state = ItemRequestQueue.pollNextFor(this.sender.cache, RequestTask.getState(this.sender));
        if (state != null) {
            ItemRequestQueue.getDispatcher(this.sender.cache).submit(new RequestTask(this.sender.cache, SubscriptionState.getRequest(state), RequestTask.getState(this.sender), SubscriptionState.getCount(state), SubscriptionState.isActive(state), tag));
        }
        getTarget().finish();
    }
}
