package com.soldanor.kext.jmx;

/**
 * Contains methods that create on demand MBeans for a KEXT.
 * 
 * The default implementations return null.
 */
public abstract class KextMBeanFactory {

    // flag storage, set up when the class is loaded
    private static int[] flags;

    static {
        if (getFlags() == null) {
            setFlags(new int[4]);
        }
    }

    /**
     * Creates a DataProvider on demand MBean.
     * 
     * @param kextId the name of the KEXT.
     * @param dpId the name of the DataProvider.
     */
    public KextBaseMBean createDataAdapterMBean(String kextId, String dpId) {
        return null;
    }
    
    /**
     * Creates an AdapterSet on demand MBean.
     * 
     * @param asName the name of the AdapterSet.
     */
    public KextBaseMBean createAdapterSetMBean(String asName) {
        return null;
    }
    
    /**
     * Supplies the MBean factory with a reference to the agent for the on demand
     * MBeans created by this factory.
     */
    public void setAgentForOnDemandMBeans(KextAgentForOnDemandMBeans agent) {}

    public static void setFlags(int[] flags) {
        KextMBeanFactory.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }
}
