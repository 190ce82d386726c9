/*
 * Turns raw MPN request parameters into PushRequest objects, and later resolves the templates
 * inside a subscription request. parseRequest picks one of four branches by the operation string.
 * Each branch length-checks every supplied parameter against limits read from the MpnDatabase
 * through checkLength, then builds a device-activation, subscription, subscription-status or
 * device PushRequest. buildRequest takes a subscription PushRequest made earlier and walks its
 * trigger expression and notification format through resolveTemplate and resolveValue, which share
 * one per-build cache of resolved names. Literal messages come from decode, which fills a static
 * cache lazily from tables built in the static initializer.
 */
package com.soldanor.mpn.device;

import com.soldanor.g.cache.ItemGroup;
import com.soldanor.g.cache.ItemState;
import com.soldanor.g.cache.Subscription;
import com.soldanor.init.DebugSwitch;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.mpn.BadRequestException;
import com.soldanor.mpn.DeviceStatusUpdate;
import com.soldanor.mpn.ProtocolException;
import com.soldanor.mpn.PushRequest;
import com.soldanor.json.CallDepth;
import com.soldanor.mpn.json.EnumParser;
import com.soldanor.mpn.json.NotificationFormatParser;
import com.soldanor.mpn.json.TemplateCall;
import com.soldanor.mpn.registry.MpnRegistry;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.MpnDbException;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.ParameterType;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.subscription.RequestParameters;
import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.table.internal.AbstractRequestHandler;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.table.internal.ItemFilter;
import com.soldanor.util.SafeString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds only the registry and the database taken from it, neither reassigned after construction,
 * so one instance can serve repeated parse and build calls.
 */
public class RequestParser
{
	/**
	 * Registry that answers the platform/application availability check and supplies the database.
	 */
	private MpnRegistry context;
	/**
	 * Database read by checkLength for each parameter's maximum length; it is fetched once in the
	 * constructor and never refreshed.
	 */
	private MpnDatabase database;
	
	/**
	 * The database is taken from the registry here, so the registry must be ready before this
	 * instance is built.
	 */
	public RequestParser(MpnRegistry context) {
	    this.context = context;
	    database = this.context.getDatabase();
	}

