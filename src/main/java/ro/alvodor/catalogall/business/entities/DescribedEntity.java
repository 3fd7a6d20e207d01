package ro.alvodor.catalogall.business.entities;

import java.io.Serializable;

/**
 * Base for the entities below; each subclass's constructor sets documentType to a fixed type tag
 * such as "CATALOG".
 */
public abstract class DescribedEntity implements Serializable {

    private String id;
    private String revisionId;
    private String documentType;

    protected DescribedEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

}
