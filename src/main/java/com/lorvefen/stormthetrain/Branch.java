/*
 * Shares an image bundled in the app assets through the Android send intent. shareImage picks the
 * external cache directory, or the internal cache when none is available. copyFile then copies the
 * asset there under one fixed name, so each share overwrites the last. Finally the file is sent as
 * a file URI together with a subject and text.
 */
package com.lorvefen.stormthetrain;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Branch
{
    public static final String TAG = "Cabal/Branch";

    private static final String TWITTER_APP_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    private static final String IMAGE_TYPE = "image/png";

    private GameActivity m_activity;

    public Branch(GameActivity activity)
    {
        m_activity = activity;
    }

    public void shareImage(String title, String imageURI, String text)
    {
        File cachePath = m_activity.getExternalCacheDir();
        if (cachePath == null)
        {
            cachePath = m_activity.getCacheDir();
        }

        File imageFile = copyFile(imageURI, cachePath);

        if (imageFile != null)
        {
            // The copy sits in this app's cache, so it is made readable by everyone so that the
            // receiving app can open the file URI.
            imageFile.setReadable(true, false);
            Uri uri = Uri.fromFile(imageFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(IMAGE_TYPE);

            // The activity starts only when some app can handle the intent, which avoids
            // ActivityNotFoundException; otherwise the share silently does nothing.
            if (intent.resolveActivity(m_activity.getPackageManager()) != null)
            {
                m_activity.startActivity(intent);
            }
        }
    }

    private File copyFile(String inputFile, File savePath)
    {
        AssetManager assetManager = m_activity.getAssets();
        InputStream in = null;
        OutputStream out = null;

        String outFile = "";

        try
        {
            // The result of mkdirs is not checked, so a directory that cannot be created shows up
            // as an exception when the output stream opens.
            if (!savePath.exists())
            {
                savePath.mkdirs();
            }

            outFile = savePath + "/StT_share.png";

            in = assetManager.open(inputFile);
            out = new FileOutputStream(outFile);

            // The asset is copied in 1024-byte chunks, and only the count actually read is
            // written, since the last read may not fill the buffer.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }

            // Each stream is set to null after closing so the catch block does not close it a
            // second time.
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;

        }
        catch(Exception e)
        {
            // On failure any opened stream is closed and null signals the caller to skip
            // sharing.
            Log.e(TAG, "we have a problem copying a file - " + e.getMessage());
            try
            {
                if (in != null) in.close();
                if (out != null) out.close();
            }
            catch(IOException ignored)
            {
            }
            return null;
        }

        return new File(outFile);
    }
}
