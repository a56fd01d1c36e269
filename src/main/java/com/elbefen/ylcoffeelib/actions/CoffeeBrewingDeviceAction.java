package com.elbefen.ylcoffeelib.actions;

/**
 * Brewing arm up and down (P_CoffeeBrewingDevice): receives the board's reply through setReceiveBackResult.
 */
public class CoffeeBrewingDeviceAction extends BaseCoffeeEventAction {

    public static CoffeeBrewingDeviceAction getInstance() {
        return staticCoffeeBrewingDeviceAction.instance;
    }

    //静态内部类单例模式
    private static class staticCoffeeBrewingDeviceAction {
        private final static CoffeeBrewingDeviceAction instance = new CoffeeBrewingDeviceAction();
    }
}
