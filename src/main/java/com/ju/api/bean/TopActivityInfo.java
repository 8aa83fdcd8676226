/*
 * Mutable holder for four strings and one set of strings, with plain getters and setters and no
 * validation. The JSON mapper fills and reads it only through these accessors. It is Serializable,
 * so it can also travel through Java serialization.
 */
package com.ju.api.bean;

import java.io.Serializable;
import java.util.Set;

public class TopActivityInfo implements Serializable {
    private String mTopActivityName;
    private String mPackageName;
    private String mTopActivityProcess;
    private String mTopActivityProcessName;
    private Set<String> mCategories;

    public void setTopActivityName(String activityName) {
        mTopActivityName = activityName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setTopActivityProcess(String activityProcess) {
        mTopActivityProcess = activityProcess;
    }

    public void setTopActivityProcessName(String activityProcessName) {
        mTopActivityProcessName = activityProcessName;
    }

    /**
     * Keeps the caller's set itself, not a copy, so later changes to that set show through
     * getCategories.
     */
    public void setCategories(Set<String> categories) {
        mCategories = categories;
    }

    public String getTopActivityName() {
        return mTopActivityName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTopActivityProcess() {
        return mTopActivityProcess;
    }

    public String getTopActivityProcessName() {
        return mTopActivityProcessName;
    }

    public Set<String> getCategories() {
        return mCategories;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes even when null, so a missing name prints as 'null'.
        return "TopActivityInfo{" +
                "mTopActivityName='" + mTopActivityName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mTopActivityProcess='" + mTopActivityProcess + '\'' +
                ", mTopActivityProcessName='" + mTopActivityProcessName + '\'' +
                ", mCategories=" + mCategories +
                '}';
    }
}
