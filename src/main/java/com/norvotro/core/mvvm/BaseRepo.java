/*
 * Empty repository base class with no members or behaviour of its own.
 */
package com.norvotro.core.mvvm;

public class BaseRepo {
}
