// Stand-in for ShareSDK's OnekeyShare: shares an image file through Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String mImagePath;
    private String mUrl;

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void disableSSOWhenAuthorize() {
        // the share sheet signs in to no platform, so there is no single sign-on to turn off
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
        if (mUrl != null) {
            send.putExtra(Intent.EXTRA_TEXT, mUrl);
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, null));
    }
}
