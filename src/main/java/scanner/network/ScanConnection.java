/*
 * Connection contract: open to a host, read and write byte blocks, close.
 */
package scanner.network;

public interface ScanConnection {
    public abstract void close();

    public abstract int open(String s);

    public abstract byte[] read();

    public abstract int write(byte data[], int offset, int count);
}
