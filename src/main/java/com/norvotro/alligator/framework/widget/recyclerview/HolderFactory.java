package com.norvotro.alligator.framework.widget.recyclerview;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds the row holder class an adapter names in its type arguments, such as
 * {@code BaseQuickAdapter<Snap, ProfileFeedViewHolder>}, so that subclasses need not create their
 * holders themselves.
 */
final class HolderFactory {

    private HolderFactory() {
    }

    /**
     * Walks up from the adapter's class and returns the first type argument of a superclass that
     * is a {@link BaseViewHolder} type, or fallback when none is named there.
     */
    static Class<?> holderClass(Class<?> adapterClass, Class<?> fallback) {
        for (Class<?> c = adapterClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (!(superType instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                Type raw = argument instanceof ParameterizedType
                        ? ((ParameterizedType) argument).getRawType() : argument;
                if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                    return (Class<?>) raw;
                }
            }
        }
        return fallback;
    }

    /**
     * Calls the class's (View) constructor, which may be package-private.
     */
    @SuppressWarnings("unchecked")
    static <H extends BaseViewHolder> H create(Class<?> holderClass, View view) {
        try {
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (H) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName() + "(View)", e);
        }
    }
}
