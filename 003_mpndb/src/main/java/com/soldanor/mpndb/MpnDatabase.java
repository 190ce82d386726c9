/*
 * Declares a store of modules, devices, subscriptions and commands, together with session
 * handling. A caller gets a Connection from openSession or a Transaction from begin, then passes
 * it to each data method. Lookups such as getDevice or findSubscriptions take a Connection. Writes
 * such as saveSubscription, deleteDevice or createModule take a Transaction. Because Transaction
 * extends Connection, an open transaction can also serve lookups and be handed to release. commit
 * and rollback end a Transaction, while createCommand, createItem and getMaxLength take no handle
 * at all.
 */
package com.soldanor.mpndb;

import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.AbstractCommand;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractSubscriptionItem;
import com.soldanor.mpndb.transport.AbstractModule;
import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.mpndb.transport.ParameterType;

import java.util.Date;
import java.util.List;

public interface MpnDatabase {
  /**
   * Declares only DatabaseException, while the session and data methods may also throw
   * MpnDbException.
   */
  public void open() throws DatabaseException;

  /**
   * The longest value the store keeps for the given request parameter.
   */
  public int getMaxLength(ParameterType param) throws MpnDbException;

  /**
   * The Connection returned here is what release takes back.
   */
  public Connection openSession() throws MpnDbException, DatabaseException;

  /**
   * The Transaction returned here is ended through commit or rollback. Being a Connection, it can
   * also be passed to any lookup.
   */
  public Transaction begin() throws MpnDbException, DatabaseException;

  public void release(Connection con) throws MpnDbException, DatabaseException;

  public void commit(Transaction tran) throws MpnDbException, DatabaseException;

  public void rollback(Transaction tran) throws MpnDbException, DatabaseException;

  /**
   * The entity is untyped, so nothing in this signature limits which objects may be passed.
   */
  public void delete(Transaction tran, Object entity) throws MpnDbException, DatabaseException;

  public void save(Transaction tran, Object entity) throws MpnDbException, DatabaseException;

  /**
   * When the argument's static type is Transaction, Java picks the more specific Transaction
   * overload above, so this one is chosen only for values typed as plain Connection.
   */
  public void save(Connection con, Object entity) throws MpnDbException, DatabaseException;

  public AbstractModule createModule(Transaction tran) throws MpnDbException, DatabaseException;

  public AbstractModule getModule(Connection con, String moduleId) throws MpnDbException, DatabaseException;

  /**
   * The modules whose last sign of life is older than lastActivity: those to take devices over from.
   */
  public List<AbstractModule> getActiveModules(Connection con, Date lastActivity) throws MpnDbException, DatabaseException;

  /**
   * Needs a Transaction and names two modules, recoveryModule and inputModule, with maxResults as
   * the third limit argument.
   */
  public List<AbstractDevice> takeOverDevices(Transaction tran, AbstractModule recoveryModule, AbstractModule inputModule, int maxResults)
      throws MpnDbException, DatabaseException;

  public void updateModule(Transaction tran, AbstractModule module) throws MpnDbException, DatabaseException;

  /**
   * Takes the same command type, device id and subscription id as createCommand, plus a
   * Transaction and the module the command is sent from.
   */
  public AbstractCommand sendCommand(Transaction tran, AbstractModule registeredModule, CommandType commandType, String deviceId,
      String subscriptionId) throws MpnDbException, DatabaseException;

  public void deleteModule(Transaction tran, AbstractModule module) throws MpnDbException, DatabaseException;

  public AbstractCommand getCommand(Connection con, String commandId) throws MpnDbException, DatabaseException;

  public void saveCommand(Transaction tran, AbstractCommand command) throws MpnDbException, DatabaseException;

  /**
   * Reads through a Connection, so it can run outside a transaction.
   */
  public AbstractCommand getNextCommand(Connection con, AbstractModule module) throws MpnDbException, DatabaseException;

  public AbstractDevice createDevice(Transaction tran, AbstractModule currentModule, PlatformType platformType, String deviceToken,
      String applicationId) throws MpnDbException, DatabaseException;

  public AbstractDevice getDevice(Connection con, String deviceId) throws MpnDbException, DatabaseException;

  /**
   * Looks devices up by the same platform, token and application id triple that createDevice
   * takes.
   */
  public List<AbstractDevice> findDevices(Connection con, PlatformType platformType, String deviceToken, String applicationId)
      throws MpnDbException, DatabaseException;

  /**
   * Takes a list of tokens rather than the full triple, and adds a maxResults argument.
   */
  public List<AbstractDevice> findDevices(Connection con, List<String> deviceTokens, int maxResults)
      throws MpnDbException, DatabaseException;

  /**
   * The only find method that requires a Transaction; every other find takes a Connection.
   */
  public List<AbstractDevice> findOrphanedDevices(Transaction tran, AbstractModule module, List<String> deviceIds, int maxResults)
      throws MpnDbException, DatabaseException;

  /**
   * Saves the device as handled by no module, so that another module can take it over.
   */
  public void detachDevice(Transaction tran, AbstractDevice device) throws MpnDbException, DatabaseException;

  public List<AbstractDevice> findStaleDevices(Connection con, AbstractModule module, Date olderThan, int maxResults)
      throws MpnDbException, DatabaseException;

  /**
   * Same argument shape as findStaleDevices, a module, a Date and a maxResults count.
   */
  public List<AbstractDevice> findInactiveDevices(Connection con, AbstractModule module, Date calendar, int maxResults)
      throws MpnDbException, DatabaseException;

  public void deleteDevice(Transaction tran, AbstractDevice device) throws MpnDbException, DatabaseException;

  /**
   * Items, their maximum frequencies and their delays arrive as three separate lists next to the
   * schema, field list, mode, trigger and notification format.
   */
  public AbstractSubscription createSubscription(Transaction tran, AbstractDevice device, String adapterSetName, String dataAdapterName,
      String groupId, List<String> items, List<Integer> itemsMaxFrequency, List<Long> itemsDelay,
      String schemaName, List<String> fields, String mode, String triggerExpression, String notificationFormat)
      throws MpnDbException, DatabaseException;

  public AbstractSubscription getSubscription(Connection con, String subscriptionId) throws MpnDbException, DatabaseException;

  /**
   * The lookup key is the device, adapter set, data adapter, group, schema and trigger expression;
   * it leaves out the item lists, fields, mode and notification format.
   */
  public AbstractSubscription findSubscription(Connection con, AbstractDevice device, String adapterSetName,
      String dataAdapterName, String groupId, String schemaName, String triggerExpression) throws MpnDbException, DatabaseException;

  public List<AbstractSubscription> findSubscriptions(Connection con, AbstractDevice device, SubscriptionStatus status)
      throws MpnDbException, DatabaseException;

  public void saveSubscription(Transaction tran, AbstractSubscription subscription) throws MpnDbException, DatabaseException;

  /**
   * Declares no checked exceptions and takes no Connection or Transaction, unlike sendCommand.
   */
  public AbstractCommand createCommand(CommandType commandType, String deviceId, String subscriptionId);

  public AbstractSubscriptionItem createItem();
}
