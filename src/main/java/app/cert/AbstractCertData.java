/*
 * Serves a byte array over a binder interface and compares such objects by content. The
 * constructor requires exactly 25 bytes and caches their array hash, which getHash, hashCode and
 * transaction 2 return. Subclasses supply bytes through getBytes, which getObjectWrapper wraps for
 * equals and transaction 1.
 */
package app.cert;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import app.binder.ParcelUtil;
import app.binder.RemoteStub;
import app.util.ViewerParams;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class AbstractCertData extends RemoteStub implements ViewerParams {
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }

  public final int cachedHash;
  
  public AbstractCertData(byte[] cert) {
    super("com.google.android.gms.common.internal.ICertData");
    // Any other length throws IllegalArgumentException; a null array fails on the length read.
    Preconditions.checkArgument(cert.length == 25);
    
    // Computed once from the constructor argument; getBytes is not consulted here.
    cachedHash = Arrays.hashCode(cert);
  }

  public static byte[] toLatin1Bytes(String text) {
    try {
      return text.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support ISO-8859-1, so this branch is not expected to run.
      throw new AssertionError(e);
    }
  }
  
  @Override
  public final boolean equals(@Nullable Object obj) {
    if (!(obj instanceof ViewerParams)) {
      return false;
    }
    
    try {
      ViewerParams other = (ViewerParams) obj;
      // Hashes are compared first; the other side's getHash may be a remote call, hence the
      // RemoteException catch.
      if (other.getHash() != cachedHash) {
        return false;
      }
      
      IObjectWrapper otherWrapper = other.getObjectWrapper();
      // A null wrapper leaves the objects unequal.
      if (otherWrapper != null) {
        byte[] otherBytes = (byte[]) ObjectWrapper.unwrap(otherWrapper);
        return Arrays.equals(getBytes(), otherBytes);
      }
    } catch (RemoteException e) { /* fall through */ }
    return false;
  }
  
  @Override
  public final int getHash() {
    return cachedHash;
  }
  
  @Override
  public final int hashCode() {
    return cachedHash;
  }
  
  @Override
  public final IObjectWrapper getObjectWrapper() {
    byte[] bytes = getBytes();
    return ObjectWrapper.wrap(bytes);
  }
  
  public abstract byte[] getBytes();
  
  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply) {
    switch (code) {
      case 1 /* TRANSACTION_getBytes */ :
        IObjectWrapper wrapper = getObjectWrapper();
        reply.writeNoException();
        ParcelUtil.write(reply, wrapper);
        return true /* handled */;
      case 2 /* TRANSACTION_getHash */ :
        reply.writeNoException();
        reply.writeInt(cachedHash);
        return true /* handled */;
      default:
        return false;
    }
  }
  
}
