/*
 * Wraps an Apache request entity so that the bytes sent and the end of the request are reported to
 * Tracer, while the metadata getters pass straight through to the wrapped entity. Bytes are
 * counted in one of two ways: writeTo copies through a CountingOutputStream and reports at once,
 * while getContent hands out a CountingInputStream and reports later, when that stream calls back
 * into streamComplete or streamError. IOExceptions, and IllegalStateException from getContent, go
 * to Tracer.exception through handleException and are then rethrown unchanged, so callers still
 * see the original failure.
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

public final class HttpRequestEntityImpl implements HttpEntity, StreamCompleteListener {
    private final HttpEntity impl;
    /**
     * The most recent counting stream handed out by getContent, with this wrapper registered as
     * its listener; it stays null until getContent first succeeds.
     */
    private CountingInputStream contentStream;
    
    public HttpRequestEntityImpl(HttpEntity entity) {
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
        // For a non-repeatable entity the counting stream is built once and then reused, so
        // repeated calls share one byte count and one registered listener.
        if( this.contentStream != null && !this.impl.isRepeatable() ) {
            return this.contentStream;
        }


        try {
            // For a repeatable entity each call wraps a fresh stream from the entity and replaces
            // the field, so each read of the body can end in its own streamComplete report.
            this.contentStream = new CountingInputStream(this.impl.getContent());

            if( this.contentStream != null ) {
                // register for stream completion
                this.contentStream.addStreamCompleteListener(this);
            }

            return this.contentStream;
        } catch( IOException e ) {
            this.handleException(e);
            throw e;
        } catch( IllegalStateException e ) {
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
        try {
            CountingOutputStream outputStream = new CountingOutputStream(outstream);
            this.impl.writeTo(outputStream);
            // The count is read after impl.writeTo returns, so the value reported is what the
            // entity actually wrote, not getContentLength. If writeTo throws, neither bytesSend
            // nor requestEnd runs.
            Tracer.bytesSend(outputStream.getCount());
            Tracer.requestEnd();
            
        } catch( IOException e ) {
            this.handleException(e);
            throw e;
        }
    }

    public void streamComplete(StreamCompleteEvent e) {
        // The listener detaches itself from the source before reporting, so this wrapper is no
        // longer registered on that stream when the byte count and request end are sent.
        StreamCompleteListenerSource source = (StreamCompleteListenerSource)e.getSource();
        source.removeStreamCompleteListener(this);

        Tracer.bytesSend(e.getBytes());

        Tracer.requestEnd();
    }

    public void streamError(StreamCompleteEvent e) {
        StreamCompleteListenerSource source = (StreamCompleteListenerSource)e.getSource();
        source.removeStreamCompleteListener(this);
        // On a stream error only the exception is reported; no byte count and no requestEnd are
        // sent for that read.
        this.handleException(e.getException());
    }
    
    private void handleException( Exception e ) {
        Tracer.exception(e);
    }
}