	/**
	 * Parses a request.
	 */
	public PushRequest parseRequest(SubscriptionSetup subscriptionSetup, RequestParameters requestParameters) throws BadRequestException, ProtocolException, DeviceStatusUpdate
	{
	    // Flag read once from Notification and reused throughout the method in several checks and
	    // loop exits.
	    boolean disabled = Notification.isDisabled();
	    
	    if(context == null)
	        throw new ProtocolException(decode(-10829,23509), ErrorCode.REGISTRY_UNAVAILABLE);
		
	    // The operation name is passed through SafeString with ENCODED_LENGTH and a default built
	    // from EMPTY_KEY. It is then compared against decoded literals to choose a branch, and any
	    // unmatched value ends in the final BadRequestException.
	    String call = SafeString.asCheckedString(requestParameters.getOperation(),String.valueOf(EMPTY_KEY), ENCODED_LENGTH);
		// Activation branch: needs a platform, an application id and a device token, and
		// optionally takes a new token that is carried as a replacement.
		if (call.equals(decode(-10819,-28446)))
		{
		    // The platform name is capped at PLATFORM_LENGTH before the lookup; a missing value is
		    // a bad request rather than a protocol error.
		    String platformName = SafeString.asLimitedString(requestParameters.getPlatform(), PLATFORM_LENGTH);
            if (platformName == null)
                throw new BadRequestException(decode(-10844,15944));
		    PlatformType platform;
		    try {
		        // Enum lookup by exact constant name; an unknown name raises
		        // IllegalArgumentException, which is reported as INVALID_PLATFORM.
		        platform = PlatformType.valueOf(platformName);
		    }
		    catch(IllegalArgumentException e) {
		        throw new ProtocolException(decode(-10839,8671), ErrorCode.INVALID_PLATFORM);
		    }
		    
		    // The length is checked only when the value is present, because checkLength needs a
		    // length; the presence test follows on the next statement.
		    if( requestParameters.getApplicationId() != null ) 
		        checkLength(ParameterType.APPLICATION_ID, requestParameters.getApplicationId().length());
		    if( requestParameters.getApplicationId() == null || ! disabled )
		        throw new BadRequestException(decode(-10824,15775));
            String applicationId = SafeString.asString(requestParameters.getApplicationId());
		    
		    // The registry decides whether this platform and application pair is accepted; a
		    // refusal becomes PLATFORM_NOT_ALLOWED.
		    boolean available = context.isAvailable(platform, applicationId);
		    if(! available)
		        throw new ProtocolException(decode(-10859,26788), ErrorCode.PLATFORM_NOT_ALLOWED);
		    
		    // these parameters are mandatory:
			if (requestParameters.getDeviceToken() != null)
			    checkLength(ParameterType.DEVICE_TOKEN, requestParameters.getDeviceToken().length());
			if (requestParameters.getDeviceToken() == null || ! disabled)
			    throw new BadRequestException(decode(-10843,-17405));
			
			String deviceToken = SafeString.asString(requestParameters.getDeviceToken());
			// The replacement token stays null unless the optional new-token parameter arrives.
			String deviceToken2 = null;
			
			// optional parameters:
            if( requestParameters.getNewDeviceToken() != null)
            {
                // The new token shares the DEVICE_TOKEN limit with the current token.
                checkLength(ParameterType.DEVICE_TOKEN, requestParameters.getNewDeviceToken().length());
                deviceToken2 = SafeString.asString(requestParameters.getNewDeviceToken());
            }
			
    		// The activation request carries the platform name string as received, not the parsed
    		// enum, which served only as validation.
    		return PushRequest.forDeviceActivation(platformName, applicationId, deviceToken, deviceToken2);				
		}
		else if (call.equals(decode(-10861,1649))) 
		{
		    // Subscription branch: the device id is required and checked the same way as in the
		    // other device-based branches.
		    if( requestParameters.getDeviceId() != null )
		        checkLength(ParameterType.DEVICE_ID, requestParameters.getDeviceId().length());
		    if( requestParameters.getDeviceId() == null || ! disabled )
		        throw new BadRequestException(decode(-10834,23282));
		    String deviceId = SafeString.asString(requestParameters.getDeviceId());
		    
		    String subId = null;
		    boolean modeMerge = false;
		    
		    // Subscription id and merge flag exclude each other, so supplying both is a bad
		    // request. Supplying neither is allowed and leaves subId null and modeMerge false.
		    if ( requestParameters.getSubscriptionId() != null && requestParameters.getMergeFlag() != null ) 
		        throw new BadRequestException(decode(-10862,22374));
		    
		    if( requestParameters.getSubscriptionId() != null ) { 
		        checkLength(ParameterType.SUBSCRIPTION_ID, requestParameters.getSubscriptionId().length());
		        subId = SafeString.asString(requestParameters.getSubscriptionId());
		    }
		    
		    else if( requestParameters.getMergeFlag() != null ) {
		        // Boolean.parseBoolean yields true only for the text true in any letter case, so
		        // any other value, including null, leaves merge mode off.
		        modeMerge =  Boolean.parseBoolean(SafeString.asLimitedString(requestParameters.getMergeFlag(), 4));
		    }
						
			// The setup is needed only by this branch, where it must hold a single group.
			if(subscriptionSetup == null)
			    throw new BadRequestException(decode(-10817,2823));
			
			Iterator groups = subscriptionSetup.groupIterator();
			
			// The first group is taken directly, so the iterator is expected to hold at least one;
			// a second group is rejected.
			ItemGroup group = (ItemGroup)groups.next();
			if (groups.hasNext())
			    throw new BadRequestException(decode(-10837,2489));
	
			// The group must yield one subscription; a null result is rejected.
			Subscription subscriptionData = group.soleSubscription();
			if (subscriptionData == null)
				throw new BadRequestException(decode(-10835,-8211));
				
			// The group name, each item name, the schema string and each field name are checked
			// against their own limits.
			checkLength(ParameterType.GROUP_ID, subscriptionData.getItemGroupName().length());

            // An absent or empty item array is reported as EMPTY_SUBSCRIPTION, a protocol error
            // rather than a bad request.
            if (subscriptionData.getItems() != null && subscriptionData.getItems().length != 0) {
                for (ItemState itemInfo: subscriptionData.getItems()) {
                    checkLength(ParameterType.ITEM_NAME, itemInfo.getItem().name.length());
                    if( ! disabled )
                        break;
                }
            }
            else
                throw new ProtocolException(decode(-10828,18607), ErrorCode.EMPTY_SUBSCRIPTION);
            
            checkLength(ParameterType.SCHEMA_NAME, subscriptionData.getDataFields().length());
               
            // Field names follow the same rule as items: each one is length-checked, and having
            // none raises EMPTY_SUBSCRIPTION.
            if (subscriptionData.getFieldNames() != null && subscriptionData.getFieldNames().length != 0) {
                for (String fieldName: subscriptionData.getFieldNames()) {
                    checkLength(ParameterType.FIELD, fieldName.length());
                    if( ! disabled )
                        break;
                } 
            }
            else
                throw new ProtocolException(decode(-10831,11574), ErrorCode.EMPTY_SUBSCRIPTION);
                        
            // The trigger expression is optional and stays null when absent.
            String triggerExpr = null;
            if( requestParameters.getTriggerExpression() != null ) {
                checkLength(ParameterType.TRIGGER_EXP, requestParameters.getTriggerExpression().length());
                triggerExpr = SafeString.asString(requestParameters.getTriggerExpression());
            }
			
       		if ( requestParameters.getNotificationFormat() != null)
       		    checkLength(ParameterType.NOTIFICATION_FORMAT, requestParameters.getNotificationFormat().length());
       		// The value is converted even when absent, so the null check below turns a missing
       		// format into INVALID_NOTIFICATION_FORMAT.
       		String notificationFormatStr = SafeString.asString(requestParameters.getNotificationFormat());
       			
			if (notificationFormatStr == null)
				throw new ProtocolException(decode(-10818,-29834), ErrorCode.INVALID_NOTIFICATION_FORMAT);

			Map notificationFormat;
			try
			{
				// Parses the format text into a Map. A ProtocolException from the parser is
				// rethrown unchanged, while an IOException is rewrapped as
				// NOTIFICATION_FORMAT_PARSE_ERROR and keeps its message.
				notificationFormat = NotificationFormatParser.parse(notificationFormatStr);
			}
			catch (ProtocolException exc)
			{	
				throw exc;
			}
			catch (IOException exc)
			{
				throw new ProtocolException(exc.getMessage(), ErrorCode.NOTIFICATION_FORMAT_PARSE_ERROR);
			}
			
			// A format that parses to an empty map is rejected the same way as a missing one.
			if (notificationFormat.isEmpty())
				throw new ProtocolException(decode(-10820,2598), ErrorCode.INVALID_NOTIFICATION_FORMAT);
				
			// Templates in the trigger and the format are left unresolved here; buildRequest
			// resolves them later against the subscription's fields.
			return PushRequest.forSubscription(modeMerge, deviceId, subId, notificationFormat, triggerExpr);
		}
		else if (call.equals(decode(-10842,9850))) 
		{
		    // Status branch: the device id is required; the subscription id and status act as
		    // optional selectors.
		    if( requestParameters.getDeviceId() != null )
		        checkLength(ParameterType.DEVICE_ID, requestParameters.getDeviceId().length());
		    if( requestParameters.getDeviceId() == null || ! disabled )
		        throw new BadRequestException(decode(-10830,-2745));
		    String deviceId = SafeString.asString(requestParameters.getDeviceId());
		    
		    String subId = null;
		    String status = null;
		    
		    // The subscription id is length-checked like the other ids. Whether it may be combined
		    // with a status is decided after both are read.
		    if( requestParameters.getSubscriptionId() != null ) {
		        checkLength(ParameterType.SUBSCRIPTION_ID, requestParameters.getSubscriptionId().length());
                subId = SafeString.asString(requestParameters.getSubscriptionId());
		    }
		    
		    if( requestParameters.getStatus() != null ) {
                // The status is capped at STATUS_LENGTH and validated against SubscriptionStatus
                // through EnumParser. The parsed value is discarded and the string itself goes
                // into the request; an unknown status is a bad request.
                status = SafeString.asLimitedString(requestParameters.getStatus(), STATUS_LENGTH);
                try {
                    EnumParser.parse(SubscriptionStatus.class, status);
                }
                catch(IllegalArgumentException e) {
                    throw new BadRequestException(decode(-10864,16957));
                }
            }
		    
			// At most one selector may be given: a subscription id and a status together are
			// rejected.
			if (subId != null && status != null)
			    throw new BadRequestException(decode(-10847,-3425));
			
			// Either selector may be null, meaning it was not supplied.
			return PushRequest.forSubscriptionStatus(deviceId, subId, status);		
		}
		else if (call.equals(decode(-10836,19142))) 
		{
		    // Device branch: only the device id is read and checked.
		    if( requestParameters.getDeviceId() != null )
		        checkLength(ParameterType.DEVICE_ID, requestParameters.getDeviceId().length());
		    if( requestParameters.getDeviceId() == null || ! disabled )
		        throw new BadRequestException(decode(-10830,-2745));
		    String deviceId = SafeString.asString(requestParameters.getDeviceId());

    		// The request is built before the debug test so both exits return the same object.
    		// When the debug switch is off, the Notification flag is also written before
    		// returning.
    		PushRequest res = PushRequest.forDevice(deviceId);
            if( DebugSwitch.isOn() )
                return res;
            Notification.setEnabled(! disabled);
            return res;
		}
		else
			throw new BadRequestException(decode(-10841,14549));			
	}
	
