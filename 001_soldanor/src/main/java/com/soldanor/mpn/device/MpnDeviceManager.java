/*
 * Takes push-notification device requests, runs each one as a task on a keyed thread pool, and
 * applies it to the device database. processRequest checks that the request is Submitted. A
 * request without a device id goes to a RegisterDeviceTask keyed by platform, application and
 * token; any other request goes through executeRequest to a SubscriptionTask keyed by the device
 * id. The tasks call back through the static call* accessors, passing in the Transaction the
 * operation runs in. Most operations load the device through findDevice, change and save rows
 * through store, then either queue a command on the request when the device belongs to this module
 * (isLocalModule) or send it through store to the device's own module. The static initializer must
 * fill the string tables before log and params are set, because both depend on decode.
 */
package com.soldanor.mpn.device;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.init.Logger;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.PushRequest;
import com.soldanor.json.CallDepth;
import com.soldanor.mpn.json.EnumParser;
import com.soldanor.json.JsonSerializer;
import com.soldanor.mpn.registry.ExpressionCallback;
import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.registry.Singleton;
import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.ItemState;
import com.soldanor.g.cache.Subscription;
import com.soldanor.util.SafeString;
import com.soldanor.util.timer.ThreadPoolMultiplexer;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.DatabaseException;
import com.soldanor.mpndb.MpnDbException;
import com.soldanor.mpndb.Connection;
import com.soldanor.mpndb.Transaction;
import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.enums.DeviceStatus;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractModule;
import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.mpndb.transport.AbstractSubscriptionItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.commons.compiler.CompileException;

/**
 * Responsible for processing MPN device related requests.
 */
public class MpnDeviceManager {

	/**
	 * substitution table used to derive the key of each encoded string
	 */
	private static final int[] DECODE_TABLE = {
		92, 73, 34, 169, 157, 144, 138, 131, 187, 105, 66, 181, 121, 211, 237, 31,
		101, 14, 252, 132, 210, 72, 54, 189, 20, 89, 231, 18, 156, 79, 173, 200,
		70, 251, 88, 9, 142, 61, 24, 141, 162, 57, 247, 130, 155, 77, 25, 119,
		165, 243, 11, 36, 227, 236, 22, 100, 60, 254, 192, 91, 207, 198, 206, 125,
		4, 159, 241, 112, 52, 136, 122, 197, 123, 253, 133, 216, 104, 17, 85, 229,
		45, 65, 235, 135, 53, 203, 146, 225, 99, 83, 111, 194, 226, 120, 7, 214,
		116, 209, 168, 223, 238, 213, 1, 118, 19, 126, 205, 33, 248, 137, 127, 176,
		163, 46, 37, 196, 164, 166, 202, 63, 221, 204, 0, 161, 38, 94, 5, 56,
		35, 242, 49, 67, 139, 191, 151, 158, 41, 39, 217, 188, 172, 175, 234, 6,
		3, 149, 179, 239, 55, 219, 78, 124, 75, 249, 29, 30, 15, 128, 76, 12,
		2, 97, 154, 233, 86, 201, 69, 184, 190, 230, 186, 222, 113, 26, 212, 96,
		58, 114, 246, 13, 129, 180, 32, 106, 87, 250, 240, 98, 108, 117, 68, 16,
		84, 183, 82, 107, 170, 245, 228, 167, 218, 109, 224, 232, 150, 40, 220, 27,
		115, 51, 145, 208, 171, 74, 93, 21, 23, 147, 199, 193, 182, 71, 59, 185,
		50, 140, 90, 103, 102, 153, 152, 81, 43, 48, 64, 177, 44, 28, 8, 62,
		10, 178, 174, 134, 148, 195, 80, 215, 47, 110, 244, 143, 160, 42, 95, 255
	};

	/**
	 * masks applied while unpacking the encoded strings
	 */
	private static final int[] CHUNK_MASK = {71, 114, 102, 91, 69, 1, 99};

	/**
	 * Table filled by the static initializer and indexed by decode; decode returns empty text for
	 * any slot left unset here.
	 */
	private static final String[] encodedStrings;

	/**
	 * Lazy cache with the same 105 slots as encodedStrings; once decode fills a slot it returns
	 * the cached value and does no more work for that slot.
	 */
	private static final String[] decodedStrings;

	/**
	 * Set in the static initializer after the string tables, because its name comes from decode;
	 * request tasks reach it through getLogger.
	 */
	private static Logger log;

	/**
	 * shared parameters
	 */
	private static final ManagerParameters params;
	
	/**
	 * Supplies the database, this module's id, the instance id used in the pool name, the
	 * application and trigger-expression authorization checks, and the expression compiler.
	 */
	private final MpnRegistry config;
	
	/**
	 * Taken from config once in the constructor; every find, save, delete and command in this
	 * class goes through it.
	 */
	private final MpnDatabase store;

	/**
	 * Keyed pool: each task is submitted with a String key, a platform+app+token concatenation for
	 * registrations and a device id otherwise.
	 */
	private final ThreadPoolMultiplexer<String> executor;

