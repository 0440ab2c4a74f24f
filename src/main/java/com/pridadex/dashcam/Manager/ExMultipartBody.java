/*
 * Wraps an OkHttp multipart body so upload progress can be reported while it is written. Content
 * type and length come from the wrapped body. writeTo places a counting sink in front of OkHttp's
 * sink, and each chunk passing through raises a running byte count that is reported before the
 * chunk is forwarded.
 */
package com.pridadex.dashcam.Manager;

import android.util.Log;

import androidx.annotation.Nullable;

import com.pridadex.dashcam.Interface.UploadProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ExMultipartBody extends RequestBody {

    private RequestBody mRequestBody;
    /**
     * Null when the one-argument constructor is used; progress is then only logged.
     */
    private UploadProgressListener mProgressListener;
    private long mCurrentLength; //当前写入字节数

    public ExMultipartBody(MultipartBody body)
    {
        this.mRequestBody=body;
    }

    public ExMultipartBody(MultipartBody body,UploadProgressListener pProgressListener)
    {
        this.mRequestBody = body;
        this.mProgressListener = pProgressListener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Log.e("TAG","\ufffd\ufffd\ufffd\ufffd");
        // Read once per write so every report uses the same total. It is -1 when the wrapped
        // body's length is unknown.
        final long contentLength = contentLength();
        // a body can be written more than once, as on a retry: each write counts from 0
        mCurrentLength = 0;
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counts bytes before forwarding them. For example, a 1000-byte body emitted as
                // 400 then 600 bytes reports (1000, 400) and then (1000, 1000).
                mCurrentLength += byteCount;
                if (mProgressListener!=null){
                    mProgressListener.onProgress(contentLength,mCurrentLength);
                }
                Log.e("TAG",contentLength+" : "+ mCurrentLength);


                super.write(source, byteCount);
            }
        });
        // The wrapped body writes into the counting buffer, so every byte passes through write
        // above.
        mRequestBody.writeTo(bufferedSink);
        // Without this flush, bytes still buffered would never reach sink, and the final progress
        // report would be lost.
        bufferedSink.flush();
    }
}