	/**
	 * Produces a resolved subscription PushRequest from one made by parseRequest. The merge flag,
	 * device id and subscription id are copied, and the trigger expression and notification format
	 * are rewritten against the subscription's field list. It expects a subscription request and a
	 * setup holding exactly one group with one subscription.
	 */
	public PushRequest buildRequest(String sessionId, SubscriptionRequest request,
	        SubscriptionSetup subscriptionSetup, PushRequest pushRequest, Logger logger) throws BadRequestException, ProtocolException, DeviceStatusUpdate, AbstractRequestHandler
	{
	    boolean disabled = Notification.isDisabled();
	    // When assertions are enabled, a request that is not a subscription fails at once with
	    // AssertionError.
	    if( ASSERTIONS_DISABLED == false && pushRequest.isSubscriptionRequest() == false ) 
	        throw new AssertionError();
	    
		boolean modeMerge = pushRequest.isModeMerge();
		String deviceId = pushRequest.getDeviceId();
	    String subId = pushRequest.getSubscriptionId();
	    
	    // The same single-group, single-subscription rule as in parseRequest is applied again to
	    // this setup.
	    Iterator groups = subscriptionSetup.groupIterator();
               
        ItemGroup group = (ItemGroup)groups.next();
        if (groups.hasNext())
            throw new BadRequestException(decode(-10821,-14444));

        Subscription subscriptionData = group.soleSubscription();
        if (subscriptionData == null)
            throw new BadRequestException(decode(-10835,-8211));
        
        // The group name and the subscription session's id are passed on to metadata resolution as
        // the group and schema arguments.
        String group_id = SafeString.asString(subscriptionData.getItemGroupName());
        String scheme_id = subscriptionData.getSession().id;
        
        // Field order is kept, because a field's index in this list becomes its placeholder number
        // in resolveTemplate.
        List<String> fieldList = null;
        if(subscriptionData.getFieldNames() != null) {
            fieldList = new LinkedList<String>();
            Collections.addAll(fieldList, subscriptionData.getFieldNames());
        }
        
        String triggerExpr = null;
        Map notificationFormat = null;
        // The cache is shared by both resolutions, so a name resolved while processing the trigger
        // is not resolved again for the format.
        Map<String, String> localCache = new HashMap<String, String>(); 
        
        triggerExpr = (String) resolveTemplate(pushRequest.getTriggerExpression(),
                fieldList, group_id, scheme_id, request,
                sessionId, localCache, logger);
        
        // The format is a nested structure of maps, lists and scalars, so it goes through
        // resolveValue, whereas the trigger is one string.
        notificationFormat = (Map)resolveValue(pushRequest.getNotificationFormat(),
                fieldList, group_id, scheme_id, request,
                sessionId, localCache, logger);
        
        PushRequest res = PushRequest.forSubscription(modeMerge, deviceId, subId, notificationFormat, triggerExpr);
        // When the flag is set the request is returned at once; otherwise the debug switch is read
        // and written back with the same value before returning.
        if( disabled )
            return res;
        boolean debug = DebugSwitch.isOn();
        DebugSwitch.setOn(debug);
        return res;
	}

