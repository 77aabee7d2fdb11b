/*
 * Declares a constructor that takes a View and has an empty body.
 */
package com.norvotro.alligator.edit;

import android.view.View;

public class BgmModelAdapter 
{
	BgmModelAdapter(View view)
	{
		 
	}
}
