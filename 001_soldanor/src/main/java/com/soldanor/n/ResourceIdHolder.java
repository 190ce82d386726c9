package com.soldanor.n;

import com.soldanor.registry.ConfigurationException;
import com.soldanor.registry.Singleton;
import com.soldanor.init.ConfigReader;

/**
 * Holds the resource id read at creation time.
 */
public class ResourceIdHolder extends Singleton {

    /** Key used to read the resource id. */
    private static final String lookupKey = decode("");

    /** Defined at creation time the final resource id. */
    public final int resourceId;

    public ResourceIdHolder() throws ConfigurationException {
        // the key comes out empty (its string table was left empty): the period falls back to 2000 ms
        resourceId = ConfigReader.getInt(lookupKey, 2000);

    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (89 ^ mask));
            i++;
        }
        return new String(chars).intern();
    }
}
