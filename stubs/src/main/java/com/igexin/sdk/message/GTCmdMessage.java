// Stand-in for com.igexin.sdk.message.GTCmdMessage of the Getui push SDK (not served): the result
// of a command sent to Getui. The stand-in runs no commands, so it hands none out.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
