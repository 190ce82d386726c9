/*
 * Publishes server monitoring data as item updates. Each sample is turned into a map of field
 * names to string values and pushed to an ItemEventListener under the item key given at
 * construction. The static senders build one-off maps from the server, edition and limit MBeans
 * that LicenseInfo returns, and add license-dependent fields by comparing the edition and license
 * type strings, with ControlFlags deciding whether checking stops at the first match. Every field
 * name, and many fixed values, come from decodeString, which reads a table filled once by the
 * static initializer and caches each result. Within one instance, concurrent samples are
 * serialized on the date formatter while the map is filled.
 */
package com.soldanor.monitoring;

import com.soldanor.adapters.provider.DataProviderServerImpl;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.init.DebugSwitch;
import com.soldanor.jmx.EditionDetailsMBean;
import com.soldanor.jmx.ServerMBean;
import com.soldanor.n.LicenseInfo;
import com.soldanor.n.SampleEvent;
import com.soldanor.n.SampleListener;
import com.soldanor.n.SessionStatsMBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives samples as a SampleListener and forwards each one as a non-snapshot update. The static
 * methods need no instance and can be called on their own with any listener and key.
 */
public class SystemInfoItem implements SampleListener {
    
    /**
     * Formats the memory sizes, uptime and some cumulative counters. Its pattern comes from
     * decodeString, and its symbols are fixed in the constructor.
     */
    private DecimalFormat countFormat;
    
    /**
     * Formats the per-second rate values. It is set up like countFormat but with its own pattern.
     */
    private DecimalFormat rateFormat;
    
    /**
     * Formats the sample time and also serves as the lock in fillFields, so the two DecimalFormat
     * fields are only used while this lock is held there.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(-25012, 10800));
    
    /**
     * Returned by getLabel as this listener's label.
     */
    private final String itemName;
    
    /**
     * The target of every update sent by onSample.
     */
    private final ItemEventListener listener;
    
    /**
     * Passed unchanged as the first argument of each smartUpdate call, so every sample update goes
     * to the same item.
     */
    private final Object itemKey;
    
    /**
     * Starts false and is set to true only by close. isClosed reports it, which is how the sample
     * source can tell this listener has been closed.
     */
    private boolean active;
    
               
    /**
     * Stores the target and builds both number formats. Nothing is sent until onSample is called.
     */
    public SystemInfoItem(String itemName, ItemEventListener listener, Object itemKey) {
        this.itemName = itemName;
        this.itemKey = itemKey;
        this.listener = listener;
        
        // Fixed symbols make the output independent of the default locale: a comma is used for
        // grouping and a period for the decimal point. For example, in a locale that groups with
        // periods, the same value would otherwise render differently.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        // setDecimalFormatSymbols must follow construction, because the constructor picks up the
        // default locale's symbols.
        countFormat = new DecimalFormat(decodeString(-24968, -32297));
        countFormat.setDecimalFormatSymbols(symbols);
        rateFormat = new DecimalFormat(decodeString(-24963, -17514));
        rateFormat.setDecimalFormatSymbols(symbols);
        
        active = false;
    }
    
    /**
     * Closing only flips the flag read by isClosed. onSample does not check it, so a sample
     * delivered after close is still forwarded.
     */
    public void close() {
        active = true;
    }

    /* (non-Javadoc)
	 * @see com.soldanor.n.SampleListener#getLabel()
	 */
    @Override
    public String getLabel() {
        // The label is the item name given at construction.
        return itemName;
    }
    
    /* (non-Javadoc)
   	 * @see com.soldanor.n.SampleListener#isClosed()
   	 */
    @Override
    public boolean isClosed() {
        // True once close has been called, false before.
        return active;
    }

    /**
     * Each call builds a fresh map, fills it and pushes it with the flag false. No state carries
     * over between samples.
     */
    @Override
    public void onSample(SampleEvent sample) {
        // A new map per sample means the listener never sees a map that a later sample is still
        // filling.
        HashMap map = new HashMap();
        
        // fillFields may be overridden to add or change fields. Overrides receive the same empty
        // map and the sample.
        fillFields(map, sample);

        // Sent with the third argument false, the same as the extended-name, client-lib and
        // license-detail senders. sendServerInfo and sendNamedBeanInfo pass true.
        listener.smartUpdate(itemKey, map, false);
    }
    
