/*
 * Works out how many cups each drink recipe can still be made from current material stock and,
 * optionally, how many with each topping option. calculateStock walks every recipe, and
 * IterateCheckRecipe divides each in-use material's Remaining by the grams a step uses. It keeps
 * the smallest quotient as RemainingCups and then recurses into submenus. The per-material
 * quotients are also stored in the shared RecipeToppingHolder map, keyed by recipe name, material
 * name and id. IterateCheckTopping then recomputes them with each topping's usage and takes the
 * minimum again through SetExtractThenAdd, so the recipe pass must fill the map before the topping
 * pass reads it, and the map is cleared after each recipe.
 */
package com.tordenia.forthlib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StockCalculator
{
    public static HashMap<String, HashMap<String, Object>> menuStocks = new HashMap<>();

    /**
     * Holds the material path IDs collected from one topping's in-use steps; IterateCheckTopping
     * creates a fresh pool for each topping, so IDs from different toppings never mix.
     */
    private static class ToppingMaterialPool
    {
        private static final ToppingMaterialPool instance = new ToppingMaterialPool();
        public static ToppingMaterialPool getInstance()
        {
            return instance;
        }
        public Set<Integer> MaterialPathIdSet = new HashSet<>();

    }


    /**
     * Scratch state for the stock pass: the static map keeps one possible-cup count per recipe
     * material, and the list is a working copy of the map's positive values used to take a
     * minimum. clone is shallow, so a clone shares the same list and the same static map as the
     * singleton.
     */
    private static class RecipeToppingHolder implements Cloneable
    {
        private static final RecipeToppingHolder instance = new RecipeToppingHolder();

        public static RecipeToppingHolder getInstance()
        {
            return instance;
        }

        /**
         * Keys have the form recipeName.materialName.materialId and values are cup counts from
         * PossibleMax; entries live until Clear, which IterateCheckRecipe calls after each recipe.
         */
        private static final Map <String, Double> calculatedRemainCupsMap = new HashMap<>();
        private final List <Double> calculatedRemainCups = new ArrayList<>();

        public void Clear()
        {
            getInstance().calculatedRemainCups.clear();
            calculatedRemainCupsMap.clear();
        }

        /**
         * Empties only the working list and keeps the map, so the next topping id can rebuild the
         * list from the same per-material counts.
         */
        public void ResetGroup()
        {
            getInstance().calculatedRemainCups.clear();
        }

        public void RemoveByIndex(int index)
        {
            calculatedRemainCups.remove(index);
        }

        /**
         * Returns 0 when no positive counts were extracted, otherwise the truncated minimum; for
         * [12.7, 30.0] it gives 12.
         */
        public Integer Least()
        {
            if (getInstance().calculatedRemainCups.isEmpty())
            {
                return 0;
            }
            return SmallestNum(getInstance().calculatedRemainCups);
        }
        /**
         * putIfAbsent keeps the first value stored for a key, so a later AddEntry with the same
         * key is ignored; SetValue is the way to overwrite.
         */
        public void AddEntry(String id, Double v)
        {
            calculatedRemainCupsMap.putIfAbsent(id, v);
        }
        /**
         * replace does nothing when the key is absent, so this only updates entries that were
         * already added.
         */
        public void SetValue(String id, Double new_v)
        {
            calculatedRemainCupsMap.replace(id, new_v);
        }
        public boolean isExistInMap(String id)
        {
            return calculatedRemainCupsMap.containsKey(id);
        }
        /**
         * Appends every map value above zero to the working list without clearing it first; zero
         * or negative counts are dropped, so an empty material does not pull this minimum to zero.
         * Callers empty the list afterwards with ResetGroup.
         */
        private List<Double> ExtractKeyValue()
        {
            calculatedRemainCupsMap.values()
                    .stream()
                    .filter(aDouble -> aDouble > 0)
                    .forEach(getInstance().calculatedRemainCups::add);

            return getInstance().calculatedRemainCups;
        }

        @Override
        public RecipeToppingHolder clone()
        {
            try
            {
                return (RecipeToppingHolder) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new AssertionError();
            }
        }
    }

    /**
     * Cups possible from CurrentMax grams at UsagePerUnit grams per cup, e.g. 500 and 20 give
     * 25.0; a zero or negative usage returns 0 instead of dividing, which drives any minimum it
     * joins to 0.
     */
    private static double PossibleMax(double CurrentMax, double UsagePerUnit)
    {
        if (UsagePerUnit <= 0) return 0;
        return CurrentMax / UsagePerUnit;
    }

    /**
     * Returns the smallest value truncated by intValue, e.g. [12.5, 3.8, 7.0] gives 3; a later -1
     * never replaces the pivot. An empty list gets -1 added, so the caller's list changes and -1
     * is returned.
     */
    private static int SmallestNum(List<Double> inputList)
    {
        if (inputList.isEmpty()) inputList.add(-1d); // Protector
        Double tRet, pivot = inputList.get(0); // Pivot

        // tRet means temp return

        for (Double x : inputList)
            if (x < pivot && x != -1)
            {
                tRet = x;
                pivot = tRet;
            }
        return pivot.intValue();
    }

    /**
     * True when name contains any entry of excludedNames as a substring; the AtomicBoolean carries
     * the result out of the lambda.
     */
    private static boolean isExcluded (String name)
    {
        AtomicBoolean flag = new AtomicBoolean(false);
        if (name == "") return true;
        excludedNames.forEach(ex ->
        {
            if (name.contains(ex))
            {
                flag.set(true);
            }
        });
        return flag.get();
    }

    private static int MaxNameLength = 0;
    public static int getLongestName()
    {
        return MaxNameLength;
    }

    private static List<String> excludedNames = new ArrayList<>();
    private static int[] WasExcludedTopping = new int[]{1, 31, 33, 35, 301, 110, 114, 400, 111};

    /**
     * Recomputes stock for every recipe by index, and cal_all also builds the topping breakdown.
     * Recipes flagged ignore_stock get -99 instead of a count. The first exception is logged and
     * stops the loop, so recipes after the failing one keep their previous values.
     */
    public static void calculateStock(boolean cal_all)
    {
        final Recipe rec = Recipe.getInstance();
        final Recipe.Topping tg = rec.GetToppingData();
        final List <Material.materialInfo> materialInfos =  Material.getMatData();
        final int recipeLen = rec.GetRecipeCount();

        for(int i = 0;i < recipeLen;++i)
        {
            try
            {
                final Recipe.recipes recipe = rec.getDataNoId(i);
                if (recipe.ignore_stock)
                    recipe.RemainingCups = -99;
                else
                    IterateCheckRecipe(recipe, materialInfos, tg, cal_all);

            }
            catch (Exception e)
            {
                LogMachine.getInstance().AddLog("STOCK-CHK", android.util.Log.getStackTraceString(e));
                break;
            }
        }
    }

    /**
     * Recomputes one recipe and its submenus without the topping breakdown and logs the new
     * RemainingCups; any error is logged and not rethrown.
     */
    public static void calculateRemainOfThisMenu(Recipe.recipes r)
    {
        try
        {
            final Recipe.Topping tg = Recipe.getInstance().GetToppingData();
            List <Material.materialInfo> materialInfos =  Material.getMatData();
            IterateCheckRecipe(r, materialInfos, tg, false);
            LogMachine.getInstance().AddLog("RECALC", r.product_code +":" +  r.RemainingCups);
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("RECALC-ERR", ex.toString());
        }
    }

    /**
     * Sets RemainingCups, MatRanOutString and LeastCurrMat for a recipe that is in use and not
     * disabled, or -2 and "dis" otherwise. Only steps whose material exists, is in use and is not
     * equipment count. Syrup-only materials use syrupGram, powder or bean materials use
     * powderGram, and cup materials match but add nothing.
     */
    private static void IterateCheckRecipe(final Recipe.recipes r,final List <Material.materialInfo> mats,final Recipe.Topping tg, boolean all)
    {
        if (r.inUse)
        {
            if (!Recipe.__menu_disable(r))
            {
                StringBuilder mros = new StringBuilder("out=");
                // PossibleNum save the remaining number.
                List<Double>[] possibleNum = new List[] { new ArrayList<>() };
                // possibleNum and pivot are one-element arrays so the lambda below can update
                // them. Pivot tracks the lowest Remaining, not the lowest cup count, and
                // LeastCurrMat keeps its old value when no counted material is below this start.
                float pivot[] = {1000000};

                r.recipelist.forEach(recipeList1 ->
                {
                    // Check this valid
                    final Material.materialInfo m =  Material.getInstance().GetDataWithID(recipeList1.materialPathID);
                    if (m != null && m.id == recipeList1.materialPathID && m.inUse && !m.IsEquipment)
                    {
                        // Powder and bean channels take precedence over the syrup channel
                        if (m.SyrupChannel && !m.PowderChannel && !m.BeanChannel)
                        {
                            if (m.Remaining < pivot[0])
                            {
                                pivot[0] = m.Remaining;
                                r.LeastCurrMat = "from=" +m.id;
                            }
                            // Empty materials are listed by id, e.g. "out=,5,9" when materials 5
                            // and 9 are out; the comma is appended before each id.
                            if (m.Remaining <= 0)
                            {
                                mros.append(",").append(m.id);
                            }
                            DiffSyrup(possibleNum[0], m, recipeList1);
                            // The entry is added only when DiffSyrup actually appended a count, so
                            // the last list element belongs to this material; the powder branch
                            // below uses the same guard.
                            if (recipeList1.syrupGram != 0)
                                RecipeToppingHolder.getInstance().AddEntry(r.name + "." + m.material_name + "." + m.id, possibleNum[0].get(possibleNum[0].size()-1));
                        }
                        else if (m.PowderChannel || m.BeanChannel)
                        {
                            if (m.Remaining < pivot[0])
                            {
                                pivot[0] = m.Remaining;
                                r.LeastCurrMat = "from=" +m.id;
                            }
                            if (m.Remaining <= 0)
                            {
                                mros.append(",").append(m.id);
                            }
                            DiffPowder(possibleNum[0], m, recipeList1);
                            if (recipeList1.powderGram != 0)
                                RecipeToppingHolder.getInstance().AddEntry(r.name + "." + m.material_name + "." + m.id, possibleNum[0].get(possibleNum[0].size()-1));
                        }
                        else if (Material.IsMaterialID_CUP(m.id))
                        {

                        }
                    }
                });

                // Steps giving 40.0 and 12.5 cups leave RemainingCups at 12; with no counted steps
                // the result is -1.
                int result = SmallestNum(possibleNum[0]);
                possibleNum[0].clear();

                r.RemainingCups = result;
                r.MatRanOutString = mros.toString();
                LogMachine.getInstance().LogMon("STOCK-CHK", r.name + " pd:" + r.product_code + ".RemainCups=" + (r.RemainingCups) + " use:"+r.inUse+" show:"+r.isShow);

                // The topping pass reads the map entries added above, so it has to run before
                // Clear.
                if (all)
                {
                    r.RemainingCupsWithTopping = IterateCheckTopping(r, mats, tg);
                }

                // Clearing here also means each submenu starts with an empty map and fills its
                // own.
                RecipeToppingHolder.getInstance().Clear();


                // Continue to recurse
                if (r.submenu != null && r.submenu.size() > 0)
                {
                    r.submenu.forEach(submenu -> IterateCheckRecipe(submenu, mats, tg,all));
                }
            }
            else
            {
                r.RemainingCups = -2;
                r.MatRanOutString = "dis";
                LogMachine.getInstance().LogMon("STOCK-CHK", "excluded --- " + r.product_code+" use:" + r.inUse+" show:"+r.isShow);
            }
        }
        else
        {
            r.RemainingCups = -2;
            r.MatRanOutString = "dis";
            LogMachine.getInstance().LogMon("STOCK-CHK", "excluded --- " + r.product_code+" use:" + r.inUse+" show:"+r.isShow);
        }
    }

    /**
     * Builds one field per in-use topping: a tab, its option list's toString, then a comma, e.g.
     * "\t[12:5, 14-3],". Options are calculated only when the topping's groupID names an in-use
     * group, otherwise the field is "\t[],". Options read "toppingId:cups" for string-param or
     * syrup materials and "toppingId-cups" otherwise.
     */
    private static String IterateCheckTopping(final Recipe.recipes r, final List<Material.materialInfo> mats, final Recipe.Topping tg)
    {
        StringBuilder result = new StringBuilder();

        if (r.toppingID != null && r.toppingID.size() > 0) // if the form is null, then no need to check
        {
            r.toppingID.forEach(t ->
            {
                List <String> possibleNum = new ArrayList<>();

                if (t.isUse)
                {
                    boolean isInGroup = tg.toppingGroups.stream().anyMatch(arg0 -> ((arg0.groupID + "").equals(t.groupID) && arg0.inUse));
                    if (isInGroup)
                    {
                        // verifying over here
                        for (int li : t.ListGroupID)
                        {
                            // li is only checked for being nonzero and is not used in the group
                            // filter, so each nonzero entry runs the same pass over the groups
                            // matching t.groupID and appends its options again.
                            if (li != 0) {
                                final Stream<Recipe.ToppingGroup> tgs = tg.toppingGroups.stream()
                                        .filter(toppingGroup -> toppingGroup.groupID != 0 && Objects.equals(t.groupID, toppingGroup.groupID + ""))
                                        .peek(toppingGroupIter ->   // Query over a group of toppings
                                        {
                                            // Cut the ID into an array
                                            final String[] ids = toppingGroupIter.idInGroup.split(",");

                                            final List<String> idList = Arrays.asList(ids);

                                            // Each comma piece is read with Integer.parseInt, so a
                                            // non-numeric piece throws out of the whole pass to
                                            // calculateStock's catch. noneMatch is only the
                                            // terminal step that drives this peek; it stops after
                                            // the first id equal to "0", so ids after a 0 are not
                                            // checked, and its boolean is discarded.
                                            idList.stream().peek(s ->
                                            {
                                                // Query on same material id on tg.toppinglist
                                                tg.toppinglist.stream().filter(recipes -> recipes.id == Integer.parseInt(s) && recipes.isShow && recipes.inUse)
                                                        .findFirst().ifPresent(recipes ->
                                                {
                                                    final ToppingMaterialPool ToppingMatIdPool = new ToppingMaterialPool();

                                                    // Collect the used material IDs of the topping into the pool
                                                    final List<Recipe.recipeList> matList = recipes.recipelist.stream()
                                                            .filter(recipeList -> {
                                                                return recipeList.inUse;
                                                            }).peek(recipeList -> ToppingMatIdPool.MaterialPathIdSet.add(recipeList.materialPathID)).collect(Collectors.toList());

                                                    // From materialInfos get all ID that contained in Set (MaterialPool)
                                                    final List<Material.materialInfo> stockToppingMat = mats.parallelStream()
                                                            .filter(materialInfo -> ToppingMatIdPool.MaterialPathIdSet.contains(materialInfo.id) && materialInfo.inUse)
                                                            .collect(Collectors.toList());
                                                    try
                                                    {
                                                        // Options are computed only when every in-use step
                                                        // of the topping found an in-use material; if any is
                                                        // missing or disabled, this topping id adds nothing.
                                                        if (matList.size() == stockToppingMat.size())
                                                        {
                                                            for (int mati = 0; mati < matList.size(); mati++)
                                                            {
                                                                final Recipe.recipeList currentRecipe = matList.get(mati);
                                                                // Match the entry by one to one mapping
                                                                Optional<Material.materialInfo> target = stockToppingMat.stream().filter(materialInfo -> materialInfo.id == currentRecipe.materialPathID)
                                                                        .findFirst();

                                                                // Materials are matched by id, but the position mati
                                                                // is also passed on and used to index the drink's
                                                                // steps when the powder amount is negative.
                                                                TryCalcToppingOptions(target, currentRecipe, possibleNum, r, recipes, mati, s);

                                                            }
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        // The error is logged and then rethrown, so it still
                                                        // aborts the caller's pass.
                                                        LogMachine.getInstance().AddLog("STOCK-ifPresent-PossibleLoop", e.getMessage());
                                                        throw e;
                                                    }


                                                });
                                                // Empties the working list after each id so the next
                                                // id's minimum starts fresh; the map entries remain.
                                                RecipeToppingHolder.getInstance().ResetGroup();
                                            }).noneMatch(s -> s.equals("0"));
                                        });

                                // The stream is lazy: this terminal operation runs the peek above for each group.
                                tgs.forEach(toppingGroup -> { });
                                tgs.close();
                            }
                        }
                    }
                    // Stream.of wraps the single list, so the joining has one element and the
                    // field is just the list's toString.
                    result.append("\t").append(Stream.of(possibleNum).map(String::valueOf).collect(Collectors.joining("/"))).append(",");
                    possibleNum.clear();
                }
            });
        }
        return result.toString();
    }

    /**
     * Appends at most one option for a matched material, trying in order: string parameters on
     * both the topping step and the drink, the syrup channel, the powder channel, then topping ids
     * 32, 401 and 402. Each count goes through SetExtractThenAdd, so it is the drink's minimum
     * with this material's count swapped in.
     */
    private static List <String> TryCalcToppingOptions(Optional<Material.materialInfo> matchedMat, Recipe.recipeList currentRecipe, List<String> possibleNum, Recipe.recipes r, Recipe.recipes recipes, int finalMati, String s)
    {
        final List<Recipe.recipeList> gur = GetUsedRecipe(r.recipelist);
        matchedMat.ifPresent(materialInfo -> {
            // both the topping and the drink carry a string param
            if (currentRecipe.StringParam != null && r.StringParam != null)
            {
                // The usage comes from the drink's step for the same material; when
                // ExecStringParam returns 0, PossibleMax gives 0 cups.
                float v = ExecStringParam(GetMatchedMaterialByID(gur,currentRecipe.materialPathID + ""), currentRecipe, materialInfo);
                possibleNum.add(recipes.id + ":" + SetExtractThenAdd(r, materialInfo,PossibleMax(materialInfo.Remaining, v)));
            } else if (materialInfo.SyrupChannel)
            {
                possibleNum.add(recipes.id + ":" + SetExtractThenAdd(r, materialInfo, PossibleMax(materialInfo.Remaining, currentRecipe.syrupGram)));
            }
            else if (materialInfo.PowderChannel)
            {
                // A negative topping amount changes the drink's amount: a 20 g drink step with a
                // -5 g topping uses 15 g per cup, so 300 g remaining gives 20. The drink step is
                // taken by position finalMati, so get throws unless the drink has at least
                // finalMati+1 in-use steps.
                if (currentRecipe.powderGram < 0)
                {
                    float newRemaining = CombineReduced(gur.get(finalMati).powderGram, currentRecipe.powderGram);
                    double calc = PossibleMax(materialInfo.Remaining, newRemaining);
                    possibleNum.add(recipes.id + "-" + SetExtractThenAdd(r, materialInfo,calc));
                }
                else {
                    double calc = PossibleMax(materialInfo.Remaining, currentRecipe.powderGram);
                    possibleNum.add(recipes.id + "-" + SetExtractThenAdd(r, materialInfo,calc));
                }
            }
            else if (s.equals("32") || s.equals("401") || s.equals("402"))
            {
                // These ids use twice the topping's powder amount: 10 g becomes 20 g, so 300 g
                // remaining gives 15.
                int usage = 2 * currentRecipe.powderGram;
                double calc = PossibleMax(materialInfo.Remaining, usage);
                possibleNum.add(recipes.id + "-" + SetExtractThenAdd(r, materialInfo,calc));
            }
        });
        return possibleNum;
    }

    /**
     * Appends this step's cup count only when it uses powder and returns the same list; DiffSyrup
     * below does the same with syrupGram.
     */
    private static List<Double> DiffPowder(List<Double> p, Material.materialInfo m, Recipe.recipeList r)
    {
        if (r.powderGram != 0)
        {
            p.add( PossibleMax(m.Remaining, r.powderGram) );
        }
        return p;

    }

    private static List<Double> DiffSyrup(List<Double> p, Material.materialInfo m, Recipe.recipeList r)
    {
        if (r.syrupGram != 0)
        {
            p.add( PossibleMax(m.Remaining, r.syrupGram) );
        }
        return p;

    }

    /**
     * Returns the grams per cup for a topping whose StringParam asks to scale the drink's amount
     * (use-multi) or, on a bean channel, to replace it. With a value of 1.5, a 12 g drink step
     * gives 18, while 7 g gives 10.5 and the (int) cast cuts this to 10 before the *10 and /10. A
     * multiplier of exactly 1, no matching drink step, or no matching setting returns 0.
     */
    private static float ExecStringParam(Optional<Recipe.recipeList> coreDrink, Recipe.recipeList toppingRecipe, Material.materialInfo mats)
    {
        AtomicReference<String> returnValue = new AtomicReference<>("");
        coreDrink.ifPresent(recipeList ->
        {
            if (common.get_config_data(toppingRecipe.StringParam, "use-multi").contains("true"))
            {
                // Multiply the drink's powder (or syrup) amount by the topping's value
                float topping_multi_value = common.get_config_data(toppingRecipe.StringParam, "value", 1f);
                if (topping_multi_value != 1f)
                {
                    float multipliedValue = recipeList.powderGram * topping_multi_value;
                    // The syrup amount is used when the drink step has no positive powder amount.
                    if (recipeList.powderGram <= 0)
                        multipliedValue = topping_multi_value * recipeList.syrupGram;
                    int transIntValue = (int) multipliedValue * 10;
                    int reducedValue = transIntValue / 10;
                    if (reducedValue < 0) {
                        /*
                         * This part prevents when there is negative number at powder/syrup
                         * */
                        reducedValue = 0;
                    }
                    returnValue.set(reducedValue + "");
                }
            }
            else if (mats.BeanChannel && common.get_config_data(toppingRecipe.StringParam, "replace").contains("yes"))
            {
                // Use the topping's single column in place of the drink's
                returnValue.set(toppingRecipe.powderGram + "");
            }
        });
        if (String.valueOf(returnValue).equals("")) return 0;
        return Float.parseFloat(String.valueOf(returnValue));
    }
    /**
     * Gives the drink's cups if this material's count were value. An existing key is overwritten,
     * otherwise an entry is added only when the recipe is shown and in use and the material is in
     * use. Example: with map {milk 40, coffee 25}, replacing milk by 12 gives 12, while a new
     * entry of 30 gives 25. The overwrite stays in the shared map until Clear, so later toppings
     * of the same recipe see it.
     */
    private static Integer SetExtractThenAdd(Recipe.recipes r, Material.materialInfo materialInfo1, double value)
    {
        RecipeToppingHolder r1 = RecipeToppingHolder.getInstance().clone();

        if (r1.isExistInMap(r.name + "." + materialInfo1.material_name + "." + materialInfo1.id))
        {
            r1.SetValue(r.name + "." + materialInfo1.material_name + "." + materialInfo1.id, value);
            r1.ExtractKeyValue();
        }
        else
        {
            if (r.isShow && r.inUse && materialInfo1.inUse)
            {
                r1.AddEntry(r.name + "." + materialInfo1.material_name + "." + materialInfo1.id, value);
                r1.ExtractKeyValue();
            }
        }
        int remain = r1.Least();
        r1.ResetGroup();
        return remain;
    }
    /**
     * Returns a new list of the drink's in-use steps; TryCalcToppingOptions indexes it by
     * position.
     */
    private static List<Recipe.recipeList> GetUsedRecipe(List<Recipe.recipeList> rl)
    {
        return rl.stream()
                .filter(recipeList -> {
                    return recipeList.inUse;
                }).collect(Collectors.toList());
    }
    /**
     * Finds the first in-use step whose materialPathID, compared as text, equals target.
     */
    private static Optional<Recipe.recipeList> GetMatchedMaterialByID(List<Recipe.recipeList> rl, String target)
    {
        return rl.stream()
                .filter(recipeList -> {
                    return recipeList.inUse && (recipeList.materialPathID+"").equals(target);
                })
                .findFirst();
    }

    /**
     * Formats the in-use steps as materialPathID:powderGram/s followed by syrupGram, e.g.
     * "[5:20/s0, 7:0/s15]".
     */
    private static String DisplayRecipeMaterials(Recipe.recipes recipe)
    {
        return recipe
                .recipelist
                .stream()
                .filter(r -> r.inUse)
                .map(r -> r.materialPathID + ":" + r.powderGram + "/s"+r.syrupGram)
                .collect(Collectors.toList()).toString();
    }


    private static float CombineReduced(float OriginalAmount, float Modifier)
    {
        return OriginalAmount + Modifier;
    }

    /**
     * Holder-class idiom: the JVM creates the instance when getInstance first touches
     * staticInstance.
     */
    private static class staticInstance
    {
        private static final StockCalculator instance = new StockCalculator();
    }
    public static StockCalculator getInstance()
    {
        return staticInstance.instance;
    }

}
