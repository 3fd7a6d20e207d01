package ro.alvodor.catalogall.business.entities;

import java.io.Serializable;

/**
 * Base for the entities below; each subclass's constructor sets description to a fixed type tag
 * such as "CATALOG".
 */
public abstract class DescribedEntity implements Serializable {

    private String name;
    private String note;
    private String description;

    protected DescribedEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
