/*
 * Builds and starts every adapter set the server runs, plus the built-in ones, from configuration
 * files. load() first registers built-in adapters: always one subscription adapter, and a default
 * adapter and a cache provider when SecurityChecker is enabled. It then reads standalone
 * data-adapter files, when the reader is XML-based, into providersByName, and adapter-set files
 * into adaptersByName. Adapter sets may link providers by name, so the standalone files must be
 * read first. One LoadContext is shared across all of these steps and started once everything is
 * registered; after that, each AdapterHolder is started.
 */
package com.soldanor.h.d.loader;

import com.soldanor.classloading.ClassLoaders;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.dispatch.PrefixedName;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.ConfigurationException;
import com.soldanor.init.Logger;
import com.soldanor.init.XmlParser;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.monitoring.ItemSubscriptionProvider;
import com.soldanor.monitoring.SubscriptionState;
import com.soldanor.h.d.loader.SecurityChecker;
import com.soldanor.notify.cache.CacheDataProvider;
import com.soldanor.notify.cache.CacheMetadataProvider;
import com.soldanor.registry.Context;
import com.soldanor.registry.ProviderHub;
import com.soldanor.table.internal.AbstractQueueHandler;
import com.soldanor.table.internal.AbstractSessionHandler;
import com.soldanor.table.internal.AdapterHolder;
import com.soldanor.table.internal.AdapterKinds;
import com.soldanor.table.internal.FieldEntry;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdapterSetLoader extends AbstractLoader
{
  /**
   * Source of adapter definitions. It is chosen once in the constructor and decides which file
   * lists and XML elements load() reads.
   */
  private final AdapterSource reader;
  

  private final Logger logger;
  
  /**
   * Taken from the reader at construction. When false, metadataAdapter is null, and every path
   * that needs it must either check this flag or assert it.
   */
  private final boolean metadataEnabled;
  
  /**
   * Parent deployer for adapter sets whose class is not built in and for standalone providers;
   * each of those gets its own child deployer. Null when metadata is disabled.
   */
  private final AdapterDeployer metadataAdapter;
  
  /**
   * Parent deployer for adapter sets whose class AdapterKinds reports as built in; always created.
   */
  private final AdapterDeployer dataAdapter;
  
  /**
   * Adapter sets keyed by name, filled during load() and started in startAdapters. The getter and
   * providersOf hand out this same map, not a copy.
   */
  private final Map<String, AdapterHolder> adaptersByName;
  
  /**
   * Standalone provider pairs that adapter sets can link by name. Names here must not also be used
   * in adaptersByName, and loadAdapters enforces this.
   */
  private final Map<String, FieldEntry> providersByName;
  
  /**
   * Picks the definition source. A configuration helper from the provider factory, when there is a
   * factory and it returns one, takes precedence; otherwise DefaultAdapterSource is used.
   */
  public AdapterSetLoader(Context context, WorkerGroup timer, Logger logger)
  {
    super(context, timer, logger);
    
    this.adaptersByName = new HashMap();
    this.providersByName = new HashMap();
    
    this.logger = logger;
    
    // Stays null when ProviderHub has no provider factory, or when the factory returns no helper;
    // either way this falls through to the default source.
    KextProviderConfHelper optKextHelper = null;
    if (ProviderHub.providerFactory != null) {
      KextLogger kextLogger = KextLoggingServices.getLogger(logger);
      optKextHelper = ProviderHub.providerFactory.getProviderConfHelper(ConfigReader.getConfigFile(), kextLogger);
    }
    

    if (optKextHelper != null) {
      this.reader = new ProviderConfSource(optKextHelper);
    } else {
      this.reader = new DefaultAdapterSource(context, logger);
    }
    
    this.metadataEnabled = this.reader.isMetadataEnabled();
    // The metadata deployer exists only if the reader enables metadata. This is why load,
    // loadAdapter and createProvider all guard on metadataEnabled before using it.
    this.metadataAdapter = (this.metadataEnabled ? new AdapterDeployer(decryptString(2620, -22253), ClassLoaders.getMetadataLoader()) : null);
    

    this.dataAdapter = new AdapterDeployer(decryptString(2579, -25443), ClassLoaders.getDataLoader());
  }
  
  public Map<String, AdapterHolder> getAdaptersByName()
  {
    return this.adaptersByName;
  }
  
  public Map<String, FieldEntry> getProvidersByName()
  {
    return this.providersByName;
  }
  
  /**
   * Runs the whole load in a fixed order: built-ins, then standalone providers, then adapter sets,
   * then start. Any checked or wrapped failure propagates, and the finally block still logs which
   * deployers were used.
   */
  public void load()
    throws LoadException, MetadataProviderException, DataProviderException, ConfigurationException, IOException, AbstractQueueHandler, AbstractSessionHandler
  {
    // Set only after startAdapters returns, so the finally block can tell a completed load from
    // one cut short by an exception.
    boolean success = false;
    try
    {
      if (this.metadataEnabled)
      {
        // The metadata deployer folder is added before anything else, so that classes placed there
        // are visible to every child deployer created later.
        File configDir = ConfigReader.resolveFile(decryptString(2593, -5179), decryptString(2589, -28976));
        try
        {
          this.metadataAdapter.addFolder(configDir);
        }
        catch (MalformedURLException e)
        {
          throw new LoadException(decryptString(2564, 4417) + e);
        }
      }
      // This one context is passed to every builder and provider holder created below, and it is
      // started only once, in startAdapters.
      LoadContext context = new LoadContext();
      loadMetadataAdapter();
      // The default adapter and the cache provider are registered only under this check.
      // loadAdapter relies on the same check when it looks up the cache provider, so the two
      // conditions must stay in step.
      if (SecurityChecker.isEnabled())
      {
        loadDefaultAdapter();
        

        loadBuiltinAdapter();
      }
      this.logger.info(decryptString(2580, -15564));
      File xmlFile = ConfigReader.getFile(decryptString(2576, -27184), (File)null);
      
      List<File> dataConfFiles = this.reader.listAdapterFiles(xmlFile);
      // Only an XML-based reader has standalone data-adapter files. They are loaded before
      // loadAdapters because linkExistingAdapter looks up their names in providersByName.
      if ((this.reader instanceof XmlAdapterSource))
      {
        List<File> dataAdapterFiles = ((XmlAdapterSource)this.reader).listDataAdapterFiles(xmlFile);
        loadDataAdapters(dataAdapterFiles, context);
      }
      loadAdapters(dataConfFiles, context);
      
      startAdapters(context);
      success = true;
    }
    finally
    {
      // The summaries below are logged only at info level. The data deployer's summary appears
      // only if some built-in adapter set used it.
      if (this.logger.isInfoEnabled()) {
        if (!success) {
          this.logger.info(decryptString(2578, -24394)); } else {
          this.logger.info(decryptString(2616, 16133)); } if (this.metadataEnabled) {
          // The label passed for the metadata deployer depends on success; the other summaries
          // always get the same label.
          this.metadataAdapter.logSummary(this.logger, success ? decryptString(2591, 8595) : decryptString(2581, 29113)); }
        if (this.dataAdapter.isUsed()) {
          this.dataAdapter.logSummary(this.logger, decryptString(2581, 29113));
        }
        if ((this.metadataEnabled) || (this.sharedDeployer.isUsed())) {
          this.sharedDeployer.logSummary(this.logger, decryptString(2581, 29113));
        }
      }
    }
    // Reached only when no exception escaped, so this message marks a completed load.
    this.logger.info(decryptString(2619, 23456));
  }
  
  /**
   * Registers the always-present subscription adapter set. It pairs a SubscriptionState metadata
   * provider with an ItemSubscriptionProvider data provider, whose prefixed name combines the
   * adapter name and the data adapter name.
   */
  private void loadMetadataAdapter()
    throws MetadataProviderException, DataProviderException, LoadException
  {
    this.logger.info(decryptString(2563, 14875));
    try
    {
      AdapterHolder adapter = new AdapterHolder();
      
      MetadataProvider mdp = new SubscriptionState();
      String adapterName = decryptString(2601, -5109);
      MetadataHandle metadataHandle = new MetadataHandle(this, mdp, adapterName, true);
      adapter.setMetadata(adapterName, metadataHandle);
      this.logger.info(decryptString(2623, -30236));
      // Each provider is initialised right after it is wrapped, with empty parameters and no
      // configuration directory.
      mdp.init(new HashMap(), null);
      


      DataProvider dp = new ItemSubscriptionProvider(decryptString(2605, 6943));
      String dataAdapterName = decryptString(2562, -13499);
      PrefixedName prefixedName = PrefixedName.of(adapterName, dataAdapterName);
      DataProviderHolder dpHolder = 
      
        new DataProviderHolder(this, dp, prefixedName.toString(), workerGroup);
      adapter.addDataAdapter(dataAdapterName, dpHolder, prefixedName);
      this.logger.info(decryptString(2606, 18117));
      dp.init(null, null);
      // The set is added to the map only after both init calls succeed, so a failure leaves
      // adaptersByName untouched.
      this.adaptersByName.put(adapterName, adapter);
    }
    catch (RuntimeException e)
    {
      this.logger.error(decryptString(2587, -477), e);
      throw new LoadException(decryptString(2597, -32766), e);
    }
    catch (Error e)
    {
      this.logger.error(decryptString(2587, -477), e);
      throw new LoadException(decryptString(2597, -32766), e);
    }
  }
  
  /**
   * Registers an adapter set whose metadata handle wraps no provider and which has no data
   * adapters. Nothing is initialised here, and put replaces any set already stored under the same
   * name.
   */
  private void loadDefaultAdapter()
  {
    AdapterHolder dfAdapter = new AdapterHolder();
    String dfName = decryptString(2582, 2541);
    MetadataHandle dfHandle = new MetadataHandle(this, null, dfName, true);
    dfAdapter.setMetadata(dfName, dfHandle);
    this.adaptersByName.put(dfName, dfAdapter);
  }
  
  /**
   * Creates the cache metadata and data providers and stores them as a FieldEntry in
   * providersByName, not as an adapter set. loadAdapter later links this entry into each adapter
   * set under systemAdapterName.
   */
  private void loadBuiltinAdapter()
    throws MetadataProviderException, DataProviderException, LoadException
  {
    this.logger.info(decryptString(2574, -3093));
    try
    {
      MetadataProvider mdp = new CacheMetadataProvider();
      String adapterName = internalAdapterName;
      MetadataHandle metadataHandle = new MetadataHandle(this, mdp, adapterName, false);
      this.logger.info(decryptString(2575, -18398));
      mdp.init(new HashMap(), null);
      

      DataProvider dp = new CacheDataProvider();
      // Unlike loadMetadataAdapter, the prefixed name here is built from the adapter name alone,
      // with no data-adapter part.
      PrefixedName prefixedName = PrefixedName.ofName(adapterName);
      DataProviderHolder dpHolder = 
      
        new DataProviderHolder(this, dp, prefixedName.toString(), workerGroup);
      this.logger.info(decryptString(2621, -6164));
      dp.init(null, null);
      FieldEntry providerData = new FieldEntry(dpHolder, metadataHandle, prefixedName);
      // This must run at most once per loader, because nothing else removes the entry once it is
      // stored.
      assert !this.providersByName.containsKey(adapterName);
      this.providersByName.put(adapterName, providerData);
    }
    catch (RuntimeException e)
    {
      this.logger.error(decryptString(2607, -13286), e);
      throw new LoadException(decryptString(2622, -18175), e);
    }
    catch (Error e)
    {
      this.logger.error(decryptString(2587, -477), e);
      throw new LoadException(decryptString(2597, -32766), e);
    }
  }
  
  /**
   * Reads each standalone data-adapter file. For every element it builds a FieldEntry through
   * createProvider and stores it in providersByName under the definition's name. The first failing
   * file ends the whole load.
   */
  private void loadDataAdapters(List<File> dataConfFiles, LoadContext context) throws ConfigurationException, IOException, LoadException
  {
    XmlAdapterSource dataReader = (XmlAdapterSource)this.reader;
    for (File dataXmlFile : dataConfFiles)
    {
      this.logger.info(decryptString(2583, 20752) + dataXmlFile.getAbsolutePath());
      try
      {
        Document document = XmlParser.parse(XmlParser.open(dataXmlFile), this.logger);
        
        // Each element yields two definitions. The first holds the metadata class and class path
        // but no name, and the second holds the name shared by the whole pair.
        List<Element> elements = dataReader.getDataAdapterSetElements(document);
        for (Element element : elements)
        {
          AdapterDefinition dataDef = dataReader.getMetadataDefinition(element);
          AdapterDefinition itemDef = dataReader.getDataAdapterSetDefinition(element);
          // A duplicate name is rejected before any deployer or holder is created, so the first
          // definition keeps its entry.
          if (this.providersByName.containsKey(itemDef.name)) {
            throw new ConfigurationException(decryptString(2598, 8631) + itemDef.name);
          }
          assert dataDef.name == null;
          FieldEntry providerData = createProvider(context, dataXmlFile, dataDef, itemDef);
          
          this.providersByName.put(itemDef.name, providerData);
          this.logger.info(decryptString(2594, -3437) + itemDef.name);
        }
      }
      catch (RuntimeException e)
      {
        this.logger.error(decryptString(2577, 2388) + dataXmlFile.getCanonicalPath(), e);
        
        throw new LoadException(decryptString(2618, -5822), e);
      }
      catch (Error e)
      {
        this.logger.error(decryptString(2610, 26649) + dataXmlFile.getCanonicalPath(), e);
        
        throw new LoadException(decryptString(2600, 24181), e);
      }
    }
  }
  
  /**
   * Reads each adapter-set file. It validates each element, builds the set through an
   * AdapterBuilder and loadAdapter, and then registers the resulting holder under the set's name.
   */
  private void loadAdapters(List<File> fileList, LoadContext context) throws ConfigurationException, IOException, LoadException
  {
    for (File adapterXmlFile : fileList)
    {
      this.logger.info(decryptString(2602, -7133) + adapterXmlFile.getAbsolutePath());
      try
      {
        Document document = XmlParser.parse(XmlParser.open(adapterXmlFile), this.logger);
        
        List<Element> elements = this.reader.getAdapterSetElements(document);
        for (Element element : elements)
        {
          AdapterDefinition def = this.reader.getAdapterSetDefinition(element);
          
          // Inline data providers come from any reader, but references to standalone providers
          // exist only for an XML-based reader; otherwise an empty set is used.
          Set<AdapterDefinition> providingData = this.reader.getDataProviders(element);
          Set<AdapterDefinition> existingDataAdapters; if ((this.reader instanceof XmlAdapterSource)) {
            existingDataAdapters = ((XmlAdapterSource)this.reader).getDataAdapterRefs(element);
          } else {
            existingDataAdapters = new HashSet();
          }
          boolean enableAdapters = DefaultAdapterSource.isEnabled(element);
          
          // An adapter set needs at least one data adapter, whether inline or referenced. For
          // example, a set with no inline providers and no references fails here, naming the set.
          if ((providingData.isEmpty()) && (existingDataAdapters.isEmpty()))
          {

            throw new ConfigurationException(decryptString(2596, -19218) + def.name);
          }
          // A set name must be unique among adapter sets and must also not match a standalone
          // provider name, since both share one namespace.
          if (this.adaptersByName.containsKey(def.name)) {
            throw new ConfigurationException(decryptString(2565, -8053) + def.name);
          }
          if (this.providersByName.containsKey(def.name)) {
            throw new ConfigurationException(decryptString(2611, 30473) + def.name + decryptString(2566, -10474));
          }
          
          AdapterBuilder builder = AdapterBuilder.create(def.name, context, enableAdapters);
          
          loadAdapter(builder, adapterXmlFile.getParentFile(), def, providingData, existingDataAdapters);
          
          // The holder is stored only after loadAdapter finishes, so a failing set is never
          // half-registered.
          this.adaptersByName.put(def.name, builder.getAdapterHolder());
          this.logger.info(decryptString(2584, 3118) + def.name);
        }
      }
      catch (RuntimeException e)
      {
        this.logger.error(decryptString(2617, -24761) + adapterXmlFile.getCanonicalPath(), e);
        
        throw new LoadException(decryptString(2592, -23002), e);
      }
      catch (Error e)
      {
        this.logger.error(decryptString(2568, 1145) + adapterXmlFile.getCanonicalPath(), e);
        
        throw new LoadException(decryptString(2586, 27021), e);
      }
    }
  }
  
  /**
   * Starts the shared context first and then each adapter set. A StartException is logged and
   * turned into a LoadException that carries only its cause.
   */
  private void startAdapters(LoadContext context) throws LoadException, AbstractQueueHandler, AbstractSessionHandler
  {
    this.logger.info(decryptString(2599, -9966));
    // With SecurityChecker enabled, the two entries added by loadMetadataAdapter and
    // loadDefaultAdapter make a size of two mean that no adapter set came from the files. When it
    // is disabled, a size of two means exactly one such set was loaded.
    if (this.adaptersByName.entrySet().size() == 2) {
      this.logger.warn(decryptString(2570, -29827));
    }
    try
    {
      context.start();
    }
    catch (StartException e)
    {
      this.logger.error(e.getMessage(), e.getCause());
      throw new LoadException(decryptString(2569, 21277), e.getCause());
    }
    // The sets are started in HashMap iteration order, which has no relation to the order of the
    // files or the elements.
    for (AdapterHolder adapter : this.adaptersByName.values()) {
      adapter.start(this.logger);
    }
  }
  
  /**
   * Fills one builder in this order: deployer, metadata handle, inline data providers, referenced
   * providers, then, with SecurityChecker enabled, the cache provider.
   */
  private void loadAdapter(AdapterBuilder builder, File parentDir, AdapterDefinition adapterDef, Set<AdapterDefinition> providingData, Set<AdapterDefinition> existingDataAdapters)
    throws ConfigurationException, LoadException
  {
    AdapterDeployer deployer;
    // A built-in adapter class gets a child of the data deployer. Any other class requires
    // metadata to be enabled and gets a child of the metadata deployer; otherwise the load fails.
    if (AdapterKinds.isBuiltin(adapterDef.adapterClass))
    {
      deployer = new AdapterDeployer(adapterDef.name + decryptString(2560, -32263), this.dataAdapter);
    }
    else
    {
      if (this.metadataEnabled) {
        deployer = new AdapterDeployer(adapterDef.name + decryptString(2572, 26857), this.metadataAdapter);
      } else {
        throw new LoadException(decryptString(2595, -10936));
      }
    }
    try
    {
      // The folder holding the set's XML file becomes part of the child deployer, and class paths
      // in the definitions are copied relative to it.
      deployer.addFolder(parentDir);
    }
    catch (MalformedURLException e)
    {
      throw new LoadException(decryptString(2567, -6084) + e);
    }
    // The kind of metadata handle depends on SecurityChecker: enabled gives a SubscriptionHandle,
    // disabled gives a plain MetadataHandle.
    if (SecurityChecker.isEnabled()) {
      registerMetadataProvider(builder, parentDir, deployer, adapterDef);
    } else {
      registerDataProvider(builder, parentDir, deployer, adapterDef);
    }
    for (AdapterDefinition dp : providingData) {
      registerItemProvider(builder, parentDir, deployer, adapterDef.name, dp);
    }
    for (AdapterDefinition dp : existingDataAdapters) {
      linkExistingAdapter(builder, dp);
    }
    if (SecurityChecker.isEnabled())
    {
      // This lookup relies on loadBuiltinAdapter having run under the same SecurityChecker
      // condition in load; the assert checks that it did.
      FieldEntry systemData = this.providersByName.get(internalAdapterName);
      String systemName = systemAdapterName;
      assert systemData != null;
      // A configured data adapter must not already use systemAdapterName, because the cache
      // provider is linked under that name next.
      if (builder.getAdapterHolder().hasAdapter(systemName)) {
        throw new ConfigurationException(decryptString(2571, 21367) + systemName + decryptString(2590, 16305));
      }
      builder.linkDataAdapters(systemName, systemData);
    }
  }
  

  /**
   * Builds a standalone provider pair that shares one child of the metadata deployer. The metadata
   * definition gets the data definition's name because its own name is null; the prefixed name
   * uses only that name.
   */
  private FieldEntry createProvider(LoadContext context, File xmlFile, AdapterDefinition dataDef, AdapterDefinition itemDef)
    throws ConfigurationException, LoadException
  {
    // The metadata deployer is null when metadata is disabled; this is only reached from
    // loadDataAdapters, which runs for an XML-based reader.
    assert this.metadataEnabled;
    AdapterDeployer metadataDeployer = new AdapterDeployer(itemDef.name + decryptString(2603, 879), this.metadataAdapter);
    File metaParentDir = xmlFile.getParentFile();
    try
    {
      metadataDeployer.addFolder(metaParentDir);
    }
    catch (MalformedURLException e)
    {
      throw new LoadException(decryptString(2561, 26437) + e);
    }
    // Each class path is copied into the deployer before the holder that loads from it is
    // constructed.
    FileCopier.copy(dataDef.classPath, metaParentDir, metadataDeployer);
    assert dataDef.name == null;
    AdapterDefinition metadataDef = new AdapterDefinition(itemDef.name, dataDef.adapterClass, dataDef.classPath);
    
    MetadataHandle handle = new MetadataHandle(this, metadataDef, metaParentDir, metadataDeployer, context);
    FileCopier.copy(itemDef.classPath, metaParentDir, metadataDeployer);
    PrefixedName prefixedName = PrefixedName.ofName(itemDef.name);
    DataProviderHolder dpHolder = new DataProviderHolder(this, itemDef, prefixedName, metaParentDir, metadataDeployer, context);
    
    return new FieldEntry(dpHolder, handle, prefixedName);
  }
  
  /**
   * Copies the definition's class path into the set's deployer, then installs a MetadataHandle
   * built with the builder's metadata context.
   */
  private void registerDataProvider(AdapterBuilder builder, File parentDir, AdapterDeployer deployer, AdapterDefinition handlerDef)
    throws ConfigurationException, LoadException
  {
    FileCopier.copy(handlerDef.classPath, parentDir, deployer);
    MetadataHandle metadataHandle = new MetadataHandle(this, handlerDef, parentDir, deployer, builder.getMetadataContext());
    builder.setMetadata(handlerDef.name, metadataHandle);
  }
  
  /**
   * Same steps as registerDataProvider, but installs a SubscriptionHandle; loadAdapter chooses
   * between the two.
   */
  private void registerMetadataProvider(AdapterBuilder builder, File parentDir, AdapterDeployer deployer, AdapterDefinition handlerDef)
    throws ConfigurationException, LoadException
  {
    FileCopier.copy(handlerDef.classPath, parentDir, deployer);
    SubscriptionHandle handle = new SubscriptionHandle(this, handlerDef, parentDir, deployer, builder.getMetadataContext());
    builder.setMetadata(handlerDef.name, handle);
  }
  
  /**
   * Links a standalone provider into a set under the reference's own name. The provider is looked
   * up by its resolved set name, so one entry can be shared by several adapter sets.
   */
  private void linkExistingAdapter(AdapterBuilder builder, AdapterDefinition dataDef)
    throws ConfigurationException
  {
    // The cast holds because references come only from getDataAdapterRefs, and loadAdapters calls
    // that only for an XML-based reader.
    String adapterSetName = ((XmlAdapterSource)this.reader).getDataAdapterSetName(dataDef);
    // Only providers from files already processed by loadDataAdapters can be found; any unknown
    // name fails with a ConfigurationException.
    if (!this.providersByName.containsKey(adapterSetName)) {
      throw new ConfigurationException(decryptString(2608, -5117) + adapterSetName);
    }
    this.logger.info(decryptString(2585, 1289) + dataDef.name + decryptString(2604, 20434) + adapterSetName);
    
    FieldEntry fieldEntry = this.providersByName.get(adapterSetName);
    builder.linkDataAdapters(dataDef.name, fieldEntry);
  }
  
  /**
   * Registers one inline data provider. Its prefixed name joins the set's name and the provider's
   * name, and it is built with the builder's data context and the set's deployer.
   */
  private void registerItemProvider(AdapterBuilder builder, File parentDir, AdapterDeployer deployer, String handlerName, AdapterDefinition dataDef)
    throws ConfigurationException, LoadException
  {
    FileCopier.copy(dataDef.classPath, parentDir, deployer);
    PrefixedName prefixedName = PrefixedName.of(handlerName, dataDef.name);
    DataProviderHolder dpHolder = new DataProviderHolder(this, dataDef, prefixedName, parentDir, deployer, builder.getDataContext());
    
    builder.addDataAdapter(dataDef.name, dpHolder, prefixedName);
  }
  
  /**
   * Gives package code the live provider map, so changes made through it are visible to this
   * loader.
   */
  static Map providersOf(AdapterSetLoader loader)
  {
    return loader.providersByName;
  }
  
  // Decodes an entry of the encrypted string table on first use and caches it.
  private static String decryptString(int id, int key)
  {
    // The id is mapped to an array index by XOR with 0xA0A, keeping the low 16 bits. For example,
    // id 2620 (0xA3C) gives index 0x36, which is 54; the result must fall below the table size of
    // 59.
    int index = (id ^ 0xA0A) & 0xFFFF;
    // An id whose slot holds nothing yields an empty string instead of failing.
    if (encodedStrings[index] == null) {
      return "";
    }
    if (decodedStrings[index] == null)
    {
      char[] chars = encodedStrings[index].toCharArray();
      
      int seed;
      // The low byte of the first character selects a seed from a fixed table of 256 cases;
      // default covers the only remaining value, 255.
      switch (chars[0] & 0xFF)
      {
      case 0: 
        seed = 16;
        break;
      case 1: 
        seed = 214;
        break;
      case 2: 
        seed = 252;
        break;
      case 3: 
        seed = 43;
        break;
      case 4: 
        seed = 177;
        break;
      case 5: 
        seed = 152;
        break;
      case 6: 
        seed = 233;
        break;
      case 7: 
        seed = 226;
        break;
      case 8: 
        seed = 113;
        break;
      case 9: 
        seed = 246;
        break;
      case 10: 
        seed = 71;
        break;
      case 11: 
        seed = 98;
        break;
      case 12: 
        seed = 31;
        break;
      case 13: 
        seed = 112;
        break;
      case 14: 
        seed = 51;
        break;
      case 15: 
        seed = 183;
        break;
      case 16: 
        seed = 2;
        break;
      case 17: 
        seed = 223;
        break;
      case 18: 
        seed = 198;
        break;
      case 19: 
        seed = 172;
        break;
      case 20: 
        seed = 195;
        break;
      case 21: 
        seed = 196;
        break;
      case 22: 
        seed = 95;
        break;
      case 23: 
        seed = 85;
        break;
      case 24: 
        seed = 47;
        break;
      case 25: 
        seed = 166;
        break;
      case 26: 
        seed = 38;
        break;
      case 27: 
        seed = 244;
        break;
      case 28: 
        seed = 209;
        break;
      case 29: 
        seed = 12;
        break;
      case 30: 
        seed = 135;
        break;
      case 31: 
        seed = 8;
        break;
      case 32: 
        seed = 140;
        break;
      case 33: 
        seed = 27;
        break;
      case 34: 
        seed = 190;
        break;
      case 35: 
        seed = 173;
        break;
      case 36: 
        seed = 96;
        break;
      case 37: 
        seed = 78;
        break;
      case 38: 
        seed = 20;
        break;
      case 39: 
        seed = 29;
        break;
      case 40: 
        seed = 117;
        break;
      case 41: 
        seed = 232;
        break;
      case 42: 
        seed = 137;
        break;
      case 43: 
        seed = 189;
        break;
      case 44: 
        seed = 22;
        break;
      case 45: 
        seed = 46;
        break;
      case 46: 
        seed = 94;
        break;
      case 47: 
        seed = 75;
        break;
      case 48: 
        seed = 193;
        break;
      case 49: 
        seed = 151;
        break;
      case 50: 
        seed = 203;
        break;
      case 51: 
        seed = 91;
        break;
      case 52: 
        seed = 168;
        break;
      case 53: 
        seed = 229;
        break;
      case 54: 
        seed = 68;
        break;
      case 55: 
        seed = 248;
        break;
      case 56: 
        seed = 105;
        break;
      case 57: 
        seed = 201;
        break;
      case 58: 
        seed = 176;
        break;
      case 59: 
        seed = 236;
        break;
      case 60: 
        seed = 150;
        break;
      case 61: 
        seed = 49;
        break;
      case 62: 
        seed = 107;
        break;
      case 63: 
        seed = 121;
        break;
      case 64: 
        seed = 102;
        break;
      case 65: 
        seed = 88;
        break;
      case 66: 
        seed = 219;
        break;
      case 67: 
        seed = 153;
        break;
      case 68: 
        seed = 175;
        break;
      case 69: 
        seed = 127;
        break;
      case 70: 
        seed = 101;
        break;
      case 71: 
        seed = 10;
        break;
      case 72: 
        seed = 144;
        break;
      case 73: 
        seed = 62;
        break;
      case 74: 
        seed = 40;
        break;
      case 75: 
        seed = 163;
        break;
      case 76: 
        seed = 178;
        break;
      case 77: 
        seed = 181;
        break;
      case 78: 
        seed = 18;
        break;
      case 79: 
        seed = 216;
        break;
      case 80: 
        seed = 81;
        break;
      case 81: 
        seed = 165;
        break;
      case 82: 
        seed = 13;
        break;
      case 83: 
        seed = 170;
        break;
      case 84: 
        seed = 148;
        break;
      case 85: 
        seed = 80;
        break;
      case 86: 
        seed = 253;
        break;
      case 87: 
        seed = 99;
        break;
      case 88: 
        seed = 154;
        break;
      case 89: 
        seed = 158;
        break;
      case 90: 
        seed = 179;
        break;
      case 91: 
        seed = 97;
        break;
      case 92: 
        seed = 87;
        break;
      case 93: 
        seed = 119;
        break;
      case 94: 
        seed = 73;
        break;
      case 95: 
        seed = 191;
        break;
      case 96: 
        seed = 187;
        break;
      case 97: 
        seed = 109;
        break;
      case 98: 
        seed = 227;
        break;
      case 99: 
        seed = 114;
        break;
      case 100: 
        seed = 245;
        break;
      case 101: 
        seed = 138;
        break;
      case 102: 
        seed = 185;
        break;
      case 103: 
        seed = 255;
        break;
      case 104: 
        seed = 207;
        break;
      case 105: 
        seed = 243;
        break;
      case 106: 
        seed = 249;
        break;
      case 107: 
        seed = 200;
        break;
      case 108: 
        seed = 26;
        break;
      case 109: 
        seed = 202;
        break;
      case 110: 
        seed = 54;
        break;
      case 111: 
        seed = 70;
        break;
      case 112: 
        seed = 240;
        break;
      case 113: 
        seed = 217;
        break;
      case 114: 
        seed = 231;
        break;
      case 115: 
        seed = 162;
        break;
      case 116: 
        seed = 118;
        break;
      case 117: 
        seed = 230;
        break;
      case 118: 
        seed = 58;
        break;
      case 119: 
        seed = 21;
        break;
      case 120: 
        seed = 84;
        break;
      case 121: 
        seed = 25;
        break;
      case 122: 
        seed = 30;
        break;
      case 123: 
        seed = 247;
        break;
      case 124: 
        seed = 156;
        break;
      case 125: 
        seed = 167;
        break;
      case 126: 
        seed = 188;
        break;
      case 127: 
        seed = 182;
        break;
      case 128: 
        seed = 36;
        break;
      case 129: 
        seed = 147;
        break;
      case 130: 
        seed = 83;
        break;
      case 131: 
        seed = 208;
        break;
      case 132: 
        seed = 174;
        break;
      case 133: 
        seed = 23;
        break;
      case 134: 
        seed = 199;
        break;
      case 135: 
        seed = 235;
        break;
      case 136: 
        seed = 197;
        break;
      case 137: 
        seed = 228;
        break;
      case 138: 
        seed = 132;
        break;
      case 139: 
        seed = 35;
        break;
      case 140: 
        seed = 115;
        break;
      case 141: 
        seed = 1;
        break;
      case 142: 
        seed = 104;
        break;
      case 143: 
        seed = 90;
        break;
      case 144: 
        seed = 160;
        break;
      case 145: 
        seed = 218;
        break;
      case 146: 
        seed = 34;
        break;
      case 147: 
        seed = 124;
        break;
      case 148: 
        seed = 171;
        break;
      case 149: 
        seed = 215;
        break;
      case 150: 
        seed = 92;
        break;
      case 151: 
        seed = 93;
        break;
      case 152: 
        seed = 45;
        break;
      case 153: 
        seed = 184;
        break;
      case 154: 
        seed = 213;
        break;
      case 155: 
        seed = 86;
        break;
      case 156: 
        seed = 211;
        break;
      case 157: 
        seed = 59;
        break;
      case 158: 
        seed = 67;
        break;
      case 159: 
        seed = 37;
        break;
      case 160: 
        seed = 6;
        break;
      case 161: 
        seed = 50;
        break;
      case 162: 
        seed = 76;
        break;
      case 163: 
        seed = 44;
        break;
      case 164: 
        seed = 128;
        break;
      case 165: 
        seed = 238;
        break;
      case 166: 
        seed = 39;
        break;
      case 167: 
        seed = 155;
        break;
      case 168: 
        seed = 69;
        break;
      case 169: 
        seed = 126;
        break;
      case 170: 
        seed = 15;
        break;
      case 171: 
        seed = 57;
        break;
      case 172: 
        seed = 4;
        break;
      case 173: 
        seed = 33;
        break;
      case 174: 
        seed = 64;
        break;
      case 175: 
        seed = 169;
        break;
      case 176: 
        seed = 254;
        break;
      case 177: 
        seed = 205;
        break;
      case 178: 
        seed = 241;
        break;
      case 179: 
        seed = 79;
        break;
      case 180: 
        seed = 108;
        break;
      case 181: 
        seed = 41;
        break;
      case 182: 
        seed = 161;
        break;
      case 183: 
        seed = 239;
        break;
      case 184: 
        seed = 66;
        break;
      case 185: 
        seed = 192;
        break;
      case 186: 
        seed = 48;
        break;
      case 187: 
        seed = 180;
        break;
      case 188: 
        seed = 77;
        break;
      case 189: 
        seed = 19;
        break;
      case 190: 
        seed = 53;
        break;
      case 191: 
        seed = 141;
        break;
      case 192: 
        seed = 52;
        break;
      case 193: 
        seed = 186;
        break;
      case 194: 
        seed = 32;
        break;
      case 195: 
        seed = 60;
        break;
      case 196: 
        seed = 221;
        break;
      case 197: 
        seed = 116;
        break;
      case 198: 
        seed = 17;
        break;
      case 199: 
        seed = 122;
        break;
      case 200: 
        seed = 204;
        break;
      case 201: 
        seed = 63;
        break;
      case 202: 
        seed = 14;
        break;
      case 203: 
        seed = 0;
        break;
      case 204: 
        seed = 123;
        break;
      case 205: 
        seed = 149;
        break;
      case 206: 
        seed = 100;
        break;
      case 207: 
        seed = 136;
        break;
      case 208: 
        seed = 143;
        break;
      case 209: 
        seed = 220;
        break;
      case 210: 
        seed = 225;
        break;
      case 211: 
        seed = 146;
        break;
      case 212: 
        seed = 120;
        break;
      case 213: 
        seed = 157;
        break;
      case 214: 
        seed = 145;
        break;
      case 215: 
        seed = 237;
        break;
      case 216: 
        seed = 125;
        break;
      case 217: 
        seed = 130;
        break;
      case 218: 
        seed = 139;
        break;
      case 219: 
        seed = 42;
        break;
      case 220: 
        seed = 28;
        break;
      case 221: 
        seed = 164;
        break;
      case 222: 
        seed = 194;
        break;
      case 223: 
        seed = 111;
        break;
      case 224: 
        seed = 7;
        break;
      case 225: 
        seed = 110;
        break;
      case 226: 
        seed = 142;
        break;
      case 227: 
        seed = 3;
        break;
      case 228: 
        seed = 251;
        break;
      case 229: 
        seed = 89;
        break;
      case 230: 
        seed = 56;
        break;
      case 231: 
        seed = 234;
        break;
      case 232: 
        seed = 24;
        break;
      case 233: 
        seed = 106;
        break;
      case 234: 
        seed = 206;
        break;
      case 235: 
        seed = 103;
        break;
      case 236: 
        seed = 222;
        break;
      case 237: 
        seed = 210;
        break;
      case 238: 
        seed = 9;
        break;
      case 239: 
        seed = 250;
        break;
      case 240: 
        seed = 159;
        break;
      case 241: 
        seed = 133;
        break;
      case 242: 
        seed = 82;
        break;
      case 243: 
        seed = 72;
        break;
      case 244: 
        seed = 11;
        break;
      case 245: 
        seed = 129;
        break;
      case 246: 
        seed = 212;
        break;
      case 247: 
        seed = 134;
        break;
      case 248: 
        seed = 242;
        break;
      case 249: 
        seed = 55;
        break;
      case 250: 
        seed = 65;
        break;
      case 251: 
        seed = 131;
        break;
      case 252: 
        seed = 5;
        break;
      case 253: 
        seed = 61;
        break;
      case 254: 
        seed = 224;
        break;
      default: 
        seed = 74; }
      
      // Both key bytes are reduced by the seed modulo 256. For example, key -22253 is 0xA913 in 16
      // bits, so with seed 16 the low byte 0x13 gives 3 and the high byte 0xA9 gives 153.
      int low = (key & 0xFF) - seed;
      if (low < 0) { low += 256;
      }
      int high = ((key & 0xFFFF) >>> 8) - seed;
      if (high < 0) { high += 256;
      }
      // Even positions use the low register and odd positions use the high one. After each
      // character, that register is rotated right by 3 within 8 bits and XORed with the decoded
      // character, so each output depends on the characters before it.
      for (int pos = 0; pos < chars.length; pos++)
      {
        if (pos % 2 == 0) {
          chars[pos] = (char)(chars[pos] ^ low);
          low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xFF;
        } else {
          chars[pos] = (char)(chars[pos] ^ high);
          high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xFF;
        }
      }
      // The decoded value is interned and cached in its slot, so later calls with the same id skip
      // decoding.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
  

  // Unpacks the encrypted string table: two packed parts, each split into length-prefixed chunks.
  static
  {
    String[] strings = new String[59];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 30;
    int pos = -1;
    // Every character of a chunk is XORed with this key combined with a mask that repeats every 7
    // positions. For example, position 0 of the first part uses 18 XOR 54, which is 36.
    int key = 18;
    boolean lastPart = false;
    while (packedLength > 0)
    {
      // The pre-increment skips the length character that precedes every chunk after the first;
      // the first chunk starts at position 0 because pos begins at -1.
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
        case 0: 
          mask = 54;
          break;
        case 1: 
          mask = 118;
          break;
        case 2: 
          mask = 115;
          break;
        case 3: 
          mask = 88;
          break;
        case 4: 
          mask = 53;
          break;
        case 5: 
          mask = 87;
          break;
        default: 
          mask = 79;
        }
        chars[i] = (char)(chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      strings[(count++)] = new String(chars).intern();
      // If data remains, the character right after the chunk gives the next chunk's length.
      // Otherwise the loop switches once to the second part, with chunk length 24 and key 120, and
      // stops when that part is exhausted too.
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
      }
      else if (lastPart)
      {
        break;
      }
      else
      {
        lastPart = true;
        packed = "";
        packedLength = packed.length();
        chunkLength = 24;
        pos = -1;
        key = 120;
      }
    }
    encodedStrings = strings;
    decodedStrings = new String[59];
  }
  
  /**
   * Slots filled by the static block and indexed by the value decryptString derives from an id.
   */
  private static final String[] encodedStrings;
  /**
   * Cache of decoded values parallel to encodedStrings, filled lazily by decryptString.
   */
  private static final String[] decodedStrings;
}