	static {
		// unpack the two blocks of encoded strings, chunk by chunk
		String[] decoded = new String[105];
		// Index of the next free slot in decoded; each unpacked chunk takes one slot in order.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The char is used as a number: it is the length of the first chunk, and each later length
		// is read from the character just after the previous chunk.
		char chunkLength = '&';
		// Starts at -1 because the loop increments before taking the substring, which skips the
		// length character in front of each chunk.
		int position = -1;
		int key = 37;
		boolean lastBlock = false;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				// Each char is XORed with the block key combined with a mask that cycles every 7
				// positions, so the mask depends on the position inside the chunk, not inside the
				// whole block.
				chars[pos] = (char) (chars[pos] ^ (key ^ CHUNK_MASK[pos % 7]));
			}
			// Interned so equal texts share one instance.
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk; if characters remain, the next one is the length of the
			// following chunk.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// The second block has been fully read, so unpacking ends here.
			if (lastBlock) {
				break;
			}
			// Switches to the second block, which has its own first length and key; lastBlock
			// makes the next end of block stop the loop.
			packed = "";
			packedLength = packed.length();
			chunkLength = '#';
			position = -1;
			key = 70;
			lastBlock = true;
		}
		// The tables must be assigned before the decode call below, since decode reads both of
		// them.
		encodedStrings = decoded;
		decodedStrings = new String[105];
		log = Logger.getLogger(decode(-26945, -1083));
		// Shared parameters are fetched with the logger, so log has to be set first; they give the
		// pool sizes used by every instance.
		params = Singleton.get(ManagerParameters.class, log);
	}
	
	/**
	 * Builds the pool name from two decoded pieces around the registry's instance id, and sizes
	 * the pool from the shared params; the null argument is passed on as it is.
	 */
	public MpnDeviceManager(MpnRegistry config) {
		
		this.config = config;
		this.store = this.config.getDatabase();
		this.executor = new ThreadPoolMultiplexer<String>(
				 decode(-26974, 7485) + this.config.getInstanceId() + decode(-26893, -17973)
				,params.corePoolSize
				,params.maxPoolSize
				,null
				,log);
	}
	
	/**
	 * Shuts down the pool that runs every task of this manager.
	 */
	public void close() {
		this.executor.shutdown();
	}
	
	/**
	 * Executes a push notification request
	 * @param request Request
	 */
	public void processRequest(Request request) {
		// Only a request in state Submitted is accepted; any other state throws before anything is
		// logged or queued.
		if (request.getState() != RequestState.Submitted) {
            throw new IllegalStateException(decode(-26913, 4676));
        }

		log.debug(decode(-26950, -24240) + request.getId() 
        		+ decode(-26979, -13101) + request.getPushRequest().getRequestType() 
        		+ decode(-26920, -23753));
		
		PushRequest r = request.getPushRequest();
		String deviceId = r.getDeviceId();
		// A missing device id selects the register path; every other request is treated as an
		// operation on an existing device.
		if (deviceId==null) {
			/**
			 * It is a "get or register" request, so we need the platform type, appId and token
			 */
			PlatformType platformType = PlatformType.valueOf(r.getPlatformType());
			String userToken = r.getDeviceToken();
			String applicationId = r.getApplicationId();
			// The key is plain concatenation with no separator, e.g. platform Apple, application
			// "app", token "tok" gives "Appleapptok"; registrations with the same triple share a
			// key on the pool.
			String key = "" + platformType + "" + applicationId + "" + userToken;
			
			/*
			 * This command is serialized by (platform, app-id, token)
			 */
			executor.execute(key, new RegisterDeviceTask(this, true, request, platformType, applicationId, userToken));
		
		} else {

			// The device id itself is the pool key, and setSK is false on this path.
			executeRequest(deviceId, false, request);
		}
	}

	/**
	 * Submits a SubscriptionTask under the given key and passes setSK through unchanged; the info
	 * log is written after submission, so it can come after the task's own log lines.
	 */
	private void executeRequest(String key, boolean setSK, final Request request) {
		final PushRequest r = request.getPushRequest();
		executor.execute(key, new SubscriptionTask(this, true, request, r, key, setSK));
		 
		log.info(decode(-27003, -20475) + request.getId() 
    		+ decode(-26980, -9998) + request.getPushRequest().getRequestType());
	}

	/**
	 * Checks that the platform and application are allowed, then finds or creates the device for
	 * the (platform, token, application) triple; the result carries the device id, whether a row
	 * was created, and a 0 that is passed as given.
	 */
	private DetailedNotification registerDevice(final Transaction tx, final Request request)
	throws ProtocolException, MpnDbException, DatabaseException {
		
		final PushRequest r = request.getPushRequest();
		final PlatformType platformType = PlatformType.valueOf(r.getPlatformType());
		final String userToken = r.getDeviceToken();
		final String applicationId = r.getApplicationId();
		// The authorization check comes before any database access, so a rejected application
		// leaves the store unchanged.
		boolean authorized = config.isAvailable(platformType,applicationId);
		if (!authorized) {
			throw new ProtocolException(
					decode(-26935, 25427)
					,ErrorCode.UNAUTHORIZED_APPLICATION);
		}
		//1. get existing devices with the same platformType, userToken and applicationId
		final List<AbstractDevice> devices = store.findDevices(tx, platformType, userToken, applicationId);
		// Stays false unless a new device row is created below.
		boolean created = false;
		final AbstractDevice device;
		// With no match a new device is created on the module named by config; e.g. three matches
		// instead keep the first and pass the other two to deleteDevices.
		if (devices.size() == 0){
			// If none exists, create a new entry in the AbstractDevice table. 
			log.debug(decode(-26955, -12799));
			//2a. locate the module which will store the profile of the device
			AbstractModule module = store.getModule(tx, config.getModuleId());
			//2b. persist the new device entry
			device = store.createDevice(tx, module, platformType, userToken, applicationId);
			created = true;
			// The message is built only when info logging is on; each optional part is added only
			// when its value is non-null.
			if (log.isInfoEnabled()) {
				log.info(decode(-27002, 32395) + device.getDeviceId() + decode(-26965, -24297)
						+ (platformType!=null?decode(-26958, -1613) + platformType + "\n":"") 
						+ (userToken!=null?decode(-26926, -173) + userToken + "\n":"") 
						+ (applicationId!=null?decode(-26919, -7994) + applicationId + "\n":""));
			}
		}else {
			//2. Take the first one
			device = devices.get(0);
			//2a. Remove redundant devices if needed
			if (devices.size() > 1) deleteDevices(tx, devices.subList(1, devices.size()),request);
			// A Suspended device cannot be registered again; any other status only gets its access
			// date refreshed and saved.
			switch (device.getStatus()) {
			case Suspended:
				throw new ProtocolException(
						decode(-26963, -22795), ErrorCode.INVALID_DEVICE_STATUS);
			default:
				//2b. refresh the access date of the existing device
				device.setLatestAccessDate(new Date());
				store.save(tx, device);
			}
		}
		return new DetailedNotification(device.getDeviceId(), created, 0);
	}
	
	/**
	 * Moves a device to a new token. If a device with that token already exists on the same
	 * platform and application, the old device's subscriptions are moved to it and the old device
	 * is deleted; otherwise the old device takes the new token in place. Both paths issue stop or
	 * restart commands and return a subscription count with the id of the device that remains.
	 */
	private ErrorDetail mergeDevice(final Transaction tx
			, final String oldDeviceId 
			, final Request request) 
	throws ProtocolException, DeviceStatusUpdate, MpnDbException, DatabaseException {
		
		//1. locate the device with the specified oldDeviceId
		final AbstractDevice device = findDevice(tx, oldDeviceId, true, false);
		final PushRequest r = request.getPushRequest();
		final List<AbstractDevice> devices;
		final String deviceToken = r.getNewDeviceToken();
		
		//1. get existing devices with the same deviceToken
		devices = store.findDevices(tx, device.getPlatformType(), deviceToken, device.getApplicationId());
		// A device already holds the new token, so it becomes the target and any further matches
		// are handed to deleteDevices.
		if (devices.size() != 0){
			final AbstractDevice targetDevice = devices.get(0);
			if (devices.size() > 1) deleteDevices(tx, devices.subList(1, devices.size()), request);
			log.debug(decode(-27006, -13458) + device.getDeviceId()
					+ decode(-26982, 3948) + targetDevice.getDeviceId() + decode(-26938, 4932));
			int deviceSubCount=0;
			// Each subscription is removed from the old device's collection through the iterator,
			// whether it is moved or deleted, so the loop can change the collection safely.
			final Iterator<AbstractSubscription> allSubscriptionsIter = device.getSubscriptions().iterator();
			while (allSubscriptionsIter.hasNext()) {
				final AbstractSubscription subscription = allSubscriptionsIter.next();
				// A subscription is a duplicate when the target has one with the same adapter set,
				// data adapter, group, schema and trigger expression.
				final AbstractSubscription s = store.findSubscription(tx, targetDevice, 
						subscription.getAdapterSetName(), 
						subscription.getDataAdapterName(), 
						subscription.getGroupId(), 
						subscription.getSchemaName(), 
						subscription.getTriggerExpression());
				if (s != null) { //there is already a subscription on the target device
					store.delete(tx, subscription);
					log.debug(decode(-27008, 21245) + subscription.getSubscriptionId() 
							+ decode(-26987, 6488));
					allSubscriptionsIter.remove();
				}else {//there is no subscription on the target device 
					// Counts only moved subscriptions; e.g. three on the old device with one
					// duplicate on the target gives one deletion, two moves and a count of 2.
					deviceSubCount++;
					subscription.setDevice(targetDevice);
					store.save(tx, subscription);
					log.debug(decode(-26994, -22329) + subscription.getSubscriptionId());
					allSubscriptionsIter.remove();
				}
			}
			//refresh the timeout of the target device
			targetDevice.setLatestAccessDate(new Date());
			store.save(tx, targetDevice);
			//remove the old device from the AbstractDevice table
			store.deleteDevice(tx, device);
			
			log.info(decode(-26959, -22661) + device.getDeviceId() 
					+ decode(-26975, 2628) + targetDevice.getDeviceId() 
					+ decode(-26976, 13416) + deviceSubCount
					+ decode(-26929, -8213));
			
			//stop the subscriptions of the old device
			boolean localModule = isLocalModule(device);
			// A device on this module gets its stop command queued on the request; otherwise the
			// command is sent to its own module, and nothing is sent when it has none.
			if (localModule) request.addCommand(store.createCommand(CommandType.stopDeviceSubscriptions, device.getDeviceId(), null));
			else {
				final AbstractModule handlingModule = device.getModule();
				if (handlingModule != null) {
					store.sendCommand(tx, handlingModule
							, CommandType.stopDeviceSubscriptions
							, device.getDeviceId()
							, null);
				}
			}
			
			//start all subscriptions passed to the target device
			localModule = isLocalModule(targetDevice);
			// Restarts the subscriptions now on the target, queued locally or sent to the target's
			// module, following the same local/remote rule.
			if(localModule) {
				if (targetDevice.getModule() != null 
						&& targetDevice.getModule().getModuleId().equals(config.getModuleId())) {
					request.addCommand(store.createCommand(CommandType.restartDeviceSubscriptions, targetDevice.getDeviceId(), null));
				}else {
					log.warn(decode(-26962, -16933) + targetDevice.getDeviceId() + decode(-26973, -9198)
							+ (targetDevice.getModule()!=null?decode(-26915, -28286) + targetDevice.getModule().getModuleId():decode(-26966, 28532))
							+ decode(-26951, -16034));
					throw new DeviceStatusUpdate(decode(-26918, 16789) 
						+ device.getDeviceId(), false);
				}
			}
			else {
				final AbstractModule handlingModule = targetDevice.getModule();
				if (handlingModule != null) {
					store.sendCommand(tx, handlingModule
							, CommandType.restartDeviceSubscriptions
							, targetDevice.getDeviceId()
							, null);
				}
			}
			//return the count of managed subscriptions
			return new ErrorDetail(deviceSubCount, targetDevice.getDeviceId());
		}else {
			//set the device status
			log.debug(decode(-26928, -19255) + device.getDeviceId() + decode(-26920, -23753));
			// No other device holds the token, so this device keeps its id, takes the new token
			// and is set Active again even if it was Suspended.
			device.setDeviceToken(deviceToken);
			device.setStatus(DeviceStatus.Active);
			device.setStatusChangeDate(new Date());
			device.setLatestAccessDate(new Date());
			//update the device store
			store.save(tx, device);
			//4. count the device subscriptions
			int deviceSubCount = device.getSubscriptions().size();
			log.info(decode(-26930, 31099) + device.getDeviceId() 
					+ decode(-26948, 15756) 
					+ deviceSubCount + decode(-26896, 1183));
			boolean localModule = isLocalModule(device);
			if(localModule){
				request.addCommand(store.createCommand(CommandType.restartDeviceSubscriptions, device.getDeviceId(), null));
			}else {
				final AbstractModule handlingModule = device.getModule();
				if (handlingModule != null) {
					store.sendCommand(tx, handlingModule,
						CommandType.restartDeviceSubscriptions
						, device.getDeviceId()
						, null);
				}
			}
			// Returns the old id, because the same device row is kept.
			return new ErrorDetail(deviceSubCount, oldDeviceId);
		}				
	}

	/**
	 * Marks the device Suspended and stops its subscriptions; an already Suspended device is
	 * accepted, saved again and gets another stop command.
	 */
	private void suspendDevice(final Transaction tx, final String deviceId, final Request request) throws ProtocolException, MpnDbException, DatabaseException {
		final AbstractDevice device = findDevice(tx, deviceId, true, false);
		
		//set the device status as Suspended
		log.debug(decode(-27005, 21587) + device.getDeviceId() + decode(-26920, -23753));
		device.setStatus(DeviceStatus.Suspended);
		device.setStatusChangeDate(new Date());
		store.save(tx, device);
		
		log.info(decode(-26992, -12550) + device.getDeviceId());
		//stop the device subscriptions locally or on the handling module
		boolean localModule = isLocalModule(device);
		if (localModule) request.addCommand(store.createCommand(CommandType.stopDeviceSubscriptions, device.getDeviceId(), null));
		else {
			final AbstractModule handlingModule = device.getModule();
			if (handlingModule != null) {
				store.sendCommand(tx, handlingModule
						, CommandType.stopDeviceSubscriptions
						, device.getDeviceId()
						, null);
			}
		}
	}
	
	/**
	 * Creates or updates one subscription for an active device from the request's subscription
	 * setup. The setup must hold exactly one item group with one subscription in one of two
	 * accepted modes. A trigger expression must be authorized and must compile. The result is
	 * persisted and a start command (new) or restart command (updated) is issued.
	 */
	private NamedNotification subscribe(final Transaction tx, final String oldDeviceId, final boolean newDevice, final Request request)
	throws DeviceStatusUpdate, ProtocolException, MpnDbException, DatabaseException {
		//1. locate the device with the specified deviceId and refresh the timeout
		final AbstractDevice device = findDevice(tx, oldDeviceId, true, true); 
		//Refresh the timeout 
		device.setLatestAccessDate(new Date());
		store.save(tx, device);
		
		final PlatformType platformType = device.getPlatformType();
		final String applicationId = device.getApplicationId();
		
		final SubscriptionRequest sr = request.getSubscriptionRequest();
		final SubscriptionSetup setup = request.getSubscriptionSetup();
		final PushRequest r = request.getPushRequest();
		final boolean coalescing = r.isModeMerge();
		final String subscriptionId = r.getSubscriptionId();
		final Iterator<ItemGroup> itemGroups = setup.groupIterator();
		final ItemGroup itemGroup = itemGroups.next();
		// A setup with more than one item group is rejected; only the first group is used.
		if (itemGroups.hasNext()) {
			throw new DeviceStatusUpdate(decode(-26895, -9496));
		}
		final Subscription activeSubscription = itemGroup.soleSubscription();
		if (activeSubscription == null){
			throw new DeviceStatusUpdate(decode(-26894, -23958));
		}
		final String adapterSetName = sr.getKey();
		final String dataAdapterName = activeSubscription.getSchema().id;
		final String groupId = SafeString.valueOf(activeSubscription.getItemGroupName());
		final String schemaName = SafeString.valueOf(activeSubscription.getDataFields());
		// The three lists run in parallel by item index, e.g. items A and B with buffer sizes 1
		// and 5 give items[1]="B" and bufferSizes[1]=5, and the update loop reads them back by
		// that same index.
		final List<String> items = new LinkedList<String>();
		final List<Integer> bufferSizes = new LinkedList<Integer>();
		final List<Long> deltaTimes = new LinkedList<Long>();
		if (activeSubscription.getItems() != null) {
			for (ItemState item : activeSubscription.getItems()) {
				items.add(item.getItem().name);
				bufferSizes.add(item.getBufferSize());
				deltaTimes.add(item.getMinDeltaTime());
			}
		}
		//collect the subscribed fields
		final List<String> fields = new LinkedList<String>();
		if (activeSubscription.getFieldNames() != null) Collections.addAll(fields, activeSubscription.getFieldNames());
		String mode = activeSubscription.getMode().toString();
		// Only two modes are accepted; any other mode fails with UNSUPPORTED_MODE before anything
		// is stored.
		if (!mode.equals(decode(-26883, -12572))
				&& !mode.equals(decode(-26943, -5424))) {
			throw new ProtocolException(decode(-26956, -30854), ErrorCode.UNSUPPORTED_MODE);
		}
		String triggerExpression = r.getTriggerExpression();
		if (triggerExpression != null){
			boolean authorized = config.isAvailableFor(platformType,applicationId, triggerExpression);
			if (!authorized) {
				throw new ProtocolException(
						decode(-26995, 22996)
						,ErrorCode.INVALID_TRIGGER_EXPRESSION);
			}
			// One argument name per field, a decoded prefix followed by a 1-based index, so three
			// fields give names ending in 1, 2 and 3.
			String[] args = new String[fields.size()];
			for (int i=0 ; i < fields.size() ; i++) {
				args[i] = decode(-26891, -28639)+(i+1);
			}
			// The expression is rewritten with the argument names and compiled only to check it: a
			// CompileException becomes INVALID_TRIGGER_EXPRESSION, other failures become
			// DeviceStatusUpdate, and the stored value is the original expression text.
			String literalExpression = CallDepth.of(triggerExpression, args).toString();
			ExpressionCallback expCallback = null;
			try {
				expCallback = config.getExpressionCompiler().compile(
										 literalExpression
										,args);
			}catch (CompileException e) {
				log.debug(decode(-26960, -32398) + e.getMessage(), e);
				throw new ProtocolException(
						decode(-26983, -20007)
						, ErrorCode.INVALID_TRIGGER_EXPRESSION);
			}catch (RuntimeException re) {
				log.debug(decode(-27004, -12629) + re.getMessage(), re);
				throw new DeviceStatusUpdate(
						decode(-26991, -32060) + re.getMessage(), re);
			} catch (Error e) {
				log.debug(decode(-26969, 9325) + e.getMessage(), e);
				throw new DeviceStatusUpdate(
						decode(-26925, 4415) + e.getMessage(), e);
			}finally{
				// Release the expression callback
				if (expCallback != null) {
					// The compiled callback is released in every case, since this method has no
					// further use for it.
					expCallback.release();
				}
			}
		}
		AbstractSubscription newsubscription = null;
		boolean gatherSubscription = false;
		// An explicit subscription id must exist and belong to this device, or the request fails
		// with INVALID_SUBSCRIPTION.
		if (subscriptionId != null) {
			newsubscription = store.getSubscription(tx, subscriptionId);
			if (newsubscription == null) throw new ProtocolException(
					decode(-26952, 17945)
					, ErrorCode.INVALID_SUBSCRIPTION);
			if (!newsubscription.getDevice().getDeviceId().equals(device.getDeviceId())) throw new ProtocolException(
					decode(-26989, -6066)
					, ErrorCode.INVALID_SUBSCRIPTION);
		}else if (coalescing) {
			newsubscription = store.findSubscription(tx, device, adapterSetName, dataAdapterName, groupId, schemaName, triggerExpression);
			gatherSubscription = newsubscription != null;
		}
		//4.c Build up the notification JSON
		String notificationJson;
		Map<String, Object> notifyPayload = r.getNotificationFormat();
		try {
			// The notification format is serialized before any subscription is written, so a
			// serialization failure leaves the subscription unchanged.
			notificationJson = JsonSerializer.toJson(notifyPayload);
		} catch (JsonGenerationException jge) {
			log.debug(decode(-26947, -8210) + jge.getMessage(), jge);
			throw new DeviceStatusUpdate(
					decode(-26923, -24599) + jge.getMessage(), jge);
		} catch (IOException ioe) {
			log.debug(decode(-26988, -22934) + ioe.getMessage(), ioe);
			throw new DeviceStatusUpdate(
					decode(-26972, 19878) + ioe.getMessage(), ioe);
		}catch (RuntimeException re) {
			log.debug(decode(-26990, 20837) + re.getMessage(), re);
			throw new DeviceStatusUpdate(
					decode(-26977, 1509) + re.getMessage(), re);
		}catch (Error e) {
			log.debug(decode(-26999, -15141) + e.getMessage(), e);
			throw new DeviceStatusUpdate(
					decode(-26933, 14245) + e.getMessage(), e);
		}
		final boolean newSubscription;
		// No subscription was found, so a new one is created with every attribute; otherwise the
		// existing one is rewritten in place.
		if (newsubscription == null) {
			log.debug(decode(-26932, -29857) 
					+ device.getDeviceId() + decode(-26920, -23753));
			//2a create the subscription, populate all attributes and persist to the store
			newsubscription = store.createSubscription(tx, device
					, adapterSetName
					, dataAdapterName
					, groupId
					, items
					, bufferSizes
					, deltaTimes
					, schemaName
					, fields
					, mode
					, triggerExpression
					, notificationJson);
			newSubscription = true;
			if (log.isInfoEnabled()) {
				log.info(decode(-26939, -5043) + newsubscription.getSubscriptionId() + decode(-26957, 167)
					+ (device!=null?decode(-26964, -27486) + device.getDeviceId() + "\n":"") 
					+ (adapterSetName!=null?decode(-26978, 12221) + adapterSetName + "\n":"") 
					+ (dataAdapterName!=null?decode(-26922, -26325) + dataAdapterName + "\n":"") 
					+ (groupId!=null?decode(-26927, 19500) + groupId + "\n":"") 
					+ (items.size()>0?decode(-26937, -21341) + items + "\n":"") 
					+ (bufferSizes.size()>0?decode(-26953, -10183) + bufferSizes + "\n":"") 
					+ (deltaTimes.size()>0?decode(-27001, -22229) + deltaTimes + "\n":"") 
					+ (schemaName!=null?decode(-26984, -181) + schemaName + "\n":"") 
					+ (fields.size()>0?decode(-26889, -823) + fields + "\n":"") 
					+ (mode!=null?decode(-26936, -10387) + mode + "\n":"") 
					+ (triggerExpression!=null?decode(-26916, 21043) + triggerExpression + "\n":"") 
					+ (notificationJson!=null?decode(-26970, 25388) + notificationJson + "\n":"") );
			}
		}else {
			//2b. if the subscription exists for the device, modify the subscription persistent state and save subscription changes
			log.debug(decode(-26985, 12838) + newsubscription.getSubscriptionId() + decode(-26954, 20658) 
					+ device.getDeviceId() + decode(-26920, -23753));
			newSubscription = false;
			//3b remove previous items
			for (AbstractSubscriptionItem item : newsubscription.getItems()) {
				store.delete(tx, item);
			}
			newsubscription.removeAllItems();
			//modify the subscription
			for (int itemIndex=0; itemIndex < items.size(); itemIndex++) {
				final AbstractSubscriptionItem item = store.createItem();
				item.setSubscription(newsubscription);
				item.setItemName(items.get(itemIndex));
				item.setBufferSize(bufferSizes.get(itemIndex));
				item.setMinDeltaTime(deltaTimes.get(itemIndex));
				newsubscription.addItem(item);
			}
			// Rewriting the subscription also makes it Active again and clears its triggered date.
			newsubscription.setStatus(SubscriptionStatus.Active);
			newsubscription.setStatusChangeDate(new Date());
			newsubscription.setAdapterSetName(adapterSetName);
			newsubscription.setDataAdapterName(dataAdapterName);
			newsubscription.setGroupId(groupId);
			newsubscription.setSchemaName(schemaName);
			newsubscription.setFields(fields);
			newsubscription.setMode(mode);
			newsubscription.setTriggerExpression(triggerExpression);
			newsubscription.setTriggeredDate(null);
			newsubscription.setNotificationFormat(notificationJson);
			//update the subscription store
			store.save(tx, newsubscription);
			if (log.isInfoEnabled()) {
				log.info(decode(-26921, 5470) + newsubscription.getSubscriptionId() 
					+ decode(-26924, 5726) 
					+ (items.size()>0?decode(-26996, -5826) + items + "\n":"") 
					+ (bufferSizes.size()>0?decode(-26993, -25051) + bufferSizes + "\n":"") 
					+ (deltaTimes.size()>0?decode(-26942, -7949) + deltaTimes + "\n":"") 
					+ (fields.size()>0?decode(-27000, -4172) + fields + "\n":"") 
					+ (mode!=null?decode(-26968, -2264) + mode + "\n":"") 
					+ (triggerExpression!=null?decode(-26934, -19205) + triggerExpression + "\n":"") 
					+ (notificationJson!=null?decode(-26949, 16034) + notificationJson:"") );
			}
		}
		
		//5. notify the change locally (new device or local module) or to the handling module
		if (!newSubscription) {
			// An updated subscription gets a restart command and a new one a start command; a new
			// device or a device on this module gets it queued on the request, otherwise it is
			// sent to the device's module.
			if(newDevice || isLocalModule(device)) request.addCommand(store.createCommand(CommandType.restartSubscription, device.getDeviceId(), newsubscription.getSubscriptionId()));
			else {
				final AbstractModule handlingModule = device.getModule();
				if (handlingModule != null) {
					store.sendCommand(tx, handlingModule
							, CommandType.restartSubscription
							, device.getDeviceId()
							, newsubscription.getSubscriptionId());
				}
			}
		} else {
			if(newDevice || isLocalModule(device)) request.addCommand(store.createCommand(CommandType.startSubscription, device.getDeviceId(), newsubscription.getSubscriptionId()));
			else {
				final AbstractModule handlingModule = device.getModule();
				if (handlingModule != null) {
					store.sendCommand(tx, handlingModule
							, CommandType.startSubscription
							, device.getDeviceId()
							, newsubscription.getSubscriptionId());
				}
			}
		}			
		// Returns the subscription id and whether an existing subscription was reused in merge
		// mode.
		return new NamedNotification(newsubscription.getSubscriptionId(), gatherSubscription);
	}
	
	/**
	 * Removes one subscription by id, or all subscriptions of the device that match an optional
	 * status. All rows are deleted first, then a stop command is issued for each one; the result
	 * lists the removed ids in the same order.
	 */
	private ListNotification removeSubscriptions(final Transaction tx
			, final String deviceId
			, final Request request) 
	throws ProtocolException, MpnDbException, DatabaseException {
		// The device must exist, may be Suspended, and gets its access date refreshed even when
		// nothing is removed.
		boolean localModule;
		//1. locate the device with the specified deviceId and refresh the timeout
		final AbstractDevice device = findDevice(tx, deviceId, true, false); 
		//2. refresh the timeout 
		device.setLatestAccessDate(new Date());
		store.save(tx, device);
		
		final PushRequest r = request.getPushRequest();
		
		final List<AbstractSubscription> subscriptions = new LinkedList<AbstractSubscription>();
		if (r.getSubscriptionId() != null) {
			//1. removing by subscriptionId
			final String subscriptionId = r.getSubscriptionId(); 
			// The same ownership checks as in subscribe: the id must exist and belong to this
			// device.
			final AbstractSubscription subscription = store.getSubscription(tx, subscriptionId);
			if (subscription == null) throw new ProtocolException(
					decode(-26952, 17945)
					, ErrorCode.INVALID_SUBSCRIPTION);
			if (!subscription.getDevice().getDeviceId().equals(device.getDeviceId())) throw new ProtocolException(
					decode(-26989, -6066)
					, ErrorCode.INVALID_SUBSCRIPTION);
			subscriptions.add(subscription);
		} else {
			//2. removing by subscriptionStatus
			SubscriptionStatus status = null;
			// With no status in the request, status stays null and the lookup is passed null as it
			// is.
			if (r.getSubscriptionStatus() != null) {
				status = EnumParser.parse(SubscriptionStatus.class, r.getSubscriptionStatus());
			}
			subscriptions.addAll(store.findSubscriptions(tx, device, status));
		}
		for (AbstractSubscription subscription:subscriptions) {
			log.debug(decode(-26986, -2205) + subscription.getSubscriptionId() + decode(-26920, -23753));
			store.delete(tx, subscription);
			log.info(decode(-26946, -22426) + subscription.getSubscriptionId());
		}
		// Stop commands follow the same local-queue or remote-send rule as the other operations.
		for (AbstractSubscription subscription:subscriptions) {
			localModule = isLocalModule(device);
			if(localModule) request.addCommand(store.createCommand(CommandType.stopSubscription, device.getDeviceId(), subscription.getSubscriptionId()));
			else {
				final AbstractModule handlingModule = device.getModule();
				if (handlingModule != null) {
					store.sendCommand(tx, handlingModule
							, CommandType.stopSubscription
							, device.getDeviceId()
							, subscription.getSubscriptionId());
				}
			}
		}
		final List<String> removedList = new ArrayList<String>();
		for (AbstractSubscription subscription:subscriptions) {
			removedList.add(subscription.getSubscriptionId());
		}
		return new ListNotification(removedList);
	}
	
	/**
	 * Only Apple devices are accepted; sets the stored badge to 0, refreshes the access date and
	 * issues an updateDeviceBadge command; the id returned is the one passed in.
	 */
	private MessageNotification resetBadge(Transaction tx, String deviceId, Request request) 
	throws ProtocolException, MpnDbException, DatabaseException {
	
		boolean localModule;
		//1. locate the device with the specified deviceId
		final AbstractDevice device = findDevice(tx, deviceId, true, false);
		if (device.getPlatformType() != PlatformType.Apple) {
			throw new ProtocolException(decode(-26892, -13825), ErrorCode.UNSUPPORTED_PLATFORM);
		}
		
		//2. set the LastSentBadge to zero
		log.debug(decode(-26931, -16407)+device.getDeviceId()+decode(-26944, 32581));
		device.setLastSentBadge(0);
		device.setLatestAccessDate(new Date());	
		store.save(tx, device);
		
		//3. notify the badge update
		log.info(decode(-26890, -23753) + device.getDeviceId() + decode(-26941, -2014));
		localModule = isLocalModule(device);
		if (localModule) request.addCommand(store.createCommand(CommandType.updateDeviceBadge, device.getDeviceId(), null));
		else {
			final AbstractModule handlingModule = device.getModule();
			if (handlingModule != null) {
				store.sendCommand(tx, handlingModule
						, CommandType.updateDeviceBadge
						, device.getDeviceId()
						, null);
			}
		}
		return new MessageNotification(deviceId);
	}
	
	/**
	 * Reads, increments and saves the badge in the caller's transaction, e.g. a stored 4 becomes
	 * 5, which is both saved and returned; unlike resetBadge it issues no command and does not
	 * refresh the access date.
	 */
	private CodeNotification incrementBadge(Transaction tx, String deviceId) throws ProtocolException, MpnDbException, DatabaseException {
		//1. locate the device with the specified deviceId
		final AbstractDevice device = findDevice(tx, deviceId, true, false);
		log.debug(decode(-26890, -23753)+device.getDeviceId()+decode(-26967, 10596));
		//2. increment persisted badge counter and persist update
		int badge = device.getLastSentBadge();
		badge++;
		device.setLastSentBadge(badge);
		store.save(tx, device);
		//3. return persisted badge
		log.info(decode(-26890, -23753) + device.getDeviceId() + decode(-26917, 30717));
		return new CodeNotification(badge);
	}
	
	/**
	 * Marks a subscription Triggered at the timestamp given in the request; for a device on
	 * another module a stopSubscription command is sent there, and for a local device nothing
	 * further happens.
	 */
	private void triggerSubscription(final Transaction tx, final String deviceId, final Request request) 
	throws ProtocolException, MpnDbException, DatabaseException {

		boolean localModule;
		//1. locate the device with the specified deviceId
		AbstractDevice device = findDevice(tx, deviceId, true, false);
		final PushRequest r = request.getPushRequest();
		
		//2. Locate the subscription
		final String subscriptionId = r.getSubscriptionId();
		final AbstractSubscription subscription = store.getSubscription(tx, subscriptionId);
		if (subscription == null) throw new ProtocolException(
				decode(-26940, -2954)
				, ErrorCode.INVALID_SUBSCRIPTION);
		// The subscription must belong to the device named in the request.
		if (!subscription.getDevice().getDeviceId().equals(device.getDeviceId())) throw new ProtocolException(
				decode(-26981, 17275)
				, ErrorCode.INVALID_SUBSCRIPTION);
		final String triggeredDateStr = r.getTriggerTimestamp();
		// The timestamp is read as epoch milliseconds, e.g. "1000" is one second after the epoch;
		// a missing or non-numeric value throws NumberFormatException.
		final Date triggerDate = new Date(Long.parseLong(triggeredDateStr));
	
		//3. access the persisted subscription, update the triggered date
		
		log.debug(decode(-26961, -2492) + subscription.getSubscriptionId() 
				+ decode(-26914, -27764));
		
		subscription.setStatus(SubscriptionStatus.Triggered);
		subscription.setStatusChangeDate(new Date());
		subscription.setTriggeredDate(triggerDate);
		//update the subscription store
		store.save(tx, subscription);
		
		log.info(decode(-27007, 30285) + subscription.getSubscriptionId() + decode(-26998, 5033));
		// 4. notify the handling module, unless it is the local one
		localModule = isLocalModule(device);
		if (localModule) return;
		else {
			final AbstractModule handlingModule = device.getModule();
			if (handlingModule != null) {
				store.sendCommand(tx, handlingModule
						, CommandType.stopSubscription
						, device.getDeviceId()
						, subscription.getSubscriptionId());
			}
		}
	}
		
	/**
	 * Looks a device up by id. With required set, a missing device throws UNKNOWN_DEVICE; without
	 * it, null is returned. A Suspended device throws only when rejectSuspended is set, and every
	 * other status is returned as it is.
	 */
	private AbstractDevice findDevice(Connection tx, String deviceId, boolean required, boolean rejectSuspended) 
	throws ProtocolException, MpnDbException, DatabaseException {
		
		final AbstractDevice device = store.getDevice(tx, deviceId);
		if (device == null) {
			if (required) {
				throw new ProtocolException(
						decode(-26971, 18816)
						, ErrorCode.UNKNOWN_DEVICE);
			}
		} else {
			switch (device.getStatus()) {
				case Active:
					return device;
				case Suspended:
					if (rejectSuspended) {
						throw new ProtocolException(
								decode(-26997, -8601)
								, ErrorCode.INVALID_DEVICE_STATUS);
					}
					return device;
			}
		}
		return device;
	}
	
	/**
	 * A device is local only when it has a module whose id equals this registry's module id; a
	 * device with no module is treated as remote.
	 */
	private boolean isLocalModule(AbstractDevice device) {
		return device.getModule() != null && device.getModule().getModuleId().equals(config.getModuleId());
	}
	
	/**
	 * Issues a deleteDevice command for each given device, queued locally or sent to its module;
	 * the device rows themselves are not touched here.
	 */
	private void deleteDevices(Transaction tx, List<AbstractDevice> devices, Request request) 
	throws MpnDbException, DatabaseException {
		boolean localModule;
		for (AbstractDevice oldDevice:devices) {
			localModule = isLocalModule(oldDevice);
			if (localModule) request.addCommand(store.createCommand(CommandType.deleteDevice, oldDevice.getDeviceId(), null));
			else {
				final AbstractModule handlingModule = oldDevice.getModule();
				if (handlingModule != null) {
					store.sendCommand(tx, handlingModule
								, CommandType.deleteDevice
								, oldDevice.getDeviceId()
								, null);
				}
			}
		}
	}

	// accessors used by the request tasks

	static Logger getLogger() {
		// Package-level static accessors that let the request tasks reach this manager's state and
		// private operations, passing in the transaction each operation runs in.
		return log;
	}

	static MpnDatabase getStore(MpnDeviceManager manager) {
		return manager.store;
	}

	static DetailedNotification callRegisterDevice(MpnDeviceManager manager, Transaction tx, Request request)
	throws ProtocolException, MpnDbException, DatabaseException {
		return manager.registerDevice(tx, request);
	}

	static MpnRegistry getConfig(MpnDeviceManager manager) {
		return manager.config;
	}

	static void callExecuteRequest(MpnDeviceManager manager, String key, boolean setSK, Request request) {
		manager.executeRequest(key, setSK, request);
	}

	static ErrorDetail callMergeDevice(MpnDeviceManager manager, Transaction tx, String oldDeviceId, Request request)
	throws ProtocolException, DeviceStatusUpdate, MpnDbException, DatabaseException {
		return manager.mergeDevice(tx, oldDeviceId, request);
	}

	static void callSuspendDevice(MpnDeviceManager manager, Transaction tx, String deviceId, Request request)
	throws ProtocolException, MpnDbException, DatabaseException {
		manager.suspendDevice(tx, deviceId, request);
	}

	static NamedNotification callSubscribe(MpnDeviceManager manager, Transaction tx, String oldDeviceId, boolean newDevice, Request request)
	throws DeviceStatusUpdate, ProtocolException, MpnDbException, DatabaseException {
		return manager.subscribe(tx, oldDeviceId, newDevice, request);
	}

	static ListNotification callRemoveSubscriptions(MpnDeviceManager manager, Transaction tx, String deviceId, Request request)
	throws ProtocolException, MpnDbException, DatabaseException {
		return manager.removeSubscriptions(tx, deviceId, request);
	}

	static MessageNotification callResetBadge(MpnDeviceManager manager, Transaction tx, String deviceId, Request request)
	throws ProtocolException, MpnDbException, DatabaseException {
		return manager.resetBadge(tx, deviceId, request);
	}

	static CodeNotification callIncrementBadge(MpnDeviceManager manager, Transaction tx, String deviceId)
	throws ProtocolException, MpnDbException, DatabaseException {
		return manager.incrementBadge(tx, deviceId);
	}

	static void callTriggerSubscription(MpnDeviceManager manager, Transaction tx, String deviceId, Request request)
	throws ProtocolException, MpnDbException, DatabaseException {
		manager.triggerSubscription(tx, deviceId, request);
	}

	/**
	 * Returns the cached text for a slot, computing it on first use. The slot comes from the low
	 * 16 bits of id XOR a fixed mask. A seed is read from DECODE_TABLE at the low byte of the
	 * first encoded char, and two running keys come from the low and high bytes of key minus that
	 * seed, wrapped into 0..255. Even and odd positions each use their own key, which after every
	 * char is rotated right by 3 within 8 bits and XORed with the char just produced.
	 */
	private static String decode(int id, int key) {
		int index = (id ^ 0xffff9695) & 0xffff;
		if (decodedStrings[index] == null) {
			if (encodedStrings[index] == null) return "";
			char[] chars = encodedStrings[index].toCharArray();
			int seed = DECODE_TABLE[chars[0] & 0xff];
			int evenKey = (key & 0xff) - seed;
			// Wraps the difference back into 0..255, e.g. 16 minus a seed of 20 gives -4, which
			// becomes 252.
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					// Rotates right by 3 within 8 bits and mixes in the char just produced, e.g. a
					// key of 1 rotates to 32 before the XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
