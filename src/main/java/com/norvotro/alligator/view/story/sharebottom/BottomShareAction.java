/*
 * Callback through which an implementer is asked to show its bottom button.
 */
package com.norvotro.alligator.view.story.sharebottom;

public interface BottomShareAction {

    void showBottomBtn();

}
