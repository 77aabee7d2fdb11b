/*
 * Marker interface for repositories; it declares no members.
 */
package com.norvotro.core.mvvm;

public interface BaseRepository { }
