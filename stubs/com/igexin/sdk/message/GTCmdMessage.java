/*
 * Stand-in for GeTui's GTCmdMessage (com.igexin.sdk.message), a push service that no registry
 * serves: the result of a command sent to the push server. The stand-in sends no commands, so
 * none is ever delivered.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
