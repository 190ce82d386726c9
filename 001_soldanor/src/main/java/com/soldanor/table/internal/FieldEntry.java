package com.soldanor.table.internal;

import com.soldanor.dispatch.PrefixedName;
import com.soldanor.h.d.loader.DataProviderHolder;
import com.soldanor.h.d.loader.MetadataHandle;

/** A data adapter that adapter sets share, with its own metadata adapter and its full name. */
public class FieldEntry {
    public final DataProviderHolder dataProvider;
    public final MetadataHandle metadata;
    public final PrefixedName name;

    public FieldEntry(DataProviderHolder dataProvider, MetadataHandle metadata, PrefixedName name) {
        this.dataProvider = dataProvider;
        this.metadata = metadata;
        this.name = name;
    }
}
