/*
 * A notification carrying a read-only snapshot of a list of strings.
 */
package com.soldanor.mpn.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListNotification extends Notification
{
    public final List<String> items;

    public ListNotification(List<String> items)
    {
        // Copying detaches the caller's list, so later edits there don't show here, and the
        // wrapper rejects edits made through this field.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }
}
