/*
 * Wraps an Apache response entity so that the bytes received and the end of reading are reported
 * to Tracer, with the metadata getters delegated to the wrapped entity. The reported byte count
 * prefers the length passed to the constructor whenever it is zero or more, and falls back to the
 * bytes actually counted when it is negative. getContent hands out a single CountingInputStream
 * per wrapper and reports when that stream completes or fails; writeTo counts through a
 * CountingOutputStream and reports after the copy. Failures are passed to Tracer.exception and
 * rethrown.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.http.io.CountingInputStream;
import com.netease.mam.agent.http.io.CountingOutputStream;
import com.netease.mam.agent.http.io.StreamCompleteEvent;
import com.netease.mam.agent.http.io.StreamCompleteListener;
import com.netease.mam.agent.http.io.StreamCompleteListenerSource;
import com.netease.mam.agent.tracer.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.AbstractHttpMessage;

public final class HttpResponseEntityImpl implements HttpEntity, StreamCompleteListener {
    private final HttpEntity impl;
    /**
     * A negative value means the length is unknown, and the counted bytes are reported instead.
     * For example, -1 with 512 bytes read reports 512, while 1024 reports 1024 whatever number of
     * bytes was actually read.
     */
    private final long contentLengthFromHeader;
    private CountingInputStream contentStream;
    
    public HttpResponseEntityImpl(HttpEntity entity, long contentLength ) {
        this.contentLengthFromHeader = contentLength;
        this.impl = entity;
        
    }

    public void consumeContent() throws IOException {
        try {
            this.impl.consumeContent();
        } catch( IOException e ) {
            this.handleException(e);
            throw e;
        }
    }
    
    public InputStream getContent() throws IOException, IllegalStateException {
        // Unlike the request wrapper, the stream is cached without regard to isRepeatable, so
        // every call after the first returns the same stream, which may already be partly read.
        if( this.contentStream != null ) {
            return this.contentStream;
        }

        try {
            // shouldBuffer becomes the second argument of CountingInputStream. It starts true and
            // becomes false only for an AbstractHttpMessage whose last Transfer-Encoding header
            // equals "chunked" (case ignored), or for an HttpEntityWrapper whose isChunked is
            // true. Any other entity type keeps true.
            boolean shouldBuffer = true;
            if( this.impl instanceof AbstractHttpMessage) {
                AbstractHttpMessage impl = (AbstractHttpMessage)this.impl;
                
                Header transferEncodingHeader = impl.getLastHeader("Transfer-Encoding");
                if( transferEncodingHeader != null && "chunked".equalsIgnoreCase(transferEncodingHeader.getValue()) ) {
                    shouldBuffer = false;
                }
            } else if( this.impl instanceof HttpEntityWrapper ) {
                HttpEntityWrapper impl = (HttpEntityWrapper)this.impl;
                if( impl.isChunked() ) {
                    shouldBuffer = false;
                } else {
                    shouldBuffer = true;
                }
            }
            
            this.contentStream = new CountingInputStream(this.impl.getContent(), shouldBuffer);
            
            this.contentStream.addStreamCompleteListener(this);

            return this.contentStream;
        } catch( IOException e ) {
            this.handleException(e);
            throw e;
        }
    }

    public Header getContentEncoding() {
        return this.impl.getContentEncoding();
    }
    
    public long getContentLength() {
        return this.impl.getContentLength();
    }

    public Header getContentType() {
        return this.impl.getContentType();
    }

    public boolean isChunked() {
        return this.impl.isChunked();
    }

    public boolean isRepeatable() {
        return this.impl.isRepeatable();
    }

    public boolean isStreaming() {
        return this.impl.isStreaming();
    }

    public void writeTo( OutputStream outstream ) throws IOException {
        CountingOutputStream outputStream = new CountingOutputStream(outstream);
        try {
            this.impl.writeTo(outputStream);
        } catch( IOException e ) {
            this.handleException(e);
            throw e;
        }

        // log the amount of data received
        if( this.contentLengthFromHeader >= 0 ) {
            Tracer.bytesReceived(this.contentLengthFromHeader);
        } else {
            Tracer.bytesReceived(outputStream.getCount());
        }

        // readEnd is reached only after a successful copy; if writeTo throws, no byte count and no
        // readEnd are reported.
        Tracer.readEnd();
    }

    public void streamComplete(StreamCompleteEvent e) {
        StreamCompleteListenerSource source = (StreamCompleteListenerSource)e.getSource();
        source.removeStreamCompleteListener(this);

        // This uses the same preference as writeTo: the header length when it is zero or more,
        // otherwise the count carried by the event.
        if( this.contentLengthFromHeader >= 0 ) {
            Tracer.bytesReceived(this.contentLengthFromHeader);
        } else {
            Tracer.bytesReceived(e.getBytes());
        }
        
        Tracer.readEnd();
    }

    public void streamError(StreamCompleteEvent e) {
        StreamCompleteListenerSource source = (StreamCompleteListenerSource)e.getSource();
        source.removeStreamCompleteListener(this);

        // On error the partial count from the event is reported even when a header length is
        // known, followed by the exception, and readEnd is never called.
        Tracer.bytesReceived(e.getBytes());
        Tracer.exception(e.getException());
    }
    
    private void handleException( Exception e ) {
        Tracer.exception(e);
    }
}
