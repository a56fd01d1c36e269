package com.elbefen.ylcoffeelib.actions;

/**
 * Cup-check reset (P_CoffeeAutoCheck): receives the board's reply through setReceiveBackResult.
 */
public class CoffeeAutoCheckAction extends BaseCoffeeEventAction {

    public static CoffeeAutoCheckAction getInstance() {
        return staticCoffeeAutoCheckAction.instance;
    }

    //静态内部类单例模式
    private static class staticCoffeeAutoCheckAction {
        private final static CoffeeAutoCheckAction instance = new CoffeeAutoCheckAction();
    }
}
