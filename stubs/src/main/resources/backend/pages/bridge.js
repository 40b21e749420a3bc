// The page's side of the app's JS bridge (scheme "bytedance"). bytedance.call(func, params, callback)
// loads "bytedance://dispatch_message/?msg=<the call as JSON>" in a hidden frame, which the app
// takes; the app answers through bytedance._handleMessageFromApp(message): {type: "callback",
// callback_id, params} for a call's callback, {type: "event", event, params} for an event that
// bytedance.on(event, handler) listens to.
(function () {
  var callbacks = {}, handlers = {}, seq = 0;
  window.bytedance = {
    call: function (func, params, callback) {
      var id = '';
      if (callback) {
        id = 'cb_' + (++seq);
        callbacks[id] = callback;
      }
      var msg = {type: 'call', func: func, params: params || {}, callback_id: id, version: 1};
      var frame = document.createElement('iframe');
      frame.style.display = 'none';
      frame.src = 'bytedance://dispatch_message/?msg=' + encodeURIComponent(JSON.stringify(msg));
      document.documentElement.appendChild(frame);
      setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
    },
    on: function (event, handler) {
      handlers[event] = handler;
    },
    _handleMessageFromApp: function (msg) {
      if (msg.type === 'callback' && callbacks[msg.callback_id]) {
        var callback = callbacks[msg.callback_id];
        delete callbacks[msg.callback_id];
        callback(msg.params);
      } else if (msg.type === 'event' && handlers[msg.event]) {
        handlers[msg.event](msg.params);
      }
    }
  };
})();
