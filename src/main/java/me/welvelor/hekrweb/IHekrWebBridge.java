/*
 * Handler registry plus calls into page script, with or without a reply callback.
 */
package me.welvelor.hekrweb;

interface IHekrWebBridge {
    void registerHandler(String handlerName, BridgeHandler handler);

    void removeAllHandlers();

    void callHandler(String handlerName, Object data);

    void callHandler(String handlerName, Object data, BridgeCallback callback);
}
