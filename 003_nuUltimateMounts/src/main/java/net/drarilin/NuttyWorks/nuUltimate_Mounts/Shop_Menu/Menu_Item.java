/*
 * Pairs the action a shop menu icon performs with an optional linked Menu_Item and an optional
 * object array. For Menu_Purchase icons, Shop_Menu puts the mount's Mount_Configuration at index 0
 * of that array.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Shop_Menu;

public class Menu_Item {
    public enum Action {
        Menu_Close,         // Close the current menu
        Menu_Purchase,      // Purchase the selected mount
    };
    private Action menuAction;
    private Menu_Item plrData;
    /**
     * Null unless one of the array-taking constructors was used.
     */
    private Object[] extraItem;

    public Menu_Item(Action menuaction) {
        this.menuAction = menuaction;
    }

    public Menu_Item(Action menuaction, Menu_Item playerdata) {
        this.menuAction = menuaction;
        this.plrData = playerdata;
    }

    public Menu_Item(Action menuaction, Object[] mnuObject) {
        this.menuAction = menuaction;
        this.extraItem = mnuObject;
    }

    public Menu_Item(Action menuaction, Menu_Item playerdata, Object[] mnuObject) {
        this.menuAction = menuaction;
        this.plrData = playerdata;
        this.extraItem = mnuObject;
    }

    public Action getMenuAction() {
        return menuAction;
    }

    public Menu_Item GetPlayerData() {
        return plrData;
    }

    public Object[] getObject() {
        return extraItem;
    }
}
