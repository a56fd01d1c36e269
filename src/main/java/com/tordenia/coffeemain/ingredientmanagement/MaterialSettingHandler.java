/*
 * Keeps the working list of materials read from the shared Recipe data, writes the list back and
 * saves the device config, and picks the id for a new material of a given type.
 */
package com.tordenia.coffeemain.ingredientmanagement;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;

import java.util.ArrayList;
import java.util.List;

public class MaterialSettingHandler {

    public List<Material.materialInfo> mInfos = new ArrayList<Material.materialInfo>();

    public List<Material.materialInfo> getMInfosArray() {
        // Replaced on every call; if the material config is not yet loaded the list stays empty,
        // and null entries are skipped.
        mInfos = new ArrayList<Material.materialInfo>();
        if (Recipe.getInstance().GetMaterial().material_load_config_ready) {
            for (int i=0; i < Recipe.getInstance().GetMaterial().getSize(); i++) {
                Material.materialInfo mat = Recipe.getInstance().GetMaterial().getData(i);
                if (mat != null) {
                    mInfos.add(mat);
                }
            }
        }
        return mInfos;
    }

    public void updateJsonRes() {
        Recipe.getInstance().GetMaterial().setMaterialData(mInfos);
        DeviceManager.getInstance().SaveConfig();
    }

    /**
     * A type with no materials yet starts at the lowest id of that type.
     */
    public int getNextId(String inputType) {
        int lastId = -1;
        for (Material.materialInfo mInfo : mInfos) {
            String typeName = Material.getMaterialTypeName(mInfo.id);
            if (typeName.trim().equalsIgnoreCase(inputType.trim())) {
                lastId = Integer.max(lastId, mInfo.id);
            }
        }
        // Runs only when no material of the type exists, probing ids 1 to 9999; if none of them
        // maps to the type, lastId stays -1 and the method returns 0.
        for (int id = 1; lastId < 0 && id < 10000; id++) {
            if (Material.getMaterialTypeName(id).trim().equalsIgnoreCase(inputType.trim())) {
                return id;
            }
        }
        return lastId + 1;
    }
}
