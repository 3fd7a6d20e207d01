/*
 * Shows Crouton notifications that stay until tapped or cancelled, keeping at most one per
 * NotificationId for each parent class. showWithArgs validates its arguments, finds or creates the
 * parent's list in notificationsByParent, and returns early if the id is already listed; otherwise
 * buildNotification picks text, style and container, a click listener is attached, the entry is
 * recorded and the Crouton is shown. A tap removes the entry and hides the Crouton,
 * dismissForParent cancels and forgets a parent's entries, and dismissAll cancels every Crouton
 * but leaves the recorded entries in place.
 */
package ro.alvodor.catalogall.controllers;

import android.app.Activity;
import android.view.View;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.alvodor.catalogall.R;

public class AppNotifications {
    /**
     * Only three ids read format arguments in buildNotification: the two property-value warnings
     * and WARN_LIST_OF_VALUES_NOT_DEFINED; the rest ignore args.
     */
    public enum NotificationId {
        INFO_CATALOGS_ADD_FIRST,
        WARN_DATA_ITEM_NO_PROPERTIES,

        INFO_DATA_ITEM_ADD_FIRST,
        WARN_DATA_ITEM_NOT_CONFIGURED,

        INFO_DATA_PROPERTY_ADD_FIRST,
        WARN_DATA_PROPERTY_MAY_LOSE_VALUE,
        WARN_DATA_PROPERTY_WILL_LOSE_VALUE,

        INFO_LIST_OF_VALUES_ADD_FIRST,
        WARN_LIST_OF_VALUES_NOT_DEFINED,
    }

    /**
     * Infinite duration, so a notification stays until it is tapped or cancelled; applied to each
     * non-null Crouton that buildNotification returns.
     */
    private static final Configuration defaultOptions = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();

    /**
     * Contine notificarile afisate in orice moment. Grupate dupa clasa parinte din care sunt afisate
     */
    final Map notificationsByParent;

    /**
     * Starts empty; showWithArgs adds a list for a parent the first time that parent shows
     * something.
     */
    public AppNotifications() {
        this.notificationsByParent = new HashMap<>();
    }

    /**
     * Afiseaza notificarea.
     * <p/>
     * NU este afisata daca mai exista o notificare cu acelasi {@link NotificationId} pentru acelasi parinte
     *
     * @param id             Identficator
     * @param activity       Activitatea in care se afiseaza dialogul
     * @param parent         Clasa parinte dupa care sunt grupate notificarile
     * @param onClickHandler Handler-ul apelat cand notificarea e atinsa
     * @param showInFragment Daca este true, notificarea se afiseaza in R.id.frag_notification
     */
    public void show(final NotificationId id, final Activity activity, final Class parent, final Optional onClickHandler, final Optional<Boolean> showInFragment) {

        // Passes null args, so the templates that accept format arguments are read unformatted.
        this.showWithArgs(id, activity, parent, onClickHandler, showInFragment, null);
    }

