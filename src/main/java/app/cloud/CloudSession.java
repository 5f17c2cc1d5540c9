/*
 * Holds one cloud listing session: the files gathered so far, its parser, and the holder whose
 * loader shows them.
 */
package app.cloud;

import app.printer.select3.ParentHolder;
import app.webarchive.ImportItem;

import java.util.ArrayList;

public final class CloudSession {
    // Cписок полученных файлов
    public ArrayList<ImportItem> items;

    public CloudParser service;

    public ParentHolder holder;
}
