/*
 * Wraps an ItemEvent so single field values can be replaced without changing the source. The
 * override map is made on the first set call, getValue checks it before asking the wrapped event,
 * and unwrap gives back the original when no field was ever set.
 */
package com.soldanor.g.cache;

import com.soldanor.dispatch.ItemEvent;
import com.soldanor.dispatch.ItemEventBase;
import com.soldanor.interfaces.metadata.CustomizableItemEvent;
import com.soldanor.l.util.ByteArraySequence;
import com.soldanor.l.util.ByteSequence;
import com.soldanor.l.util.StringSequence;

import java.util.HashMap;

class CustomItemEvent extends ItemEventBase implements CustomizableItemEvent {
  private final ItemEvent source;
  /**
   * A null value is stored as the nullValue sentinel because HashMap.get also returns null for an
   * absent field; getValue turns the sentinel back into null so an override to null hides the
   * source's value.
   */
  private HashMap<String, ByteSequence> overrides;

  public CustomItemEvent( ItemEvent source) {
    super( source.getItemName(), source.getSchema(), source.isSnapshot(), source.getOrigin());
    this.source = source;
  }

  @Override
  public void setValueAsString( String field, String value) {
    final boolean ears = ItemKey.isEnabled();
    if ( this.overrides == null) {
      this.overrides = new HashMap<>();
    }
    if ( value == null) {
      this.overrides.put( field, nullValue);
      if ( ears) {
        return;
      } 
    }
    this.overrides.put( field, new StringSequence( value));
  }

  @Override
  public void setValueAsByteArray( String field, byte[] value) {
    final boolean ears = ItemKey.isEnabled();
    if ( this.overrides == null) {
      this.overrides = new HashMap<>();
    }
    if ( value == null) {
      this.overrides.put( field, nullValue);
      if ( ears) {
        return;
      }
    }
    this.overrides.put( field, new ByteArraySequence( value));
  }

  @Override
  public ByteSequence getValue( String fieldName) {
    if ( this.overrides != null) {
      ByteSequence seq = this.overrides.get( fieldName);
      if ( seq != null) {
        return seq != nullValue ? seq : null;
      }
    }
    return this.source.getValue( fieldName);
  }
  
  /**
   * Once any set call has run, the wrapper is returned even if the new value equals the source's.
   */
  public ItemEvent unwrap() {
    return ( this.overrides == null) ? this.source : this;
  }
}
