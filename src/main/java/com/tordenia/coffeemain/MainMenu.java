package com.tordenia.coffeemain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordenia.coffeemain.ingredientmanagement.IngredientManagementActivity;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;
import com.zalvoLia.EngineX;

/**
 * The service menu MainActivity opens when the machine is ready: one button per maintenance
 * screen. Its statics are shared by those screens.
 */
public class MainMenu extends Activity {
    /** Name of the maintenance user, appended to logs as "by " + PrivateTag. */
    public static String PrivateTag = "";
    /** The background every screen shows, decoded once by MainActivity. */
    public static Bitmap background_img = null;
    public static boolean EnablePermissionForChangeMaterial = false;
    public static boolean configure_authen = false;
    public static boolean summery_on = false;
    /** Set by the console command RP_OPEN: the menu opens the recipe of this product code. */
    public static String product_code_open_recipe = "";
    public static boolean product_code_open_recipe_flag = false;

    private static boolean main_menu_active = false;
    /** Screens whose edits live only in memory: the config is saved when the menu shows again after them. */
    static final Class<?>[] SAVE_CONFIG_ON_RETURN = {RecipeSettingNew.class, RecipeSetting.class, ToppingSetting.class};
    private boolean save_config_screen_open = false;
    private boolean save_config = false;

    static final Object[][] SCREENS = {
            {"Admin setting", AdminSetting.class},
            {"Recipe (new)", RecipeSettingNew.class},
            {"Recipe", RecipeSetting.class},
            {"Recipe drink", RecipeDrinkSetting.class},
            {"Topping", ToppingSetting.class},
            {"Material", MaterialSetting.class},
            {"Ingredient management", IngredientManagementActivity.class},
            {"Refill", VendingRefill.class},
            {"Ice", IceSetting.class},
            {"Ice alert", ice_set_alertbox.class},
            {"Soda", sodaControl.class},
            {"Espresso", Espresso.class},
            {"Boards", BoardControl.class},
            {"Configuration", Config_page.class},
            {"Equipment", equipment_setting.class},
            {"Machine in/out", machine_inout1.class},
            {"Machine sensor", machine_sensor.class},
            {"Hardware monitor", HardwareMonitor.class},
            {"AC hub", ACHUBActivity.class},
            {"Color bind", ColorBind.class},
            {"Select and insert money", SelectAndInsertMoney.class},
            {"Cash audit", Summery.class},
            {"History", history.class},
            {"Vending record", VendingRecord.class},
            {"Profile running", ProfileRunningOld.class},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (product_code_open_recipe_flag) {
                product_code_open_recipe_flag = false;
                Recipe.recipes rp = Recipe.getInstance().getDataWithProductCode(product_code_open_recipe);
                if (rp != null) {
                    RecipeSettingNew.rp_select = rp;
                    startActivity(new Intent(getApplicationContext(), RecipeDrinkNewSetting.class));
                }
            }
            DeviceManager.MACHINE_STATE st = DeviceManager.getInstance().getMachineState();
            if (save_config && (st == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE || st == DeviceManager.MACHINE_STATE.MACHINE_STATE_MACHINE_STILL_ERROR)) {
                save_config = false;
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_SAVE_CONFIG, "menu");
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        SetMainMenuActive(true);
        if (background_img != null) {
            findViewById(R.id.mainLayout).setBackground(new BitmapDrawable(getResources(), background_img));
        }
        LinearLayout list = findViewById(R.id.main_menu_list);
        for (final Object[] screen : SCREENS) {
            Button bt = new Button(this);
            bt.setText((String) screen[0]);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save_config_screen_open = java.util.Arrays.asList(SAVE_CONFIG_ON_RETURN).contains(screen[1]);
                    startActivity(new Intent(getApplicationContext(), (Class<?>) screen[1]));
                }
            });
            list.addView(bt);
        }
        // With xml_enable the customer pages run on driver 0 above the buttons, from the page the key xml_start_page names.
        if (DeviceManager.getInstance().xml_enable && !DeviceManager.mode_module) {
            String xml_start_page = common.LoadKey("xml_start_page").trim();
            if (xml_start_page.length() > 0) {
                // In a LinearLayout: the page's Page tag sets LinearLayout.LayoutParams on it.
                RelativeLayout xml_layout = new RelativeLayout(this);
                list.addView(xml_layout, 0);
                EngineX.getInstance().XMLStartUp(xml_layout, null, EngineX.getInstance().translate_address(xml_start_page), 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from one of those screens: the save is asked for once the machine is idle.
        save_config |= save_config_screen_open;
        save_config_screen_open = false;
        handler.post(poll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(poll);
    }

    @Override
    protected void onDestroy() {
        SetMainMenuActive(false);
        super.onDestroy();
    }

    /** Sets the text of a view of act to the language table's text textId in the current language. */
    public static void SetLangToResoruce(Activity act, int viewId, int textId) {
        ((TextView) act.findViewById(viewId)).setText(DeviceManager.getInstanceLanguage().get_current_lang(textId).GetText());
    }

    public static void SetMainMenuActive(boolean active) {
        main_menu_active = active;
    }

    public static boolean GetMainMenuActive() {
        return main_menu_active;
    }

    /** Keys typed on a maintenance screen's keyboard go to the machine log. */
    public static void KeyShortCut(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            LogMachine.getInstance().LogMon("KEY", "code=" + event.getKeyCode() + " by " + PrivateTag);
        }
    }
}
