package wd.pkh.alhadi.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the mp3 files of a folder.
 */
public class Mp3Filter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".mp3");
    }
}
