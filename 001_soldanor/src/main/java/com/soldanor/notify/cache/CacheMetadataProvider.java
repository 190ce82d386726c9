package com.soldanor.notify.cache;

import com.soldanor.interfaces.metadata.MetadataProvider;
import java.io.File;
import java.util.Map;

/** The metadata adapter of the server's built-in cache adapter set; it takes no parameters. */
public class CacheMetadataProvider implements MetadataProvider
{
    public void init(Map params, File configDir)
    {
    }
}
