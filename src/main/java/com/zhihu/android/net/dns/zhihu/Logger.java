/*
 * One-method sink that receives finished debug log lines.
 */
package com.zhihu.android.net.dns.zhihu;

import android.support.annotation.NonNull;

interface Logger {

    void logD(@NonNull String msg);

}
