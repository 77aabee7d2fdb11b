/*
 * Rewrites an API base URL into a branch-deploy host when it ends with "app.example" and either a
 * branch deploy is given or the dev-host flag is set. Other URLs come back unchanged, while
 * rewritten ones lose their http/https scheme.
 */
package com.zhihu.android.api.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zhihu.android.api.model.BranchDeploy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BranchDeployHelper {

    /**
     * Matches every string without line breaks, because both groups are optional or open-ended;
     * group 2 is whatever follows an optional scheme.
     */
    private static Pattern HTTP_PATTERN = Pattern.compile("(http[s]?://)?(.*)");

    public static String applyBranchDeploy(String baseUrl, @Nullable BranchDeploy branchDeploy, boolean isDevHost) {
        if (branchDeploy == null && !isDevHost) return baseUrl;

        if (!baseUrl.endsWith("app.example")) {
            return baseUrl;
        }

        Matcher m = HTTP_PATTERN.matcher(baseUrl);
        if (m.matches()) {
            baseUrl = m.group(2);
        }

        if (branchDeploy == null) {
            return replaceLastWord(baseUrl, "com", "dev");
        }

        String host = baseUrl.replace('.', '-');

        if (isDevHost) {
            return branchDeploy.name + "." + replaceLastWord(host, "com", "dev") + ".branch-dev.example";

        } else {
            return branchDeploy.name + "." + host + ".branch.example";
        }
    }

    /**
     * Swaps the suffix only when host ends with it; otherwise host is returned as is.
     */
    private static String replaceLastWord(@NonNull String host, @NonNull String last, @NonNull String replace) {
        if (host.endsWith(last)) {
            host = host.substring(0, host.length() - last.length()) + replace;
        }

        return host;
    }
}
