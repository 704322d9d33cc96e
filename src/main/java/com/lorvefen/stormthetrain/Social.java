/*
 * Shares a bundled image asset with other apps. shareImage copies the asset out of the APK into a
 * cache directory with copyFile, then sends an ACTION_SEND intent carrying the file URI, a subject
 * and text. Nothing is shared when the copy fails or no activity can handle the intent.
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

public class Social {

    public static final String TAG="Cabal/SocialSharing";
    public static final String IMAGE_TYPE = "image/png";

    private static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_APP_PACKAGE = "com.twitter.android";

    private GameActivity m_activity;

    public Social(GameActivity p_activity) {
        m_activity = p_activity;

        Log.d(TAG, "Initialising Social");
    }

    public void shareImage(final String titleText, final String imageName, final String message) {
        // Prefers the external cache and falls back to the internal cache when getExternalCacheDir
        // returns null.
        File cacheDir = m_activity.getExternalCacheDir();

        if (cacheDir == null)
            cacheDir = m_activity.getCacheDir();

        final File imageToShare = copyFile(imageName, cacheDir);

        if(imageToShare != null) {
            // Made readable by everyone, not just the owner, because the receiving app opens the
            // file directly through a file URI.
            imageToShare.setReadable(true, false);

            Uri uriToImage = Uri.fromFile(imageToShare);

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, titleText);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(Social.IMAGE_TYPE);

            // Checks that a receiver exists first, since startActivity with no matching activity
            // throws ActivityNotFoundException.
            if(shareIntent.resolveActivity(m_activity.getPackageManager()) != null){
                m_activity.startActivity(shareIntent);
            }
        }
    }

    /**
     * Copies an asset to tempPath/StT_share.png, overwriting any earlier copy, and returns that
     * file, or null if any step throws. The streams are closed on both the success and failure
     * paths.
     */
    private File copyFile(String inputFile, File tempPath) {
        AssetManager am = m_activity.getAssets();

        File tempFile = null;
        String outputPath;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!tempPath.exists())
                tempPath.mkdirs();

            outputPath = tempPath + "/StT_share.png";

            in = am.open(inputFile);
            out = new FileOutputStream(outputPath);

            // Copies in 1 KB chunks; writing only read bytes keeps the final partial chunk
            // correct, e.g. 2500 bytes go as 1024, 1024 and 452.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.flush();
            out.close();

            tempFile = new File(outputPath);

        } catch (Exception e) {
            Log.e(TAG, "we have a problem copying a file - " + e.getMessage());
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }

        return tempFile;
    }
}
