// Stand-in for com.hannesdorfmann.parcelableplease.annotation.HandwriteParcelable, a marker of a
// ParcelablePlease build that is not served (1.0.2 lacks it): the class writes its parcel by hand,
// the processor generates nothing for it.
package com.hannesdorfmann.parcelableplease.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface HandwriteParcelable {
}
