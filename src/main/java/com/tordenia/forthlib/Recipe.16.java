package com.tordenia.forthlib;

import android.util.Log;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * JSON model read and written with Gson. Fields marked transient hold runtime state only, because
 * Gson skips them when reading and writing.
 */
public class Recipe {
    public class ToppingGroup {
        public transient boolean tpg_disable;
        public transient String tpg_tag_disable;
        public transient boolean tpg_is_show;

        @SerializedName("groupID")
        public int groupID;
        @SerializedName("name")
        public String name;
        @SerializedName("otherName")
        public String otherName;
        @SerializedName("StringParam")
        public String StringParam;
        @SerializedName("Desc")
        public String desc;
        @SerializedName("inUse")
        public boolean inUse;
        @SerializedName("idInGroup")
        public String idInGroup;
        @SerializedName("idDefault")
        public int idDefault;
    }

    public class Topping {
        @SerializedName("ToppingGroup")
        public List<ToppingGroup> toppingGroups;

        @SerializedName("ToppingList")
        public List<recipes> toppinglist;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{\"toppingList\": [");
            // Both lists must be non-null. Each item's toString output has its newlines removed,
            // so every topping sits on one line inside its own braces.
            toppinglist.forEach(i-> stringBuilder.append("{" + i.toString().replace("\n", "") + "},"));
            stringBuilder.append("]},{\"toppingGroups\":[");
            toppingGroups.forEach(g-> stringBuilder.append("{ \"groupID\":" + g.groupID + ", \"name\":" + g.name + ", \"idInGroup\":" +  g.idInGroup+ ", \"inUse\":" +  g.inUse + "},"));
            stringBuilder.append("]}");

            return stringBuilder.toString();
        }

