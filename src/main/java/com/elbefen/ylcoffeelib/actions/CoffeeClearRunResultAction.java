package com.elbefen.ylcoffeelib.actions;

/**
 * Clearing the local product count (P_CoffeeClearRunResult): receives the board's reply through setReceiveBackResult.
 */
public class CoffeeClearRunResultAction extends BaseCoffeeEventAction {

    public static CoffeeClearRunResultAction getInstance() {
        return staticCoffeeClearRunResultAction.instance;
    }

    //静态内部类单例模式
    private static class staticCoffeeClearRunResultAction {
        private final static CoffeeClearRunResultAction instance = new CoffeeClearRunResultAction();
    }
}
