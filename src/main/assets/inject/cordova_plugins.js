cordova.define('cordova/plugin_list', function(require, exports, module) {
  // the plugins are native only (cordova.exec(success, fail, "<name>", action, [args])): no js-modules to load
  module.exports = [];
  module.exports.metadata = {
    "CCNavigator": "1.0.0",
    "CCTheme": "1.0.0",
    "CCHttps": "1.0.0",
    "CCPush": "1.0.0",
    "CCExternalOnlineUrl": "1.0.0",
    "CCNativeUI": "1.0.0",
    "CCUser": "1.0.0",
    "CCiProtect": "1.0.0"
  };
});