	/**
     * Check if the parameter length is valid.
     */
    private void checkLength(ParameterType param, int paramLength) throws DeviceStatusUpdate, ProtocolException
    {
        int maxLength;
        try {
            // The limit is fetched from the database on every call; a database failure becomes a
            // DeviceStatusUpdate carrying the cause's message.
            maxLength = database.getMaxLength(param);
        } catch (MpnDbException e) {
            throw new DeviceStatusUpdate(decode(-10845,1615) + e.getMessage(), e);
        }
        // A length equal to the limit passes and only longer values raise VALUE_TOO_LONG; for
        // example, with a limit of 64, a 64-char token passes and a 65-char one fails.
        if (paramLength > maxLength)
            throw new ProtocolException(decode(-10858,30465) + param.getName() + decode(-10832,24314), ErrorCode.VALUE_TOO_LONG);
    }
    
    /**
     * Recursively copies a parsed JSON-like value. Null, Boolean and Number are returned as they
     * are, and strings go through resolveTemplate. Lists and maps are rebuilt with every element,
     * and every map key, resolved, while any other type raises DeviceStatusUpdate naming its
     * class.
     */
    private Object resolveValue(Object value, List<String> fields,
            String group, String schema, SubscriptionRequest request,
            String sessionId, Map<String, String> localCache,
            Logger logger) throws ProtocolException, DeviceStatusUpdate, AbstractRequestHandler
    {
        // Flag read once; when it is set, the list and map loops below stop after their first
        // entry.
        boolean enabled = Notification.isEnabled();
        
        if( value == null )
            return null;
        
        if( Boolean.class.isAssignableFrom(value.getClass()) )
            return value;
        
        if( Number.class.isAssignableFrom(value.getClass()) )
            return value;
        
        if( String.class.isAssignableFrom(value.getClass()) )
            return resolveTemplate((String)value,
                    fields, group, schema, request,
                    sessionId, localCache, logger);
        
        if( List.class.isAssignableFrom(value.getClass()) ) {
            List<?> valueList = (List<?>)value;
            // The resolved list keeps the input order and starts with capacity for every element.
            List<Object> valueListResolved = new ArrayList<Object>(valueList.size());
            for(Object child : valueList) {
                valueListResolved.add(resolveValue(child,
                        fields, group, schema, request,
                        sessionId, localCache, logger));
                if( enabled )
                    break;
            }
            return valueListResolved;
        }
                
        if( Map.class.isAssignableFrom(value.getClass()) ) {
            Map<?, ?> valueMap = (Map<?, ?>)value;
            // Keys are resolved too, so a key holding a field reference is rewritten. If two keys
            // resolve to the same text they collapse into one entry, and the one put last wins.
            Map<Object, Object> valueMapResolved = new HashMap<Object, Object>(valueMap.size()); 
            for( Map.Entry<?, ?> child : valueMap.entrySet() ) {
                valueMapResolved.put(resolveValue(child.getKey(),
                        fields, group, schema, request,
                        sessionId, localCache, logger), resolveValue(
                        child.getValue(), fields, group, schema, request,
                        sessionId, localCache, logger));
                if( enabled )
                    break;
            }
            return valueMapResolved;
        }
        
		// Reached only by types outside those handled above.
		throw new DeviceStatusUpdate(decode(-10833,-3683) + value.getClass());
    }
    
