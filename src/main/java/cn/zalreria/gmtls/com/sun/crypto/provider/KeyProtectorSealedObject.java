/*
 * Deserialized sealed object whose readResolve returns a SealedObjectForKeyProtector built from
 * this instance, so the stream yields that type instead.
 */
package cn.zalreria.gmtls.com.sun.crypto.provider;

import java.io.ObjectStreamException;

import javax.crypto.SealedObject;

public final class KeyProtectorSealedObject extends SealedObject {
    
    public static final long serialVersionUID = -7051502576727967444L;


    protected KeyProtectorSealedObject() {

        super(null);
    }


    public Object readResolve() throws ObjectStreamException {
        return new SealedObjectForKeyProtector(this);
    }
}
