package ro.alvodor.catalogall.business.entities;

import android.net.Uri;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.alvodor.catalogall.Application;

/**
 * Holds either a stored attachment or a newly picked content Uri, never both, and tracks whether
 * it changed since loading.
 */
public class ItemAttachment implements Serializable {

    public static ItemAttachment create(String _name, Map _metadata, Attachment _attachment) {
        return new ItemAttachment(_name, _metadata, _attachment);
    }

    /**
     * Starts with no content and an empty, mutable metadata map.
     */
    public static ItemAttachment create(String _name) {
        return new ItemAttachment(_name, new HashMap(), null);
    }

    private final String name;
    /**
     * The map passed to create is kept, not copied, so clear() also empties the caller's map
     * (all but META_NAME).
     */
    private final Map metadata;
    private Attachment attachment;
    private String contentType;
    private Uri uri;
    private boolean modified;
    private boolean attachmentRemoved;

    private ItemAttachment(String _name, Map _metadata, Attachment _attachment) {
        name = _name;
        metadata = _metadata;
        attachment = _attachment;
        contentType = (_attachment != null) ? _attachment.getContentType() : null; // preserve the original content type
        uri = null;
        modified = false;
        attachmentRemoved = false;
    }

    public boolean hasContent() {
        return (attachment != null) || (uri != null);
    }

    /**
     * A stored attachment takes precedence; with no content this returns null, not an empty
     * stream. The caller closes the stream.
     */
    public InputStream openStream() throws CouchbaseLiteException, FileNotFoundException {
        if (attachment != null) {
            return attachment.getContent();
        } else if (uri != null) {
            return Application.appContext.getContentResolver().openInputStream(uri);
        } else {
            return null;
        }
    }

    /**
     * Drops any stored attachment; the new content is written under the same name, so a removal
     * marked by an earlier clear() is cancelled.
     */
    public void setUri(Uri _uri, String _contentType) {
        attachment = null;
        uri = _uri;
        contentType = _contentType; // override the original content type
        modified = true;
        attachmentRemoved = false;
    }

    /**
     * The flag is set only when a stored attachment existed. META_NAME stays, as the removal of
     * the stored attachment is addressed by it.
     */
    public void clear() {
        if (attachment != null) {
            attachmentRemoved = true;
        }
        metadata.keySet().retainAll(Collections.singleton("META_NAME"));
        attachment = null;
        contentType = null;
        uri = null;
        modified = true;
    }

    public Map getMetadata() {
        return metadata;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isAttachmentRemoved() {
        return attachmentRemoved;
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    /**
     * Null once setUri or clear has replaced the stored attachment.
     */
    public String getAttachmentName() {
        return (attachment == null) ? null : attachment.getName();
    }

}
