package com.elbefen.ylcoffeelib.actions;

/**
 * Electric door (P_CoffeeAutoDoor): receives the board's reply through setReceiveBackResult.
 */
public class CoffeeAutoDoorAction extends BaseCoffeeEventAction {

    public static CoffeeAutoDoorAction getInstance() {
        return staticCoffeeAutoDoorAction.instance;
    }

    //静态内部类单例模式
    private static class staticCoffeeAutoDoorAction {
        private final static CoffeeAutoDoorAction instance = new CoffeeAutoDoorAction();
    }
}
