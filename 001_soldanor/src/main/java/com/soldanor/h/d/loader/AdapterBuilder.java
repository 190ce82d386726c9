package com.soldanor.h.d.loader;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.table.internal.AdapterHolder;
import com.soldanor.table.internal.FieldEntry;

/**
 * Builds an adapter set while it loads. The adapters of a disabled set are created but their
 * inits go to a context that is never started.
 */
public class AdapterBuilder {
    private final AdapterHolder holder = new AdapterHolder();
    private final LoadContext context;

    private AdapterBuilder(LoadContext context) {
        this.context = context;
    }

    public static AdapterBuilder create(String name, LoadContext context, boolean enabled) {
        AdapterBuilder builder = new AdapterBuilder(enabled ? context : new LoadContext());
        builder.holder.setEnabled(enabled);
        return builder;
    }

    public LoadContext getMetadataContext() {
        return context;
    }

    public LoadContext getDataContext() {
        return context;
    }

    public void setMetadata(String name, MetadataHandle handle) {
        holder.setMetadata(name, handle);
    }

    public void addDataAdapter(String name, DataProviderHolder dataAdapter, PrefixedName fullName) {
        holder.addDataAdapter(name, dataAdapter, fullName);
    }

    /** Makes a shared data adapter one of the set's data adapters, under the given name. */
    public void linkDataAdapters(String name, FieldEntry shared) {
        holder.addDataAdapter(name, shared.dataProvider, shared.name);
    }

    public AdapterHolder getAdapterHolder() {
        return holder;
    }
}