    /**
     * Writes each sample getter into the map under its own key. Plain counts are converted with
     * string concatenation, rates use rateFormat, memory sizes and some cumulative totals use
     * countFormat, and the timestamp uses dateFormat.
     */
    protected void fillFields(HashMap<String, String> map, SampleEvent sample) {
        // The mode is read before the lock is taken and is only used after the lock is released.
        int mode = ControlFlags.getMode();
        // SimpleDateFormat and DecimalFormat keep internal state while formatting and are not safe
        // for concurrent use. Holding one lock across all formatter calls keeps two samples on the
        // same instance from corrupting each other's output.
        synchronized (dateFormat) {
        	// Concatenating with an empty string gives the plain decimal form without grouping, so
        	// 12345 becomes "12345".
        	map.put(decodeString(-24965, 8807), "" + sample.getCurrentSessions());
	        map.put(decodeString(-25037, 11554), "" + sample.getMaxSessions());
	        map.put(decodeString(-25055, 24515), "" + sample.getCumulStartedSessions());
	        map.put(decodeString(-25017, -17209), "" + sample.getCumulTerminatedSessions());
	        map.put(decodeString(-24978, -21732), "" + sample.getNewStartedSessions());
	        map.put(decodeString(-25054, 9601), "" + sample.getNewTerminatedSessions());
	        map.put(decodeString(-25003, 30702), "" + sample.getCurrentStreamingSessions());
	        map.put(decodeString(-25065, 17385), "" + sample.getMaxStreamingSessions());
	        map.put(decodeString(-24964, 26349), "" + sample.getCurrentPollingSessions());
	        map.put(decodeString(-24846, -10313), "" + sample.getMaxPollingSessions());
	        map.put(decodeString(-24985, -8177), "" + sample.getCurrentItemSubscriptions());
	        map.put(decodeString(-24839, -1944), "" + sample.getMaxItemSubscriptions());
	        map.put(decodeString(-24991, -20655), "" + sample.getNewItemSubscriptions());
	        map.put(decodeString(-24970, -6506), "" + sample.getNewItemUnsubscriptions());
	        map.put(decodeString(-24971, -2430), "" + sample.getTotalJVMThreads());
	        map.put(decodeString(-25000, 31255), "" + sample.getTotalPooledThreads());
	        map.put(decodeString(-24966, 5476), "" + sample.getActivePooledThreads());
	        map.put(decodeString(-25067, -4801), "" + sample.getWaitingPooledThreads());
	        map.put(decodeString(-25004, 29012), "" + sample.getTotalPoolQueue());
	        map.put(decodeString(-25016, -141), "" + sample.getAveragePoolQueueWait());
	        map.put(decodeString(-25081, 10119), "" + sample.getDelayMillis());
	        map.put(decodeString(-24838, 25550), "" + sample.getExtraSleepMillis());
	        map.put(decodeString(-24836, -13878), "" + sample.getExtraWaitMillis());
	        map.put(decodeString(-25070, 20341), "" + sample.getQueueStageEvents());
	        map.put(decodeString(-24863, 30710), "" + sample.getQueueStageSnapshot());
	        map.put(decodeString(-25084, -18088), "" + sample.getQueueStagePump());
	        map.put(decodeString(-25030, 16528), "" + sample.getQueueStageHTTPAccept());
	        
	        // Rates go through rateFormat, so the decimal separator is always a period whatever
	        // the locale.
	        map.put(decodeString(-24859, -7535), rateFormat.format(sample.getStartedSessionsPerSecond()));
	        map.put(decodeString(-24986, -25254), rateFormat.format(sample.getTerminatedSessionsPerSecond()));
	        map.put(decodeString(-24860, 176), rateFormat.format(sample.getControlResponsesPerSecond()));
	        
	        // The NIO queue and selector figures are plain counts with no grouping.
	        map.put(decodeString(-25053, 16130), "" + sample.getCurrentNIOWriteQueue());
	        map.put(decodeString(-25058, 15041), "" + sample.getCurrentNIOWriteQueueWait());
	        map.put(decodeString(-25059, 26263), "" + sample.getActiveNIOWriteSelectors());
	        map.put(decodeString(-25031, 7441), "" + sample.getTotalNIOSelectors());
	        map.put(decodeString(-25034, -13069), "" + sample.getQueueStageHandshake());
	        
	        // Memory figures use countFormat, so any grouping in its pattern uses a comma.
	        map.put(decodeString(-25007, 27681), countFormat.format(sample.getTotalMemory()));
	        map.put(decodeString(-25047, -10033), countFormat.format(sample.getFreeMemory()));
	        map.put(decodeString(-24989, -3455), countFormat.format(sample.getUsedMemory()));
	        map.put(decodeString(-24854, 24825), countFormat.format(sample.getMaxMemory()));
	      
	        map.put(decodeString(-25008, 25847), rateFormat.format(sample.getFailedRequestsPerSecond()));
	
	        // The failed and refused totals are plain, while the control-response total below uses
	        // countFormat. Changing one does not change the other.
	        map.put(decodeString(-24969, -2134), "" + sample.getCumulRequestsFailed());
	        map.put(decodeString(-25038, -32167), "" + sample.getCumulRequestsRefused());
	        map.put(decodeString(-25025, -3704), countFormat.format(sample.getCumulControlResponses()));
	        	        
	        map.put(decodeString(-25073, 5766), countFormat.format(sample.getCumulUnrecognizedRequests()));
	        map.put(decodeString(-25032, -2683), "" + sample.getNewRequestsFailed());
	        map.put(decodeString(-24856, 3731), "" + sample.getNewRequestsRefused());
	        map.put(decodeString(-25013, -32242), rateFormat.format(sample.getRefusedRequestsPerSecond()));	    
	               
	        map.put(decodeString(-25046, 10862), "" + sample.getQueueStageMPNExecutor());
	        map.put(decodeString(-24972, 118), "" + sample.getQueueStageMPNNotifier());

	        // Uptime is formatted with countFormat rather than concatenated, so it follows the
	        // grouping rules of that pattern.
	        map.put(decodeString(-25087, -4199), countFormat.format(sample.getUptimeMillis()));
	        map.put(decodeString(-24990, 2369), "" + sample.getAvailableProcessors());

	        map.put(decodeString(-25044, 22404), "" + sample.getSampleCount());
	        // The sample time is the one value formatted by dateFormat, which is why that object
	        // is also the lock.
	        map.put(decodeString(-25062, -27601), dateFormat.format(sample.getSampleTime()));
		}
        // Runs outside the lock and only when the mode read at the start was zero. It writes back
        // the current DebugSwitch state.
        if (mode == 0) {
            DebugSwitch.setState(DebugSwitch.getState());
        }
    }
    
    /**
     * Sends one update with server identity fields, taken from the server MBean that LicenseInfo
     * returns.
     */
    public static void sendServerInfo(ItemEventListener listener, Object itemKey) {
        HashMap map = new HashMap();
        
        // May be null. In that case the fields are skipped but the update is still sent.
        ServerMBean srvmb = LicenseInfo.getServerMBean();

        // All eight fields are added only together, so a listener receives either all of them or
        // an empty map.
        if (srvmb != null) {
            map.put(decodeString(-24844, 28222), srvmb.getLSEdition());
            map.put(decodeString(-24851, -29541), srvmb.getLSVersion());
            map.put(decodeString(-24837, 1367), srvmb.getLSLicenseType());
            map.put(decodeString(-24987, 14978), srvmb.getLSClientId());
            map.put(decodeString(-25049, 5083), srvmb.getLocalHostIP());
            map.put(decodeString(-24853, 3162), srvmb.getLocalHostname());
            // The startup time is sent as the number from getTime, converted to a decimal string.
            map.put(decodeString(-24980, -366), "" + srvmb.getStartupTime().getTime());
            // Reads the static status field of DataProviderServerImpl when the update is built, so
            // the value is whatever that field holds at this moment.
            map.put(decodeString(-24849, -647), "" + DataProviderServerImpl.status);
         }

        // The third argument is true here, unlike the sample and license senders. The update is
        // sent even when the map is empty.
        listener.smartUpdate(itemKey, map, true);
    }
    
        
    /**
     * Chooses the string for a license field. A non-null value is returned as is. A null value
     * becomes empty when the key is listed as disabled by configuration, and otherwise becomes a
     * fixed string from decodeString. featuresDisabled must not be null.
     */
    private static String valueOrDefault(String key, String value, List<String> featuresDisabled) {
    	
    	// A non-null value wins even if the key is disabled, so for "2.0" with the key disabled
    	// the result is still "2.0".
    	if (value != null) {
    		return value;
    	}
    	else if (featuresDisabled.contains(key)) {
    		// An empty string marks a feature that configuration switched off.
    		return "";
    	}
    	else {
    		// The same decoded constant serves as the default in resolveLicensedValue and in most
    		// sendLicenseDetails blocks.
    		return decodeString(-24864, -22068);
    	}
    }
    
    /**
     * Looks up a license value by key, then falls back on a marker key that applies to every
     * entry. If the key is present, its mapped value is used. If not, and the map holds the marker
     * key, disabled keys get null (or empty when the flag is nonzero) and other keys get empty.
     * The final step then treats a null result the same way valueOrDefault does.
     */
    private static String resolveLicensedValue(String key, Map<String, String> mapToCheck, List<String> featuresDisabled) {
    	// Only consulted when the key is missing, the marker key is present and the key is
    	// disabled.
    	int flag = ControlFlags.getFlag();
    	String value = null;
  
    	// An explicit entry takes priority over the marker key. An entry mapped to null still
    	// yields null here and is resolved by the fallback below.
    	if (mapToCheck.containsKey(key)) {
    		value = mapToCheck.get(key);
    	} else if (mapToCheck.containsKey(decodeString(-25021, 23713))) {
    		if (featuresDisabled.contains(key)) {
    			// disable by configuration
    			value = null;
    			if (flag != 0) {
    				value = "";
    			}
    		} else {
    			// A key that is missing but not disabled becomes empty when the marker key is
    			// present. Without the marker key, value stays null and the decoded default is
    			// used.
    			value = "";
    		}
    	}
    	
    	// Same rules as valueOrDefault, kept inline here.
    	if (value != null) {
    		return value;
    	}
    	else if (featuresDisabled.contains(key)) {
    		return "";
    	}
    	else {
    		return decodeString(-24864, -22068);
    	}
    }
    
