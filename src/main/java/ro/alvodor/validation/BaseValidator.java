/*
 * Keeps a validator's name, fixed at construction, and an Android Context set later through
 * setContext; the context is null until then, and subclasses read message strings from it.
 */
package ro.alvodor.validation;

import android.content.Context;

abstract class BaseValidator implements Validator {

    private Context context;
    private final String name;

    public BaseValidator(String name) {
        this.name = name;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getName() {
        return name;
    }
}