        /**
         * Keys are ids turned into text, so two entries with the same id leave only the later one.
         * Both lists must be non-null.
         */
        public HashMap<String, Object> toMap() {
            HashMap<String, Object> result = new HashMap<>();

            HashMap<String, Object> toppingListMapsList = new HashMap<>();
            toppinglist.forEach(i->{
                HashMap<String, Object> temp = new HashMap<>();
                temp.put("name", i.name);
                temp.put("product_code", i.product_code);
                temp.put("inUse", i.inUse);
                temp.put("isShow", i.isShow);
                temp.put("total_time", i.total_time);

                toppingListMapsList.put("" + i.id, temp);
            });

            HashMap<String, Object> resultGroup = new HashMap<>();
            toppingGroups.forEach(g->{
                HashMap<String, Object> temp = new HashMap<>();
                temp.put("name",g.name);
                temp.put("idInGroup", g.idInGroup);
                temp.put("inUse", g.inUse);

                resultGroup.put("" + g.groupID, temp);
            });


            result.put("toppingList", toppingListMapsList);
            // The key is singular here, unlike "toppingGroups" in toString.
            result.put("toppingGroup", resultGroup);

            return result;
        }
    }

    /**
     * Holder for the single shared Recipe. The JVM initialises this class once, on first use, so
     * the instance is created lazily without locking.
     */
    private static class staticRecipe {
        private static final Recipe instance = new Recipe();
    }

    public enum RECIPE_DATA_TYPE_E {
        RECIPE_MAIN_MENU_E,
        RECIPE_SUB_MENU_E,
        RECIPE_BOTH_E
    }

    public class ToppingGroupMapping implements Cloneable {
        @SerializedName("isUse")
        public boolean isUse;

        @SerializedName("groupID")
        public String groupID;

        @SerializedName("defaultIDSelect")
        public int defaultIDSelect;

        @SerializedName("ListGroupID")
        public int[] ListGroupID;

        @SerializedName("toppingOverride")
        public List<recipes> toppingOverride;

        @SerializedName("toppingOverrideConfig")
        public String toppingOverrideConfig;

        /**
         * Object.clone is shallow, so the clone shares ListGroupID and toppingOverride with the
         * original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Gives a fragment without braces; callers add the surrounding braces.
         */
        @Override
        public String toString() {
            return "\"isUse\": " + isUse + ",\n" +
                    "\"groupID\": \"" + groupID + "\",\n" +
                    "\"defaultIDSelect\": \"" + defaultIDSelect + "\",\n";
        }

        /**
         * The override counts only when the "enable" value in toppingOverrideConfig does not
         * contain "false" and toppingOverride is set.
         */
        public boolean haveOverride () {
            if (!common.get_config_data(toppingOverrideConfig, "enable").contains("false")) {
                return this.toppingOverride != null;
            }

            return false;
        }
    }

    public class recipes implements Cloneable {
        public transient int RemainingCups = -2;
        public transient String MatRanOutString = "";
        public transient String LeastCurrMat = "";
        public transient String RemainingCupsWithTopping = "";

        @SerializedName("id")
        public int id;
        @SerializedName("MenuStatus")
        public int MenuStatus;
        /**
         * The JSON key "isUse" maps to inUse. Renaming the field keeps the JSON the same; changing
         * the annotation changes the key.
         */
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("OnTOP")
        public boolean IsOnTop;
        @SerializedName("otherName")
        public String otherName;
        @SerializedName("name")
        public String name;
        @SerializedName("cashPrice")
        public float cashPrice;
        @SerializedName("nonCashPrice")
        float nonCashPrice;
        transient float override_cashPrice;
        transient float __override_cashPrice;
        @SerializedName("CodeName")
        public String CodeName;
        @SerializedName("productCode")
        public String product_code;
        @SerializedName("uriData")
        public String uri_data;


        @SerializedName("Animation")
        public String Animation;
        @SerializedName("AnimationStr")
        public String AnimationStr;
        @SerializedName("Description")
        public String Description;

        @SerializedName("otherDescription")
        public String otherDescription;
        @SerializedName("ExtendID")
        public int ExtendID;
        @SerializedName("isShow")
        public boolean isShow;
        public transient String is_show_string;
        @SerializedName("useGram")
        public boolean useGram;
        @SerializedName("StringParam")
        public String StringParam;
        @SerializedName("Comment")
        public String Comment;

        @SerializedName("changelog")
        public String changelog;
        @SerializedName("changerecipe")
        public String changerecipe;
        @SerializedName("LastChange")
        public String LastChange;

        @SerializedName("TextForWarningBeforePay")
        public String[] TextForWarningBeforePay;

        public boolean disable_by_cup;
        public boolean disable_by_ice;
        public boolean disable;

        @SerializedName("SubMenu")
        public List<recipes> submenu;
        @SerializedName("ToppingSet")
        public List<ToppingGroupMapping> toppingID;

        @SerializedName("recipes")
        List<recipeList> recipelist = new ArrayList<>();
        @SerializedName("EncoderCount")
        public long encoder_count;

        public int total_weight;
        public int total_time;
        public float weight_float;


        public transient int __flag_for_manage;
        public transient String __status_tag;
        public transient String __status_tag_short_curr;
        public transient String __status_tag_short_prev;
        public transient boolean __flag_for_merge;

        public transient float[] price_value;
        public transient int update_flag = 0;
        public transient boolean isHalvedPrice = false;
        public transient boolean __previse_disable;
        public transient boolean __previse_disable_by_ice;

        public transient int counter_block_menu_from_menu_status;
        public transient boolean ignore_stock;

        /**
         * Shallow copy: recipelist, submenu, toppingID and the arrays stay shared with the
         * original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Gives a fragment without braces; Topping.toString wraps each one in braces.
         */
        @Override
        public String toString() {
            return "\"id\": " + id + ",\n" +
                    "\"isUse\": " + inUse + ",\n" +
                    "\"productCode\": \"" + product_code + "\",\n" +
                    "\"name\": \"" + name + "\",\n" +
                    "\"Description\": \"" + Description + "\",\n" +
                    "\"name\": \"" + name + "\",\n" +
                    "\"otherName\": \"" + otherName + "\",\n" +
                    "\"cashPrice\": " + cashPrice + ",\n" +
                    "\"isShow\": " + isShow + ",\n" +
                    "\"useGram\": " + useGram + ",\n" +
                    "\"MenuStatus\": " + MenuStatus + ",\n";
        }

        /**
         * Copies only the fields below. recipelist, submenu, toppingID, Description, the flags and
         * the transient state keep their current values.
         */
        public void Copy(recipes rps) {
            this.id = rps.id;
            this.inUse = rps.inUse;
            this.MenuStatus = rps.MenuStatus;
            this.otherName = rps.otherName;
            this.name = rps.name;
            this.cashPrice = rps.cashPrice;
            this.nonCashPrice = rps.nonCashPrice;
            this.CodeName = rps.CodeName;
            this.product_code = rps.product_code;
            this.Animation = rps.Animation;
            this.ExtendID = rps.ExtendID;
            this.IsOnTop = rps.IsOnTop;
            this.useGram = rps.useGram;
            this.uri_data = rps.uri_data;
            this.total_time = rps.total_time;
            this.encoder_count = rps.encoder_count;
            this.total_weight = rps.total_weight;
            this.Comment = rps.Comment;
        }

        /**
         * Returns 0 when no status tag is set. Otherwise it reads the tag's ERR entry and parses
         * it with 0 as the fallback.
         */
        public int __get_error_code_from_status_tag() {
            if (this.__status_tag != null && this.__status_tag.length() > 0) {
                String v = common.get_config_data(this.__status_tag, "ERR");
                return RemoteManagement.GetInteger(v, 0);
            }
            return 0;
        }

        /**
         * For each mapping with a ListGroupID, groupID is set to its first element as text,
         * whatever it held before. For example, {5, 7} gives "5". An empty array throws, and
         * mappings without a ListGroupID keep their groupID.
         */
        public void ReConfig() {
            if (toppingID != null) {
                for (int i = 0; i < toppingID.size(); i++) {
                    if (toppingID.get(i).ListGroupID != null) {
                        if (toppingID.get(i).groupID == null) {
                            toppingID.get(i).groupID = "" + toppingID.get(i).ListGroupID[0];
                        } else
                            toppingID.get(i).groupID = "" + toppingID.get(i).ListGroupID[0];
                    }
                }
            }
        }

        public float get_override_cashPrice() {
            return this.override_cashPrice;
        }

        public float get_Price() {
            return GetFinalPrice(this);
        }

        /**
         * Returns null past the end; a negative index throws.
         */
        public recipeList get_list_index(int l) {
            if (this.recipelist.size() > l)
                return this.recipelist.get(l);

            return null;
        }

        /**
         * Past the end it inserts a blank step at l. List.add only accepts l equal to size, so the
         * list grows by one at most, and a larger l throws.
         */
        public recipeList getListNoId(int l) {
            if (this.recipelist.size() > l) {
                return this.recipelist.get(l);
            }
            recipeList d = new recipeList();
            recipelist.add(l, d);
            return d;
        }

        /**
         * Inserts only before an existing step; l equal to size adds nothing.
         */
        public void InsertOrder(int l, recipeList rpl) {
            if (this.recipelist.size() > l) {
                this.recipelist.add(l, rpl);
            }
        }

        public void RemoveOrder(int l) {
            if (this.recipelist.size() > l) {
                this.recipelist.remove(l);
            }
        }


        public recipeList getNextListNoId(int l) {
            if (this.recipelist.size() > l + 1) {
                return this.recipelist.get(l + 1);
            }
            return null;
        }

        public void InSert(recipeList rpl, int idx) {
            this.recipelist.add(idx, rpl);
        }

        public void Remove(int idx) {
            this.recipelist.remove(idx);
        }

        /**
         * The placeholder is marked with materialPathID -1 and is never added to the list.
         */
        public recipeList getListNoIdRet2(int l) {
            if (this.recipelist.size() > l) {
                return this.recipelist.get(l);
            }
            recipeList d = new recipeList();
            d.materialPathID = -1;
            return d;
        }

        /**
         * Unlike RemoveOrder, this has no bounds check and throws on a bad index.
         */
        public void removeOrder(int l) {
            this.recipelist.remove(l);
        }

        public int getListCount() {
            return this.recipelist.size();
        }

        public void __new_recipes_topping() {
            recipeList l1 = new recipeList();
            recipeList l2 = new recipeList();
            this.recipelist.add(l1);
            this.recipelist.add(l2);
        }

        public void Swap(int r1, int r2) {
            Collections.swap(this.recipelist, r1, r2);
        }

        /**
         * submenu must be non-null.
         */
        public recipes getSubMenu(int l) {
            if (this.submenu.size() > l) {
                return submenu.get(l);
            }
            return null;
        }

        public void add_list(recipeList rpl) {
            recipelist.add(rpl);
        }

        /**
         * Replaces the first step that is followed by another unused step. For example, inUse [T,
         * T, F, F] replaces index 2. If no such pair exists, index 0 is overwritten, and an empty
         * list throws.
         */
        public void add_last(recipeList rpl) {
            int last_idx = 0;
            for (int i = 0; i < recipelist.size() - 1; i++) {
                if (recipelist.get(i).inUse == false && recipelist.get(i + 1).inUse == false) {
                    last_idx = i;
                    break;
                }
            }
            Log.v("RP-ORDER", "add mat=" + rpl.materialPathID + " to index = " + last_idx);

            this.recipelist.set(last_idx, rpl);
        }

        /**
         * Inserts after the last used step that is followed by an unused one, so the list grows.
         * For example, [T, T, F, F] inserts at 2 and gives five steps. With no such step, or fewer
         * than two steps, it inserts at 0. Failures are logged with the product code and not
         * rethrown.
         */
        public void add_last2(recipeList rpl) {
            int last_idx = 0;
            try {
                for (int i = recipelist.size() - 2; i >= 0; i--) {
                    if (recipelist.get(i).inUse == true && recipelist.get(i + 1).inUse == false) {
                        last_idx = i + 1;
                        break;
                    }
                }
                Log.v("RP-ORDER", "add mat=" + rpl.materialPathID + " to index = " + last_idx);

                this.recipelist.add(last_idx, rpl);
            } catch (Exception ex) {
                Log.v("EXCP", "PD=" + this.product_code);
                Log.v("EXCP", Log.getStackTraceString(ex));
            }
        }

        public int getListCountInUseCount() {
            int count = 0;
            for (int i = 0; i < this.recipelist.size(); i++) {
                if (recipelist.get(i).inUse == true)
                    count++;
            }
            return count;
        }

        public int getListCountInUseAndMatID(int mat_id) {
            int count = 0;
            for (int i = 0; i < this.recipelist.size(); i++) {
                if (recipelist.get(i).inUse == true && recipelist.get(i).materialPathID == mat_id)
                    count++;
            }
            return count;
        }

        /**
         * Checks every step, used or not, and returns on the first material whose MaterialStatus
         * is 2. Material ids that are not found are skipped.
         */
        public boolean CheckMenuHaveMaterialObsolete() {
            for (int i = 0; i < this.recipelist.size(); i++) {
                Material.materialInfo mat_info = getInstance().GetMaterial().GetDataWithID(this.recipelist.get(i).materialPathID);
                if (mat_info != null) {
                    Log.v("RP-OBS", "mat-id = " + mat_info.id + " sts=" + mat_info.MaterialStatus);
                    if (mat_info.MaterialStatus == 2)
                        return true;
                }
            }
            return false;
        }
    }

    public static class recipeList implements Cloneable {
        @SerializedName("MixOrder")
        public int MixOrder;
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("materialPathId")
        public int materialPathID;
        @SerializedName("waterYield")
        public int wateryield;
        @SerializedName("powderTime")
        public int powderTime;
        @SerializedName("powderGram")
        public int powderGram;
        @SerializedName("syrupGram")
        public int syrupGram;
        @SerializedName("stirTime")
        public int stirtime;
        @SerializedName("syrupTime")
        public int syrupTime;
        @SerializedName("waterCold")
        public int waterCold;
        /**
         * The JSON keys FeedParameter and FeedPattern map to blenderSpeed and blenderType.
         */
        @SerializedName("FeedParameter")
        public int blenderSpeed;
        @SerializedName("FeedPattern")
        public int blenderType;
        @SerializedName("StringParam")
        public String StringParam;

        public transient String __extend_data;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Every field is a primitive or a String, so this shallow clone shares nothing that can
         * change.
         */
        public recipeList clone_recipelist() throws CloneNotSupportedException {
            return (recipeList) this.clone();
        }

        @Override
        public String toString() {
            return "{ \"isUse\": " + inUse + ",\n"
                    + " \"materialPathId\": " + materialPathID + ",\n"
                    + " \"waterYield\": " + wateryield + "\n"
                    + " \"powderTime\": " + powderTime + ",\n"
                    + " \"stirTime\": " + stirtime + ",\n"
                    + " \"syrupTime\": " + syrupTime + ",\n"
                    + " \"waterCold\": " + waterCold + ",\n"
                    + " \"FeedParameter\": " + blenderSpeed + ",\n"
                    + " \"FeedPattern\": " + blenderType + ",\n"
                    + " \"MixOrder\": " + MixOrder + ",\n"
                    + " \"powderGram\": " + powderGram + ",\n"
                    + " \"syrupGram\": " + syrupGram + ",\n"
                    + " \"StringParam\": " + StringParam + ",\n"
                    + "}";
        }
    }

    public class recipePicture {
        @SerializedName("otherName")
        public String otherName;
    }

}