	/**
	 * Sends an update describing one extended name, but only if both MBeans exist and the
	 * edition's extended-name map holds itemKeyToSend. Otherwise nothing is sent. The edition and
	 * license-type checks then add at most one field when the flag is zero, or one field per match
	 * otherwise.
	 */
	public static void sendExtendedNameInfo(ItemEventListener listener, Object itemKey, String extendedName, String itemKeyToSend, String value) {
		// selects which of the alternative branches below run
		int flag = ControlFlags.getFlag();
		// Both MBeans may be null. Either one being null means no update at all.
		EditionDetailsMBean edit = LicenseInfo.getEditionDetailsMBean();
		ServerMBean serverMBean = LicenseInfo.getServerMBean();
		
		// Only read inside the guarded block, where edit is not null, so valueOrDefault never
		// receives a null list from here.
		List featuresDisabled = edit != null ? edit.getFeaturesDisablebByConf() : null;
		
		// Both beans are needed: edit for the names and disabled features, serverMBean for the
		// edition and license type checked below.
		if (edit != null && serverMBean != null) {
			Map extendedNameMap = edit.getExtendedNames();
			// A key absent from the extended-name map produces no update, even though the value
			// argument was given.
			if (extendedNameMap.containsKey(itemKeyToSend)) {
				HashMap map = new HashMap();
				map.put(decodeString(-25006, 28778), itemKeyToSend);
				map.put(decodeString(-25088, -14443), extendedName);
				// extendedName must not be null, because equals is called on it. When it matches
				// the decoded constant, two more fields are added: the extended name from the map
				// and a fixed string.
				if (extendedName.equals(decodeString(-24998, -20601))) {
					map.put(decodeString(-25019, -19598), extendedNameMap.get(itemKeyToSend));
					map.put(decodeString(-25027, -32241), decodeString(-25014, -9675));
				}
				// The raw value is always included, even if null. valueOrDefault is applied only
				// to the license fields below.
				map.put(decodeString(-24858, -3736), value);

				// The labelled block lets each matching check end processing early. With flag zero
				// the first match breaks out, so only one license field is added. With a nonzero
				// flag every match adds its own field.
				licenseChecks: {
					// check for the edition
					if (serverMBean.getLSEdition().equalsIgnoreCase(decodeString(-25074, -7933))) {
						// The edition is checked first and ignoring case. Its match writes a field
						// whose key differs from those of the license-type matches.
						map.put(decodeString(-25028, -3950), valueOrDefault(itemKeyToSend, value, featuresDisabled));
						if (flag == 0) {
							break licenseChecks;
						}
					}
					// Read once and reused by every check below. A null license type would throw
					// on the first equalsIgnoreCase.
					String licenseType = serverMBean.getLSLicenseType();
					// check for the license type
					if (licenseType
							.equalsIgnoreCase(decodeString(-25080, 20352))) {
						map.put(decodeString(-25040, -2781), valueOrDefault(itemKeyToSend, value, featuresDisabled));
						if (flag == 0) {
							break licenseChecks;
						}
					}
					if (licenseType
							.equalsIgnoreCase(decodeString(-25078, -13588))) {
						map.put(decodeString(-24845, -9224), valueOrDefault(itemKeyToSend, value, featuresDisabled));
						if (flag == 0) {
							break licenseChecks;
						}
					}

					if (licenseType
							.equalsIgnoreCase(decodeString(-25086, -2384))) {
	                    map.put(decodeString(-25005, -21753), valueOrDefault(itemKeyToSend, value, featuresDisabled));
						if (flag == 0) {
							break licenseChecks;
						}
	                }
	                
					if (licenseType
							.equalsIgnoreCase(decodeString(-25050, -29691))) {
						map.put(decodeString(-24962, 14488),valueOrDefault(itemKeyToSend, value, featuresDisabled));
						if (flag == 0) {
							break licenseChecks;
						}
					}

					if (licenseType
							.equalsIgnoreCase(decodeString(-24834, 7982))) {
						map.put(decodeString(-24857, 25659), valueOrDefault(itemKeyToSend, value, featuresDisabled));
						if (flag == 0) {
							break licenseChecks;
						}
					}

					if (licenseType
							.equalsIgnoreCase(decodeString(-25064, -29037))) {
						map.put(decodeString(-25077, -29588),valueOrDefault(itemKeyToSend, value, featuresDisabled));
						if (flag == 0) {
							break licenseChecks;
						}
					}

					if (licenseType
							.equalsIgnoreCase(decodeString(-25036, 14942))) {
						// The last check has no break because nothing follows it in the block.
						map.put(decodeString(-24975, -24264),valueOrDefault(itemKeyToSend, value, featuresDisabled));
					}
				}

				// Sent with the flag false. It goes to the itemKey argument, not to itemKeyToSend,
				// which is only a field value.
				listener.smartUpdate(itemKey, map, false);
			}
		}
	}
    
