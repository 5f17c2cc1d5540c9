/*
 * Reports free bytes on the data partition as block size times available blocks; for example,
 * 4096-byte blocks with 1000 available give 4096000. It returns 0 when there is no data directory.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility.information;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 環境容量ユーティリティ.
 */
public class EnvironmentUtility {

    /**
     * 内部領域の空容量(byte単位)を取得します.
     * @return 内部領域の容量
     */
    public long getInternalFreeSpace() {

        long freeSpace = 0L;

        final File data = Environment.getDataDirectory();

        if (null != data) {
            final StatFs statFs = new StatFs(data.getPath());
            freeSpace = statFs.getBlockSizeLong()
                    * statFs.getAvailableBlocksLong();
        }
        return freeSpace;
    }
}