    /**
     * Throws IllegalArgumentException when id, activity or parent is null; onClickHandler and
     * showInFragment must be Optional instances, not null, since both are dereferenced without a
     * check.
     */
    public void showWithArgs(final NotificationId id, final Activity activity, final Class parent, final Optional onClickHandler, final Optional<Boolean> showInFragment, String[] args) {
        Preconditions.checkArgument(id != null, "\"notificationId\" cannot be null");
        Preconditions.checkArgument(activity != null, "\"activity\" cannot be null");
        Preconditions.checkArgument(parent != null, "\"parent\" cannot be null");

        List<NotificationEntry> notifications;

        // Creates the parent's list on first use so the duplicate check and the later add always
        // work on the list held in the map.
        if (!this.notificationsByParent.containsKey(parent)) {
            this.notificationsByParent.put(parent, new ArrayList<NotificationEntry>());
        }
        notifications = (List<NotificationEntry>) this.notificationsByParent.get(parent);

        // nu permite 2 notificari cu acelasi ID
        for (NotificationEntry entry : notifications) {
            // Duplicates count only within one parent: INFO_CATALOGS_ADD_FIRST already listed for
            // parent A is skipped for A but still shown for parent B.
            if (id.equals(entry.getId())) {
                // se ignora notificarea daca este deja afisata
                return;
            }
        }

        // Built only after the duplicate check, so a skipped call creates no Crouton.
        final Crouton notification = this.buildNotification(id, activity, showInFragment, args);

        // The list is looked up again at tap time rather than captured, so if dismissForParent
        // already dropped it the removal is skipped and only the hide and the handler run.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<NotificationEntry> notifications = (List<NotificationEntry>) notificationsByParent.get(parent);
                if(notifications != null) {
                    // Stops right after removing the first match, so the cached size is never used
                    // after the list shrinks.
                    for(int i=0,size=notifications.size(); i<size; i++) {
                        if(id.equals(notifications.get(i).getId())) {
                            notifications.remove(i);
                            break;
                        }
                    }
                }
                // Hidden before the caller's handler runs, so the handler sees the notification
                // gone from screen and list.
                Crouton.hide(notification);

                // The Optional's value is cast to View.OnClickListener, so any other type fails
                // with ClassCastException on tap.
                if(onClickHandler.isPresent()) {
                    ((View.OnClickListener)onClickHandler.get()).onClick(view);
                }
            }
        });

        // adauga notificarea afisata in "storage"
        notifications.add(new NotificationEntry(AppNotifications.this, id, parent, notification));

        // Recorded before showing, so a repeat call for the same id and parent is skipped from
        // here on.
        notification.show();
    }

    /**
     * Leaves notificationsByParent untouched, so recorded ids stay listed and later show calls for
     * them are still skipped until a tap or dismissForParent clears them.
     */
    public void dismissAll() {
        Crouton.cancelAllCroutons();
    }

    /**
     * An unknown parent does nothing; afterwards the next show for that parent starts from an
     * empty list.
     */
    public void dismissForParent(Class parent) {
        Preconditions.checkArgument(parent != null, "\"parent\" cannot be null");

        if (this.notificationsByParent.containsKey(parent)) {
            List<NotificationEntry> notifications = (List<NotificationEntry>) this.notificationsByParent.get(parent);
            for (NotificationEntry entry : notifications) {
                entry.getNotification().cancel();
            }
            this.notificationsByParent.remove(parent);
        }
    }

    /**
     * Creeaza notificarea corespunzatoare identificatorului.
     *
     * @param id         Identifier
     * @param activity   Activitatea in care se afiseaza notificarea
     * @param showInFragment Daca este true, notificarea se afiseaza in R.id.frag_notification
     * @return an {@link Crouton} object.
     */
    private Crouton buildNotification(NotificationId id, Activity activity, Optional<Boolean> showInFragment, String[] args) {
        // Without a usable value in showInFragment, the notification is not placed in
        // R.id.frag_notification.
        boolean renderWithFragment = showInFragment.isPresent() ? showInFragment.get() : false;

        // Stays null only for an id without a case; then no configuration is set and null is
        // returned.
        Crouton notification = null;

        // Every NotificationId needs a case here, because an id without one yields null, which
        // showWithArgs then uses directly. INFO ids use Style.INFO, WARN ids use Style.CONFIRM, and the two
        // loss-of-value warnings use Style.ALERT.
        switch (id) {
            case INFO_CATALOGS_ADD_FIRST:
                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_catalog, Style.INFO, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_catalog, Style.INFO);
                }
                break;

            case WARN_DATA_ITEM_NO_PROPERTIES:
                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, R.string.app_notification_data_item_no_properties, Style.CONFIRM, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, R.string.app_notification_data_item_no_properties, Style.CONFIRM);
                }
                break;

            case INFO_DATA_ITEM_ADD_FIRST:
                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_data_item, Style.INFO, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_data_item, Style.INFO);
                }
                break;

            case WARN_DATA_ITEM_NOT_CONFIGURED:
                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, R.string.app_notification_data_item_not_configured, Style.CONFIRM, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, R.string.app_notification_data_item_not_configured, Style.CONFIRM);
                }
                break;

            // Braces scope msg to this case. With args null the template is read as is; otherwise
            // the array elements fill its placeholders in order, e.g. args {"Price"} becomes the
            // first format argument.
            case WARN_DATA_PROPERTY_MAY_LOSE_VALUE: {
                String msg;
                if (args == null) {
                    msg = activity.getString(R.string.app_notification_data_property_may_lose_value);

                } else {
                    msg = activity.getString(R.string.app_notification_data_property_may_lose_value, (Object[]) args);
                }

                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, msg, Style.ALERT, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, msg, Style.ALERT);
                }
            }
            break;

            case WARN_DATA_PROPERTY_WILL_LOSE_VALUE: {
                String msg;
                if (args == null) {
                    msg = activity.getString(R.string.app_notification_data_property_will_lose_value);

                } else {
                    msg = activity.getString(R.string.app_notification_data_property_will_lose_value, (Object[]) args);
                }

                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, msg, Style.ALERT, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, msg, Style.ALERT);
                }
            }
            break;

            case INFO_DATA_PROPERTY_ADD_FIRST:
                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_data_property, Style.INFO, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_data_property, Style.INFO);
                }
                break;

            case INFO_LIST_OF_VALUES_ADD_FIRST:
                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_list_of_values, Style.INFO, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, R.string.app_notification_add_first_list_of_values, Style.INFO);
                }
                break;

            case WARN_LIST_OF_VALUES_NOT_DEFINED: {
                String msg;
                if (args == null) {
                    msg = activity.getString(R.string.app_notification_not_defined_list_of_values);

                } else {
                    msg = activity.getString(R.string.app_notification_not_defined_list_of_values, (Object[]) args);
                }

                if (renderWithFragment) {
                    notification = Crouton.makeText(activity, msg, Style.CONFIRM, R.id.frag_notification);

                } else {
                    notification = Crouton.makeText(activity, msg, Style.CONFIRM);
                }
            }
            break;
        }

        if (notification != null) {
            notification.setConfiguration(AppNotifications.defaultOptions);
        }

        return notification;
    }
}
