/*
 * Holds one tab's two ids, its title and a center flag, which the bottom bar reads when building
 * tab views and handling clicks.
 */
package com.norvotro.alligator.framework.widget.appbottombar;

public class AppBottomNavigationItem {
    private int resId;
    private int selectId;
    private String title;
    /**
     * When true, the bar reports clicks on this item but keeps the highlight on the previous tab.
     */
    private boolean center;

    public AppBottomNavigationItem(int id, int selectId, String title){
        this.resId = id;
        this.title = title;
        this.selectId = selectId;
    }

    public int getResId() {
        return resId;
    }

    public int getSelectId(){
        return selectId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCenter() {
        return center;
    }

    public AppBottomNavigationItem setCenter(boolean center) {
        this.center = center;
        return this;
    }
}
