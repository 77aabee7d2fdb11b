/*
 * Describes one branch deployment as read from JSON, and maps a host name to that deployment's dev
 * or prod host through BranchDeployHelper. Equality and hashing use only name, so two deployments
 * with the same name count as the same entry in sets, in map values and in ApiEnv.using().
 */
package com.zhihu.android.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zhihu.android.api.util.BranchDeployHelper;

public class BranchDeploy {
    @JsonProperty("repo")
    public String repo;
    @JsonProperty("language")
    public String language;
    @JsonProperty("origin_name")
    public String originName;
    @JsonProperty("description")
    public String description;
    @JsonProperty("owner_name")
    public String ownerName;
    @JsonProperty("name")
    public String name;
    @JsonProperty("is_shadow_app")
    public boolean isShadowApp;
    @JsonProperty("team_name")
    public String teamName;
    @JsonProperty("app_level")
    public int appLevel;
    @JsonProperty("created_at")
    public long createdAt;
    @JsonProperty("app_type")
    public String appType;

    public String getDevHost(String originalHost) {
        return BranchDeployHelper.applyBranchDeploy(originalHost, this, true);
    }

    public String getProdHost(String originalHost) {
        return BranchDeployHelper.applyBranchDeploy(originalHost, this, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only name is compared, so every other field may differ and the objects still count as
        // equal; this matches hashCode below.
        return o instanceof BranchDeploy && ((BranchDeploy) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
