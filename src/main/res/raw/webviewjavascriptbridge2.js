// Page side of the bridge "_Matrix" (the app's HekrWebBridge2), injected as a page starts loading.
// Matrix.send(command, callback) sends {action, params, msgId} to the device (a msgId is taken
// from the app when the command has none); the app answers with the document event
// 'notifyDevEvent' carrying the device's answer (action + "Resp", the same msgId), which goes to
// the callback. Matrix.on(name, listener) hears the app's other events: notifyDevEvent (the
// device's reports and unmatched answers), notifyUser, user, notifyNetwork, notifyControl,
// notifyPhoto. The getters parse the app's JSON; the other calls go to the app as they are.
(function () {
    if (window.Matrix || !window._Matrix) {
        return;
    }
    var java = window._Matrix;
    var replies = {};
    var listeners = {};

    ['notifyDevEvent', 'notifyUser', 'user', 'notifyNetwork', 'notifyControl', 'notifyPhoto'].forEach(function (name) {
        document.addEventListener(name, function (event) {
            var detail = event.detail || {};
            var reply = name === 'notifyDevEvent' && /Resp$/.test(detail.action || '') && replies[detail.msgId];
            if (reply) {
                delete replies[detail.msgId];
                reply(detail);
                return;
            }
            (listeners[name] || []).forEach(function (listener) {
                listener(detail);
            });
        });
    });

    var matrix = {
        send: function (command, callback) {
            if (command.msgId === undefined) {
                command.msgId = java.getMsgId();
            }
            if (callback) {
                replies[command.msgId] = callback;
            }
            java.send(JSON.stringify(command));
        },
        on: function (name, listener) {
            (listeners[name] = listeners[name] || []).push(listener);
        },
        openPage: function (action, data) {
            java.openPage(action, JSON.stringify(data || {}));
        }
    };
    ['getUser', 'getDevice', 'getProtocol', 'getNetwork', 'getControl', 'getDomain', 'getPlatform'].forEach(function (name) {
        matrix[name] = function () {
            return JSON.parse(java[name].apply(java, arguments));
        };
    });
    ['close', 'open', 'takePhoto', 'log', 'setStateBarColor', 'getMsgId', 'vibrate', 'jump', 'screenShot'].forEach(function (name) {
        matrix[name] = function () {
            return java[name].apply(java, arguments);
        };
    });
    window.Matrix = matrix;
})();
