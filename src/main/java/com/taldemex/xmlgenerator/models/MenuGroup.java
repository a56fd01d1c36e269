/*
 * Collects the menus of one group under a group name and the skt file name read from its header
 * row; TSVParser creates one per header and appends menus as it reads the rows below.
 */
package com.taldemex.xmlgenerator.models;

import java.util.ArrayList;
import java.util.List;

public class MenuGroup {
    private final String menuGroupName;
    private final String sktFile;
    private final List<Menu> menuList;

    public MenuGroup(String menuGroupName, String sktFile) {
        this.menuGroupName = menuGroupName;
        this.sktFile = sktFile;
        menuList = new ArrayList<>();
    }

    public void addMenu(Menu menu) {
        menuList.add(menu);
    }

    public String getSktFile() {
        return sktFile;
    }

    public String getMenuGroupName() {
        return menuGroupName;
    }

    /**
     * Returns the backing list itself, so changes through it change the group.
     */
    public List<Menu> getMenuList() {
        return menuList;
    }

    @Override
    public String toString() {
        StringBuilder menuGroup = new StringBuilder(String.format("Group: %s\nSKT file: %s\nMenu List:", menuGroupName, sktFile));
        for (Menu menu : menuList) {
            menuGroup.append("\n").append(menu);
        }
        return menuGroup.toString();
    }
}