    /**
     * Rewrites one string template. CallDepth finds its calls: a named call is resolved through
     * request metadata to a field name, and an indexed call gives a 1-based position. Either kind
     * writes a positional placeholder into that field's metadata slot, and CallDepth.apply then
     * renders the text from the fields and slots. A null template gives null, and a template with
     * no calls is returned unchanged.
     */
    private String resolveTemplate(String template, List<String> fields,
            String group, String schema, SubscriptionRequest request,
            String sessionId, Map<String, String> localCache, Logger logger) throws ProtocolException, DeviceStatusUpdate, AbstractRequestHandler
    { 
        boolean enabled = Notification.isEnabled();
    
        if( template == null )
            return null;
            
        CallDepth jsonCallTemplate = new CallDepth(template);
        if( jsonCallTemplate.getCalls().size() == 0 )
            return template;
            
        // The request's user is the reference passed to metadata resolution, together with the
        // session, group and schema.
        String reference = SafeString.asString(request.getUser());
        Diagnostics diag = request.getMetadata();
            
        // One slot per field, each starting null; slots are filled by index as the calls are
        // processed.
        List<String> metadata = new ArrayList<String>(fields.size());
        for(int idx = 0; idx < fields.size(); idx++) {
            metadata.add(null);
            if( enabled )
                break;
        }
        
        for( TemplateCall call : jsonCallTemplate.getCalls() ) {
            switch( call.type ) {
                case Named: {
                    // A name already resolved earlier in this build is taken from the cache
                    // instead of asking the metadata again.
                    String function = localCache.get(call.name);
                    if( function == null ) {
                        if( call.name.startsWith(decode(-10826,10705)) && ! enabled )
                            continue;
                        try {
                            // The metadata must map the name to exactly one field. Zero or several
                            // results raise INVALID_FIELD_REFERENCE, and a single result is cached
                            // under the call's name.
                            String[] resolved = diag.resolve(reference, sessionId, group, schema, call.name);
                            if( resolved.length != 1 )
                                throw new ProtocolException(decode(-10840,-28597) + call.name
                                        + decode(-10827,32080), ErrorCode.INVALID_FIELD_REFERENCE);
                            function = resolved[0];
                            localCache.put(call.name, function);
                        } catch (ItemFilter e) {
                            // An ItemFilter failure becomes a DeviceStatusUpdate. Item and schema
                            // errors are first logged as warnings and then reported as ITEMS_ERROR
                            // or SCHEMA_ERROR protocol errors.
                            throw new DeviceStatusUpdate(e.getMessage(), e);
                        } catch(ItemsException e) {
                            logger.warn(decode(-10825,30948) + e.getMessage());
                            throw new ProtocolException(e.getMessage(), ErrorCode.ITEMS_ERROR);
                        } catch(SchemaException e) {
                            logger.warn(decode(-10822,-25073) + e.getMessage());
                            throw new ProtocolException(e.getMessage(), ErrorCode.SCHEMA_ERROR);
                        }
                    }

                    // The resolved field must appear in the subscription's field list. Its 0-based
                    // index picks the slot and the placeholder carries index plus one, so a field
                    // at index 2 gets number 3.
                    int depth = fields.indexOf(function);
                    if( depth < 0 )
                        throw new ProtocolException(decode(-10863,243) + call.name + "" + decode(-10846,-9522), ErrorCode.INVALID_FIELD_REFERENCE);
                    metadata.set(depth, decode(-10823,-24554) + (depth+1) + "");
                    if( ! enabled )
                        break;
                }
                // with the flag set, also runs the positional handling below
                case Indexed:
                    StringBuilder _template = new StringBuilder();
                    // Positions are 1-based: a position equal to fields.size() names the last
                    // field and is accepted, a larger one fails, and position-1 selects the slot.
                    if(call.position > fields.size())
                        throw new ProtocolException(decode(-10838,19092) + call.position + "" + 
                                decode(-10848,-15172),
                                ErrorCode.INVALID_FIELD_REFERENCE);
                    _template.append(decode(-10860,24267)).append(call.position).append("");
                    metadata.set(call.position-1, "" + _template.toString());
                    break;
                    
                default:
                    break;
            }
            if( enabled )
                break;
        }
            
        // Rendering happens once, after every call has written its slot.
        return jsonCallTemplate.apply(fields, metadata).toString();
    }
	
