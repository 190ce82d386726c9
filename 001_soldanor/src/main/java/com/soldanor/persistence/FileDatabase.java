/*
 * Stores MPN modules, devices, commands and subscriptions in an H2 file named mpndb under the
 * given directory, through Hibernate. open builds a session factory once, from a classpath
 * configuration whose JDBC URL is overridden with that file path. Callers get a Connection from
 * openSession or a Transaction from begin, pass it to the data methods, and end it with release,
 * commit or rollback. Each of those three calls closes the underlying Session. Hibernate failures
 * are translated by failure: a lost JDBC connection throws DatabaseException, and anything else
 * becomes an MpnDbException.
 */
package com.soldanor.persistence;

import java.io.File;
import java.util.Date;
import java.util.List;

import com.soldanor.mpndb.Connection;
import com.soldanor.mpndb.DatabaseException;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.MpnDbException;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.beans.Command;
import com.soldanor.mpndb.beans.Device;
import com.soldanor.mpndb.beans.Module;
import com.soldanor.mpndb.beans.Subscription;
import com.soldanor.mpndb.beans.SubscriptionItem;
import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.enums.DeviceStatus;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.AbstractCommand;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractModule;
import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.mpndb.transport.AbstractSubscriptionItem;
import com.soldanor.mpndb.transport.ParameterType;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.exception.JDBCConnectionException;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Value;
import org.hibernate.query.Query;

/**
 * The MPN store: an H2 database file in the configured directory, reached through Hibernate with
 * the mappings of mpndb.hbm.xml.
 */
class FileDatabase implements MpnDatabase {

    /**
     * Classpath resource read by StandardServiceRegistryBuilder.configure; its connection URL is
     * replaced in open.
     */
    private static final String CONFIG = "com/soldanor/persistence/mpndb.cfg.xml";

    private final File directory;

    /**
     * Kept after open so getMaxLength can read column lengths from the mappings.
     */
    private Metadata metadata;

    /**
     * Null until open succeeds; open returns early once it is set, so repeated calls do nothing.
     */
    private SessionFactory factory;

    /**
     * The constructor opens the store at once, so a failure to build the factory surfaces here as
     * DatabaseException.
     */
    FileDatabase(File directory) throws MpnDbException, DatabaseException {
        this.directory = directory;
        open();
    }

    @Override
    public synchronized void open() throws DatabaseException {
        if (factory != null) {
            return;
        }
        // For a directory /data the URL becomes jdbc:h2:file:/data/mpndb; H2 adds its own file
        // extension.
        String url = "jdbc:h2:file:" + new File(directory, "mpndb").getAbsolutePath();
        StandardServiceRegistry registry = new StandardServiceRegistryBuilder().configure(CONFIG)
            .applySetting("hibernate.connection.url", url).build();
        try {
            metadata = new MetadataSources(registry).buildMetadata();
            factory = metadata.buildSessionFactory();
        } catch (HibernateException e) {
            // On failure the registry is destroyed and factory stays null, so a later open call
            // can retry from scratch.
            StandardServiceRegistryBuilder.destroy(registry);
            throw (DatabaseException) new DatabaseException().initCause(e);
        }
    }

    @Override
    public int getMaxLength(ParameterType param) throws MpnDbException {
        // TransportOrdinalMap turns the parameter's ordinal into one of the case numbers below;
        // any value without a case is reported as having no limit.
        switch (TransportOrdinalMap.transportOrdinals[param.ordinal()]) {
        case 1: return length(Device.class, "deviceId");
        case 2: return length(Device.class, "deviceToken");
        case 3: return length(Device.class, "applicationId");
        case 4: return length(Subscription.class, "subscriptionId");
        case 5: return length(Subscription.class, "groupId");
        case 6: return length(Subscription.class, "schemaName");
        // Fields is a collection mapped to its own table, so the length comes from the
        // collection's element column, not from an entity property.
        case 7: return column(metadata.getCollectionBinding(Subscription.class.getName() + ".fields").getElement());
        case 8: return length(Subscription.class, "notificationFormat");
        case 9: return length(Subscription.class, "triggerExpression");
        case 10: return length(SubscriptionItem.class, "itemName");
        default: throw new MpnDbException("No length limit for " + param);
        }
    }

