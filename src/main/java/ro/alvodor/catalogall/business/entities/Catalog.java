/*
 * Holds one catalog's name, item name, description text and database name as a plain bean on top
 * of the inherited id, revision and document-type fields. The no-argument constructor sets the
 * document type to "CATALOG". Every other member reads or writes a single field with no checks, so
 * null values pass straight through and toString prints them as "null".
 */
package ro.alvodor.catalogall.business.entities;

public class Catalog extends DescribedEntity {

    private String catalogName;
    /**
     * Stored as given; no member here derives itemName from catalogName or checks it against
     * anything.
     */
    private String itemName;
    private String catalogDescription;
    private String databaseName;

    public Catalog() {
        super();
        // Document type tag; the catalog's own description text is kept separately in
        // catalogDescription.
        setDocumentType("CATALOG");
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCatalogDescription() {
        return catalogDescription;
    }

    public void setCatalogDescription(String catalogDescription) {
        this.catalogDescription = catalogDescription;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * Labels catalogName as "name" and catalogDescription as "description", not the inherited id
     * and document type fields.
     */
    @Override
    public String toString() {
        return "Catalog{" +
                "name='" + catalogName + '\'' +
                ", itemName='" + itemName + '\'' +
                ", description='" + catalogDescription + '\'' +
                ", databaseName='" + databaseName + '\'' +
                '}';
    }
}