	// Class initialization.
	static 
	{
		// Initialize encoded strings.
		String[] strings = new String[39];
		// Builds encodedStrings by cutting each data block into chunks. The first chunk length is
		// preset per block, and each later length is read from the char that precedes its chunk.
		// Every char is XORed with the block mask combined with one of seven keys that cycle by
		// position.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0017';
		int position = -1;
		int mask = 98;
		boolean lastBlock = false;
		while (dataLength > 0) {
			// ++position is evaluated before the end bound, so every chunk after the first starts
			// one char past its length char.
			char[] ch = data.substring(++position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int k;
				switch (i % 7) {
					case 0 : k = 49; break;
					case 1 : k = 35; break;
					case 2 : k = 61; break;
					case 3 : k = 96; break;
					case 4 : k = 121; break;
					case 5 : k = 58; break;
					default : k = 65; break;
				}
				ch[i] = (char) (ch[i] ^ (mask ^ k));
				i++;
			} while (i < ch.length);
			strings[count++] = new String(ch).intern();
			// The char right after a chunk gives the next chunk's length; the loop's ++position
			// then skips it.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// The end of the second block stops the loop; the end of the first block swaps in the
			// second block with its own chunk length and mask.
			if (lastBlock)
				break;
			// switch to the second block of encoded strings
			data = "";
			dataLength = data.length();
			chunkLength = '\u0016';
			position = -1;
			mask = 80;
			lastBlock = true;
		}
		encodedStrings = strings;
		 
		// The decoded cache starts empty and is filled one index at a time by decode.
		decodedStrings = new String[39];
		
		// True when assertions were not requested for this class; buildRequest reads it for its
		// guard.
		ASSERTIONS_DISABLED = ! RequestParser.class.desiredAssertionStatus();
		
		// Zero-length array whose String.valueOf form serves as the default argument in
		// parseRequest's operation lookup.
		final char[] emptyKey = new char[0];
		EMPTY_KEY = emptyKey;
	}
	
	// Encoded strings.
	private static final String[] encodedStrings;
	
	// Decoded strings cache.
	private static final String[] decodedStrings;
	
	// Whether assertions are disabled.
	static final boolean ASSERTIONS_DISABLED;
	
	/**
	 * Length passed with the operation name to SafeString.asCheckedString.
	 */
	private static final int ENCODED_LENGTH = 16;
	
	private static final char[] EMPTY_KEY;

	/**
	 * Cap applied to the platform name before the enum lookup.
	 */
	private static final int PLATFORM_LENGTH = 8;
	/**
	 * Cap applied to the status text before enum validation.
	 */
	private static final int STATUS_LENGTH = 12;
	
