/*
 * Identifies a cached item by its name plus the PrefixedName type it falls under, and also holds
 * the process-wide switch that other cache classes read through isEnabled and isDisabled; the
 * static initializer turns the switch on.
 */
package com.soldanor.g.cache;

import com.soldanor.dispatch.PrefixedName;

public class ItemKey {
	public final String name;
	public final PrefixedName type;
	
	/**
	 * Stored inverted, so false means enabled; setEnabled(false) sets it to true, and isDisabled
	 * then returns true.
	 */
	static private boolean NoItemCache;

	private static final String separator;
	
  static {
    setEnabled( true);
    separator = decode( "");
  }

  // Reverses the XOR scrambling applied to the separator constant
  private static String decode( String s) {
    char[] chars = s.toCharArray();
    for ( int i = 0; i < chars.length; i++) {
      int key;
      switch ( i % 7) {
        case 0:
          key = 33;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 25;
          break;
        case 3:
          key = 72;
          break;
        case 4:
          key = 119;
          break;
        case 5:
          key = 2;
          break;
        default:
          key = 54;
          break;
      }
      chars[ i] = (char) ( chars[ i] ^ ( 118 ^ key));
    }
    return new String( chars).intern();
  }

	public static void setEnabled( boolean enabled) {
    ItemKey.NoItemCache = !enabled;
  }

  public static boolean isEnabled() {
    return !ItemKey.NoItemCache;
  }

  public static boolean isDisabled() {
    if ( ItemKey.isEnabled()) {
      return false;
    }
    return true;
	}

  public ItemKey(String name, PrefixedName type) {
		this.name = name;
		this.type = type;
	}
	
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ItemKey))
			return false;
		ItemKey other = (ItemKey) obj;
		return this.name.equals(other.name) && this.type.equals(other.type);
	}

	/**
	 * Hashes the name alone, which stays consistent with equals because equal keys share a name;
	 * keys that differ only in type share a hash value.
	 */
	public int hashCode() {
		return this.name.hashCode();
	}

	public String toString() {
		return this.name + separator + this.type;
	}
}
