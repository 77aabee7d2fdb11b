// Stand-in for me.jessyan.autosize.internal.AutoSizeAdapt of AndroidAutoSize (not served): the
// marker of an activity that asks for screen adaptation (see AutoSize).
package me.jessyan.autosize.internal;

public interface AutoSizeAdapt {
}
