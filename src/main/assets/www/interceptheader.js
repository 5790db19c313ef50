// Hands the body of each request the page sends (XMLHttpRequest, fetch, form posts) to the native
// bridge "interception" just before it goes out: shouldInterceptRequest does not see bodies.
(function () {
  var bridge = window.interception;
  if (!bridge || window.__interceptionHooked) return;
  window.__interceptionHooked = true;

  function sendsBody(method) {
    return method && !/^(GET|HEAD)$/i.test(method);
  }
  function text(body) {
    if (body === undefined || body === null) return '';
    return (typeof body === 'string' || body instanceof URLSearchParams) ? String(body) : null;
  }
  function ajax(method, body) {
    var t = text(body);
    if (sendsBody(method) && t !== null) bridge.customAjax(t);
  }

  var open = XMLHttpRequest.prototype.open, send = XMLHttpRequest.prototype.send;
  XMLHttpRequest.prototype.open = function (method) {
    this.__method = method;
    return open.apply(this, arguments);
  };
  XMLHttpRequest.prototype.send = function (body) {
    ajax(this.__method, body);
    return send.apply(this, arguments);
  };

  if (window.fetch) {
    var fetch = window.fetch;
    window.fetch = function (input, init) {
      var method = (init && init.method) || (input && input.method) || 'GET';
      ajax(method, init ? init.body : null);
      return fetch.apply(this, arguments);
    };
  }

  function capture(form) {
    if (!sendsBody(form.method)) return;
    var fields = [];
    for (var i = 0; i < form.elements.length; i++) {
      var e = form.elements[i];
      if (!e.name || e.disabled || /^(file|submit|button|reset|image)$/i.test(e.type)) continue;
      if (/^(checkbox|radio)$/i.test(e.type) && !e.checked) continue;
      if (e.type === 'select-multiple') {
        for (var j = 0; j < e.options.length; j++) {
          if (e.options[j].selected) fields.push({name: e.name, value: e.options[j].value});
        }
      } else {
        fields.push({name: e.name, value: e.value});
      }
    }
    bridge.customSubmit(JSON.stringify(fields));
  }
  document.addEventListener('submit', function (ev) {
    if (!ev.defaultPrevented) capture(ev.target);
  });
  var submit = HTMLFormElement.prototype.submit;
  HTMLFormElement.prototype.submit = function () {
    capture(this);
    return submit.apply(this, arguments);
  };
})();
