package wd.pkh.alhadi;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the file at the URL given as the first argument into the "alhadi" folder under
 * external storage. The result is true when the file was saved; any exception ends the download
 * with false and removes the file it had begun to write.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    @Override
    protected Boolean doInBackground(String... strings) {
        int count;
        File path = Environment.getExternalStorageDirectory();
        File folder = new File(path.getAbsolutePath()+"/alhadi/");
        if (!folder.exists()){
            folder.mkdirs();
        }
        // The file name is the URL text after the last '/', e.g. ".../audio/001.mp3" gives
        // "001.mp3".
        String pathfile = path.getAbsolutePath()+"/alhadi/"+strings[0].substring(strings[0].lastIndexOf('/') + 1);
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(strings[0]);

            URLConnection connection = url.openConnection();
            connection.connect();
            // download the file
            int lenghtOfFile = connection.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(pathfile);

            byte data[] = new byte[2048];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 cannot overflow, e.g. 1024 of 4096 bytes gives
                // 25.
                Log.d("%Percentage%",""+(int) (total * 100 / lenghtOfFile));
                // publishing the progress....
                onProgressUpdate((int) (total * 100 / lenghtOfFile));
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();
            output.close();
            input.close();
            return true;

        } catch (Exception e) {
            if (output != null) {
                try { output.close(); input.close(); } catch (IOException ignored) { }
                new File(pathfile).delete();
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
