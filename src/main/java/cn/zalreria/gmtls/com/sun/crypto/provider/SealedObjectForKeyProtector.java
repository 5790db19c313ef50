// The sealed key a KeyProtectorSealedObject resolves to on deserialization: a copy of its sealed contents.
package cn.zalreria.gmtls.com.sun.crypto.provider;

import javax.crypto.SealedObject;

final class SealedObjectForKeyProtector extends SealedObject {

    SealedObjectForKeyProtector(SealedObject so) {
        super(so);
    }
}