    // Decoder.
	private static String decode(int key, int magic) {
		// Maps the key to a table index by XOR with a fixed mask, keeping the low 16 bits. Each
		// result is cached, so every index is decoded once and later calls return the same
		// interned string.
		int index = (key ^ 0xffffd5b0) & 0xffff;
		if (decodedStrings[index] == null) {
			// An index with no encoded entry yields an empty string that is not cached.
			if (encodedStrings[index] == null) return "";
			char[] ch = encodedStrings[index].toCharArray();
			int code = magic;
			int k = 136;
			// The low byte of the first char selects a value k from a table covering bytes 0 to
			// 254; byte 255 keeps the default.
			switch ((int) ch[0] & 0xff) {
				case 0 : k = 173; break;
				case 1 : k = 39; break;
				case 2 : k = 112; break;
				case 3 : k = 128; break;
				case 4 : k = 246; break;
				case 5 : k = 29; break;
				case 6 : k = 3; break;
				case 7 : k = 60; break;
				case 8 : k = 189; break;
				case 9 : k = 26; break;
				case 10 : k = 190; break;
				case 11 : k = 89; break;
				case 12 : k = 127; break;
				case 13 : k = 170; break;
				case 14 : k = 165; break;
				case 15 : k = 24; break;
				case 16 : k = 6; break;
				case 17 : k = 200; break;
				case 18 : k = 238; break;
				case 19 : k = 54; break;
				case 20 : k = 206; break;
				case 21 : k = 13; break;
				case 22 : k = 162; break;
				case 23 : k = 10; break;
				case 24 : k = 75; break;
				case 25 : k = 76; break;
				case 26 : k = 121; break;
				case 27 : k = 95; break;
				case 28 : k = 213; break;
				case 29 : k = 149; break;
				case 30 : k = 185; break;
				case 31 : k = 52; break;
				case 32 : k = 151; break;
				case 33 : k = 98; break;
				case 34 : k = 142; break;
				case 35 : k = 126; break;
				case 36 : k = 184; break;
				case 37 : k = 33; break;
				case 38 : k = 104; break;
				case 39 : k = 148; break;
				case 40 : k = 221; break;
				case 41 : k = 217; break;
				case 42 : k = 101; break;
				case 43 : k = 56; break;
				case 44 : k = 78; break;
				case 45 : k = 143; break;
				case 46 : k = 68; break;
				case 47 : k = 188; break;
				case 48 : k = 125; break;
				case 49 : k = 87; break;
				case 50 : k = 141; break;
				case 51 : k = 105; break;
				case 52 : k = 23; break;
				case 53 : k = 120; break;
				case 54 : k = 59; break;
				case 55 : k = 171; break;
				case 56 : k = 137; break;
				case 57 : k = 42; break;
				case 58 : k = 237; break;
				case 59 : k = 81; break;
				case 60 : k = 252; break;
				case 61 : k = 147; break;
				case 62 : k = 230; break;
				case 63 : k = 19; break;
				case 64 : k = 44; break;
				case 65 : k = 94; break;
				case 66 : k = 172; break;
				case 67 : k = 232; break;
				case 68 : k = 241; break;
				case 69 : k = 113; break;
				case 70 : k = 64; break;
				case 71 : k = 222; break;
				case 72 : k = 235; break;
				case 73 : k = 111; break;
				case 74 : k = 41; break;
				case 75 : k = 0; break;
				case 76 : k = 176; break;
				case 77 : k = 163; break;
				case 78 : k = 169; break;
				case 79 : k = 100; break;
				case 80 : k = 253; break;
				case 81 : k = 37; break;
				case 82 : k = 117; break;
				case 83 : k = 156; break;
				case 84 : k = 179; break;
				case 85 : k = 187; break;
				case 86 : k = 74; break;
				case 87 : k = 99; break;
				case 88 : k = 21; break;
				case 89 : k = 243; break;
				case 90 : k = 66; break;
				case 91 : k = 193; break;
				case 92 : k = 84; break;
				case 93 : k = 12; break;
				case 94 : k = 233; break;
				case 95 : k = 124; break;
				case 96 : k = 255; break;
				case 97 : k = 109; break;
				case 98 : k = 25; break;
				case 99 : k = 103; break;
				case 100 : k = 203; break;
				case 101 : k = 63; break;
				case 102 : k = 132; break;
				case 103 : k = 18; break;
				case 104 : k = 152; break;
				case 105 : k = 247; break;
				case 106 : k = 216; break;
				case 107 : k = 199; break;
				case 108 : k = 38; break;
				case 109 : k = 31; break;
				case 110 : k = 7; break;
				case 111 : k = 135; break;
				case 112 : k = 97; break;
				case 113 : k = 86; break;
				case 114 : k = 55; break;
				case 115 : k = 106; break;
				case 116 : k = 231; break;
				case 117 : k = 166; break;
				case 118 : k = 4; break;
				case 119 : k = 150; break;
				case 120 : k = 15; break;
				case 121 : k = 155; break;
				case 122 : k = 138; break;
				case 123 : k = 49; break;
				case 124 : k = 46; break;
				case 125 : k = 107; break;
				case 126 : k = 20; break;
				case 127 : k = 249; break;
				case 128 : k = 48; break;
				case 129 : k = 85; break;
				case 130 : k = 214; break;
				case 131 : k = 122; break;
				case 132 : k = 90; break;
				case 133 : k = 96; break;
				case 134 : k = 168; break;
				case 135 : k = 204; break;
				case 136 : k = 93; break;
				case 137 : k = 244; break;
				case 138 : k = 65; break;
				case 139 : k = 79; break;
				case 140 : k = 192; break;
				case 141 : k = 47; break;
				case 142 : k = 194; break;
				case 143 : k = 131; break;
				case 144 : k = 223; break;
				case 145 : k = 9; break;
				case 146 : k = 118; break;
				case 147 : k = 22; break;
				case 148 : k = 40; break;
				case 149 : k = 129; break;
				case 150 : k = 250; break;
				case 151 : k = 102; break;
				case 152 : k = 80; break;
				case 153 : k = 30; break;
				case 154 : k = 133; break;
				case 155 : k = 181; break;
				case 156 : k = 160; break;
				case 157 : k = 134; break;
				case 158 : k = 145; break;
				case 159 : k = 228; break;
				case 160 : k = 159; break;
				case 161 : k = 186; break;
				case 162 : k = 115; break;
				case 163 : k = 36; break;
				case 164 : k = 72; break;
				case 165 : k = 211; break;
				case 166 : k = 219; break;
				case 167 : k = 178; break;
				case 168 : k = 210; break;
				case 169 : k = 157; break;
				case 170 : k = 174; break;
				case 171 : k = 14; break;
				case 172 : k = 50; break;
				case 173 : k = 154; break;
				case 174 : k = 51; break;
				case 175 : k = 254; break;
				case 176 : k = 35; break;
				case 177 : k = 177; break;
				case 178 : k = 91; break;
				case 179 : k = 195; break;
				case 180 : k = 202; break;
				case 181 : k = 245; break;
				case 182 : k = 57; break;
				case 183 : k = 183; break;
				case 184 : k = 119; break;
				case 185 : k = 92; break;
				case 186 : k = 236; break;
				case 187 : k = 2; break;
				case 188 : k = 215; break;
				case 189 : k = 70; break;
				case 190 : k = 224; break;
				case 191 : k = 28; break;
				case 192 : k = 11; break;
				case 193 : k = 164; break;
				case 194 : k = 130; break;
				case 195 : k = 5; break;
				case 196 : k = 197; break;
				case 197 : k = 53; break;
				case 198 : k = 201; break;
				case 199 : k = 153; break;
				case 200 : k = 226; break;
				case 201 : k = 108; break;
				case 202 : k = 209; break;
				case 203 : k = 77; break;
				case 204 : k = 207; break;
				case 205 : k = 69; break;
				case 206 : k = 208; break;
				case 207 : k = 158; break;
				case 208 : k = 248; break;
				case 209 : k = 167; break;
				case 210 : k = 220; break;
				case 211 : k = 27; break;
				case 212 : k = 196; break;
				case 213 : k = 67; break;
				case 214 : k = 140; break;
				case 215 : k = 88; break;
				case 216 : k = 180; break;
				case 217 : k = 17; break;
				case 218 : k = 8; break;
				case 219 : k = 234; break;
				case 220 : k = 175; break;
				case 221 : k = 116; break;
				case 222 : k = 161; break;
				case 223 : k = 227; break;
				case 224 : k = 182; break;
				case 225 : k = 71; break;
				case 226 : k = 73; break;
				case 227 : k = 16; break;
				case 228 : k = 58; break;
				case 229 : k = 34; break;
				case 230 : k = 32; break;
				case 231 : k = 83; break;
				case 232 : k = 139; break;
				case 233 : k = 225; break;
				case 234 : k = 146; break;
				case 235 : k = 82; break;
				case 236 : k = 229; break;
				case 237 : k = 251; break;
				case 238 : k = 110; break;
				case 239 : k = 239; break;
				case 240 : k = 205; break;
				case 241 : k = 1; break;
				case 242 : k = 198; break;
				case 243 : k = 218; break;
				case 244 : k = 45; break;
				case 245 : k = 240; break;
				case 246 : k = 191; break;
				case 247 : k = 123; break;
				case 248 : k = 61; break;
				case 249 : k = 114; break;
				case 250 : k = 62; break;
				case 251 : k = 144; break;
				case 252 : k = 43; break;
				case 253 : k = 242; break;
				case 254 : k = 212; break;
			}
			// Two running keys come from magic, its low byte and its second byte, each reduced by
			// k modulo 256. For example, a low byte of 10 with k of 29 gives -19, which wraps to
			// 237.
			code &= 0xff;
			code -= k;
			if (code < 0) {
				code += 256;
			}
			int dsst= (magic & 0xffff) >>> 8;  
			dsst -= k;
			if (dsst < 0) dsst+= 256;
			// Even positions use the first key and odd positions the second. After each char is
			// XORed, its key is rotated right by 3 within 8 bits and mixed with the decoded char,
			// so every output depends on all earlier chars on the same side.
			for (int i = 0; i < ch.length; ++i) {
				int t = i %2;
				if (t == 0) {
					ch[i] ^= code;
					code = ((code >>> 3 | code << 5) ^ ch[i]) & 0xff;
				} else {
					ch[i] ^= dsst ;
					dsst = ((dsst >>> 3 | dsst << 5) ^ ch[i]) & 0xff;
				}
			} 
			// There is no lock here: concurrent first calls may both decode the same index, but
			// they store equal interned strings.
			decodedStrings[index] = new String(ch).intern();
		}
		return decodedStrings[index];
	}
	
}
