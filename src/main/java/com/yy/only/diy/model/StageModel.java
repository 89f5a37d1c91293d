package com.yy.only.diy.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The saved content of a stage: its element models in z-order, and beside them the class name of
 * each model (same order), which is how the element list is read back from JSON.
 */
public class StageModel extends Model {
    private static final long serialVersionUID = 1L;
    private String mThemeID;
    private ArrayList<String> mModelClasses;
    private LinkedList<ElementModel> mElementModels;
    private ArrayList<String> mImagePaths;
    private Set<Integer> mTypefaceIndexSet;

    public String getThemeID() {
        return mThemeID;
    }

    public void setThemeID(String themeID) {
        mThemeID = themeID;
    }

    public void setModelClasses(ArrayList<String> modelClasses) {
        mModelClasses = modelClasses;
    }

    public LinkedList<ElementModel> getElementModels() {
        return mElementModels;
    }

    public void setElementModels(LinkedList<ElementModel> elementModels) {
        mElementModels = elementModels;
    }

    public ArrayList<String> getImagePaths() {
        return mImagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        mImagePaths = imagePaths;
    }

    public Set<Integer> getTypefaceIdsSet() {
        return mTypefaceIndexSet;
    }

    public void setTypefaceIndexSet(Set<Integer> typefaceIndexSet) {
        mTypefaceIndexSet = typefaceIndexSet;
    }

    /**
     * The first element model of the type, or null.
     */
    public ElementModel getElementModelByType(int type) {
        if (mElementModels != null) {
            for (ElementModel model : mElementModels) {
                if (model.getElementType() == type) {
                    return model;
                }
            }
        }
        return null;
    }

    public boolean hasType(int type) {
        return getElementModelByType(type) != null;
    }

    public LockElementModel getLockElementModel() {
        if (mElementModels != null) {
            for (ElementModel model : mElementModels) {
                if (model instanceof LockElementModel) {
                    return (LockElementModel) model;
                }
            }
        }
        return null;
    }

    /**
     * The highest minimum version of the elements: the client version needed to show the stage.
     */
    public int getMinVersion() {
        int minVersion = 1;
        if (mElementModels != null) {
            for (ElementModel model : mElementModels) {
                minVersion = Math.max(minVersion, model.getMinVersion());
            }
        }
        return minVersion;
    }

    public boolean toFile(String path) {
        try (Writer writer = new FileWriter(path)) {
            new Gson().toJson(this, StageModel.class, writer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a stage written by toFile. Each element model is read as the class named at its index
     * in the model classes; an element whose class is unknown is left out. Returns null when the
     * file can't be read.
     */
    public static StageModel fromFile(String path) {
        try (Reader reader = new FileReader(path)) {
            Gson gson = new Gson();
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonElement elements = json.remove("mElementModels");
            StageModel stage = gson.fromJson(json, StageModel.class);
            stage.mElementModels = new LinkedList<ElementModel>();
            if (elements != null && elements.isJsonArray() && stage.mModelClasses != null) {
                JsonArray array = elements.getAsJsonArray();
                for (int i = 0; i < array.size() && i < stage.mModelClasses.size(); i++) {
                    try {
                        Class<?> c = Class.forName(stage.mModelClasses.get(i));
                        stage.mElementModels.add((ElementModel) gson.fromJson(array.get(i), c));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (stage.mTypefaceIndexSet == null) {
                stage.mTypefaceIndexSet = new HashSet<Integer>();
            }
            return stage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
