/*
 * Record of one shown Crouton that AppNotifications keeps per parent class, with its id, parent
 * and owning AppNotifications.
 */
package ro.alvodor.catalogall.controllers;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import ro.alvodor.catalogall.controllers.AppNotifications.NotificationId;

public class NotificationEntry {
    private final NotificationId id;

    private final Class parent;

    /**
     * Notificarea afisata
     */
    private final Crouton notification;

    final AppNotifications owner;

    public NotificationEntry(AppNotifications owner, NotificationId id, Class parent, Crouton notification) {
        this.owner = owner;
        this.id = id;
        this.parent = parent;
        this.notification = notification;
    }

    public NotificationId getId() {
        return id;
    }

    public Crouton getNotification() {
        return notification;
    }

    /**
     * Equality uses only id and parent, ignoring the Crouton and owner, so two entries for one id
     * and parent are equal.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if(other == null || getClass() != other.getClass()) return false;

        NotificationEntry that = (NotificationEntry) other;
        // Enum constants are singletons, so reference comparison suffices.
        if(this.id != that.id) return false;
        if(!this.parent.equals(that.parent)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        int multiplier = 31;
        // Combines as 31 * id.hashCode() + parent.hashCode(), consistent with equals; a null
        // parent would throw here.
        result = id.hashCode();
        result = multiplier * result + parent.hashCode();

        return result;
    }
}
