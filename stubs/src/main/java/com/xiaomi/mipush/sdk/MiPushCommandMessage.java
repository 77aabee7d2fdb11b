// Stand-in for com.xiaomi.mipush.sdk.MiPushCommandMessage of the Xiaomi push SDK (not served): the
// result of a command (such as "register") sent to Xiaomi push.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    /**
     * The command's results; for a successful "register", the registration id first.
     */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /**
     * 0 when the command succeeded.
     */
    public long getResultCode() {
        return resultCode;
    }
}