    /**
     * Sends one update per client library that has an extended name, numbering them from 1 in list
     * order. Libraries without an extended name are skipped without using up a number. With mode
     * zero the method returns after the first update, so at most one library is reported.
     */
    public static void sendClientLibInfo(ItemEventListener listener, Object itemKey) {
        // selects which of the alternative branches below run
        int mode = ControlFlags.getMode();
        // Without the edition bean nothing is sent.
        EditionDetailsMBean edit = LicenseInfo.getEditionDetailsMBean();
        
        if (edit != null) {
            // maxVersionMap and serverMBean are checked for null before use. extendedNameMap,
            // featuresDisabled and clientLibs are used unchecked.
            Map maxVersionMap = edit.getMaxVersionsAllowed();
            Map extendedNameMap = edit.getExtendedNames();
            List featuresDisabled = edit.getFeaturesDisablebByConf();
            
            List clientLibs = edit.getClientLibs();
            ServerMBean serverMBean = LicenseInfo.getServerMBean();
            
            
            // Both are needed: the map for version values and serverMBean for the edition and
            // license type.
            if (maxVersionMap != null && serverMBean != null) {
                // Counts only published libraries. For libraries [a, b, c] with b lacking an
                // extended name and a nonzero mode, a gets 1 and c gets 2.
                int index = 1;
                Iterator itr = clientLibs.iterator();
                while (itr.hasNext()) {
                    // The list elements are cast to String, so any other element type throws
                    // ClassCastException.
                    String clientLib = (String) itr.next();
                    
                    // A fresh map per library keeps one library's fields out of the next update.
                    HashMap map = new HashMap();
                    map.put(decodeString(-24982, -20161), clientLib);
                    // Both fields are set before the extended-name check. For a skipped library
                    // the map is simply dropped.
                    map.put(decodeString(-25042, -29815), decodeString(-25076, -25769));
                    
                	// Only libraries listed in the extended-name map are reported.
                	if (extendedNameMap.containsKey(clientLib)) {
	                    map.put(decodeString(-25020, -10602), extendedNameMap.get(clientLib));
	                    map.put(decodeString(-25051, -16598), maxVersionMap.get(clientLib));
	                    // The post-increment records the current number and then advances it, so
	                    // the first reported library gets "1".
	                    map.put(decodeString(-25075, -16650), "" + index++);
	                    
	                    // The break condition here is the reverse of sendExtendedNameInfo: a
	                    // nonzero mode stops after the first match, while mode zero lets later
	                    // checks add further fields.
	                    licenseChecks: {
		                    // check for the edition
		                    if (serverMBean.getLSEdition().equalsIgnoreCase(decodeString(-24994, 1570))) {
		                        // The edition match uses the raw max version with valueOrDefault,
		                        // so a missing version becomes empty or the decoded default.
		                        map.put(decodeString(-25061, -28073), valueOrDefault(clientLib, (String) maxVersionMap.get(clientLib), featuresDisabled));
		                        if (mode != 0) {
		                            break licenseChecks;
		                        }
		                    }
		                    String licenseType = serverMBean.getLSLicenseType();
		                    // check for the license type
		                    if (licenseType.equalsIgnoreCase(decodeString(-25085, 22279))) {
		                        // Unlike the other license types, this one goes through
		                        // resolveLicensedValue, so the map's marker key can give this
		                        // library a value even without its own entry.
		                        map.put(decodeString(-24841, -29153), resolveLicensedValue(clientLib, maxVersionMap, featuresDisabled));
		                        if (mode != 0) {
		                            break licenseChecks;
		                        }
		                    }
		                    if (licenseType.equalsIgnoreCase(decodeString(-24855, 16542))) {
		                        map.put(decodeString(-24988, -7818), valueOrDefault(clientLib, (String) maxVersionMap.get(clientLib), featuresDisabled));
		                        if (mode != 0) {
		                            break licenseChecks;
		                        }
		                    }
		                    if (licenseType.equalsIgnoreCase(decodeString(-25023, 2055))) {
		                        map.put(decodeString(-25056, 29338), valueOrDefault(clientLib, (String) maxVersionMap.get(clientLib), featuresDisabled));
		                        if (mode != 0) {
		                            break licenseChecks;
		                        }
		                    }                    
		                    if (licenseType.equalsIgnoreCase(decodeString(-25011, -26462))) {
		                        map.put(decodeString(-24852, 18713), valueOrDefault(clientLib, (String) maxVersionMap.get(clientLib), featuresDisabled));
		                        if (mode != 0) {
		                            break licenseChecks;
		                        }
		                    }                   
		                    if (licenseType.equalsIgnoreCase(decodeString(-24997, -31225))) {
		                        map.put(decodeString(-24974, 32362), valueOrDefault(clientLib, (String) maxVersionMap.get(clientLib), featuresDisabled));
		                        if (mode != 0) {
		                            break licenseChecks;
		                        }
		                    }                  
		                    if (licenseType.equalsIgnoreCase(decodeString(-25035, -9785))) {
		                        map.put(decodeString(-24996, 27792), valueOrDefault(clientLib, (String) maxVersionMap.get(clientLib), featuresDisabled));
		                        if (mode != 0) {
		                            break licenseChecks;
		                        }
		                    }                    
		                    if (licenseType.equalsIgnoreCase(decodeString(-25079, -17645))) {
		                        map.put(decodeString(-24979, 340), valueOrDefault(clientLib, (String) maxVersionMap.get(clientLib), featuresDisabled));
		                    }
	                    }
	                    
	                    // Sent once per reported library, each with the flag false.
	                    listener.smartUpdate(itemKey, map, false);
	                    // With mode zero the loop ends after the first reported library, so later
	                    // libraries are neither numbered nor sent.
	                    if (mode == 0) {
	                        return;
	                    }
                	}
                }
            }
            
        }        
    }
    
    /**
     * Sends one update with the edition's limits and per-client settings. If the edition bean is
     * null, an empty map is still sent. Each client block writes its max version when one exists,
     * and either stops there when flag is zero or goes on to write a second field based on whether
     * configuration disabled that client.
     */
    public static void sendLicenseDetails(ItemEventListener listener, Object itemKey) {
        HashMap map = new HashMap();
        
        EditionDetailsMBean edit = LicenseInfo.getEditionDetailsMBean();
        // selects which of the alternative branches below run
        int flag = ControlFlags.getFlag();
        
        if (edit != null) {
            // Converted with concatenation, so the value is sent in decimal form without grouping.
            map.put(decodeString(-24977, -7477), "" + edit.getMaxUsersAllowed());
            
            // Each labelled block handles one client. A break skips only the rest of that block,
            // so every later block still runs.
            node: {
                if (edit.getNodeJSMaxVersionAllowed() != null) {
                    map.put(decodeString(-25018, 17658), "" + edit.getNodeJSMaxVersionAllowed());
                    if (flag == 0) {
                        break node;
                    }
                }
                // When disabled, the field is first set to empty. A nonzero flag then overwrites
                // it with the same constant used in the not-disabled branch, so only flag zero
                // leaves the empty value.
                if(edit.isAndroidDisabledByConf()) {
                	map.put(decodeString(-25010, -6900), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25010, -6900), decodeString(-24983, -7252));
                    }
                }else {
                	map.put(decodeString(-25010, -6900), decodeString(-24983, -7252));
                }
            }
            