    private int length(Class<?> entity, String property) {
        org.hibernate.mapping.PersistentClass binding = metadata.getEntityBinding(entity.getName());
        // The identifier is read through its own binding instead of among the ordinary properties.
        if (binding.getIdentifierProperty().getName().equals(property)) {
            return column(binding.getIdentifier());
        }
        return column(binding.getProperty(property).getValue());
    }

    private static int column(Value value) {
        // Only the first column's length is reported, so a value mapped to several columns gives
        // just that column's limit.
        return ((Column) value.getColumnIterator().next()).getLength();
    }

    @Override
    public Connection openSession() throws MpnDbException, DatabaseException {
        try {
            // No transaction is started here; save(Connection, Object) opens its own when it
            // writes.
            return new SessionHolder(factory.openSession());
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public Transaction begin() throws MpnDbException, DatabaseException {
        Session session = null;
        try {
            session = factory.openSession();
            // If beginTransaction throws, the session already opened is closed below so it does
            // not stay open.
            session.beginTransaction();
            return new DefaultSessionStore(session);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw failure(e);
        }
    }

    @Override
    public void release(Connection con) throws MpnDbException, DatabaseException {
        try {
            // The Connection must be one handed out by this class, because session() casts it to
            // SessionHolder.
            session(con).close();
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public void commit(Transaction tran) throws MpnDbException, DatabaseException {
        Session session = session(tran);
        try {
            session.getTransaction().commit();
        } catch (HibernateException e) {
            throw failure(e);
        } finally {
            // The session is closed in finally, so the Transaction cannot be used again after
            // commit, even when commit throws.
            session.close();
        }
    }

    @Override
    public void rollback(Transaction tran) throws MpnDbException, DatabaseException {
        Session session = session(tran);
        try {
            session.getTransaction().rollback();
        } catch (HibernateException e) {
            throw failure(e);
        } finally {
            // As in commit, the session is closed whatever the outcome.
            session.close();
        }
    }

    @Override
    public void delete(Transaction tran, Object entity) throws MpnDbException, DatabaseException {
        try {
            session(tran).delete(entity);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public void save(Transaction tran, Object entity) throws MpnDbException, DatabaseException {
        try {
            // saveOrUpdate inserts a new entity or updates a detached one, so one method serves
            // both creation and later changes.
            session(tran).saveOrUpdate(entity);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public void save(Connection con, Object entity) throws MpnDbException, DatabaseException {
        Session session = session(con);
        // Runs a short transaction of its own, so the write is committed or rolled back before
        // this method returns.
        org.hibernate.Transaction tx = session.beginTransaction();
        try {
            session.saveOrUpdate(entity);
            tx.commit();
        } catch (HibernateException e) {
            tx.rollback();
            throw failure(e);
        }
    }

    @Override
    public AbstractModule createModule(Transaction tran) throws MpnDbException, DatabaseException {
        Module module = new Module();
        // A new module starts with the current time as its last activity.
        module.setLastActivity(new Date());
        try {
            session(tran).save(module);
        } catch (HibernateException e) {
            throw failure(e);
        }
        return module;
    }

    @Override
    public AbstractModule getModule(Connection con, String moduleId) throws MpnDbException, DatabaseException {
        try {
            return session(con).get(Module.class, moduleId);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public List<AbstractModule> getActiveModules(Connection con, Date lastActivity)
        throws MpnDbException, DatabaseException {
        // The module is returned when its lastActivity is earlier than the date; a limit of 0
        // means all matching rows.
        return list(query(con, "from Module where lastActivity < :date").setParameter("date", lastActivity), 0);
    }

    @Override
    public List<AbstractDevice> takeOverDevices(Transaction tran, AbstractModule recoveryModule,
        AbstractModule inputModule, int maxResults) throws MpnDbException, DatabaseException {
        // The devices are loaded in the transaction's session, so the module changes below are
        // flushed at commit by Hibernate's dirty checking without an explicit save.
        List<AbstractDevice> devices = list(query(tran, "from Device where module = :module")
            .setParameter("module", recoveryModule), maxResults);
        for (AbstractDevice device : devices) {
            device.setModule(inputModule);
        }
        return devices;
    }

    @Override
    public void updateModule(Transaction tran, AbstractModule module) throws MpnDbException, DatabaseException {
        save(tran, module);
    }

    @Override
    public AbstractCommand sendCommand(Transaction tran, AbstractModule registeredModule, CommandType commandType,
        String deviceId, String subscriptionId) throws MpnDbException, DatabaseException {
        Command command = new Command(commandType, deviceId, subscriptionId);
        command.setModule(registeredModule);
        try {
            // The next index continues the module's sequence: with indexes 0 to 4 stored, max is 4
            // and the new command gets 5; with none, max is null and it gets 0.
            Integer last = (Integer) session(tran)
                .createQuery("select max(commandIndex) from Command where module = :module")
                .setParameter("module", registeredModule).uniqueResult();
            command.setCommandIndex(last == null ? 0 : last + 1);
            session(tran).save(command);
        } catch (HibernateException e) {
            throw failure(e);
        }
        return command;
    }

    @Override
    public void deleteModule(Transaction tran, AbstractModule module) throws MpnDbException, DatabaseException {
        try {
            Session session = session(tran);
            // Commands are deleted and devices detached before the module itself, so no row still
            // refers to the module when it goes. These bulk statements bypass entities already
            // loaded in the session.
            session.createQuery("delete from Command where module = :module").setParameter("module", module)
                .executeUpdate();
            session.createQuery("update Device set module = null where module = :module")
                .setParameter("module", module).executeUpdate();
            session.delete(module);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public AbstractCommand getCommand(Connection con, String commandId) throws MpnDbException, DatabaseException {
        try {
            return session(con).get(Command.class, commandId);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public void saveCommand(Transaction tran, AbstractCommand command) throws MpnDbException, DatabaseException {
        save(tran, command);
    }

    @Override
    public AbstractCommand getNextCommand(Connection con, AbstractModule module)
        throws MpnDbException, DatabaseException {
        // Commands are taken in commandIndex order with the list capped at one, so the lowest
        // index comes next; null means the module has no command.
        List<AbstractCommand> commands = list(query(con, "from Command where module = :module order by commandIndex")
            .setParameter("module", module), 1);
        return commands.isEmpty() ? null : commands.get(0);
    }

    @Override
    public AbstractDevice createDevice(Transaction tran, AbstractModule currentModule, PlatformType platformType,
        String deviceToken, String applicationId) throws MpnDbException, DatabaseException {
        Device device = new Device();
        // One timestamp serves as both the status change date and the latest access date, so the
        // two start equal.
        Date now = new Date();
        device.setModule(currentModule);
        device.setPlatformType(platformType);
        device.setDeviceToken(deviceToken);
        device.setApplicationId(applicationId);
        device.setStatus(DeviceStatus.Active);
        device.setStatusChangeDate(now);
        device.setLatestAccessDate(now);
        try {
            session(tran).save(device);
        } catch (HibernateException e) {
            throw failure(e);
        }
        return device;
    }

    @Override
    public AbstractDevice getDevice(Connection con, String deviceId) throws MpnDbException, DatabaseException {
        try {
            return session(con).get(Device.class, deviceId);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public List<AbstractDevice> findDevices(Connection con, PlatformType platformType, String deviceToken,
        String applicationId) throws MpnDbException, DatabaseException {
        // A limit of 0 returns every device matching the platform, token and application.
        return list(query(con, "from Device where platformType = :platform and deviceToken = :token"
            + " and applicationId = :application").setParameter("platform", platformType)
            .setParameter("token", deviceToken).setParameter("application", applicationId), 0);
    }

    @Override
    public List<AbstractDevice> findDevices(Connection con, List<String> deviceTokens, int maxResults)
        throws MpnDbException, DatabaseException {
        return list(query(con, "from Device where deviceToken in (:tokens)").setParameterList("tokens", deviceTokens),
            maxResults);
    }

    /**
     * Devices no module handles, apart from the ones whose ids are given, become devices of the
     * module.
     */
    @Override
    public List<AbstractDevice> findOrphanedDevices(Transaction tran, AbstractModule module, List<String> deviceIds,
        int maxResults) throws MpnDbException, DatabaseException {
        // An empty id list would leave the not-in list empty, so a query without that clause is
        // used instead.
        Query<?> query = deviceIds.isEmpty() ? query(tran, "from Device where module is null")
            : query(tran, "from Device where module is null and deviceId not in (:ids)")
                .setParameterList("ids", deviceIds);
        List<AbstractDevice> devices = list(query, maxResults);
        for (AbstractDevice device : devices) {
            device.setModule(module);
        }
        return devices;
    }

    @Override
    public void detachDevice(Transaction tran, AbstractDevice device) throws MpnDbException, DatabaseException {
        // The module is cleared in memory first, then persisted through saveOrUpdate.
        device.setModule(null);
        save(tran, device);
    }

    @Override
    public List<AbstractDevice> findStaleDevices(Connection con, AbstractModule module, Date olderThan,
        int maxResults) throws MpnDbException, DatabaseException {
        return list(query(con, "from Device where module = :module and latestAccessDate < :date")
            .setParameter("module", module).setParameter("date", olderThan), maxResults);
    }

    /**
     * Suspended devices of the module whose status has not changed since the given date.
     */
    @Override
    public List<AbstractDevice> findInactiveDevices(Connection con, AbstractModule module, Date calendar,
        int maxResults) throws MpnDbException, DatabaseException {
        // Only devices still Suspended whose statusChangeDate is earlier than the date are
        // returned.
        return list(query(con, "from Device where module = :module and status = :status and statusChangeDate < :date")
            .setParameter("module", module).setParameter("status", DeviceStatus.Suspended)
            .setParameter("date", calendar), maxResults);
    }

    @Override
    public void deleteDevice(Transaction tran, AbstractDevice device) throws MpnDbException, DatabaseException {
        try {
            Session session = session(tran);
            // Each subscription of the device is deleted before the device row.
            for (AbstractSubscription subscription : device.getSubscriptions()) {
                session.delete(subscription);
            }
            session.delete(device);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public AbstractSubscription createSubscription(Transaction tran, AbstractDevice device, String adapterSetName,
        String dataAdapterName, String groupId, List<String> items, List<Integer> itemsMaxFrequency,
        List<Long> itemsDelay, String schemaName, List<String> fields, String mode, String triggerExpression,
        String notificationFormat) throws MpnDbException, DatabaseException {
        Subscription subscription = new Subscription();
        subscription.setDevice(device);
        subscription.setStatus(SubscriptionStatus.Active);
        subscription.setStatusChangeDate(new Date());
        subscription.setAdapterSetName(adapterSetName);
        subscription.setDataAdapterName(dataAdapterName);
        subscription.setGroupId(groupId);
        // Items, itemsMaxFrequency and itemsDelay are parallel lists read at the same index i. A
        // frequency or delay list shorter than items throws IndexOutOfBoundsException. The item
        // index records each item's position in the list.
        for (int i = 0; i < items.size(); i++) {
            AbstractSubscriptionItem item = createItem();
            item.setSubscription(subscription);
            item.setItemIndex(i);
            item.setItemName(items.get(i));
            item.setBufferSize(itemsMaxFrequency.get(i));
            item.setMinDeltaTime(itemsDelay.get(i));
            subscription.addItem(item);
        }
        subscription.setSchemaName(schemaName);
        subscription.getFields().addAll(fields);
        subscription.setMode(mode);
        subscription.setTriggerExpression(triggerExpression);
        subscription.setNotificationFormat(notificationFormat);
        try {
            session(tran).save(subscription);
        } catch (HibernateException e) {
            throw failure(e);
        }
        // The subscription is added to the device in memory after the save, so the device object
        // already lists it within this transaction.
        device.addSubscription(subscription);
        return subscription;
    }

    @Override
    public AbstractSubscription getSubscription(Connection con, String subscriptionId)
        throws MpnDbException, DatabaseException {
        try {
            return session(con).get(Subscription.class, subscriptionId);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @Override
    public AbstractSubscription findSubscription(Connection con, AbstractDevice device, String adapterSetName,
        String dataAdapterName, String groupId, String schemaName, String triggerExpression)
        throws MpnDbException, DatabaseException {
        Query<?> query = query(con, "from Subscription where device = :device and adapterSetName = :adapterSet"
            + " and dataAdapterName = :dataAdapter and groupId = :group and schemaName = :schema and "
            + (triggerExpression == null ? "triggerExpression is null" : "triggerExpression = :trigger"))
            .setParameter("device", device).setParameter("adapterSet", adapterSetName)
            .setParameter("dataAdapter", dataAdapterName).setParameter("group", groupId)
            .setParameter("schema", schemaName);
        // The trigger parameter is bound only when the query names it.
        if (triggerExpression != null) {
            query.setParameter("trigger", triggerExpression);
        }
        // At most one row is read; the first match is returned, or null when nothing matches.
        List<AbstractSubscription> subscriptions = list(query, 1);
        return subscriptions.isEmpty() ? null : subscriptions.get(0);
    }

    /**
     * A null status matches every subscription of the device.
     */
    @Override
    public List<AbstractSubscription> findSubscriptions(Connection con, AbstractDevice device,
        SubscriptionStatus status) throws MpnDbException, DatabaseException {
        Query<?> query = status == null ? query(con, "from Subscription where device = :device")
            : query(con, "from Subscription where device = :device and status = :status")
                .setParameter("status", status);
        // The device parameter is bound after the branch because both query forms use it.
        return list(query.setParameter("device", device), 0);
    }

    @Override
    public void saveSubscription(Transaction tran, AbstractSubscription subscription)
        throws MpnDbException, DatabaseException {
        save(tran, subscription);
    }

    @Override
    public AbstractCommand createCommand(CommandType commandType, String deviceId, String subscriptionId) {
        return new Command(commandType, deviceId, subscriptionId);
    }

    @Override
    public AbstractSubscriptionItem createItem() {
        return new SubscriptionItem();
    }

    private static Session session(Connection con) {
        // Both Connection and Transaction arguments are unwrapped here, so each must be an object
        // this class returned.
        return ((SessionHolder) con).session;
    }

    private static Query<?> query(Connection con, String hql) throws MpnDbException, DatabaseException {
        try {
            return session(con).createQuery(hql);
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Query<?> query, int maxResults) throws MpnDbException, DatabaseException {
        // A limit of zero or below leaves the query uncapped.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        try {
            return (List<T>) query.list();
        } catch (HibernateException e) {
            throw failure(e);
        }
    }

    /**
     * A lost connection makes the store unavailable (DatabaseException); any other failure is an
     * MpnDbException.
     */
    private static MpnDbException failure(HibernateException e) throws DatabaseException {
        // The DatabaseException is thrown from here, while the MpnDbException is returned. That
        // lets callers write throw failure(e) and still satisfy the compiler's return checks.
        if (e instanceof JDBCConnectionException) {
            throw (DatabaseException) new DatabaseException().initCause(e);
        }
        return new MpnDbException(e.getMessage(), e);
    }
}
