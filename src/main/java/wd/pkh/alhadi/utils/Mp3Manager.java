package wd.pkh.alhadi.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Lists the downloaded murotal files under external storage "alhadi/murotal/". The download
 * names them 0.mp3, 1.mp3, ..., so they are ordered by that number and entry i belongs to surah
 * i+1.
 */
public class Mp3Manager {

    private static final String MEDIA_PATH = Environment.getExternalStorageDirectory() + "/alhadi/murotal/";

    public ArrayList<HashMap<String, String>> getPlayList() {
        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
        File[] files = new File(MEDIA_PATH).listFiles(new Mp3Filter());
        if (files == null) {
            return songsList;
        }
        Arrays.sort(files, (f1, f2) -> Long.compare(number(f1), number(f2)));
        for (File file : files) {
            HashMap<String, String> song = new HashMap<String, String>();
            song.put("songPath", file.getPath());
            songsList.add(song);
        }
        return songsList;
    }

    /** The number in a file name; names without one sort first. */
    private static long number(File file) {
        String digits = file.getName().replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }
}
