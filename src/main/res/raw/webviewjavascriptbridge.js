// Page side of the bridge "_WebViewJavascriptBridge" (the app's HekrWebBridge1), injected once a
// page has loaded. WebViewJavascriptBridge.callHandler(name, data, callback) calls the app's
// handler (e.g. 'send' with {tid, command, raw}, 'recv' with {funcId, filter}); send(data, callback)
// calls its default handler; registerHandler(name, handler) lets the app call the page's handlers
// (handler(data, respond)). Messages both ways are JSON text; an answer names the callbackId of
// what it answers in responseId. The document then gets the event 'WebViewJavascriptBridgeReady'.
(function () {
    if (window.WebViewJavascriptBridge || !window._WebViewJavascriptBridge) {
        return;
    }
    var java = window._WebViewJavascriptBridge;
    var handlers = {};
    var callbacks = {};
    var uniqueId = 0;
    var defaultHandler = null;

    function text(value) {
        return typeof value === 'string' ? value : JSON.stringify(value === undefined ? {} : value);
    }

    function callHandler(handlerName, data, callback) {
        var callbackId = null;
        if (callback) {
            callbackId = 'js_cb_' + (++uniqueId) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
        }
        java._handleMessageFromJs(text(data), null, null, callbackId, handlerName || null);
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        send: function (data, callback) {
            callHandler(null, data, callback);
        },
        callHandler: callHandler,
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        _handleMessageFromJava: function (messageJSON) {
            var message = JSON.parse(messageJSON);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
            if (handler) {
                handler(message.data, function (responseData) {
                    if (message.callbackId) {
                        java._handleMessageFromJs(null, message.callbackId, text(responseData), null, null);
                    }
                });
            }
        }
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady', false, false);
    ready.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(ready);
})();
