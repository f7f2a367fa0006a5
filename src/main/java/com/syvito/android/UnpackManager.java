package com.syvito.android;

import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.helper.LogHelper;

import java.io.File;

/**
 * Unpacks a location's deferred files: the zip l/<guid>.zip is unpacked into the folder l/<guid>/
 * (where getPath(guid, file) finds them, e.g. p.html) the first time the location is shown, then
 * removed.
 */
public class UnpackManager {

    /**
     * @param _now true: unpack before returning; false: unpack on a background thread
     */
    public static void lateUnpack(final String _guid, boolean _now) {
        if (_now) {
            _unpack(_guid);
        } else {
            // The caller does not wait. The location's files may not exist yet when it is first
            // shown.
            new Thread() {
                @Override
                public void run() {
                    _unpack(_guid);
                }
            }.start();
        }
    }

    // synchronized, so a zip is never unpacked by two threads at once
    private static synchronized void _unpack(String _guid) {
        String zipfile = DABIO.buildPath(AbstractDAB.ORIGINAL_LOCATIONS_PATH, _guid + ".zip");
        // no zip: nothing was deferred, or it is unpacked already
        if (!new File(zipfile).isFile()) {
            return;
        }
        String root = DABIO.buildPath(AbstractDAB.ORIGINAL_LOCATIONS_PATH, _guid);
        LogHelper.debug(true, UnpackManager.class, "lateUnpack", "zipfile=", zipfile, "root=", root);
        // The zip is removed only after a successful unzip. After a failure it stays, so the next
        // call tries again.
        if (DABIO.unzip(zipfile, root)) {
            DABIO.removeFile(zipfile);
        } else {
            LogHelper.error(true, UnpackManager.class, "lateUnpack", "could not unpack", "zipfile=", zipfile);
        }
    }
}
