package net.drarilin.NuttyWorks.nuUltimate_Mounts.Player_Menu;

public class Menu_Item {
    public enum Action {
        Menu_Main,          // Player main menu
        Menu_Mounts,        // Owned Mount List
        Menu_Allowed,       // Allowed Users Menu
        Menu_Close,         // Close the current menu
        Menu_NoAction,      // No action for this icon
        Mount_Spawn,        // Mount menu spawn event
        Mount_Despawn,      // Mount menu despawn event
        Mount_ToggleFollow, // Toggle Follow flag
        Mount_ToggleAccess, // Toggle Public Access
        Mount_PutForSale,   // Sell the mount on the market
        Mount_Add_AllowList,// Add allowed user
        Mount_Remove_AllowList, // Remove allowed user
        Mount_LastLocation, // Current or Last known location
        Access_RemoveUser, // Remove allowed users
        Access_AddUser, // Add allowed users
    };
    private Action menuAction;
    private Menu_Item plrData;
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
