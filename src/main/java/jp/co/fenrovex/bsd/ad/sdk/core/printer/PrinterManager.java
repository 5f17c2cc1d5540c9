/*
 * Stores printers in Android SharedPreferences and rebuilds them later as Printer objects. The
 * "printer_list" file maps each MAC address to a numeric ID string. Each printer's own data sits
 * in a file named "common_printer" plus that ID. The "printer_manager" file keeps the selected ID
 * and the highest ID handed out so far. savePrinter and setCurrentPrinter give a new MAC its ID
 * through assignId, and loadPrinter later reads the category key of the matching file to pick
 * which Printer type to build. The selected printer is cached in a static field shared by every
 * instance, and this class's methods change that cache and the ID counter only while holding the
 * static lock.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import U8.ConfigHolder;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import printer.Printer;
import app.support.ResourceHelper;

/**
 * Save the Printer to sharedPreference.
 * <p/>
 * Contain CPNP Printer, CAPM Printer, NMP Printer, Print Server.
 *
 * 保存されたプリンタの情報を取得したい場合は本クラスを利用して下さい。<br>
 * 本クラス経由で保存されたプリンタに対応する{@link Printer}を返します。
 *
 */
public class PrinterManager {

    // メンバ変数
    public final Context context;
    /**
     * Static, so it serialises access across all PrinterManager instances, matching the static
     * cache and the shared ID counter it guards.
     */
    public static final Object lock = new Object();
    /**
     * Cache of the selected printer; null means either not yet loaded or nothing selected, and
     * getCurrentPrinter fills it on demand from the stored selected ID.
     */
    public static Printer currentPrinter;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @throws IllegalArgumentException 引数が <code>null</code> の場合にスローされます
     */
    public PrinterManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.context = context;
    }

    /**
     * 保存されたプリンタ情報を取得する。
     * <p/>
     *
     * @return {@link Printer}のリスト
     */
    public final ArrayList<Printer> getAllPrinters() {
        // 1．リストファイルを読み込でIDリストを取得
        ArrayList<Integer> idList = new ArrayList<Integer>();
        // Only String values are taken as IDs, which is how assignId writes them; each must parse
        // as an integer or Integer.valueOf throws NumberFormatException.
        for (Object idObj : this.context.getSharedPreferences("printer_list", Context.MODE_PRIVATE).getAll().values()) {
            if (idObj instanceof String) {
                idList.add(Integer.valueOf((String) idObj));
            }
        }
        // 2. IDの降順（つまり新しいものから）ソート
        Collections.sort(idList, Collections.reverseOrder());
        // 3. IDリストから登録済みプリンタを取得
        ArrayList<Printer> printers = new ArrayList<Printer>();
        // Each ID is loaded in turn, so one file with no recognised category or no buildable
        // device makes loadPrinter throw IllegalStateException and the whole call fails; with IDs
        // 3, 7 and 5 stored the result holds printers 7, 5, 3.
        for (Integer id : idList) {
            printers.add(loadPrinter(String.valueOf(id)));
        }
        return printers;
    }

    /**
     * 現在設定されているプリンタを取得する。
     *
     * @return {@link Printer}のインスタンス, 設定されていない場合は<code>null</code>
     */
    public Printer getCurrentPrinter() {
        synchronized (lock) {
            // Preferences are read only when the cache is empty; later calls return the cached
            // instance without touching storage.
            if (currentPrinter == null) {

                SharedPreferences settings = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);
                String selectedId = settings.getString("printer_manager_selected_id", null);
                if (selectedId == null) {
                    // No selected ID is stored, for example after removePrinter cleared it, so
                    // there is no current printer.
                    return null;
                }
                // Loading happens inside the lock, so concurrent callers wait and then all receive
                // the same instance; an ID whose printer file was never written makes loadPrinter
                // throw here.
                currentPrinter = loadPrinter(selectedId);
            }
            return currentPrinter;
        }
    }

    /**
     * プリンタを保存する。 <br>
     * Printerを設定した場合、同名 のファイル（"common_printer〜"）が保存されます。<br>
     *
     * @param printer 保存するプリンタ
     * @throws IllegalArgumentException 引数が <code>null</code> の場合にスローされます
     */
    public void savePrinter(Printer printer) {
        if (printer == null) {
            throw new IllegalArgumentException("printer instance cannot be null");
        }
        // The MAC address is the key in "printer_list", so it decides whether this printer reuses
        // an existing ID or gets a new one.
        String macAddress = printer.getMacAddress();
        if (macAddress == null) {
            throw new IllegalArgumentException("MAC address cannot be null");
        }
        // 設定値は同期で処理する 。
        String id;
        synchronized (lock) {
            // Replaced only when equals reports the same printer, so later getCurrentPrinter calls
            // return the object carrying the new settings rather than the old one.
            if (currentPrinter != null && currentPrinter.equals(printer)) {
                // 現在の選択プリンタの情報が変わったので保持しているインスタンスも更新する
                currentPrinter = printer;
            }
            SharedPreferences listSp = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);
            // The check and the assignment run under the same lock, so two saves of the same new
            // MAC cannot both take fresh IDs.
            if (listSp.contains(macAddress)) {
                // 既に保存済み
                id = listSp.getString(macAddress, null);
            } else {
                // 新規保存 ID発番
                id = assignId(macAddress);
            }
        }

        // プリンタ本体を保存
        SharedPreferences pSp = this.context.getSharedPreferences("common_printer" + id, Context.MODE_PRIVATE);
        // Written outside the lock because the ID is already fixed; for example, ID 5 goes to the
        // file "common_printer5".
        printer.save(pSp);
    }

    /**
     * プリンタを削除する。<br>
     * 削除対象のプリンタがセット済みだった場合、セットを解除する。
     *
     * @param printer 削除対象のPrinter
     * @throws IllegalArgumentException 引数が <code>null</code> の場合にスローされます
     */
    public final void removePrinter(Printer printer) {
        if (printer == null) {
            throw new IllegalArgumentException("printer instance cannot be null");
        }
        synchronized (lock) {
            SharedPreferences listSp = this.context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);

            // プリンタファイルのclear()
            String selectedMac = printer.getMacAddress();
            // A printer that never received an ID has no data file, so only the list removal and
            // the selection check below apply to it.
            String id = listSp.getString(selectedMac, null);
            if (id != null) {
                SharedPreferences printerSp = this.context.getSharedPreferences("common_printer" + id, Context.MODE_PRIVATE);
                SharedPreferences.Editor prsEditor = printerSp.edit();
                prsEditor.clear();
                prsEditor.apply();
            }

            // IDリストファイルのremove()
            SharedPreferences.Editor lstEditor = listSp.edit();
            // After this the MAC no longer appears in getAllPrinters, and a later save would give
            // it a new ID from the counter instead of the old one.
            lstEditor.remove(selectedMac);
            lstEditor.apply();
            // 選択状態IDファイルのclear()

            SharedPreferences selSp = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);
            // The selection is also cleared when the ID matches the stored selected ID, which
            // covers the case where the cache has not been loaded yet.
            if (printer.equals(currentPrinter)
                    || (id != null && id.equals(selSp.getString("printer_manager_selected_id", null)))) {
                currentPrinter = null;
                SharedPreferences.Editor selEditor = selSp.edit();
                // Putting null removes the key, so getCurrentPrinter afterwards finds no selected
                // ID and returns null.
                selEditor.putString("printer_manager_selected_id", null);
                selEditor.apply();
            }
        }
    }

    /**
     * 選択済みプリンタとして設定する。 <br>
     *
     * @param printer 選択済みプリンタとして設定するPrinter
     * @throws IllegalArgumentException 引数が <code>null</code> の場合にスローされます
     */
    public final void setCurrentPrinter(Printer printer) {
        if (printer == null) {
            throw new IllegalArgumentException("printer instance cannot be null");
        }
        // 設定値は同期で処理する 。
        SharedPreferences sp = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);
        SharedPreferences listSp = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);
        String macAddress = printer.getMacAddress();
        synchronized (lock) {
            String id;
            // An unknown MAC gets an ID here, but no printer file is written; loadPrinter can
            // rebuild this printer from that ID only once savePrinter has stored its data.
            if (listSp.contains(macAddress)) {
                // 既に保存済み
                id = listSp.getString(macAddress, null);
            } else {
                // 新規保存 ID発番
                id = assignId(macAddress);
            }
            // 選択済みとして記録
            SharedPreferences.Editor maneEdit = sp.edit();
            maneEdit.putString("printer_manager_selected_id", id);
            maneEdit.apply();

            // The given instance becomes the cache directly, so getCurrentPrinter returns it
            // without reading preferences.
            currentPrinter = printer;
        }
    }

    /**
     * 保存されたプリンタを読み込む
     *
     * @param id 保存されたキー
     * @return {@link Printer}のインスタンス
     */
    public final Printer loadPrinter(String id) {

        String printerName = "common_printer" + id;
        SharedPreferences sp = this.context.getSharedPreferences(printerName, Context.MODE_PRIVATE);
        // A missing file or key yields category 0, which reaches the default branch and makes the
        // method throw.
        int category = sp.getInt("key_device_category", 0);

        Printer p = null;
        switch (category) {
            case 1: // インクジェット

                final int kind = PrinterDevice.getIjDeviceCategory(sp);
                // Interceptors are tried in the order of Registry.items, and the first non-null
                // result for this kind is used.
                for (Registry.Interceptor interceptor : Registry.items) {
                    p = interceptor.resolve(kind);
                    if (p != null) {
                        break;
                    }
                }
                break;

            case 2: // CAPM
                // A CAPM printer is created only while ConfigHolder.configHandler is set; otherwise p
                // stays null and the method throws.
                if (ConfigHolder.configHandler != null) {
                    p = new app.obratia.PrinterDevice();
                }
                break;

            case 3: // NMP
                String ipAddress = sp.getString("key_ip_address", "");
                String macAddress = sp.getString("key_mac_address", "");
                String modelName = sp.getString("key_model_name", "");

                if (ResourceHelper.errorLogger != null) {
                    // A registered device with the same MAC is preferred. The stored IP and model
                    // name are used only when none matches, and nothing is built while
                    // ResourceHelper.errorLogger is null.
                    for (CNMLDevice device : CNMLDeviceManager.getRegisteredDevices()) {
                        if (device != null && macAddress.equals(device.getMacAddress())) {
                            p = new PrinterDeviceInfo(device);
                            break;
                        }
                    }

                    if (p == null) {
                        // 登録済みデバイスが無い場合は保存された情報から生成する
                        HashMap<String, String> deviceInfoList = new HashMap<String, String>();
                        deviceInfoList.put("IPAddress", ipAddress);
                        deviceInfoList.put("MACAddress", macAddress);
                        deviceInfoList.put("ModelName", modelName);
                        // Stored values default to empty strings, so the map always holds all
                        // three keys even for incomplete data.
                        CNMLPrinter device = new CNMLPrinter(deviceInfoList);
                        p = new PrinterDeviceInfo(device);
                    }
                }
                break;

            case 4: // プリントサーバー
                String accessAddress = sp.getString("key_print_server_input_address", "");
                // Nothing is built while ValueSupplier.holder is null, which leaves p null so the
                // method throws.
                if (ValueSupplier.holder != null) {
                    for (CNMLDevice device : CNMLDeviceManager.getRegisteredDevices()) {
                        // Only a registered device whose address equals the stored input address
                        // and which reports no MAC address is taken as the print server.
                        if (device.getAddress().equals(accessAddress) && device.getMacAddress() == null) {
                            p = new PrintServerDeviceInfo(device);
                            break;
                        }
                    }
                }
                break;

            default:
                break;
        }
        // Every branch that found no matching device, and any unknown category, ends here with an
        // exception instead of returning null.
        if (p == null) {
            throw new IllegalStateException("printer cannot be null");
        }
        // The new instance is filled from the same preference file whose category chose its type.
        p.load(sp);
        return p;
    }

    /**
     * IDを生成する
     *
     * @param macAddress MACアドレス
     * @return 生成したID
     */
    public final String assignId(String macAddress) {
        SharedPreferences sp = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);
        // A missing counter counts as 0, so the first ID issued is "1"; with a stored maximum of 4
        // this yields "5" and stores 5 back.
        int nextId = sp.getInt("printer_manager_max_id", 0) + 1;
        String id = String.valueOf(nextId);

        SharedPreferences.Editor pmEditor = sp.edit();
        pmEditor.putInt("printer_manager_max_id", nextId);
        // apply updates the in-memory preferences at once, so the next call under the same lock
        // already sees the raised counter before the disk write finishes.
        pmEditor.apply();
        SharedPreferences listSp = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor idEditor = listSp.edit();
        // Overwrites any earlier ID for this MAC; both callers in this class reach here only when
        // the MAC is not yet in the list.
        idEditor.putString(macAddress, id);
        idEditor.apply();
        return id;
    }
}
