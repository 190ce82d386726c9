/*
 * Multimap from ItemKey to ItemStats. A key with one item stores that item directly. A second item
 * under the same key switches the entry to an ArrayList, and a removal that leaves one item
 * collapses it back. itemCount and totalLength, the sum of every item's getValues() length, change
 * with each add and remove, so toArray can size its result without counting. Keys are recomputed
 * from getState().getKey() on each call, so an item's key must not change while it is indexed.
 */
package com.soldanor.buffer;

import com.soldanor.g.cache.ItemKey;
import com.soldanor.g.cache.ItemStats;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ItemIndex {
    /**
     * Each value is either a single ItemStats or an ArrayList holding at least two items; a list
     * never stays at size one or empty.
     */
    private final HashMap itemsByKey = new HashMap();
    private int itemCount = 0;
    private int totalLength = 0;

    public void addItem(ItemStats item) {
        ItemKey key = item.getState().getKey();
        int requestError = SlotRegistry.tokenCheck();
        Object obj = this.itemsByKey.get(key);
        // The first item for a key is stored directly and counted; with a nonzero requestError the
        // method returns here.
        if (obj == null) {
            this.itemsByKey.put(key, item);
            if (requestError != 0) {
                this.itemCount++;
                this.totalLength += item.getValues().length;
                return;
            }
        }
        // A second item under a key replaces the single entry with a list; existing A plus new B
        // gives [A, B].
        if (obj instanceof ItemStats) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(obj);
            arrayList.add(item);
            this.itemsByKey.put(key, arrayList);
            if (requestError == 0) {
                ((ArrayList) obj).add(item);
            }
        } else {
            ((ArrayList) obj).add(item);
        }
        this.itemCount++;
        this.totalLength += item.getValues().length;
    }

    /**
     * Items are compared with matches() rather than identity. Only the first match is removed, and
     * false means no entry matched.
     */
    public boolean removeItem(ItemStats item) {
        ItemKey key = item.getState().getKey();
        int requestError = SlotRegistry.tokenCheck();
        Object obj = this.itemsByKey.get(key);
        if (obj == null) {
            return false;
        }
        if (obj instanceof ItemStats) {
            if (((ItemStats) obj).matches(item)) {
                this.itemsByKey.remove(key);
                this.itemCount--;
                this.totalLength -= item.getValues().length;
                return true;
            }
            return false;
        }
        ArrayList arrayList = (ArrayList) obj;
        int i = 0;
        while (i < arrayList.size()) {
            if (((ItemStats) arrayList.get(i)).matches(item)) {
                arrayList.remove(i);
                this.itemCount--;
                this.totalLength -= item.getValues().length;
                // A list reduced to one element is replaced by that element, which keeps the
                // invariant on itemsByKey.
                if (arrayList.size() == 1) {
                    ItemStats remaining = (ItemStats) arrayList.get(0);
                    this.itemsByKey.put(key, remaining);
                }
                return true;
            }
            i++;
            if (requestError == 0) {
                break;
            }
        }
        return false;
    }

    public void clear() {
        this.itemsByKey.clear();
        this.itemCount = 0;
        this.totalLength = 0;
    }

    /**
     * The result is sized by itemCount, and its order follows HashMap iteration, which is
     * unspecified.
     */
    public ItemStats[] toArray() {
        ItemStats[] items = new ItemStats[this.itemCount];
        int requestError = SlotRegistry.tokenCheck();
        Iterator it = this.itemsByKey.values().iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            collect: {
                if (next instanceof ItemStats) {
                    items[i] = (ItemStats) next;
                    i++;
                    if (requestError != 0) {
                        break collect;
                    }
                }
                ArrayList arrayList = (ArrayList) next;
                int j = 0;
                while (j < arrayList.size()) {
                    items[i] = (ItemStats) arrayList.get(j);
                    i++;
                    j++;
                    if (requestError == 0) {
                        break;
                    }
                }
            }
            if (requestError == 0) {
                break;
            }
        }
        return items;
    }

    /**
     * For a key with several items, the internal list itself is returned, so changing it bypasses
     * itemCount and totalLength.
     */
    public List getItems(ItemKey key) {
        Object obj = this.itemsByKey.get(key);
        if (obj == null) {
            return Collections.emptyList();
        }
        if (obj instanceof ItemStats) {
            return Collections.singletonList(obj);
        }
        return (List) obj;
    }

    /**
     * Returns null both when the key is absent and when several items share it.
     */
    public ItemStats getSingleItem(ItemKey key) {
        Object obj = this.itemsByKey.get(key);
        if (obj == null) {
            return null;
        }
        return obj instanceof ItemStats ? (ItemStats) obj : null;
    }

    /**
     * Counts distinct keys, not items: three items under two keys give 2 here and 3 from
     * getItemCount.
     */
    public int keyCount() {
        return this.itemsByKey.size();
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getTotalLength() {
        return this.totalLength;
    }
}
