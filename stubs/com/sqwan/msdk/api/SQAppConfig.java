// Stand-in for the 37wan SDK's app configuration type (com.sqwan.msdk.api.SQAppConfig); only its type is used.
package com.sqwan.msdk.api;

public class SQAppConfig {
}
