package com.soldanor.mpndb;

import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.Command;
import com.soldanor.mpndb.transport.Device;
import com.soldanor.mpndb.transport.Item;
import com.soldanor.mpndb.transport.Module;
import com.soldanor.mpndb.transport.Subscription;

import java.util.Date;
import java.util.List;

/**
 * Storage contract for modules, devices, subscriptions and commands. A Transaction is also a
 * Connection, so it can be passed to any lookup that takes a connection.
 */
public interface MpnDatabase {
  public void open() throws DatabaseException;

  /**
   * The entity type is the transport class c.
   */
  public int count(com.soldanor.mpndb.transport.c entityType) throws MpnDbException;

  public Connection connect() throws MpnDbException, DatabaseException;

  /**
   * Writes and deletes take a Transaction and become durable through commit, or are undone through
   * rollback.
   */
  public Transaction beginTransaction() throws MpnDbException, DatabaseException;

  public void closeConnection(Connection con) throws MpnDbException, DatabaseException;

  public void commit(Transaction tran) throws MpnDbException, DatabaseException;

  public void rollback(Transaction tran) throws MpnDbException, DatabaseException;

  public void delete(Transaction tran, Object entity) throws MpnDbException, DatabaseException;

  public void save(Transaction tran, Object entity) throws MpnDbException, DatabaseException;

  /**
   * This overload saves through a plain connection, outside any transaction.
   */
  public void save(Connection con, Object entity) throws MpnDbException, DatabaseException;

  public Module getModule(Transaction tran) throws MpnDbException, DatabaseException;

  public Module findModule(Connection con, String moduleId) throws MpnDbException, DatabaseException;

  public List<Module> findModules(Connection con, Date lastActivity) throws MpnDbException, DatabaseException;

  /**
   * maxResults caps the size of the returned list.
   */
  public List<Device> findDevices(Transaction tran, Module recoveryModule, Module inputModule, int maxResults)
      throws MpnDbException, DatabaseException;

  public void saveModule(Transaction tran, Module module) throws MpnDbException, DatabaseException;

  /**
   * This overload takes a transaction and the registering module, and may touch storage.
   */
  public Command createCommand(Transaction tran, Module registeredModule, CommandType commandType, String deviceId,
      String subscriptionId) throws MpnDbException, DatabaseException;

  public void deleteModule(Transaction tran, Module module) throws MpnDbException, DatabaseException;

  public Command findCommand(Connection con, String commandId) throws MpnDbException, DatabaseException;

  public void saveCommand(Transaction tran, Command command) throws MpnDbException, DatabaseException;

  public Command findCommand(Connection con, Module module) throws MpnDbException, DatabaseException;

  public Device createDevice(Transaction tran, Module currentModule, PlatformType platformType, String applicationId,
      String deviceToken) throws MpnDbException, DatabaseException;

  public Device findDevice(Connection con, String deviceId) throws MpnDbException, DatabaseException;

  public List<Device> findDevices(Connection con, PlatformType platformType, String applicationId, String deviceToken)
      throws MpnDbException, DatabaseException;

  /**
   * Matches any of the given tokens, returning at most maxResults devices.
   */
  public List<Device> findDevices(Connection con, List<String> deviceTokens, int maxResults)
      throws MpnDbException, DatabaseException;

  public List<Device> findDevices(Transaction tran, Module module, List<String> deviceTokens, int maxResults)
      throws MpnDbException, DatabaseException;

  public void saveDevice(Transaction tran, Device device) throws MpnDbException, DatabaseException;

  /**
   * Devices of the module older than the given date, at most maxResults of them.
   */
  public List<Device> findStaleDevices(Connection con, Module module, Date olderThan, int maxResults)
      throws MpnDbException, DatabaseException;

  public List<Device> findActiveDevices(Connection con, Module module, Date calendar, int maxResults)
      throws MpnDbException, DatabaseException;

  public void deleteDevice(Transaction tran, Device device) throws MpnDbException, DatabaseException;

  public Subscription createSubscription(Transaction tran, Device device, String groupId, String adapterSetName,
      String dataAdapterName, List<String> items, List<Integer> itemsMaxFrequency, List<Long> itemsDelay,
      String schemaName, List<String> fields, String mode, String notificationFormat, String decodeType)
      throws MpnDbException, DatabaseException;

  public Subscription findSubscription(Connection con, String subscriptionId) throws MpnDbException, DatabaseException;

  public Subscription findSubscription(Connection con, Device device, String groupId, String adapterSetName,
      String dataAdapterName, String schemaName, String mode) throws MpnDbException, DatabaseException;

  public List<Subscription> findSubscriptions(Connection con, Device device, SubscriptionStatus status)
      throws MpnDbException, DatabaseException;

  public void saveSubscription(Transaction tran, Subscription subscription) throws MpnDbException, DatabaseException;

  /**
   * Declares no checked exception, unlike the transactional overload above.
   */
  public Command createCommand(CommandType commandType, String deviceId, String subscriptionId);

  public Item createItem();
}
