/*
 * An unchecked exception that carries a message about item providers.
 */
package com.norvotro.alligator.framework.widget.recyclerview.util;

public class ItemProviderException extends NullPointerException{
    public ItemProviderException(String message) {
        super(message);
    }

}
