/*
 * Same shape as MenuGroup but holding multi-language MenuInter entries, in the order
 * TSVParser.parseInter appends them under one header row's name and skt file.
 */
package com.taldemex.xmlgenerator.models;

import java.util.ArrayList;
import java.util.List;

public class MenuGroupInter {
    private final String menuGroupName;
    private final String sktFile;
    private final List<MenuInter> menuList;

    public MenuGroupInter(String menuGroupName, String sktFile) {
        this.menuGroupName = menuGroupName;
        this.sktFile = sktFile;
        menuList = new ArrayList<>();
    }

    public void addMenu(MenuInter menu) {
        menuList.add(menu);
    }

    public String getSktFile() {
        return sktFile;
    }

    public String getMenuGroupName() {
        return menuGroupName;
    }

    /**
     * Returns the backing list itself, so edits through it alter the group.
     */
    public List<MenuInter> getMenuList() {
        return menuList;
    }

    @Override
    public String toString() {
        // An empty group prints only the three header lines.
        StringBuilder menuGroup = new StringBuilder(String.format("Group: %s\nSKT file: %s\nMenu List:", menuGroupName, sktFile));
        for (MenuInter menu : menuList) {
            menuGroup.append("\n").append(menu);
        }
        return menuGroup.toString();
    }
}
