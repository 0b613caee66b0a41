// Stand-in for the aggregator framework's DaldaRaSdkSetting (com.daldara.game.sdk): the framework's settings that it
// hands to each plug-in call. The ruiyou plug-in only passes it through.
package com.daldara.game.sdk;

public class DaldaRaSdkSetting {
}
