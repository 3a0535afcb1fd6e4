package iw.model.dbutil;

import iw.model.IWBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The names of the elements of one concept found in its registry folder: one per ".owl" file,
 * without the extension, sorted.
 */
public class RegistryCrawling extends ArrayList {

    public RegistryCrawling(int concept) {
        // list() returns null for a missing or unreadable folder; the list then stays empty.
        String[] files = new File(IWBase.getRegistryFolder(concept)).list();
        if (files == null)
            return;
        // Sorting the file names first keeps the element names in order.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(".owl"))
                add(files[i].substring(0, files[i].length() - 4));
        }
    }
}