            // Same pattern as the block above. With flag zero and a max version present, the
            // disabled field is left out entirely rather than set.
            android: {
                if (edit.getAndroidMaxVersionAllowed() != null) {
                    map.put(decodeString(-25033, -8109), "" + edit.getAndroidMaxVersionAllowed());
                    if (flag == 0) {
                        break android;
                    }
                }
                if(edit.isAndroidDisabledByConf()) {
                	map.put(decodeString(-24840, -32155), "");
                    if(flag != 0) {
                    	map.put(decodeString(-24840, -32155), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-24840, -32155), decodeString(-24864, -22068));
                }
            }
            ios: {
                if (edit.getiOSMaxVersionAllowed() != null) {
                    map.put(decodeString(-25068, -19114), "" + edit.getiOSMaxVersionAllowed());
                    if (flag == 0) {
                        break ios;
                    }
                }
                if(edit.isiOSDisabledByConf()) {
                	map.put(decodeString(-25041, -19778), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25041, -19778), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25041, -19778), decodeString(-24864, -22068));
                }
            }
            flash: {
                if (edit.getFlashMaxVersionAllowed() != null) {
                    map.put(decodeString(-24850, -12542), "" + edit.getFlashMaxVersionAllowed());
                    if (flag == 0) {
                        break flash;
                    }
                }
                if(edit.isFlashDisabledByConf()) {
                	map.put(decodeString(-24973, 10710), "");
                    if(flag != 0) {
                    	map.put(decodeString(-24973, 10710), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-24973, 10710), decodeString(-24864, -22068));
                }
            }            
                    
            flex: {
                if (edit.getFlexMaxVersionAllowed() != null) {
                    map.put(decodeString(-24967, -31016), "" + edit.getFlexMaxVersionAllowed());
                    if (flag == 0) {
                        break flex;
                    }
                }
                if(edit.isFlexDisabledByConf()) {
                	map.put(decodeString(-25071, 13720), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25071, 13720), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25071, 13720), decodeString(-24864, -22068));
                }
            }
            
            silverLight: {
                if (edit.getSilverLightMaxVersionAllowed() != null) {
                    map.put(decodeString(-25083, 19492), "" + edit.getSilverLightMaxVersionAllowed());
                    if (flag == 0) {
                        break silverLight;
                    }
                }
                if(edit.isSilverLightDisabledByConf()) {
                	map.put(decodeString(-25060, 26253), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25060, 26253), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25060, 26253), decodeString(-24864, -22068));
                }
            }

            javaSE: {
                if (edit.getJavaSEMaxVersionAllowed() != null) {
                    map.put(decodeString(-25043, -26661), "" + edit.getJavaSEMaxVersionAllowed());
                    if (flag == 0) {
                        break javaSE;
                    }
                }
                if(edit.isJavaSEDisabledByConf()) {
                	map.put(decodeString(-24861, 4247), "");
                    if(flag != 0) {
                    	map.put(decodeString(-24861, 4247), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-24861, 4247), decodeString(-24864, -22068));
                }
            }

            pcl: {
                if (edit.getPCLMaxVersionAllowed() != null) {
                    map.put(decodeString(-24862, -1189), "" + edit.getPCLMaxVersionAllowed());
                    if (flag == 0) {
                        break pcl;
                    }
                }
                if(edit.isPCLDisabledByConf()) {
                	map.put(decodeString(-25026, 29485), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25026, 29485), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25026, 29485), decodeString(-24864, -22068));
                }
            }
            
            unity: {
                if (edit.getUnityMaxVersionAllowed() != null) {
                    map.put(decodeString(-24976, -31466), "" + edit.getUnityMaxVersionAllowed());
                    if (flag == 0) {
                        break unity;
                    }
                }
                if(edit.isUnityDisabledByConf()) {
                	map.put(decodeString(-24842, 27515), "");
                    if(flag != 0) {
                    	map.put(decodeString(-24842, 27515), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-24842, 27515), decodeString(-24864, -22068));
                }
            }
            
            osx: {
                if (edit.getOSXMaxVersionAllowed() != null) {
                    map.put(decodeString(-25072, -6640), "" + edit.getOSXMaxVersionAllowed());
                    if (flag == 0) {
                        break osx;
                    }
                }
                if(edit.isOSXDisabledByConf()) {
                	map.put(decodeString(-25024, 13944), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25024, 13944), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25024, 13944), decodeString(-24864, -22068));
                }
            }

            tvOS: {
                if (edit.gettvOSMaxVersionAllowed() != null) {
                    map.put(decodeString(-25022, -2008), "" + edit.gettvOSMaxVersionAllowed());
                    if (flag == 0) {
                        break tvOS;
                    }
                }
                if(edit.istvOSDisabledByConf()) {
                	map.put(decodeString(-24984, -29725), "");
                    if(flag != 0) {
                    	map.put(decodeString(-24984, -29725), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-24984, -29725), decodeString(-24864, -22068));
                }
            }
            
            watchOS: {
                if (edit.getwatchOSMaxVersionAllowed() != null) {
                    map.put(decodeString(-24833, 31985), "" + edit.getwatchOSMaxVersionAllowed());
                    if (flag == 0) {
                        break watchOS;
                    }
                }
                if(edit.iswatchOSDisabledByConf()) {
                	map.put(decodeString(-25001, 27544), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25001, 27544), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25001, 27544), decodeString(-24864, -22068));
                }
            }
            
            blackBerry: {
                if (edit.getBlackBerryMaxVersionAllowed() != null) {
                    map.put(decodeString(-24961, 27666), "" + edit.getBlackBerryMaxVersionAllowed());
                    if (flag == 0) {
                        break blackBerry;
                    }
                }
                if(edit.isBBDisabledByConf()) {
                	map.put(decodeString(-25009, -18911), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25009, -18911), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25009, -18911), decodeString(-24864, -22068));
                }
            }             

            javaME: {
                if (edit.getJavaMEMaxVersionAllowed() != null) {
                    map.put(decodeString(-24847, -3582), "" + edit.getJavaMEMaxVersionAllowed());
                    if (flag == 0) {
                        break javaME;
                    }
                }
                if(edit.isJavaMEDisabledByConf()) {
                	map.put(decodeString(-24843, 19439), "");
                    if(flag != 0) {
                    	map.put(decodeString(-24843, 19439), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-24843, 19439), decodeString(-24864, -22068));
                }
            }   
            
            generic: {
                if (edit.getGenericMaxVersionAllowed() != null) {
                    map.put(decodeString(-25015, -3473), "" + edit.getGenericMaxVersionAllowed());
                    if (flag == 0) {
                        break generic;
                    }
                }
                if(edit.isGenericDisabledByConf()) {
                	map.put(decodeString(-25069, 16520), "");
                    if(flag != 0) {
                    	map.put(decodeString(-25069, 16520), decodeString(-24864, -22068));
                    }
                }else {
                	map.put(decodeString(-25069, 16520), decodeString(-24864, -22068));
                }
            }  
            
            // The capability blocks from here on differ: a disabled capability stores null under
            // one key, and with a nonzero flag the allowed field is added as well.
            mpn: {
                if (edit.isMPNDisabledByConf()) {
                    // HashMap accepts null values, so the key is present with a null value rather
                    // than missing.
                    map.put(decodeString(-24995, -10801), null);
                    if (flag == 0) {
                        break mpn;
                    }
                }
                // Reached when the capability is not disabled, or when it is disabled and the flag
                // is nonzero.
                map.put(decodeString(-24992, 31362), "" + edit.isMPNAllowed()); 
            }
            
            // The expiry date is added whenever the edition bean exists, converted with
            // concatenation.
            map.put(decodeString(-25082, -6863), "" + edit.getExpiryDate());  
            
            // A rate reduced by configuration is written under its own key with a decoded prefix.
            // With flag zero the plain rate field is then skipped. Otherwise both fields are sent.
            maxMsgRate: {
                if (edit.isMaxMsgRateReducedByConf()) {
                    // The prefix is joined directly to the rate. If the prefix is "x" and the rate
                    // is 50, the field is "x50".
                    map.put(decodeString(-25052, 16918), decodeString(-25057, -13984) + edit.getMaxMsgRate());
                    if (flag == 0) {
                        break maxMsgRate;
                    }
                }
                map.put(decodeString(-25039, 23727), "" + edit.getMaxMsgRate());
            }
            
            // Same null-then-allowed pattern as the MPN block, applied to bandwidth control.
            bandwidth: {
                if (edit.isBandwidthControlDisabledByConf()) {
                    map.put(decodeString(-25048, 19819), null);
                    if (flag == 0) {
                        break bandwidth;
                    }
                }
                map.put(decodeString(-24981, -19357), "" + edit.isBandwidthControlAllowed());                
            }
                        
            tls: {
                if (edit.isTLSDisabledByConf()) {
                    map.put(decodeString(-24835, 12284), null);
                    if (flag == 0) {
                        break tls;
                    }
                }
                map.put(decodeString(-24848, 15749), "" + edit.isTLSAllowed());                
            }
            
            jmx: {
                if (edit.isJMXDisabledByConf()) {
                    map.put(decodeString(-25002, -28499), null);
                    if (flag == 0) {
                        break jmx;
                    }
                }
                map.put(decodeString(-25063, -30210), "" + edit.isJMXAllowed());                
            }


            // The validation type is the last field and, like the expiry date, does not depend on
            // the flag.
            map.put(decodeString(-24999, -25782), "" + edit.getLicenseValidationType());            
        }
               
        // Sent with the flag false and always sent, even with an empty map.
        listener.smartUpdate(itemKey, map, false);
    }
    
    /**
     * Sends the name, limit, description and enabled state of one limit bean. If beanName is
     * empty, or LicenseInfo has no bean for it, an empty map is sent instead.
     */
    public static void sendNamedBeanInfo(String beanName, ItemEventListener listener, Object itemKey) {
        HashMap map = new HashMap();
        // An empty name skips the lookup, so LicenseInfo is never asked for the empty name.
        if(beanName.length()!=0){
	        SessionStatsMBean bean = LicenseInfo.getLimitMBean(beanName);
	        
	        // The four fields are added only together. getLimit and isEnabled return objects whose
	        // toString gives the sent text.
	        if (bean != null) {
	            map.put(decodeString(-25066, -29191), bean.getName());
	            map.put(decodeString(-25029, -3237), bean.getLimit().toString());
	            map.put(decodeString(-25045, -30416), bean.getDescription());
	            map.put(decodeString(-24993, 31335), bean.isEnabled().toString());
	        }
        }
        // Sent with the flag true, like sendServerInfo.
        listener.smartUpdate(itemKey, map, true);
    }
    
	/**
	 * Holds up to 0xa0 (160) masked entries, indexed by the slot that decodeString computes. Slots
	 * the initializer never fills stay null.
	 */
	private static final String[] decodedStrings;
	static {
		// Runs once when the class loads. Each input string is read as a run of chunks: it starts
		// with the given chunk length, and each chunk is followed by one character giving the next
		// chunk's length. Each chunk is unmasked and stored in the next slot.
		String[] strings = new String[0xa0];
		int count = 0;
		String rawString = "";
		int length = rawString.length();
		// The first chunk's length is not read from the data. Each later length is the character
		// that follows a chunk.
		char limit = '\u0017';
		int position = -1;
		// The per-string key. XOR-ing it with the cycle value for each position gives the mask for
		// that character.
		int key = 0x4;
		boolean secondPart = false;
		// The loop goes on while the current string has characters. Pass two ends with the break
		// on secondPart, not with this condition.
		while (length > 0) {
			position++;
			// position was moved onto the length character and then incremented past it, so the
			// chunk starts just after that character.
			char[] chars = rawString.substring(position, position + limit).toCharArray();
			int index = 0;
			// each chunk is unmasked with the key and a seven-value cycle
			do {
				int item = 0;
				// Picks one of seven fixed values by position within the chunk, repeating every
				// seven characters. For index 8, 8 % 7 is 1, which selects 0x77.
				switch (index % 7) {
				case 0: {
					item = 0x5b;
					break;
				}
				case 1: {
					item = 0x77;
					break;
				}
				case 2: {
					item = 0x0e;
					break;
				}
				case 3: {
					item = 0x65;
					break;
				}
				case 4: {
					item = 0x3b;
					break;
				}
				case 5: {
					item = 0x7f;
					break;
				}
				default: {
					item = 0x2a;
					break;
				}
				}
				// XOR is its own inverse, so applying the same mask again would give the chunk
				// back. With key 0x4 and cycle value 0x77, the mask is 0x73.
				chars[index] = (char) (chars[index] ^ (key ^ item));
				index++;
			} while (index < chars.length);
			// Interning lets equal entries share one String instance.
			strings[count++] = new String(chars).intern();
			// the next chunk length is stored right after the current chunk
			if ((position += limit) < length) {
				// A length is a char, so a chunk can be up to 65535 characters long.
				limit = rawString.charAt(position);
				continue;
			}
			// After the second string the loop stops. Without this check, pass two would reset and
			// repeat forever.
			if (secondPart) {
				break;
			}
			// Switches to the second string with its own starting length and key. count is not
			// reset, so its entries fill the slots after the first string's.
			rawString = "";
			length = rawString.length();
			limit = '\n';
			position = -1;
			key = 0x52;
			secondPart = true;
		}
		// Assigned only after both passes, so decodeString always sees a complete array.
		decodedStrings = strings;
	}

	/**
	 * Maps sourceSeed to a slot, then unmasks that slot's entry with a key stream built from
	 * decodeSeed and the entry's first character. The result is cached per slot, so each slot's
	 * first call decides the string that later calls get, whatever decodeSeed they pass.
	 */
	private static String decodeString(int sourceSeed,int decodeSeed) {
		// XOR with the constant and then masking to 16 bits gives the slot. For -25012, which is
		// 0xFFFF9E4C, the XOR gives 0x39, so the slot is 57. For -24834 the slot is 0x8B, which is
		// 139.
		int index = (sourceSeed ^ 0xffff9e75) & 0xFFFF;
		// The cache is keyed by slot only. There is no lock, so two threads can both miss and both
		// store the same result.
		String buffer = decodeCache[index];
		if (buffer != null) {
			return buffer;
		}
		// An unfilled slot gives an empty string and is not cached, so it is checked again on
		// every call.
		if (decodedStrings[index] == null) return "";
		char[] chars = decodedStrings[index].toCharArray();
		// The low byte of the first character selects the substitution value below. That character
		// is then decoded along with the rest.
		int temp = chars[0] & 0xFF;
		int mode = 0;
		// A one-to-one substitution over byte values. The default branch covers 0xFF and any value
		// the cases leave out.
		switch (temp) {
		        case 0x00: { mode = 0x6F; break; }
		        case 0x01: { mode = 0xC9; break; }
		        case 0x02: { mode = 0x47; break; }
		        case 0x03: { mode = 0x40; break; }
		        case 0x04: { mode = 0x1C; break; }
		        case 0x05: { mode = 0x85; break; }
		        case 0x06: { mode = 0xE9; break; }
		        case 0x07: { mode = 0x93; break; }
		        case 0x08: { mode = 0x8B; break; }
		        case 0x09: { mode = 0x6C; break; }
		        case 0x0A: { mode = 0xE2; break; }
		        case 0x0B: { mode = 0x25; break; }
		        case 0x0C: { mode = 0x56; break; }
		        case 0x0D: { mode = 0x99; break; }
		        case 0x0E: { mode = 0xC5; break; }
		        case 0x0F: { mode = 0x66; break; }
		        case 0x10: { mode = 0xC1; break; }
		        case 0x11: { mode = 0xA9; break; }
		        case 0x12: { mode = 0xDF; break; }
		        case 0x13: { mode = 0xCB; break; }
		        case 0x14: { mode = 0xCE; break; }
		        case 0x15: { mode = 0x3E; break; }
		        case 0x16: { mode = 0x96; break; }
		        case 0x17: { mode = 0x01; break; }
		        case 0x18: { mode = 0xA1; break; }
		        case 0x19: { mode = 0x3A; break; }
		        case 0x1A: { mode = 0x6D; break; }
		        case 0x1B: { mode = 0xCF; break; }
		        case 0x1C: { mode = 0x35; break; }
		        case 0x1D: { mode = 0xA6; break; }
		        case 0x1E: { mode = 0xFB; break; }
		        case 0x1F: { mode = 0xFD; break; }
		        case 0x20: { mode = 0xEE; break; }
		        case 0x21: { mode = 0x95; break; }
		        case 0x22: { mode = 0xB5; break; }
		        case 0x23: { mode = 0xBD; break; }
		        case 0x24: { mode = 0xDD; break; }
		        case 0x25: { mode = 0x5B; break; }
		        case 0x26: { mode = 0x75; break; }
		        case 0x27: { mode = 0x09; break; }
		        case 0x28: { mode = 0x8C; break; }
		        case 0x29: { mode = 0x94; break; }
		        case 0x2A: { mode = 0xDB; break; }
		        case 0x2B: { mode = 0x86; break; }
		        case 0x2C: { mode = 0x52; break; }
		        case 0x2D: { mode = 0x7D; break; }
		        case 0x2E: { mode = 0x3C; break; }
		        case 0x2F: { mode = 0x16; break; }
		        case 0x30: { mode = 0x91; break; }
		        case 0x31: { mode = 0x23; break; }
		        case 0x32: { mode = 0x15; break; }
		        case 0x33: { mode = 0xEB; break; }
		        case 0x34: { mode = 0x0C; break; }
		        case 0x35: { mode = 0xD2; break; }
		        case 0x36: { mode = 0x0D; break; }
		        case 0x37: { mode = 0x51; break; }
		        case 0x38: { mode = 0x39; break; }
		        case 0x39: { mode = 0x2F; break; }
		        case 0x3A: { mode = 0x89; break; }
		        case 0x3B: { mode = 0x9C; break; }
		        case 0x3C: { mode = 0x22; break; }
		        case 0x3D: { mode = 0x0B; break; }
		        case 0x3E: { mode = 0xF4; break; }
		        case 0x3F: { mode = 0xAA; break; }
		        case 0x40: { mode = 0x58; break; }
		        case 0x41: { mode = 0xEF; break; }
		        case 0x42: { mode = 0x0E; break; }
		        case 0x43: { mode = 0x08; break; }
		        case 0x44: { mode = 0x20; break; }
		        case 0x45: { mode = 0x83; break; }
		        case 0x46: { mode = 0x9F; break; }
		        case 0x47: { mode = 0x5F; break; }
		        case 0x48: { mode = 0x2C; break; }
		        case 0x49: { mode = 0x73; break; }
		        case 0x4A: { mode = 0xBB; break; }
		        case 0x4B: { mode = 0x44; break; }
		        case 0x4C: { mode = 0xDC; break; }
		        case 0x4D: { mode = 0x5E; break; }
		        case 0x4E: { mode = 0x29; break; }
		        case 0x4F: { mode = 0x14; break; }
		        case 0x50: { mode = 0xB2; break; }
		        case 0x51: { mode = 0xA5; break; }
		        case 0x52: { mode = 0x10; break; }
		        case 0x53: { mode = 0xD3; break; }
		        case 0x54: { mode = 0xF2; break; }
		        case 0x55: { mode = 0x41; break; }
		        case 0x56: { mode = 0x49; break; }
		        case 0x57: { mode = 0xC0; break; }
		        case 0x58: { mode = 0xE3; break; }
		        case 0x59: { mode = 0x9E; break; }
		        case 0x5A: { mode = 0x12; break; }
		        case 0x5B: { mode = 0xEC; break; }
		        case 0x5C: { mode = 0x5C; break; }
		        case 0x5D: { mode = 0x26; break; }
		        case 0x5E: { mode = 0x50; break; }
		        case 0x5F: { mode = 0x34; break; }
		        case 0x60: { mode = 0xD5; break; }
		        case 0x61: { mode = 0xBE; break; }
		        case 0x62: { mode = 0x07; break; }
		        case 0x63: { mode = 0x4E; break; }
		        case 0x64: { mode = 0xC8; break; }
		        case 0x65: { mode = 0x7A; break; }
		        case 0x66: { mode = 0xDE; break; }
		        case 0x67: { mode = 0x0A; break; }
		        case 0x68: { mode = 0x92; break; }
		        case 0x69: { mode = 0x4B; break; }
		        case 0x6A: { mode = 0x0F; break; }
		        case 0x6B: { mode = 0x8D; break; }
		        case 0x6C: { mode = 0xED; break; }
		        case 0x6D: { mode = 0x54; break; }
		        case 0x6E: { mode = 0xEA; break; }
		        case 0x6F: { mode = 0x82; break; }
		        case 0x70: { mode = 0x76; break; }
		        case 0x71: { mode = 0x98; break; }
		        case 0x72: { mode = 0x30; break; }
		        case 0x73: { mode = 0x1E; break; }
		        case 0x74: { mode = 0x7E; break; }
		        case 0x75: { mode = 0xBC; break; }
		        case 0x76: { mode = 0xA2; break; }
		        case 0x77: { mode = 0x53; break; }
		        case 0x78: { mode = 0xF8; break; }
		        case 0x79: { mode = 0x38; break; }
		        case 0x7A: { mode = 0x80; break; }
		        case 0x7B: { mode = 0x55; break; }
		        case 0x7C: { mode = 0xF1; break; }
		        case 0x7D: { mode = 0x6B; break; }
		        case 0x7E: { mode = 0x2E; break; }
		        case 0x7F: { mode = 0x8E; break; }
		        case 0x80: { mode = 0x18; break; }
		        case 0x81: { mode = 0x24; break; }
		        case 0x82: { mode = 0xB3; break; }
		        case 0x83: { mode = 0xB9; break; }
		        case 0x84: { mode = 0x97; break; }
		        case 0x85: { mode = 0x32; break; }
		        case 0x86: { mode = 0xF6; break; }
		        case 0x87: { mode = 0x11; break; }
		        case 0x88: { mode = 0xA8; break; }
		        case 0x89: { mode = 0xC4; break; }
		        case 0x8A: { mode = 0x57; break; }
		        case 0x8B: { mode = 0x84; break; }
		        case 0x8C: { mode = 0xAC; break; }
		        case 0x8D: { mode = 0x78; break; }
		        case 0x8E: { mode = 0x3D; break; }
		        case 0x8F: { mode = 0x46; break; }
		        case 0x90: { mode = 0xB6; break; }
		        case 0x91: { mode = 0x7F; break; }
		        case 0x92: { mode = 0x6E; break; }
		        case 0x93: { mode = 0x4A; break; }
		        case 0x94: { mode = 0x9B; break; }
		        case 0x95: { mode = 0x02; break; }
		        case 0x96: { mode = 0xD4; break; }
		        case 0x97: { mode = 0xD0; break; }
		        case 0x98: { mode = 0xF0; break; }
		        case 0x99: { mode = 0xC7; break; }
		        case 0x9A: { mode = 0x61; break; }
		        case 0x9B: { mode = 0x37; break; }
		        case 0x9C: { mode = 0x05; break; }
		        case 0x9D: { mode = 0x7B; break; }
		        case 0x9E: { mode = 0x3F; break; }
		        case 0x9F: { mode = 0x88; break; }
		        case 0xA0: { mode = 0x7C; break; }
		        case 0xA1: { mode = 0x9A; break; }
		        case 0xA2: { mode = 0xBA; break; }
		        case 0xA3: { mode = 0x1D; break; }
		        case 0xA4: { mode = 0x3B; break; }
		        case 0xA5: { mode = 0xA0; break; }
		        case 0xA6: { mode = 0x04; break; }
		        case 0xA7: { mode = 0xAE; break; }
		        case 0xA8: { mode = 0xFE; break; }
		        case 0xA9: { mode = 0x1F; break; }
		        case 0xAA: { mode = 0x74; break; }
		        case 0xAB: { mode = 0xE6; break; }
		        case 0xAC: { mode = 0xA7; break; }
		        case 0xAD: { mode = 0xA3; break; }
		        case 0xAE: { mode = 0x13; break; }
		        case 0xAF: { mode = 0x1B; break; }
		        case 0xB0: { mode = 0x03; break; }
		        case 0xB1: { mode = 0xC2; break; }
		        case 0xB2: { mode = 0xE8; break; }
		        case 0xB3: { mode = 0x65; break; }
		        case 0xB4: { mode = 0xC6; break; }
		        case 0xB5: { mode = 0x87; break; }
		        case 0xB6: { mode = 0x27; break; }
		        case 0xB7: { mode = 0xD1; break; }
		        case 0xB8: { mode = 0x42; break; }
		        case 0xB9: { mode = 0xBF; break; }
		        case 0xBA: { mode = 0xD7; break; }
		        case 0xBB: { mode = 0x1A; break; }
		        case 0xBC: { mode = 0xE5; break; }
		        case 0xBD: { mode = 0xD9; break; }
		        case 0xBE: { mode = 0xD8; break; }
		        case 0xBF: { mode = 0xF5; break; }
		        case 0xC0: { mode = 0x28; break; }
		        case 0xC1: { mode = 0xAD; break; }
		        case 0xC2: { mode = 0x4D; break; }
		        case 0xC3: { mode = 0xCA; break; }
		        case 0xC4: { mode = 0x71; break; }
		        case 0xC5: { mode = 0x77; break; }
		        case 0xC6: { mode = 0x81; break; }
		        case 0xC7: { mode = 0x21; break; }
		        case 0xC8: { mode = 0x4F; break; }
		        case 0xC9: { mode = 0x00; break; }
		        case 0xCA: { mode = 0x72; break; }
		        case 0xCB: { mode = 0xB4; break; }
		        case 0xCC: { mode = 0xDA; break; }
		        case 0xCD: { mode = 0xFA; break; }
		        case 0xCE: { mode = 0x2D; break; }
		        case 0xCF: { mode = 0x36; break; }
		        case 0xD0: { mode = 0x31; break; }
		        case 0xD1: { mode = 0x43; break; }
		        case 0xD2: { mode = 0xE7; break; }
		        case 0xD3: { mode = 0xF9; break; }
		        case 0xD4: { mode = 0xCD; break; }
		        case 0xD5: { mode = 0x17; break; }
		        case 0xD6: { mode = 0x68; break; }
		        case 0xD7: { mode = 0xD6; break; }
		        case 0xD8: { mode = 0xC3; break; }
		        case 0xD9: { mode = 0xE4; break; }
		        case 0xDA: { mode = 0x4C; break; }
		        case 0xDB: { mode = 0x64; break; }
		        case 0xDC: { mode = 0xFC; break; }
		        case 0xDD: { mode = 0x67; break; }
		        case 0xDE: { mode = 0x45; break; }
		        case 0xDF: { mode = 0x2A; break; }
		        case 0xE0: { mode = 0x79; break; }
		        case 0xE1: { mode = 0xCC; break; }
		        case 0xE2: { mode = 0xA4; break; }
		        case 0xE3: { mode = 0x62; break; }
		        case 0xE4: { mode = 0x19; break; }
		        case 0xE5: { mode = 0x60; break; }
		        case 0xE6: { mode = 0xB1; break; }
		        case 0xE7: { mode = 0xAB; break; }
		        case 0xE8: { mode = 0xFF; break; }
		        case 0xE9: { mode = 0x8F; break; }
		        case 0xEA: { mode = 0xB7; break; }
		        case 0xEB: { mode = 0xB0; break; }
		        case 0xEC: { mode = 0x90; break; }
		        case 0xED: { mode = 0x69; break; }
		        case 0xEE: { mode = 0x8A; break; }
		        case 0xEF: { mode = 0x63; break; }
		        case 0xF0: { mode = 0x5D; break; }
		        case 0xF1: { mode = 0x70; break; }
		        case 0xF2: { mode = 0xF7; break; }
		        case 0xF3: { mode = 0xF3; break; }
		        case 0xF4: { mode = 0x9D; break; }
		        case 0xF5: { mode = 0x59; break; }
		        case 0xF6: { mode = 0x5A; break; }
		        case 0xF7: { mode = 0x2B; break; }
		        case 0xF8: { mode = 0xE1; break; }
		        case 0xF9: { mode = 0xE0; break; }
		        case 0xFA: { mode = 0x6A; break; }
		        case 0xFB: { mode = 0xAF; break; }
		        case 0xFC: { mode = 0x48; break; }
		        case 0xFD: { mode = 0x33; break; }
		        case 0xFE: { mode = 0xB8; break; }
		        default:   { mode = 0x06; break; }
		}
		// get the hilo bytes of decodeSeed and decode
		int h = ((decodeSeed & 0xFFFF) >>> 8) - mode;
		// Wraps the difference back into 0 to 255. With decodeSeed 10800, which is 0x2A30, the
		// high byte is 42. If the substituted byte were 111, h would be 42 - 111 + 256 = 187.
		if (h < 0) {
			h += 0x100;
		}
		// The low byte works the same way. For -32297, masking gives 0x81D7, so the low byte is
		// 215 and the high byte is 129.
		int l = (decodeSeed & 0xFF) - mode;
		if (l < 0) {
			l += 0x100;
		}
		// Even positions use the l stream and odd positions use the h stream. Each decoded
		// character feeds the next key of its parity, so characters must be decoded in order from
		// the start.
		for (int k = 0; k < chars.length; k++) {
			if (k % 2 == 0) {
				chars[k] ^= l;
				// The shift-and-or is an 8-bit rotate right by three, so l = 1 becomes 0x20. It is
				// then XOR-ed with the character just decoded and kept to one byte.
				l = (((l >>> 3) | (l << 5)) ^ chars[k]) & 0xFF;
			} else {
				chars[k] ^= h;
				h = (((h >>> 3) | (h << 5)) ^ chars[k]) & 0xFF;
			}
		}
		// Stored interned, so repeated calls return the same instance as the first call.
		decodeCache[index] = new String(chars).intern();
		return decodeCache[index];
		
	}

	/**
	 * Declared after the static initializer because its size reads decodedStrings.length. Static
	 * fields initialize in textual order, so the table must be built before this array is created.
	 */
	private static final String[] decodeCache = new String[decodedStrings.length];
}
